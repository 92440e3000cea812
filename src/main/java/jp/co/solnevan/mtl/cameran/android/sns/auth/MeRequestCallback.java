/*
 * Receives the result of the mixi "@me" profile request started by MixiShareManager.fetchProfile.
 * It stores the user's id and display name in the manager's SyncStore and reports true or false to
 * the ResultCallback. Every outcome first clears manager.profileTask, which fetchProfile checks so
 * that requests cannot overlap.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

import com.sdk.mixiauth.callback.RequestCallback;
import com.sdk.mixiauth.request.MixiRequest;

class MeRequestCallback implements RequestCallback<MixiRequest> {
	final MixiShareManager manager;
	final ResultCallback callback;
	MeRequestCallback(MixiShareManager argManager, ResultCallback argCallback) {
		manager = argManager;
		callback = argCallback;
	}
	@Override
	public void onInvalid() {
        Logger.logDebug(MixiShareManager.TAG, "inValid");
        manager.profileTask = null;
        callback.onResult(false);
	}
	@Override
	public void onError(MixiRequest request) {
        Logger.logDebug(MixiShareManager.TAG, "onError");
        manager.profileTask = null;
        callback.onResult(false);
	}
	@Override
	public void onComplete(MixiRequest request) {
        Logger.logDebug(MixiShareManager.TAG, "onComplete %s", request.response);
        // Cleared before parsing, so a JSON or store failure below still leaves fetchProfile free
        // to start again.
        manager.profileTask = null;
        try {
            // Expects the response map's "body" to be JSON with an "entry" object; optString
            // yields an empty string when id or displayName is missing.
            JSONObject json =
                    new JSONObject(request.response.get("body")).getJSONObject("entry");
            String userid = json.optString("id");
            String screen_name = json.optString("displayName");
            manager.tokenStore.setLastSync(userid);
            manager.tokenStore.setPending(screen_name);
            callback.onResult(true);
            Logger.logDebug(MixiShareManager.TAG, "saved id=%s screenName=%s", userid, screen_name);
        } catch (CoreException e) {
            Logger.logError(e);
            callback.onResult(false);
        } catch (JSONException e) {
            Logger.logError(e);
            callback.onResult(false);
        }
	}
}
