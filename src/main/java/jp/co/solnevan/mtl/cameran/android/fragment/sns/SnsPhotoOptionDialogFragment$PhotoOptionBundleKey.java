/*
 * Bundle key for the dialog id; onCreateDialog reads it with getInt, so a missing entry yields 0,
 * the DEFAULT id.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

public class SnsPhotoOptionDialogFragment$PhotoOptionBundleKey
{

    public static final String DIALOG_ID = "dialog_id";

    final SnsPhotoOptionDialogFragment outer;

    public SnsPhotoOptionDialogFragment$PhotoOptionBundleKey(SnsPhotoOptionDialogFragment snsphotooptiondialogfragment)
    {
        super();
        outer = snsphotooptiondialogfragment;
    }
}
