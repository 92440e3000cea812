/*
 * Lazily created shared store that keeps one token string in the private "cameran" shared
 * preferences, under the name of AuthTokenType.TOKEN.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class TokenStore {
	private static TokenStore instance;

	private Context context;

	public TokenStore(Context context) {
		this.context = context;
	}

	private SharedPreferences prefs() {
		return this.context.getSharedPreferences("cameran",
				Context.MODE_PRIVATE);
	}

	/**
	 * The first getInstance call fixes the context for the life of the process. The Activity
	 * overload stores the application context, while the Context overload stores whatever context
	 * it is given.
	 */
	public synchronized static TokenStore getInstance(Activity activity) {
		if (instance == null) {
			instance = new TokenStore(activity.getApplicationContext());
		}
		return instance;
	}

	public synchronized static TokenStore getInstance(Context context) {
		if (instance == null) {
			instance = new TokenStore(context);
		}
		return instance;
	}

	public String getToken() {
		return prefs().getString(AuthTokenType.TOKEN.name(), null);
	}

	public void setToken(String token) {
		// commit writes synchronously, so getToken sees the new value as soon as this returns.
		prefs().edit().putString(AuthTokenType.TOKEN.name(), token).commit();
	}

	public boolean hasToken() {
		// Only null counts as absent, so a stored empty string still reports a token.
		return getToken() != null;
	}
}
