package jp.co.solnevan.mtl.cameran.android.activity.sns;

/**
 * A tab of the SNS home that hears the result of the welcome (sign-up) screen.
 */
public interface WelcomeResultListener {

    /**
     * @param resultCode Activity.RESULT_OK when the user signed up or logged in
     */
    void onResultWelcome(int resultCode);
}
