/*
 * Runnable that puts the fragment's current iconBitmap into its iconView, reaching the fragment
 * through AccountInfoCallback's field.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

class AccountIconRunnable implements Runnable {
	final AccountInfoCallback f;
	
	AccountIconRunnable(AccountInfoCallback f) {
		this.f = f;
	}
	
	@Override
	public void run() {
		f.f.iconView.setImageBitmap(f.f.iconBitmap);
	}
}
