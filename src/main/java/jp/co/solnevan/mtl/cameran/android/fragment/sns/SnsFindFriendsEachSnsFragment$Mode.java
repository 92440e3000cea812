/*
 * Holds the int codes that pick the find-friends source: 1 for Facebook, 2 for Twitter and 3 for
 * the device contacts.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

public class SnsFindFriendsEachSnsFragment$Mode {

	public final static int FACEBOOK = 1;
	public final static int TWITTER = 2;
	public final static int CONTACT_NOTEBOOK = 3;
	final SnsFindFriendsEachSnsFragment fragment;
	
	public SnsFindFriendsEachSnsFragment$Mode(SnsFindFriendsEachSnsFragment fragment) {
		this.fragment = fragment;
	}
}
