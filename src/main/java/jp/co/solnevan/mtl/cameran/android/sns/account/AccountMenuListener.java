/*
 * Receives the account menu's button clicks, each with the dialog id.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

public interface AccountMenuListener {

	public void onBlockClicked(int dialogId);

	public void onViewChangeClicked(int dialogId);

	public void onCancelClicked(int dialogId);

}
