/*
 * Callback that the photo option dialog's target must implement; show rejects a non-null listener
 * that is not a Fragment.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

public abstract interface SnsPhotoOptionDialogFragment$OnPhotoOptionClickListener
{

    public abstract void onDialogDismissClick(int i);

    public abstract void onDialogFacebookClick(int i);

    public abstract void onDialogMailClick(int i);

    public abstract void onDialogTopClick(int i);

    public abstract void onDialogTweetClick(int i);
}
