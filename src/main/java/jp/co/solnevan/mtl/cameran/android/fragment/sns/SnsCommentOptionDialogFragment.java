/*
 * Shows a full-width option menu for a comment, with buttons chosen by the dialog kind in its
 * arguments and clicks passed on to the target fragment. show rejects a listener that is not a
 * Fragment, stores it as the target fragment, and does nothing while a dialog with this tag
 * exists. hide and dismiss both use dismissAllowingStateLoss. The buttons only call the listener,
 * so closing the dialog is left to the listener.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.util.DialogUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class SnsCommentOptionDialogFragment extends DialogFragment {

	private static final String TAG = SnsCommentOptionDialogFragment.class.getSimpleName();

	// //////////////////////////////////////////////////////////////////////
	// ////// Shortcut
	// //////////////////////////////////////////////////////////////////////
	/** Dialog本体を取得する */
	private static final SnsCommentOptionDialogFragment getDialog(FragmentManager fragmentManager) {
		// The tag lookup keeps at most one instance per FragmentManager; anything else under the
		// tag counts as absent.
		final Fragment fragment = fragmentManager.findFragmentByTag( TAG );
		if(fragment instanceof SnsCommentOptionDialogFragment){
			return (SnsCommentOptionDialogFragment)fragment;
		}
		return null;
	}

	// //////////////////////////////////////////////////////////////////////
	// ////// method
	// //////////////////////////////////////////////////////////////////////
	/**
	 * 表示する
	 * @param fragmentManager
	 * @param bundle
	 */
	public static final void show(FragmentManager fragmentManager, SnsCommentOptionDialogFragment$OnCommentOptionClickListener listener, Bundle bundle) {

		if( bundle == null ) {
			throw new RuntimeException("bundle is null");
		}
		else if( listener != null && !(listener instanceof Fragment)){
			throw new RuntimeException("targetFragment is not Fragment");
		} else {
			final SnsCommentOptionDialogFragment dialog = getDialog(fragmentManager);
			if( dialog == null ) {
				final SnsCommentOptionDialogFragment dialogFragment = new SnsCommentOptionDialogFragment();
				dialogFragment.setArguments( bundle );
				// リスナー
				dialogFragment.setTargetFragment((Fragment) listener, 0);
				// Running pending transactions at once lets getDialog find the new dialog, so a
				// quick second show is dropped; any exception here is ignored without logging.
				DialogUtil.show( dialogFragment, fragmentManager, TAG );
				try {
					fragmentManager.executePendingTransactions();
				}catch ( Exception e ) {
					// Nothing
				}
			}
		}
	}

	/**
	 * 非表示する
	 * @param fragmentManager
	 */
	public static final void hide(FragmentManager fragmentManager) {
		final SnsCommentOptionDialogFragment dialog = getDialog(fragmentManager);
		if ( dialog != null ) {
			dialog.dismissAllowingStateLoss();
		}
	}

	// //////////////////////////////////////////////////////////////////////
	// ////// lifecycle
	// //////////////////////////////////////////////////////////////////////
	@Override
	public void dismiss(){
		try {
			// Always dismisses allowing state loss, so a call after the host has saved its state
			// goes through; an IllegalStateException that still escapes is only logged.
			super.dismissAllowingStateLoss();
		} catch ( IllegalStateException e ) {
			Logger.logException(e);
		}
	}

	/**
	 * ダイアログの幅を画面幅に合わせる
	 *
	 * @param savedInstanceStateを
	 *            保存されたアクティビティの状態
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Dialog dialog = getDialog();

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Stretches the window to the full screen width in pixels, e.g. 1080 on a 1080-pixel-wide
		// screen.
		params.width = getResources().getDisplayMetrics().widthPixels;

		dialog.getWindow().setAttributes(params);
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		// ベースレイアウト取得
		final Dialog dialog = new Dialog( getActivity() , R.style.DialogRoundCornerTransparentBg );
		dialog.setContentView( R.layout.dialog_comment_option );
		// Dialog外スクロールタッチ無効
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			((LinearLayout)dialog.findViewById( R.id.baseLayout )).setOnTouchListener( new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			} );
		Bundle args					= getArguments();
		final int dialogID			= args.getInt( SnsCommentOptionDialogFragment$CommentOptionBundleKey.DIALOG_ID );
		// A missing kind reads as 0, which matches neither value below, so both upper buttons keep
		// their layout state and get no click handler.
		final int dialogKind		= args.getInt( SnsCommentOptionDialogFragment$CommentOptionBundleKey.DIALOG_KIND );
		//ターゲットフラグメント
		final SnsCommentOptionDialogFragment$OnCommentOptionClickListener mListener = (SnsCommentOptionDialogFragment$OnCommentOptionClickListener)getTargetFragment();

		// The listener is the target fragment set by show; when show got null it is null and every
		// button below does nothing on click.
		final Button commentOptionBtnFirst		= (Button)dialog.findViewById( R.id.commentOptionBtnFirst );
		final Button commentOptionBtnSecond		= (Button)dialog.findViewById( R.id.commentOptionBtnSecond );
		// ダイアログ種別ごとのボタン設定
		if( dialogKind == SnsCommentOptionDialogFragment$DialogKindValue.VALUE_MY_COMMENT ) {
			// Own comment: only the second button remains, labeled as delete.
			commentOptionBtnFirst.setVisibility(View.GONE);
			commentOptionBtnSecond.setText(R.string.comment_option_btn_delete);
			commentOptionBtnSecond.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( null != mListener ) mListener.onClickDeleteComment( dialogID );
				}
			} );
		}

		if( dialogKind == SnsCommentOptionDialogFragment$DialogKindValue.VALUE_OTHERS_COMMENT ) {
			// Another user's comment: the first button reports and the second replies.
			commentOptionBtnFirst.setVisibility(View.VISIBLE);
			commentOptionBtnFirst.setText(R.string.comment_option_btn_report);
			commentOptionBtnFirst.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( null != mListener ) mListener.onClickDialogReportComment( dialogID );
				}
			} );
			commentOptionBtnSecond.setText(R.string.comment_option_btn_reply);
			commentOptionBtnSecond.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( null != mListener ) mListener.onClickDialogReplyComment( dialogID );
				}
			} );
		}
		// 閉じる
		final Button commentOptionBtnNega = (Button) dialog.findViewById( R.id.commentOptionBtnNega );
		// The close button only tells the listener; the listener must call hide or dismiss to
		// close the dialog.
		commentOptionBtnNega.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( null != mListener ) mListener.onClickDialogDismiss( dialogID );
			}
		} );


		return dialog;
	}
}
