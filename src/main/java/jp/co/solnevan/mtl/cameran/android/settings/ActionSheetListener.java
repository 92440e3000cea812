/*
 * Callbacks for the sheet's three buttons; each receives the dialog id given to show().
 */
package jp.co.solnevan.mtl.cameran.android.settings;

public interface ActionSheetListener {
	void onOpenInBrowser(int dialogId);
	void onCopyUrl(int dialogId);
	void onCancel(int dialogId);
}
