/*
 * Callback interface that receives a single boolean outcome through onResult.
 */
package calvizo.core.view;

public interface ResultListener {
    public void onResult(boolean result);
}
