/*
 * Receives a successfully loaded result of type T.
 */
package calvizo.core.task;

public interface SuccessCallback<T> {

    public void onSuccess(T result);
}
