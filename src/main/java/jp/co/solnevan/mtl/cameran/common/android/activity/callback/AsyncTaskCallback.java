package jp.co.solnevan.mtl.cameran.common.android.activity.callback;

/**
 * 非同期タスクの完了を受け取るコールバック.
 */
public interface AsyncTaskCallback<T> {
    /**
     * タスク完了時に処理結果を返す
     */
    void onFinishTask(T result);
}
