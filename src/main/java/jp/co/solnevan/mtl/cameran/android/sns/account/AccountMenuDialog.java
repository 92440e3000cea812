/*
 * Shows a menu dialog with block, view-change and cancel buttons, and adds a new one only when
 * none is found under its fragment tag. show checks its inputs, stores the bundle as arguments and
 * the optional listener as target fragment, then flushes the transaction. onCreateDialog reads
 * account_menu_dialog_id to pick the two toggle labels. It gives that id to each button listener,
 * which calls the target and then dismisses the dialog.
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
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class AccountMenuDialog extends DialogFragment {

	/**
	 * Tag used both to add the dialog and to find it again.
	 */
	private static final String TAG = AccountMenuDialog.class.getSimpleName();

	private static final AccountMenuDialog findExisting(FragmentManager fm) {
		final Fragment fragment = fm.findFragmentByTag(TAG);
		return (fragment instanceof AccountMenuDialog) ? (AccountMenuDialog) fragment : null;
	}
	/**
	 * The bundle must be non-null. A null target is allowed, and clicks then only dismiss. A
	 * non-null target must be a Fragment, because it is stored with setTargetFragment and cast
	 * back when the dialog is built.
	 */
	public static final void show(FragmentManager fm, AccountMenuListener targetFragment, Bundle data) {
		if (data == null) {
			throw new RuntimeException("bundle is null");
		}
		if (targetFragment != null && !(targetFragment instanceof Fragment)) {
			throw new RuntimeException("targetFragment is not Fragment");
		}
		// While a dialog is already registered, the call does nothing and the new bundle is
		// dropped.
		final AccountMenuDialog fragment = findExisting(fm);
		if (fragment == null) {
			final AccountMenuDialog newfragment = new AccountMenuDialog();
			newfragment.setArguments(data);
			newfragment.setTargetFragment((Fragment) targetFragment, 0);
			DialogHelper.showFragment(newfragment, fm, TAG);

			try {
				// Flushes pending transactions so that a quick second show can find this dialog;
				// any exception here is only logged.
				fm.executePendingTransactions();
			} catch (Exception e) {
				Logger.logException(e);
			}

		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Dialog dialog = getDialog();

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = getResources().getDisplayMetrics().widthPixels;

		dialog.getWindow().setAttributes(lp);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(), R.style.SnsPhotoOptionDialog);
		dialog.setContentView(R.layout.sns_account_menu_dialog_layout);
        // The outside-touch dismissal is wired only on API level 11 and above.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
        	dialog.findViewById(R.id.sns_account_menu_dialog_layout_top_area).setOnTouchListener(new DismissTouchListener(this));
        }

        final Bundle args = getArguments();
		// A missing key reads as 0. Example: id 0 gets both off-labels, 1 gets block-off with
		// grid-on, 2 gets block-on with grid-off, and any other value gets both on-labels.
		final int dialogId = args.getInt("account_menu_dialog_id");

		// Null when show was given no target; the listeners then skip the callback.
		final AccountMenuListener targetListener = (AccountMenuListener) getTargetFragment();

        //ブロック処理(オフとオン)
        final Button blockButton = (Button) dialog.findViewById(R.id.sns_account_menu_block);
        boolean isBlock = (dialogId == 0) || (dialogId == 1);
        final int blockTextId = isBlock ? R.string.msg_sns_block_off : R.string.msg_sns_block_on;
        blockButton.setText(getString(blockTextId));
        blockButton.setOnClickListener(new BlockClickListener(this, targetListener, dialogId));

        //表示切替(リストとグリッド)
        final Button viewChangeButton = (Button) dialog.findViewById(R.id.sns_account_menu_view_change);
        boolean isViewChange = (dialogId == 0) || (dialogId == 2);
        final int viewChangeTextId = isViewChange ? R.string.msg_sns_view_grid_off : R.string.msg_sns_view_grid_on;
        viewChangeButton.setText(getString(viewChangeTextId));
        viewChangeButton.setOnClickListener(new ViewChangeClickListener(this, targetListener, dialogId));

        //キャンセル
        final Button btnCancel = (Button) dialog.findViewById(R.id.sns_account_menu_dialog_cancel);
        btnCancel.setOnClickListener(new CancelClickListener(this, targetListener, dialogId));

		return dialog;
	}
}
