/*
 * Success and error callbacks, each given one message string.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

public interface ShareStatusListener {
    
    public void onSuccess(final String message);
    public void onError(final String message);

}
