/*
 * Consumes every long press on the terms WebView by returning true, so the default long-press
 * handling does not run.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.view.View;

class TermsLongClickListener implements View.OnLongClickListener {
	final TermsFragment owner;

	TermsLongClickListener(TermsFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}
