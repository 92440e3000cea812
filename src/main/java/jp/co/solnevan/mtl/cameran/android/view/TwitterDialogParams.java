/*
 * Plain holder for token, token secret, authorization URL and callback URL strings, tied to its
 * TwitterAuthDialog.
 */
package jp.co.solnevan.mtl.cameran.android.view;

public class TwitterDialogParams {
	
	public String token;
	public String tokenSecret;
	public String authUrl;
	public String callbackUrl;
	
	final TwitterAuthDialog owner;
	
	public TwitterDialogParams(TwitterAuthDialog owner) {
		this.owner = owner;
	}
	
}
