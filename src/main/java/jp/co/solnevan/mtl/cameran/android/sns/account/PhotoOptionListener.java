/*
 * Callbacks for the photo option dialog's buttons, each given the dialog's request code.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

public interface PhotoOptionListener {

    public void onTopClick(int dialog_id);
    public void onTweetClick(int dialog_id);
    public void onFacebookClick(int dialog_id);
    public void onMailClick(int dialog_id);
    public void onCancelClick(int dialog_id);
}
