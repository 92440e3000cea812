/*
 * Receives a loaded result; BitmapLoadTask may prefer it over SuccessCallback.
 */
package calvizo.core.task;

public interface ResultCallback<T> {

    public void onResult(T result);

}
