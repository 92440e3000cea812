/*
 * Receives a Twitter token-check outcome: whether credentials count as present, plus any
 * exception.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

public interface TokenCheckCallback {
    public void onTokenCheck(boolean hasCredentials, Exception exception);
}
