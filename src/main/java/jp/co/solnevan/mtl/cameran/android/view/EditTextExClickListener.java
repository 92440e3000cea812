/*
 * Click listener that sets its EditTextEx's focused field to true, and logs the click only when
 * FeatureFlags reports test mode.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.view.View;

import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class EditTextExClickListener implements View.OnClickListener {
	
	final EditTextEx editText;
	
	EditTextExClickListener(EditTextEx editText) {
		this.editText = editText;
	}

	@Override
	public void onClick(View v) {
		if (FeatureFlags.isTestMode()) {
			Logger.log("EditTextEx", "EditTextEx onClick");
		}
		
		editText.focused = true;
	}

}
