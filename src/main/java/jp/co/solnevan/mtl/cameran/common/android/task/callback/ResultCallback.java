package jp.co.solnevan.mtl.cameran.common.android.task.callback;

import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * タスクの処理結果を受け取るコールバック.
 */
public interface ResultCallback<T> extends Callback<T> {
}
