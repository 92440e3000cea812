/*
 * Shows a full-width sheet with browser, copy-URL and cancel buttons, and reports the chosen
 * button to a listener fragment. Callers go through show(), which stores the arguments and makes
 * the listener the target fragment, so onCreateDialog can read both back, even after the fragment
 * manager recreates the sheet. Each button gets its own click listener object that holds this
 * fragment, the listener and the dialog id. That listener calls back first and then dismisses the
 * sheet.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.util.DialogHelper;

/**
 * ブラウザ起動・URLコピーの選択肢を表示するダイアログ
 *
 */
public class ActionSheetDialogFragment extends DialogFragment {
	private static final String TAG = ActionSheetDialogFragment.class.getSimpleName();
	
	/**
	 * Returns the fragment registered under TAG only when it is of this type; nothing under the
	 * tag, or another fragment type, gives null.
	 */
	private static final ActionSheetDialogFragment findDialog(FragmentManager fragmentManager) {
		ActionSheetDialogFragment result = null;
		Fragment fragment = fragmentManager.findFragmentByTag(TAG);
		if (fragment instanceof ActionSheetDialogFragment) {
			result = (ActionSheetDialogFragment)fragment;
		}
		return result;
	}
	
	/**
	 * Rejects a null bundle. Also rejects a non-null listener that is not a Fragment, because the
	 * listener travels as the target fragment; a null listener is allowed and leaves the buttons
	 * with no callback. If a sheet with TAG already exists, nothing happens, so repeated calls
	 * never stack two sheets.
	 */
	public static final void show(FragmentManager fragmentManager, ActionSheetListener actionSheetListener, Bundle bundle) {
		if (bundle == null) {
			throw new RuntimeException("bundle is null");
		}
		if (actionSheetListener != null && !(actionSheetListener instanceof Fragment)) {
			throw new RuntimeException("targetFragment is not Fragment");
		}
		ActionSheetDialogFragment find = findDialog(fragmentManager);
		if (find == null) {
			ActionSheetDialogFragment dialog = new ActionSheetDialogFragment();
			dialog.setArguments(bundle);
			dialog.setTargetFragment((Fragment)actionSheetListener, 0);
			DialogHelper.showFragment(dialog, fragmentManager, TAG);
			try {
				// Flushes the transaction at once so that a second show() right after this finds
				// the sheet by tag; any exception from flushing is ignored.
				fragmentManager.executePendingTransactions();
			} catch (Exception ignore) {
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateDialog, so the dialog and its window already exist. Sets the window
		// width to the display width in pixels, e.g. 1080 on a 1080-pixel-wide display.
		Dialog dlg = getDialog();
		WindowManager.LayoutParams wlp = dlg.getWindow().getAttributes();
		wlp.width = getResources().getDisplayMetrics().widthPixels;
		dlg.getWindow().setAttributes(wlp);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = new Dialog(getActivity(), R.style.SnsPhotoOptionDialog);
		dlg.setContentView(R.layout.webview_action_sheet_dialog_layout);
		
		// 外側をタッチしたら閉じる
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			View outSide = dlg.findViewById(R.id.action_sheet_outside);
			outSide.setOnTouchListener(new DismissTouchListener(this));
		}

		// 引数を取り出す
		Bundle args = getArguments();
		// Bundle.getInt gives 0 when the caller left out dialog_id, so every callback then
		// receives 0.
		int dialogId = args.getInt("dialog_id");
		// Null when show() was given no listener; each click listener checks for that.
		ActionSheetListener actionSheetListener = (ActionSheetListener)getTargetFragment();

		// ブラウザで起動
		Button one = (Button) dlg.findViewById(R.id.action_sheet_one);
		one.setText("ブラウザで起動");
		one.setOnClickListener(new OpenInBrowserClickListener(this, actionSheetListener, dialogId));
		// URLコピー
		Button two = (Button) dlg.findViewById(R.id.action_sheet_two);
		two.setText("URLコピー");
		two.setOnClickListener(new CopyUrlClickListener(this, actionSheetListener, dialogId));
		// 取り消し
		Button cancel = (Button) dlg.findViewById(R.id.action_sheet_cancel);
		cancel.setText("取り消し");
		cancel.setOnClickListener(new CancelClickListener(this, actionSheetListener, dialogId));

		return dlg;
	}
}
