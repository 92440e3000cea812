/*
 * Dialog fragment that shows the update prompt when the host is a FragmentActivity. Title and
 * message travel in the argument bundle created by newInstance. Button labels and listeners are
 * kept only in fields, so they must be set on the same instance before it is added. onCreateDialog
 * builds an AlertDialog from both sources, runs the optional configurer, installs the Back-key
 * listener and turns off outside-touch cancel.
 */
package jp.co.solnevan.mtl.cameran.android.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

public class UpdateDialogFragment extends DialogFragment {

	protected String title;
	protected String message;
	protected DialogConfigurer configurer;
	protected DialogInterface.OnDismissListener dismissListener;
	protected DialogInterface.OnCancelListener cancelListener;
	protected DialogInterface.OnClickListener positiveListener;
	protected DialogInterface.OnClickListener negativeListener;

	/**
	 * Arguments are restored when the fragment is recreated; the fields set later are not part of
	 * this bundle.
	 */
	public static UpdateDialogFragment newInstance(String title, String message) {
		final UpdateDialogFragment fragment = new UpdateDialogFragment();

		Bundle args = new Bundle();
		args.putString( "title", title );
		args.putString( "message", message );
		fragment.setArguments( args );

		return fragment;
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		this.cancelListener = listener;
	}

	public void setPositiveButton(String label, DialogInterface.OnClickListener listener) {
		// The label is stored in the title field and used only as positive-button text; the dialog
		// title comes from the arguments.
		this.title = label;
		this.positiveListener = listener;
	}

	public void setNegativeButton(String label, DialogInterface.OnClickListener listener) {
		// The label is stored in the message field and used only as negative-button text; the body
		// text comes from the arguments.
		this.message = label;
		this.negativeListener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// DialogFragment routes the dialog's cancel to this method, so the caller's listener is
		// forwarded from here.
		if (this.cancelListener != null) {
			this.cancelListener.onCancel(dialog);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final String title = this.getArguments().getString("title");
		final String message = this.getArguments().getString("message");

		AlertDialog.Builder dialog = new AlertDialog.Builder( getActivity() );
		// A null or empty title leaves the dialog with no title.
		if (!TextUtils.isEmpty( title )) {
			dialog.setTitle( title );
		}

		dialog.setMessage( message );

		// A button appears only if its listener was set, so the force-update dialog shows only the
		// positive button.
		if (this.positiveListener != null) {
			dialog.setPositiveButton( this.title, this.positiveListener );
		}
		if (this.negativeListener != null) {
			dialog.setNegativeButton( this.message, this.negativeListener );
		}
		if (this.cancelListener != null) {
			dialog.setOnCancelListener( this.cancelListener );
		}

		AlertDialog alert = dialog.create();

		// The configurer runs after create, so it receives the built dialog before it is shown.
		if (this.configurer != null) {
			this.configurer.configure( alert );
		}

		if (this.dismissListener != null) {
			alert.setOnDismissListener( this.dismissListener );
		}
		// Back cancels only while isCancelable() is true; the force-update path turns it off
		// through setCancelable(false).
		alert.setOnKeyListener( new DialogKeyListener( this ) );
		alert.setCanceledOnTouchOutside(false);
		return alert;
	}
}
