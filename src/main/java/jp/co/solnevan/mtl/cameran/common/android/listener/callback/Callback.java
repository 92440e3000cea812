/*
 * Single-method callback that receives a processing result of type T.
 */
package jp.co.solnevan.mtl.cameran.common.android.listener.callback;

public interface Callback<T> {
    /**
     * 処理結果を返す
     */
    void onResult(T result);
}
