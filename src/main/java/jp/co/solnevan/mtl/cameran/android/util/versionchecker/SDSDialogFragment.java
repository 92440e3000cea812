/*
 * A DialogFragment that builds an AlertDialog in onCreateDialog. The title and message come from
 * the arguments bundle written by newInstance. Button labels and listeners come from fields that
 * the setters fill, which must happen before the dialog is created. The dialog consumes the search
 * key, and outside touches never close it.
 */
package jp.co.solnevan.mtl.cameran.android.util.versionchecker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

/**
 * SDS版ダイアログ
 */
public class SDSDialogFragment extends android.support.v4.app.DialogFragment {
	/**
	 * Bundle keys shared by newInstance and onCreateDialog.
	 */
	static final String ARG_TITLE = "title";
	static final String ARG_MESSAGE = "message";

	/** ネガティブボタンのラベル */
	protected String mNegativeButtonLabel;

	/** ネガティブボタンの基底リスナー */
	protected DialogInterface.OnClickListener mNevativeClickListener;

	/** キャンセル時に呼ばれる基底リスナー */
	protected DialogInterface.OnCancelListener mOnCancelListener;

    /**
     * Receives the built AlertDialog after its buttons and cancel listener are set, but before the
     * dismiss and key listeners are attached.
     */
    protected OnCreateDialogListener mOnCreateDialogListener;

	/** ポジティブボタンのラベル */
	protected String mPositiveButtonLabel;

	/** ポジティブボタンの基底リスナー */
	protected DialogInterface.OnClickListener mPositiveClickListener;
    protected DialogInterface.OnDismissListener mOnDismissListener;

	/**
	 * ファクトリーメソッド.
	 *
	 * @param title タイトル
	 * @param message メッセージ
	 * @return フラグメント
	 */
	public static SDSDialogFragment newInstance(String title, String message) {
		// Use this instead of the constructor, because onCreateDialog reads getArguments() without
		// a null check.
		final SDSDialogFragment frag = new SDSDialogFragment();
		final Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * キャンセル時に呼ばれるリスナーを設定します.
	 *
	 * @param listener
	 */
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		mOnCancelListener = listener;
	}

    public void setOnCreateDialogListener(OnCreateDialogListener listener) {
        mOnCreateDialogListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
	public void onCancel(DialogInterface dialog) {
		// Nothing happens on cancel when no listener was set.
		if (mOnCancelListener != null) {
			mOnCancelListener.onCancel(dialog);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The base class dismiss handling runs before the stored listener.
		super.onDismiss(dialog);
		if (mOnDismissListener != null) {
			mOnDismissListener.onDismiss(dialog);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String title = getArguments().getString(ARG_TITLE);
		final String message = getArguments().getString(ARG_MESSAGE);
		final AlertDialog.Builder builder = new AlertDialog.Builder(
		                getActivity());
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		if (mPositiveClickListener != null) {
			builder.setPositiveButton(mPositiveButtonLabel,
			                mPositiveClickListener);
		}
		if (mNevativeClickListener != null) {
			builder.setNegativeButton(mNegativeButtonLabel,
			                mNevativeClickListener);
		}
		if (mOnCancelListener != null) {
			builder.setOnCancelListener(mOnCancelListener);
		}
		AlertDialog alertDialog = builder.create();
        if (mOnCreateDialogListener != null) {
            mOnCreateDialogListener.onCreatedDialog(alertDialog);
        }
        if (mOnDismissListener != null) {
        	alertDialog.setOnDismissListener(mOnDismissListener);
        }
		// Returning true consumes the search key. Every other key returns false, so the back key
		// still follows the cancelable setting.
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
		alertDialog.setCanceledOnTouchOutside(false);
		return alertDialog;
	}

	/**
	 * ネガティブボタンの設定
	 *
	 * @param label ボタンラベル
	 * @param listener ボタン押下リスナ.
	 */
	public void setNegativeButton(String label,
	                final DialogInterface.OnClickListener listener) {
		// Only stores the values, so a call after the dialog is created does not change it.
		mNegativeButtonLabel = label;
		mNevativeClickListener = listener;
	}

	/**
	 * ポジティブボタンの設定
	 *
	 * @param label ボタンラベル
	 * @param listener ボタン押下リスナ.
	 */
	public void setPositiveButton(String label,
	                final DialogInterface.OnClickListener listener) {
		mPositiveButtonLabel = label;
		mPositiveClickListener = listener;
	}

	/**
	 * Callback for adjusting the AlertDialog before the fragment returns it.
	 */
	public interface OnCreateDialogListener {
	    void onCreatedDialog(AlertDialog dialog);
	}
}
