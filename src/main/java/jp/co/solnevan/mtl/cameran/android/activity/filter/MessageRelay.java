/*
 * Receives filter keys through FilterKeyCallback and moves each one to the UI thread, wrapped in a
 * RelayMessageTask.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import jp.co.solnevan.mtl.cameran.android.filters.FilterKeyCallback;

class MessageRelay implements FilterKeyCallback {

	final FilterActivity activity;

	MessageRelay(FilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFilterKey(String key) {
		activity.runOnUiThread(new RelayMessageTask(this, key));
	}

}
