/*
 * Carries one filter key and, on the UI thread, calls refreshFilterView on the activity held by
 * its MessageRelay.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

class RelayMessageTask implements Runnable {

	final MessageRelay relay;
	final String message;

	RelayMessageTask(MessageRelay relay, String message) {
		this.relay = relay;
		this.message = message;
	}

	@Override
	public void run() {
		relay.activity.refreshFilterView(message);
	}

}
