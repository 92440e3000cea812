/*
 * Reports the outcome of the feed post started by FacebookManager.postFeed to its
 * ShareStatusListener: the new post's id on success, "send error" otherwise.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class FeedCallback implements Request.Callback {
    
    final FacebookManager manager;
    final ShareStatusListener listener;

    FeedCallback(FacebookManager manager, ShareStatusListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onCompleted(Response response) {

        if (response == null) {
            listener.onError("send error");
        } else {

            FacebookRequestError error = response.getError();
            if (error == null) {
                // With no error and no graph object, neither onSuccess nor onError is called.
                if (response.getGraphObject() != null) {
                    JSONObject jsonObject = response.getGraphObject().getInnerJSONObject();
                    String id = null;
                    try {
                        // A missing id is logged and onSuccess still runs, with null.
                        id = jsonObject.getString("id");
                    } catch (JSONException e) {
                        Logger.printStackTrace(e);
                    }
                    listener.onSuccess(id);
                }
            } else {
                // Only permission errors trigger the refresh, which logs out if it fails; every
                // error still ends in onError.
                if (FacebookRequestError.Category.PERMISSION == error.getCategory()) {
                    // アクセストークンの権限を再取得する
                    manager.refreshFacebookPermissions();
                }
                listener.onError("send error");
            }
        }
    }
}
