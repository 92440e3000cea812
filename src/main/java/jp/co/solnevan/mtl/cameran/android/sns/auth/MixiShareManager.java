/*
 * Posts photos to mixi and manages the mixi login that posting needs. authorize hands MixiAuth a
 * listener adapter, and fetchProfile loads the current user through MeRequestCallback into the
 * SyncStore. share refreshes the access token when MixiAuth asks for it, then sends a multipart
 * photo-and-status POST carrying that token. Access and refresh tokens are read from MixiAuth,
 * while the synced user id and name live in SyncStore.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

import android.app.Activity;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import jp.co.solnevan.mtl.cameran.android.config.SnsKeys;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.IoUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsRequestShareDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsResponseShareDto;
import jp.co.solnevan.mtl.cameran.common.android.prefs.SyncStore;

import calvizo.core.exception.CoreException;

import com.f.mixiauth.MixiAuth;
import com.sdk.mixiauth.request.MixiRequest;
import com.sdk.mixiauth.task.ProfileTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class MixiShareManager extends ShareHandler {

    static final String TAG = MixiShareManager.class.getSimpleName();

    /**
     * The constructor sets credentials and context on this instance every time a manager is built.
     */
    private MixiAuth authManager = MixiAuth.getInstance();
    SyncStore tokenStore;
    /**
     * Non-null only while a profile request is running; MeRequestCallback resets it to null on
     * every outcome.
     */
    ProfileTask profileTask;

    public MixiShareManager(Activity activity) {
        super(activity);
        authManager.setCredentials("", SnsKeys.getClientId(), SnsKeys.getClientSecret(),
                SnsKeys.getClientToken());
        authManager.setContext(activity);
        tokenStore = SyncStore.getInstance(activity);
    }

	/**
	 * The second argument is a file path; share passes its categoryNumber argument here. An
	 * IOException from building or sending the request propagates, but the client is shut down in
	 * the finally block either way.
	 */
	@SuppressWarnings("deprecation")
	private SnsResponseShareDto postPhoto(SnsRequestShareDto shareRequestDto, String imageFilePath) throws IOException {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		FileBody fileBody = new FileBody(new File(imageFilePath).getAbsoluteFile());
		reqEntity.addPart("photo", fileBody);
		reqEntity.addPart("status", new StringBody(shareRequestDto.message, Charset.forName("UTF-8")));

        String accessToken = getAccessToken();
        int resultStatus = 0;
        String resultMessage = null;
        SnsResponseShareDto respShareDto = new SnsResponseShareDto(resultStatus, resultMessage);
        HttpClient client = null;
		HttpParams params = null;
		try {
			client = new DefaultHttpClient();
			params = client.getParams();
			// Both the connect and the read time out after 5000 ms.
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			HttpPost method = new HttpPost(System.getProperty("mixi.api.url", "https://api.mixi-platform.com/2") + "/voice/statuses/update");
	        if (accessToken != null) method.addHeader("Authorization", "Bearer " + accessToken);
	        method.setEntity(reqEntity);
	        HttpResponse response = client.execute(method);
	        // Only HTTP 200 counts as posted, which gives status 1 with the response body as the
	        // message.
	        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	        	resultStatus = 1;
	        	resultMessage = EntityUtils.toString(response.getEntity(), "UTF-8");
	        	respShareDto.status = resultStatus;
	        	respShareDto.message = resultMessage;
	        } else {
	            // 2: expired token, 3: invalid token
	            String error = response.getHeaders("WWW-Authenticate")[0].getValue();
	            // A non-200 reply whose first WWW-Authenticate header names neither error leaves
	            // status 0 and a null message.
	            if (error.contains("expired_token")) {
	            	resultStatus = 2;
		        	respShareDto.status = resultStatus;
	            } else if (error.contains("invalid_token")) {
	            	resultStatus = 3;
		        	respShareDto.status = resultStatus;
	            }
	        }
		} finally {
			IoUtil.shutdownClient(client);
		}
		return respShareDto;
	}

    /**
     * Refreshes first when MixiAuth reports that the token needs it; a failed refresh returns
     * status 3 without posting. Any exception from refreshing or posting makes share return the
     * initial status 0 response.
     */
    @Override
    public SnsResponseShareDto share(SnsRequestShareDto shareRequestDto, String categoryNumber) {
    	SnsResponseShareDto respShareDto = new SnsResponseShareDto(0, null);
    	try {
	        if (authManager.needsRefresh()) {
	            boolean result = authManager.refresh();
	            if (result) {
	            	respShareDto = postPhoto(shareRequestDto, categoryNumber);
	            } else {
	                respShareDto.status = 3;
	            }
	        } else {
	        	respShareDto = postPhoto(shareRequestDto, categoryNumber);
	        }
    	} catch (Exception e) {
    	}
    	return respShareDto;
    }

    public void authorize(int mWhatLoginSns, final FacebookLoginListener callback) {
        // Created on the calling thread, so login results come back on that thread's Looper; the
        // caller needs a Looper thread such as the UI thread.
        final Handler handler = new Handler();
        authManager.login("r_profile w_voice", new MixiAuthCallback(this, handler, callback));
    }

    public void fetchProfile(final ResultCallback callback) {
        // A call made while a request is already running is ignored, and its callback is never
        // invoked.
        if (profileTask == null) {
            profileTask =
                    new ProfileTask(new MeRequestCallback(this, callback), authManager);
            MixiRequest request = new MixiRequest();
            request.endpoint = "@me";
            profileTask.execute(request);
        }
    }

    /**
     * Both the access token and the refresh token (which getAccessTokenSecret returns) must be
     * non-empty.
     */
    public boolean isAuthorized() {
        return (getAccessToken() != null && getAccessToken().length() > 0)
                && (getAccessTokenSecret() != null && getAccessTokenSecret().length() > 0);
    }

    public String getAccessToken() {
        return authManager.getAccessToken();
    }

    public String getAccessTokenSecret() {
        return authManager.getRefreshToken();
    }

    public void logout() {
        authManager.logout();
        try {
            // A CoreException here is only logged; the MixiAuth logout above has already happened.
            tokenStore.clearSync();
        } catch (CoreException e) {
            Logger.logError(e);
        }
    }

    public SyncStore getTokenStore() {
        return tokenStore;
    }

}
