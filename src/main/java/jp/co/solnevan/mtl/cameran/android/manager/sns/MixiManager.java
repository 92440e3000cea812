/*
 * Connects the mixi auth SDK to AbstractSnsManager. The constructor configures the shared MixiAuth
 * instance; authorize logs in asynchronously; share refreshes the token when the SDK asks, then
 * posts photo and text as multipart to the voice status endpoint; hasValidToken checks the token
 * by fetching the user's profile. Tokens live in the SDK, and logout also clears the copy in
 * infoManager.
 */
package jp.co.solnevan.mtl.cameran.android.manager.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import jp.co.solnevan.mtl.cameran.android.constants.b;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsRequestShareDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsResponseShareDto;
import jp.co.solnevan.mtl.cameran.common.android.util.IOUtil;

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

import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.MixiInfoManager;

@SuppressWarnings("deprecation")
public class MixiManager extends AbstractSnsManager {

	/**
	 * トークン検証の結果を受け取る
	 *
	 */
	public interface HasMixiValidTokenCallback {
		public void onResult(boolean valid);
	}

	static final String TAG = MixiManager.class.getSimpleName();

	private static final int MAX_LENGTH = 140;



	/*
	 * mixi連携のプラグイン
	 *
	 */
	private com.f.mixiauth.MixiAuth mixiConnect;

	/**
	 * Created by the first hasValidToken call; while it is non-null, later calls start no new
	 * profile request.
	 */
	com.sdk.mixiauth.task.ProfileTask getUserTask;

	MixiInfoManager infoManager;


	public MixiManager(Activity activity) {
		super(activity);
		mixiConnect = com.f.mixiauth.MixiAuth.getInstance();

		// Sets credentials and context on the shared instance, so the newest MixiManager's
		// activity is the one it uses.
		mixiConnect.setCredentials("", b.a(), b.b(), b.c());
		this.mixiConnect.setContext(this.activity);

		infoManager = MixiInfoManager.getInstance(this.activity);
	}

	/**
	 * Sends the photo and dto.message as a multipart POST with a bearer token when one exists,
	 * allowing 5000 ms to connect and 5000 ms between reads. HTTP 200 gives status 1 with the body
	 * as message; otherwise WWW-Authenticate picks 2 for expired_token, 3 for invalid_token, or
	 * leaves 0. I/O errors propagate to the caller.
	 */
	private SnsResponseShareDto executeVoiceRequest(SnsRequestShareDto dto, String filePath) throws IOException {
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		entity.addPart("photo", new FileBody(new File(filePath).getAbsoluteFile()));
		entity.addPart("status", new StringBody(dto.message, Charset.forName("UTF-8")));

		// 投稿リクエスト
		final String token = getAccessToken();

		SnsResponseShareDto result = new SnsResponseShareDto(0, null);

		HttpClient client = null;
		try {
			client = new DefaultHttpClient();
			HttpParams httpParam = client.getParams();
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParam, timeoutConnection);
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParam, timeoutSocket);

			HttpPost post = new HttpPost("https://api.mixi-platform.com/2/voice/statuses/update");
			if (token != null) {
				post.addHeader("Authorization", "Bearer " + token);
			}
			post.setEntity(entity);

			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result.status = 1;
				result.message = EntityUtils.toString(response.getEntity(), "UTF-8");
			} else {
				String auth = response.getHeaders("WWW-Authenticate")[0].getValue();
				if (auth.contains("expired_token")) {
					result.status = 2;
				} else if (auth.contains("invalid_token")) {
					result.status = 3;
				}
			}
		} finally {
			IOUtil.closeQuietly(client);
		}
		return result;
	}

	/**
	 * Reads the stream as a UTF-8 string.<br />
	 *
	 * @param in
	 *            the in
	 * @return the string
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private String readStream(InputStream in) throws IOException {
		// Copies 1024-byte chunks until read returns -1, holding the whole body in memory before
		// decoding.
		ByteArrayOutputStream fos = new ByteArrayOutputStream();
		BufferedInputStream binput = null;
		try {
			byte[] buffer = new byte[1024];
			int byteReaded = 0;
			binput = new BufferedInputStream(in, buffer.length);
			while ((byteReaded = binput.read(buffer, 0, buffer.length)) != -1) {
				fos.write(buffer, 0, byteReaded);
			}
			return new String(fos.toByteArray(), "UTF-8");
		} finally {
			IOUtil.closeQuietly(binput);
			IOUtil.closeQuietly(fos);
		}
	}

	/**
	 * activityCode is unused. The Handler binds to the calling thread's Looper, so this must run
	 * on a thread that has one, such as the UI thread.
	 */
	@Override
	public void authorize(int activityCode, AuthCallback callback) {
		// mixi 認証実施
		Handler handler = new Handler();
		mixiConnect.login("r_profile w_voice", new e(this, handler, callback));

	}

	@Override
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		// NOP mixiの場合相応しない
	}

	/**
	 * Calls the mixi API at the given path and returns the response body.<br />
	 *
	 * @param path
	 *            the path
	 * @return the string
	 */
	public String call(String path) throws IOException {
		URL url;
		HttpURLConnection con = null;
		InputStream in = null;

		// path is appended directly, so it needs its own leading slash.
		url = new URL("https://api.mixi-platform.com/2" + path);
		con = (HttpURLConnection) url.openConnection();
		int responseCode = con.getResponseCode();

		try {
			// The IOException message is the response code followed by the error body.
			if (responseCode != 200) {
				in = con.getErrorStream();
				String got = readStream(in);
				throw new IOException(responseCode + ": " + got);
			} else {
				in = con.getInputStream();
				return readStream(in);
			}
		} finally {
			IOUtil.closeQuietly(in);
			IOUtil.closeQuietly(con);
		}
	}


	@Override
	public String getAccessToken() {
		String accessToken = mixiConnect.getAccessToken();
		return accessToken;
	}

	/**
	 * Returns the SDK's refresh token, which isSessionValid also requires.
	 */
	@Override
	public String getAccessTokenSecret() {
		return mixiConnect.getRefreshToken();
	}

	public MixiInfoManager getInfoManager() {
		return infoManager;
	}

	@Override
	public int getMaxBodyLength() {
		return MAX_LENGTH;
	}

	/**
	 * Always 0; share relies on mixiConnect.needsRefresh instead.
	 */
	@Override
	public long getTokenExpire() {
		return 0;
	}

	@Override
	public void getUserInfo() {
	}

	/**
	 * token 検証
	 */
	public void hasValidToken(HasMixiValidTokenCallback callback) {
		if (getUserTask == null) {
			getUserTask = new com.sdk.mixiauth.task.ProfileTask(new j(this, callback), this.mixiConnect);
			com.sdk.mixiauth.request.MixiRequest param = new com.sdk.mixiauth.request.MixiRequest();
			param.endpoint = "@me";
			getUserTask.execute(param);
		}
	}

	/**
	 * Needs both access and refresh tokens non-null and non-empty; no expiry or server check is
	 * made.
	 */
	@Override
	public boolean isSessionValid() {
		return !(getAccessToken() == null || getAccessToken().length() <= 0 || getAccessTokenSecret() == null || getAccessTokenSecret().length() <= 0);
	}

	@Override
	public void logout() {
		// アプリ側の認証情報を削除
		mixiConnect.logout();

		// 保存した認証情報を削除
		try {
			infoManager.clear();
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

	/**
	 * A failed refresh returns status 3 without posting. Any exception, including I/O errors from
	 * the post, is swallowed and the result made here returns with status 0.
	 */
	@Override
	public SnsResponseShareDto share(SnsRequestShareDto dto, String filePath) {
		SnsResponseShareDto result = new SnsResponseShareDto(0, null);
		try {
			if (mixiConnect.needsRefresh()) {
				if (mixiConnect.refresh()) {
					result = executeVoiceRequest(dto, filePath);
				} else {
					// accessToken期限切れ
					result.status = 3;
				}
			} else {
				// 認証無し
				result = executeVoiceRequest(dto, filePath);
			}
		} catch (Exception e) {
			// エラー状態のまま返す
		}

		return result;
	}

}
