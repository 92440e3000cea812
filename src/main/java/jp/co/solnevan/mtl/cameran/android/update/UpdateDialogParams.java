/*
 * Mutable holder for the update dialog's title, message and button labels, filled from string
 * resources. loadDefaultTexts sets the message and both labels, and one of the set…Message methods
 * then replaces the message for the case at hand. A null context leaves the fields untouched, and
 * title is never filled here.
 */
package jp.co.solnevan.mtl.cameran.android.update;

import android.content.Context;
import android.content.res.Resources;

import jp.co.solnevan.mtl.cameran.android.R;

public class UpdateDialogParams {

	final VersionChecker owner;
	public String title;
	public String message;
	public String positiveLabel;
	public String negativeLabel;

	public UpdateDialogParams(VersionChecker owner) {
		this.owner = owner;
	}

	public void loadDefaultTexts(Context context) {
		if (context != null) {
			Resources res = context.getResources();
			this.message = res.getString( R.string.label_update_dialog_body );
			this.positiveLabel = res.getString( R.string.label_update_dialog_button_ok );
			this.negativeLabel = res.getString( R.string.label_update_dialog_button_cancel );
		}
	}

	public void setUnavailableAppMessage(Context context) {
		if (context != null) {
			Resources res = context.getResources();
			this.message = res.getString( R.string.msg_unavailable_app_update );
		}
	}

	public void setNewFeatureMessage(Context context) {
		if (context != null) {
			Resources res = context.getResources();
			this.message = res.getString( R.string.msg_new_feature_app_update );
		}
	}

	public void setUnavailableFeatureMessage(Context context) {
		if (context != null) {
			Resources res = context.getResources();
			this.message = res.getString( R.string.msg_unavailable_feature_update );
		}
	}
}
