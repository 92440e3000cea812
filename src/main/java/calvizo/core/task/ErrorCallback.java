/*
 * Receives the URL that failed and the recorded exception, which may be null.
 */
package calvizo.core.task;

public interface ErrorCallback {

    public void onError(String url, Exception e);
}
