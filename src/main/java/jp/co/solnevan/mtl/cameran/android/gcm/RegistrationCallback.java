/*
 * Callback told whether an unregister attempt succeeded.
 */
package jp.co.solnevan.mtl.cameran.android.gcm;

public interface RegistrationCallback {
    public void onComplete(boolean success);
}
