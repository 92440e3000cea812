/*
 * Callback taking a string and the exception behind a failure.
 */
package calvizo.core.view;

public interface ErrorListener {
    void onError(String str, Exception exc);
}
