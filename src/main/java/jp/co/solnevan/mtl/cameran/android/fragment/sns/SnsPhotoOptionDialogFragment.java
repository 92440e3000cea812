/*
 * Bottom-sliding, full-width dialog that offers back-to-top or delete, Facebook, Twitter,
 * same-user and mail actions to a target fragment. show and hide find the instance through the
 * fragment manager under one TAG, so show adds at most one per manager. show stores the argument
 * bundle and the target. onCreateDialog reads the dialog id from that bundle to label the top
 * button and passes the target and id to each button's listener, and onActivityCreated then widens
 * the window.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.util.DialogUtil;

/**
 * 写真のオプションを選ぶダイアログ
 */
public class SnsPhotoOptionDialogFragment extends DialogFragment {

	/** ダイアログのタグ名 */
	private static final String TAG = SnsPhotoOptionDialogFragment.class.getSimpleName();

	/**
	 * Returns null when nothing is registered under TAG or when the fragment found there is of
	 * another type.
	 */
	private static final SnsPhotoOptionDialogFragment getDialog(FragmentManager manager) {
		Fragment fragment = manager.findFragmentByTag(TAG);
		if (fragment instanceof SnsPhotoOptionDialogFragment) {
			return (SnsPhotoOptionDialogFragment) fragment;
		}
		return null;
	}

	/**
	 * dismissAllowingStateLoss lets this run even after the activity has saved its state; with no
	 * dialog shown it does nothing.
	 */
	public static final void hide(FragmentManager manager) {
		SnsPhotoOptionDialogFragment dialogFragment = getDialog(manager);

		if (dialogFragment != null) {
			dialogFragment.dismissAllowingStateLoss();
		}
	}

	/**
	 * ダイアログを表示する。
	 * 
	 * @param targetFragment
	 *            呼び出し元
	 * @param bundle
	 *            引数に必要な項目を入れたBundle
	 */
	public static final void show(FragmentManager manager, SnsPhotoOptionDialogFragment$OnPhotoOptionClickListener targetFragment, Bundle bundle) {
		// A bundle is required because onCreateDialog reads the dialog id from the arguments.
		if (bundle == null)
			throw new RuntimeException("bundle is null");

		// A null target is accepted and stored as no target.
		if (targetFragment != null && !(targetFragment instanceof Fragment))
			throw new RuntimeException("targetFragment is not Fragment");

		SnsPhotoOptionDialogFragment dialogFragment = getDialog(manager);

		// If a dialog is already registered under TAG, the call does nothing, and the new bundle
		// and target are dropped.
		if (dialogFragment == null) {

			dialogFragment = new SnsPhotoOptionDialogFragment();
			dialogFragment.setArguments(bundle);
			dialogFragment.setTargetFragment((Fragment) targetFragment, 0);

			DialogUtil.show(dialogFragment, manager, TAG);
		
			try{
				// Runs pending transactions at once so the dialog is registered under TAG before
				// show returns; any exception here is swallowed.
				manager.executePendingTransactions();
			}catch(Exception e){
				
			}
		}

	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		//Dialogを幅いっぱいに設定
		Dialog dialog = getDialog();
		// getDialog() here is DialogFragment's own no-argument method, not the static lookup
		// above; the window width is set to the full display width in pixels.
		android.view.WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		params.width = getResources().getDisplayMetrics().widthPixels;
		dialog.getWindow().setAttributes(params);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(), R.style.BaseDlgSlideTransBottom);
		dialog.setContentView(R.layout.sns_dialog_fragment_photo_option);
		
        // The touch listener on the dialog root is attached only on API level 11 and above.
        if (Build.VERSION.SDK_INT >= 11) {
            View root = dialog.findViewById(R.id.dialog_root);
            root.setOnTouchListener(new ga(this));
          }

        int dialogId = getArguments().getInt(SnsPhotoOptionDialogFragment$PhotoOptionBundleKey.DIALOG_ID);

		// TOPに戻る
		final SnsPhotoOptionDialogFragment$OnPhotoOptionClickListener targetFragment = (SnsPhotoOptionDialogFragment$OnPhotoOptionClickListener) getTargetFragment();

		Button positiveButton = (Button) dialog.findViewById(R.id.title);
		// DEFAULT (0) labels the top button back_top; any other id, such as SELF (1), labels it
		// delete.
		positiveButton.setText(dialogId == SnsPhotoOptionDialogFragment$DialogID.DEFAULT ? R.string.back_top : R.string.delete);

		// Each button listener receives the target and the dialog id; the target is null when show
		// was called without one.
		positiveButton.setOnClickListener(new gb(this, targetFragment, dialogId));

		// フェイスブック
		((Button) dialog.findViewById(R.id.btn_facebook)).setOnClickListener(new gc(this,
				targetFragment, dialogId));

		// ツイッター
		((Button) dialog.findViewById(R.id.btn_twitter)).setOnClickListener(new gd(this,
				targetFragment, dialogId));

		((Button) dialog.findViewById(R.id.btn_sameuser)).setOnClickListener(new ge(this,
				targetFragment, dialogId));
		
		// メール
		((Button) dialog.findViewById(R.id.btn_mail)).setOnClickListener(new gf(this,
				targetFragment, dialogId));

		return dialog;
	}
}
