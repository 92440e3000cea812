/*
 * Receives true or false when the mixi profile fetch finishes.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

public interface ResultCallback {
    public void onResult(boolean result);
}
