/*
 * Plain holder for the four account values that GetTwitterUserInfo fetches; fields start null and
 * are assigned directly.
 */
package jp.co.solnevan.mtl.cameran.android.view;

public class TwitterDialog$TwitterUserInfo {
	public String id;
	public String name;
	public String screenName;
	public String url;
	
	final TwitterDialog dialog;
	public TwitterDialog$TwitterUserInfo(TwitterDialog twitterdialog){
		dialog = twitterdialog;
	}
}
