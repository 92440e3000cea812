/*
 * Runnable that shows the fragment's current iconBitmap, reaching the fragment through
 * IconDownloadCallback and AccountInfoCallback.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

class IconSetRunnable implements Runnable {
	final IconDownloadCallback f;
	
	IconSetRunnable(IconDownloadCallback f) {
		this.f = f;
	}
	
	@Override
	public void run() {
		f.f.f.iconView.setImageBitmap(f.f.f.iconBitmap);
	}
}
