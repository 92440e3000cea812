package jp.co.solnevan.mtl.cameran.common.android.task.callback;

import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * Callback of a task's result; the share and login callbacks implement it and tasks take it as
 * their {@link Callback}.
 */
public interface ResultCallback<T> extends Callback<T> {
}
