/*
 * Holds the login session in static fields and drives the OAuth flow: login shows the
 * authorization dialog, ForwardingListener and TokenFetchTask exchange the returned code through
 * requestToken, and refresh renews tokens with the stored refresh token. Tokens persist in a
 * SharedPreferences file named prefix + suffix, so setCredentials and setContext must be called
 * before login, loadTokens, refresh or logout. Reads that find state missing fall back to
 * loadTokens, which fills the statics from that file.
 */
package com.f.mixiauth;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.util.DialogHelper;
import calvizo.core.http.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class MixiAuth {
	
	/**
	 * Package-visible because TokenFetchTask builds the same preferences name from them.
	 */
	static String prefix;
	static String suffix;
	private static String clientId;
	private static String clientSecret;
	
	/**
	 * Static, so all callers share one session; refreshTerm is the lifetime in seconds from
	 * expires_in and refreshTime is when the tokens were received.
	 */
	private static String accessToken;
	private static String refreshToken;
	private static long refreshTerm = 0;
	private static Date refreshTime;
	
	private static final MixiAuth instance = new MixiAuth();
	
	public static MixiAuth getInstance() {
		return instance;
	}
	
	Context context;
	private Handler handler;
	private AuthDialog dialog;
	AuthListener listener;
	
	/**
	 * Authorization code set by TokenFetchTask just before requestToken reads it.
	 */
	static String code;
	
	private void startAuthorize(String scope) {
		// Creating the CookieSyncManager here lets TokenFetchTask call
		// CookieSyncManager.getInstance() later, which fails if no instance was created.
		CookieSyncManager.createInstance(context);
		showAuthDialog(context, scope, new ForwardingListener(this));
	}
	
	private void clearSession() {
		refreshToken = null;
		accessToken = null;
		refreshTerm = 0;
		refreshTime = null;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public void showAuthDialog(Context context, String scope, AuthListener listener) {
		// The scope is URL-encoded with the platform default charset; client_id comes from
		// setCredentials.
		String url = "https://mixi.jp/connect_authorize.pl?client_id=" + clientId + "&response_type=code&scope=" + URLEncoder.encode(scope);
		
		if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			AuthHelper.showAlert(context, "Error", "Application requires permission to access the Internet");
		} else {
			// A dialog already on screen is kept, so repeated calls do not stack dialogs, and the
			// listener passed with such a call is not attached.
			if (dialog == null || !dialog.isShowing()) {
				dialog = new AuthDialog(context, url, listener);
				dialog.setHandler(handler);
				dialog.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN
				);
				DialogHelper.show(dialog);
			}
		}
	}
	
	/**
	 * Stored before the dialog starts, because ForwardingListener reads owner.listener when each
	 * callback arrives.
	 */
	public void login(final String scope, AuthListener listener) {
		this.listener = listener;
		startAuthorize(scope);
	}
	
	public void setCredentials(String aPrefix, String aSuffix, String aClientId, String aClientSecret) {
		prefix = aPrefix;
		suffix = aSuffix;
		clientId = aClientId;
		clientSecret = aClientSecret;
	}
	
	/**
	 * Missing keys read as "", so on first run or after logout the tokens load as empty strings
	 * rather than null and refreshTerm as 0.
	 */
	public void loadTokens() {
		PrefsStore store = new PrefsStore(prefix + suffix, context);
		refreshToken = store.getString("refresh_token");
		accessToken = store.getString("access_token");
		refreshTerm = store.getString("refresh_term").equals("") ? 0L : Long.parseLong(store.getString("refresh_term"));
		String refreshTimeString = store.getString("refresh_time");
		
		// Stored as year/month/day/hour/minute/second
		if (!refreshTimeString.equals("")) {
			String[] time = refreshTimeString.split("/");
			Calendar c = Calendar.getInstance();
			c.set(
					Integer.parseInt(time[0]),
					Integer.parseInt(time[1]) - 1,
					Integer.parseInt(time[2]),
					Integer.parseInt(time[3]),
					Integer.parseInt(time[4]),
					Integer.parseInt(time[5])
			);
			refreshTime = c.getTime();
		} else {
			refreshTime = null;
		}
	}
	
	/**
	 * Answers true whenever the session cannot be checked, even after a reload from preferences.
	 */
	public boolean needsRefresh() {
		boolean result = true;
		
		Date now = new Date();
		
		if (refreshTime == null || accessToken == null || refreshToken == null || refreshTerm == 0L) {
			loadTokens();
			
			if (refreshTime == null || accessToken == null || refreshToken == null || refreshTerm == 0L) {
				return result;
			}
		}
		
		// With a term of 3600, tokens received 3601 seconds ago give 3601 > 3600 and true; at
		// exactly 3600 seconds the answer is false.
		if (TimeUtil.elapsedSeconds(now, refreshTime) > refreshTerm) {
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Exchanges the code for tokens and updates the statics but does not persist them;
	 * TokenFetchTask writes the returned strings, and a rejected status or missing JSON key
	 * throws.
	 */
	public Map<String, String> requestToken() throws JSONException {
		HttpRequester requester = HttpRequester.getInstance();
		requester.setUseCookies(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("grant_type", "authorization_code");
		params.put("client_id", clientId);
		params.put("client_secret", clientSecret);
		params.put("code", code);
		// Matches the prefix AuthWebViewClient watches for in onPageStarted.
		params.put("redirect_uri", "http://redirect.example");
		
		Map<String, String> response = requester.post(tokenHost(), tokenHost().indexOf(':') < 0 ? 443 : 80, "/2/token", params, false, null);
		JSONObject json = new JSONObject(response.get("body"));
		Map<String, String> jsonMap = new HashMap<String, String>();
		MixiAuth.refreshToken = json.getString("refresh_token");
		MixiAuth.accessToken = json.getString("access_token");
		MixiAuth.refreshTerm = json.getInt("expires_in");
		refreshTime = new Date();
		// Same year/month/day/hour/minute/second layout that loadTokens parses, month 1-based, in
		// local time.
		String refreshTimeString = Integer.toString(refreshTime.getYear() + 1900) + "/" +
				Integer.toString(refreshTime.getMonth() + 1) + "/" +
				Integer.toString(refreshTime.getDate()) + "/" +
				Integer.toString(refreshTime.getHours()) + "/" +
				Integer.toString(refreshTime.getMinutes()) + "/" +
				Integer.toString(refreshTime.getSeconds());
		jsonMap.put("refresh_token", json.getString("refresh_token"));
		jsonMap.put("access_token", json.getString("access_token"));
		jsonMap.put("refresh_term", Integer.toString(json.getInt("expires_in")));
		jsonMap.put("refresh_time", refreshTimeString);
		
		return jsonMap;
	}
	
	/**
	 * Returns false on any exception, including a rejected status thrown from post or a missing
	 * JSON field.
	 */
	public boolean refresh() {
		boolean result = false;
		
		try {
			// Reloads only if some part of the session is missing, so the refresh token sent may
			// come from the preferences file.
			if (refreshTime == null || accessToken == null || refreshToken == null || refreshTerm == 0L) {
				loadTokens();
			}
			
			HttpRequester requester = HttpRequester.getInstance();
			requester.setUseCookies(false);
			Map<String, String> params = new HashMap<String, String>();
			params.put("grant_type", "refresh_token");
			params.put("client_id", clientId);
			params.put("client_secret", clientSecret);
			params.put("refresh_token", refreshToken);
			
			Map<String, String> response = requester.post(tokenHost(), tokenHost().indexOf(':') < 0 ? 443 : 80, "/2/token", params, false, null);
			JSONObject json = new JSONObject(response.get("body"));
			refreshToken = json.getString("refresh_token");
			accessToken = json.getString("access_token");
			refreshTerm = json.getInt("expires_in");
			refreshTime = new Date();
			String refreshTimeString = Integer.toString(refreshTime.getYear() + 1900) + "/" +
					Integer.toString(refreshTime.getMonth() + 1) + "/" +
					Integer.toString(refreshTime.getDate()) + "/" +
					Integer.toString(refreshTime.getHours()) + "/" +
					Integer.toString(refreshTime.getMinutes()) + "/" +
					Integer.toString(refreshTime.getSeconds());
			
			// Unlike requestToken, refresh persists the renewed session itself.
			PrefsStore store = new PrefsStore(prefix + suffix, context);
			store.putString2("access_token", accessToken);
			store.putString2("refresh_token", refreshToken);
			store.putString2("refresh_term", Long.toString(refreshTerm));
			store.putString2("refresh_time", refreshTimeString);
			
			result = true;
		} catch (Exception e) {
			// Any failure leaves result false
		}
		
		return result;
	}
	
	/**
	 * The token endpoint's host, a setting (system property "mixi.token.host"); a host given with
	 * a port is reached over http.
	 */
	private static String tokenHost() {
		return System.getProperty("mixi.token.host", "secure.mixi-platform.com");
	}
	
	public boolean hasRefreshToken() {
		// Reads preferences directly, not the static fields.
		return !StringUtils.isEmpty(new PrefsStore(prefix + suffix, context).getString("refresh_token"));
	}
	
	public String getAccessToken() {
		// An empty result after the reload means no token is stored.
		if (accessToken == null || accessToken.length() == 0) {
			loadTokens();
		}
		
		return accessToken;
	}
	
	public String getRefreshToken() {
		if (refreshToken == null || refreshToken.length() == 0) {
			loadTokens();
		}
		
		return refreshToken;
	}
	
	public void logout() {
		PrefsStore store = new PrefsStore(prefix + suffix, context);
		// Putting null removes each key, so later reads return "".
		store.putString2("access_token", null);
		store.putString2("refresh_token", null);
		store.putString2("refresh_term", null);
		store.putString2("refresh_time", null);
		// Clears the in-memory session; the next getter reloads from the now emptied preferences.
		clearSession();
	}
}
