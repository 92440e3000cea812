/*
 * Shows a dialog of photo options with five buttons. show adds no second dialog while one with its
 * tag is present, and sets the caller's fragment as target. onCreateDialog reads the request code
 * from the "dialog_id" argument and hands it, with the target as listener, to one click listener
 * per button; each calls its method and dismisses the dialog. onActivityCreated widens the window
 * to the screen width.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;
import android.widget.Button;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.util.DialogHelper;

/**
 * photo option dialog
 */
public class PhotoOptionDialogFragment extends DialogFragment {

	/**
	 * The tag under which the dialog is added and looked up.
	 */
	private static final String	TAG	  = PhotoOptionDialogFragment.class.getSimpleName();

	private static PhotoOptionDialogFragment findDialog(FragmentManager fm) {
		/* 既にdialogがないか確認 */
		Fragment frg = fm.findFragmentByTag(TAG);
		if (frg instanceof PhotoOptionDialogFragment) {
			return (PhotoOptionDialogFragment) frg;
		} else {
			return null;
		}
	}

	/**
	 * bundle must be non-null, and a non-null listener must be a Fragment, or a RuntimeException
	 * is thrown. With a null listener, the buttons only dismiss.
	 */
	public static void show(FragmentManager fm, PhotoOptionListener listener, Bundle bundle) {
		if (bundle == null) {
			throw new RuntimeException("bundle is null");
		}
		if (listener != null && !(listener instanceof Fragment)) {
			throw new RuntimeException("targetFragment is not Fragment");
		}
		if (PhotoOptionDialogFragment.findDialog(fm) == null) {
			PhotoOptionDialogFragment frg = new PhotoOptionDialogFragment();
			frg.setArguments(bundle);
			frg.setTargetFragment((Fragment)listener, 0);
			DialogHelper.showFragment(frg, fm, TAG);
			try {
				// Running the pending transaction at once adds the dialog to the manager, so an
				// immediate second call finds it. Failures here are ignored.
				fm.executePendingTransactions();
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 画面いっぱいに表示するため
		final Dialog dialog = getDialog();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = getResources().getDisplayMetrics().widthPixels;
		dialog.getWindow().setAttributes(params);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(), R.style.SnsPhotoOptionDialog);

		dialog.setContentView(R.layout.sns_photo_option_dialog_layout);

		// The touch dismissal on the top area is attached only on API level 11 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dialog.findViewById(R.id.sns_photo_option_dialog_layout_top_area).setOnTouchListener(new DismissOnTouchListener(this));
		}

		int requestCode = getArguments().getInt("dialog_id");
		PhotoOptionListener listener = (PhotoOptionListener) getTargetFragment();

		Button b;
		b = (Button) dialog.findViewById(R.id.sns_photo_option_dialog_top);
		// Request code 0 labels the top button for reporting as inappropriate; any other code
		// labels it for deletion.
		b.setText(requestCode == 0 ? R.string.label_sns_photo_option_inappropriate
				: R.string.label_sns_photo_option_delete);
		b.setOnClickListener(new TopButtonClickListener(this, listener, requestCode));

		b = (Button) dialog.findViewById(R.id.sns_photo_option_dialog_tweet);
		b.setOnClickListener(new TweetClickListener(this, listener, requestCode));

		b = (Button) dialog.findViewById(R.id.sns_photo_option_dialog_facebook);
		b.setOnClickListener(new FacebookClickListener (this, listener, requestCode));

		b = (Button) dialog.findViewById(R.id.sns_photo_option_dialog_mail);
		b.setOnClickListener(new MailClickListener(this, listener, requestCode));

		b = (Button) dialog.findViewById(R.id.sns_photo_option_dialog_cancel);
		b.setOnClickListener(new PhotoOptionCancelClickListener(this, listener, requestCode));

		return dialog;
	}
}
