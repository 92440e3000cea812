/*
 * Holds the two dialog ids passed to SnsPhotoOptionDialogFragment, which labels its top button
 * back_top for DEFAULT (0) and delete for any other id.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

public class SnsPhotoOptionDialogFragment$DialogID
{

    /** 通常ダイアログ */
    public static final int DEFAULT = 0;
    /** 本人用ダイアログ */
    public static final int SELF = 1;

    final SnsPhotoOptionDialogFragment outer;

    public SnsPhotoOptionDialogFragment$DialogID(SnsPhotoOptionDialogFragment snsphotooptiondialogfragment)
    {
        super();
        outer = snsphotooptiondialogfragment;
    }
}
