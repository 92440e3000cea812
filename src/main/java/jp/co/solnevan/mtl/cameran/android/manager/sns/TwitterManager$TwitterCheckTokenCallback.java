/*
 * Receives the result of checkToken(): a success flag and, when the check fails, the exception
 * that was caught.
 */
package jp.co.solnevan.mtl.cameran.android.manager.sns;

public interface TwitterManager$TwitterCheckTokenCallback {
	void onResult(boolean success, Exception exception);
}
