/*
 * Runnable that redraws the owning trends fragment's adapter when run, so a redraw can be posted
 * for later.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

class AdapterNotifier implements Runnable
{
	final SnsTrendsNewFragment owner;
	
	AdapterNotifier(SnsTrendsNewFragment owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.adapter.notifyDataSetChanged();
	}
}
