/*
 * Shows the comment option dialog, at most one per fragment manager, found by its class-name tag,
 * and builds its buttons from the argument bundle. show checks the bundle and the target, and
 * returns without showing anything if a dialog with the tag is already present. Otherwise it
 * stores the bundle as arguments and the listener as the target fragment, shows the dialog and
 * runs pending transactions so the tagged fragment can be found at once. onCreateDialog reads
 * dialog_id and dialog_kind from the arguments. It wires each button to a listener class that
 * reports the id to the target and then dismisses the dialog.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.util.DialogHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 *コメントのオプションダイアログ
 *
 */
public class CommentOptionDialogFragment extends DialogFragment {

	private static final String TAG = CommentOptionDialogFragment.class.getSimpleName();

	/**
	 * Returns the fragment under TAG only if it is this dialog type; if the tag is free or held by
	 * another fragment type, the result is null.
	 */
	private static final CommentOptionDialogFragment findDialog(FragmentManager mgr) {
		android.support.v4.app.Fragment dlg = mgr.findFragmentByTag(TAG);
		if (dlg instanceof CommentOptionDialogFragment) {
			return (CommentOptionDialogFragment) dlg;
		}
		return null;
	}

	@SuppressWarnings("unused")
	public static final void show(FragmentManager mgr,
			CommentOptionListener targetFragment, Bundle bundle) {
		// A null bundle fails here, because onCreateDialog reads its arguments without a null
		// check.
		if (bundle == null) {
			throw new RuntimeException("bundle is null");
		}
		// A null target is allowed; the click listeners then skip the callback and only dismiss
		// the dialog.
		if (targetFragment != null) {
			if (targetFragment instanceof android.support.v4.app.Fragment == false) {
				throw new RuntimeException("targetFragment is not Fragment");
			}
		}
		if (findDialog(mgr)!=null) {
			return;//すでにダイアログが出てたら何もしない
		}
		CommentOptionDialogFragment dialog = new CommentOptionDialogFragment();
		dialog.setArguments(bundle);
		dialog.setTargetFragment((android.support.v4.app.Fragment) targetFragment, 0);

		DialogHelper.showFragment(dialog, mgr, TAG);
		// Any Exception from running pending transactions is ignored, so a failure there does not
		// reach the caller after the dialog was handed to the helper.
		try {
			mgr.executePendingTransactions();
		} catch (Exception e) {
		}
	}

	@Override
	public void dismiss() {
		// dismiss is routed through the state-loss variant so that it can run after state was
		// saved; an IllegalStateException is logged instead of thrown.
		try {
			super.dismissAllowingStateLoss();
		} catch (IllegalStateException e) {
			Logger.error(e);
		}
	}

	@Override
	// サイズを調整する
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Dialog dialog = getDialog();
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		// Sets the window width to the full display width in pixels, e.g. 1080 on a
		// 1080-pixel-wide screen; the height is left as the style sets it.
		layoutParams.width = getResources().getDisplayMetrics().widthPixels;
		dialog.getWindow().setAttributes(layoutParams);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.SnsPhotoOptionDialog);
		dialog.setContentView(R.layout.sns_comment_option_dialog_layout);

		// ウィンドウの外側をタップしたらダイアログを閉じる
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// This applies only from Honeycomb on, and the listener dismisses on the first touch
			// event of any kind, not only on a completed tap.
			LinearLayout topArea = (LinearLayout) dialog
					.findViewById(R.id.sns_comment_option_dialog_layout_top_area);
			topArea.setOnTouchListener(new DialogTouchDismissListener(this));
		}

		Bundle bundle = getArguments();
		// A missing key reads as 0. Kind 0, or any kind other than 1 or 2, leaves both action
		// buttons as the layout defines them, with no click listener.
		int dialogId = bundle.getInt("dialog_id");
		int dialogKind = bundle.getInt("dialog_kind");
		final CommentOptionListener targetFragment = (CommentOptionListener) getTargetFragment();

		Button button = (Button) dialog
				.findViewById(R.id.sns_comment_option_dialog_button);
		Button button2 = (Button) dialog
				.findViewById(R.id.sns_comment_option_dialog_button2);

		// Kind 1 hides the first button and turns the second into delete. Kind 2 shows reply on
		// the first button and report on the second.
		if (dialogKind == 1) {
			button.setVisibility(View.GONE);
			button2.setText(R.string.label_delete_comment_btn);
			button2.setOnClickListener(new DeleteCommentClickListener(this, targetFragment, dialogId));
		}
		if (dialogKind == 2) {
			button.setVisibility(View.VISIBLE);
			button.setText(R.string.label_sns_comment_option_reply);
			button.setOnClickListener(new ReplyCommentClickListener(this, targetFragment, dialogId));
			button2.setText(R.string.label_report_comment_btn);
			button2.setOnClickListener(new ReportCommentClickListener(this, targetFragment, dialogId));
		}

		Button cancelButton = (Button) dialog
				.findViewById(R.id.sns_comment_option_dialog_cancel);
		// Cancel is wired for every kind, so a cancel click reaches the target, when one is set,
		// with the same id.
		cancelButton.setOnClickListener(new CancelCommentClickListener(this, targetFragment, dialogId));

		return dialog;
	}
}
