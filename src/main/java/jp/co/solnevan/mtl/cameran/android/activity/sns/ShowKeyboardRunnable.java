package jp.co.solnevan.mtl.cameran.android.activity.sns;

/**
 * Opens the keyboard on the tweet text once the dialog has the focus.
 */
class ShowKeyboardRunnable implements Runnable {
    /**
     * This is a strong reference, so the activity stays reachable for as long as this runnable is.
     */
    final SnsTwitterTweetActivity activity;

    ShowKeyboardRunnable(SnsTwitterTweetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showKeyboard(activity.editText);
    }
}
