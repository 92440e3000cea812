/*
 * Defines the Bundle keys under which tweet() and getFollowersEachOther() store an error code and
 * error message, and under which tweet() also stores a screen name.
 */
package jp.co.solnevan.mtl.cameran.android.manager.sns;

public class TwitterManager$TwitterBundleKey {
	public static final String ERR_CODE = "err_code";
	public static final String ERR_MESSAGE = "err_message";
	public static final String SCREEN_NAME = "screen_name";

	final TwitterManager twitterManager;

	public TwitterManager$TwitterBundleKey(TwitterManager twitterManager) {
		this.twitterManager = twitterManager;
	}
}
