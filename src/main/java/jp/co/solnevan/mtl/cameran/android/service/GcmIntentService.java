/*
 * Receives GCM intents handed over by a wakeful broadcast receiver and turns them into token
 * updates or status-bar notifications. onHandleIntent dispatches by action: registration intents
 * send the token under a static lock, receive intents go to handleMessage, and afterwards the
 * receiver's wake lock is released. handleMessage re-registers on a changed canonical ID, saves
 * IDS credentials, or shows a regular push. A regular push is deduplicated by segment push ID,
 * updates the badge, may download an image for a big-picture notification, and records the
 * contents URL. Both notification builders share getNotifyIntent, which copies the push extras
 * onto the VIEW intent opened on tap.
 */
package jp.co.solnevan.mtl.cameran.android.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.PushServiceType;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.gcm.GcmRegistrationHelper;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.android.receiver.GcmBroadcastReceiver;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.http.StringUtils;

/**
 * Push 受信
 * 
 */
@SuppressWarnings("deprecation")
public class GcmIntentService extends IntentService {

	/**
	 * Extra keys read from the push payload; KEY_SEGMENT_PUSH_ID and KEY_CONTENTS_URL are also
	 * copied onto the tap intent.
	 */
	public static final String KEY_BADGE = "badge";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_URL = "url";
	public static final String KEY_CONTENTS_URL = "contentsUrl";
	public static final String KEY_SEGMENT_PUSH_ID = "s_push_id";
	public static final String KEY_IDS_TOKEN = "idsTokenKey";
	public static final String KEY_IDS_USER_ID = "idsUserId";
	public static final String KEY_IMAGE_URL = "image_url";
	public static final String KEY_NEW_DEVICE_TOKEN = "CanonicalRegistrationId";

	private static final String TAG = GcmIntentService.class.getSimpleName();
	/**
	 * Static, so sends of the registration ID are serialised across all instances of this service
	 * in the process.
	 */
	private static final Object lock = new Object();

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			// The message type is only logged; the dispatch below is decided by the intent action
			// alone.
			String messageType = gcm.getMessageType(intent);
			String action = intent.getAction();

			Logger.debug(TAG, "onHandleIntent action=%s messageType=%s", action, messageType);

			// 登録通知
			if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
				handleRegistration(intent);

				// 受信通知
			} else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
				handleMessage(intent);
			}

			Logger.info(TAG, "Received: " + extras);

			/* 最後に以下を呼んでwake lockを解除する */
			GcmBroadcastReceiver.completeWakefulIntent(intent);

		}
	}

	/**
	 * 通知を受信したらtokenを保存し、サーバーにも送信する
	 */
	private void handleRegistration(Intent intent) {

		// Without a registration ID nothing happens, and the unregistered extra is consulted only
		// when an ID is present.
		String registration = intent.getStringExtra("registration_id");
		if (!StringUtils.isEmpty(registration)) {

			String error = intent.getStringExtra("unregistered");
			if (!StringUtils.isEmpty(error)) {
				// 登録解除
				GcmRegistrationHelper.reregister(getApplicationContext());
			} else {
				// tokenをサーバーに送信
				try {
					// サーバーにtokenを登録する。
					synchronized (lock) {
						Logger.debug(TAG, "handleRegistration(synchronized) start");
						// Failures are caught and logged here, so the wake lock release in
						// onHandleIntent is still reached.
						GcmRegistrationHelper.sendRegistrationId(getApplicationContext(), registration);
						Logger.debug(TAG, "handleRegistration(synchronized) end");
					}
				} catch (Exception e) {
					Logger.printStackTrace(e);
					Logger.error(TAG, "handleRegistration server error");
				}
			}
		}

	}

	/**
	 * Returns true unless the segment push ID equals the last one stored. For example, a push with
	 * ID A is shown and stores A, and a repeat of A is suppressed. A push without the ID is shown
	 * and leaves A stored. Only one ID is remembered, so the sequence A, B, A shows all three.
	 */
	private boolean checkMultipleNotify(Intent intent) {

		boolean addPush = true;

		String segmentPushId = intent.getStringExtra(KEY_SEGMENT_PUSH_ID);

		if (!TextUtils.isEmpty(segmentPushId)) {

			String lastSegmentPushId = GcmRegistrationHelper.getReceivedPushId(getApplicationContext());

			// 前回受信したPUSHと同じなら通知しない
			if (segmentPushId.equals(lastSegmentPushId)) {
				addPush = false;

			} else {
				// 受信したPUSHを保存
				GcmRegistrationHelper.setReceivedPushId(getApplicationContext(), segmentPushId);
			}
		}
		return addPush;

	}

	/**
	 * 通知を受信した
	 */
	private void handleMessage(Intent intent) {

		// A canonical registration ID means a token refresh rather than a user message: it
		// re-registers only when the ID differs from the stored one, and nothing is shown.
		// Otherwise the presence of an IDS token chooses between the IDS handler and the regular
		// notification path.
		String newDeviceToken = intent.getStringExtra(KEY_NEW_DEVICE_TOKEN);
		if (!StringUtils.isEmpty(newDeviceToken)) {
			Logger.warn(TAG, "handleMessage newDevieToken=%s", newDeviceToken);

			/*
			 * 保存済みのトークンと異なる場合は登録し直す
			 */
			if (!newDeviceToken.equals(GcmRegistrationHelper.getRegistrationId(getApplicationContext()))) {
				GcmRegistrationHelper.reregister(getApplicationContext());
			}

		} else if (intent.getStringExtra(KEY_IDS_TOKEN) == null) {
			// IDS以外
			handleNotificationMessage(intent);
		} else {
			// IDSの場合
			handleIdsTokenMessage(intent);
		}
	}

	/**
	 * 通知を受信した
	 */
	private void handleNotificationMessage(Intent intent) {

		boolean addPush = checkMultipleNotify(intent);

		if (addPush) {

			String message = intent.getStringExtra(KEY_MESSAGE);
			String url = intent.getStringExtra(KEY_URL);
			String badgeCnt = intent.getStringExtra(KEY_BADGE);
			String actionType = intent.getStringExtra("action_type");

			Logger.error(TAG, "handleMessage message:%s url:%s badge=%s actionType=%s", message, url, badgeCnt, actionType);

			Logger.error(TAG, "badgeCnt:" + badgeCnt);

			// The badge is stored as the raw string and left unchanged when the payload has none.
			if (badgeCnt != null) {
				UserInfoManager.getInstance(getApplicationContext()).setBadgeCount(badgeCnt);
			}

			Logger.debug(TAG, "SDK_VER:" + Build.VERSION.SDK_INT);

			// Big-picture style needs API 16, so older devices and pushes without an image URL get
			// the plain notification. A null bitmap or any download exception also falls back to
			// it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && intent.getStringExtra(KEY_IMAGE_URL) != null) {
				try {
					// The image is downloaded synchronously on the service's worker thread before
					// anything is shown.
					Bitmap largeIcon = getBitmapFromURL(intent.getStringExtra(KEY_IMAGE_URL));
					if (largeIcon != null) {
						customNotifyMessage(intent, message, url, largeIcon);
					} else {
						notifyMessage(intent, message, url);
					}

				} catch (Exception e) {
					notifyMessage(intent, message, url);
					Logger.printStackTrace(e);
				}
			} else {
				notifyMessage(intent, message, url);
			}

			// Runs after the notification and stores whatever contents URL the payload had,
			// possibly null.
			saveContentsUrl(intent);
		}
	}

	private void handleIdsTokenMessage(Intent intent) {

		String message = intent.getStringExtra(KEY_MESSAGE);
		String url = intent.getStringExtra(KEY_URL);
		String idsToken = intent.getStringExtra(KEY_IDS_TOKEN);
		String idsUserId = intent.getStringExtra(KEY_IDS_USER_ID);

		try {
			// 端末に保存
			TokenStore store = TokenStore.getInstance(getApplicationContext());
			// Each credential is saved only when present, so a push carrying just a user ID keeps
			// the stored token.
			if (idsToken != null) {
				store.saveIdsToken(idsToken);
			}

			if (idsUserId != null) {
				store.saveIdsUserId(idsUserId);
			}

			// 通知を表示
			notifyMessage(intent, message, url);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		// トークンそのものはログに出さない
		Logger.error(TAG, "handleMessage message:%s url:%s idsToken:%s idsUserId:%s", message, url, idsToken != null ? "***" : null, idsUserId);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void customNotifyMessage(Intent intent, String msg, String url, Bitmap bitmap) {
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a tap
		// carries the newest push's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, getNotifyIntent(intent, url), PendingIntent.FLAG_CANCEL_CURRENT);

		Notification notification = new Notification.BigPictureStyle(new Notification.Builder(this).setContentTitle(getApplicationContext().getString(R.string.app_name)).setContentText(msg)
				.setSmallIcon(R.drawable.icn_status_bar).setContentIntent(pendingIntent).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))).bigPicture(bitmap)
				.setSummaryText(msg).build();
		// Assigning these fields overwrites the flags and defaults the builder produced, leaving
		// only auto-cancel and sound.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		// Fixed id 1 makes each big-picture push replace the previous one; notifyMessage uses the
		// GCM enum ordinal as its id instead.
		mNotificationManager.notify(1, notification);
	}

	private void notifyMessage(Intent intent, String message, String url) {
		Context context = getApplicationContext();

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, getNotifyIntent(intent, url), PendingIntent.FLAG_CANCEL_CURRENT);

		builder.setDefaults(Notification.DEFAULT_SOUND);
		builder.setContentTitle(context.getText(R.string.app_name));
		builder.setContentText(message);
		builder.setContentIntent(pendingIntent);
		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(R.drawable.icn_status_bar);
		builder.setAutoCancel(true);

		// The id is the GCM enum ordinal, so each plain notification replaces the previous one.
		mNotificationManager.notify(PushServiceType.GCM.ordinal(), builder.build());
	}

	private Intent getNotifyIntent(Intent intent, String url) {

		Uri uri = null;

		try {
			// A URL that fails to parse, such as a missing one, falls back to the app's own fixed
			// URI.
			uri = Uri.parse(url);
		} catch (Exception e) {
			uri = Uri.parse("cameran://cameran.in");
		}

		// 通知タップ
		Intent i = new Intent(Intent.ACTION_VIEW, uri);

		// The receiving activity reads these extras; each is copied as-is and may be null when the
		// push lacks it.
		i.putExtra("recive_time", System.currentTimeMillis());
		i.putExtra("action_type", intent.getStringExtra("action_type"));
		i.putExtra("push_id", intent.getStringExtra("push_id"));
		i.putExtra("user_id", intent.getStringExtra("user_id"));
		i.putExtra("friend_type", intent.getStringExtra("friend_type"));

		i.putExtra("photo_id", intent.getStringExtra("photo_id"));
		i.putExtra("com_id", intent.getStringExtra("com_id"));
		i.putExtra("com_value", intent.getStringExtra("com_value"));

		i.putExtra("com_user_id", intent.getStringExtra("com_user_id"));
		i.putExtra("photo_user_id", intent.getStringExtra("photo_user_id"));

		i.putExtra(KEY_SEGMENT_PUSH_ID, intent.getStringExtra(KEY_SEGMENT_PUSH_ID));
		i.putExtra(KEY_CONTENTS_URL, intent.getStringExtra(KEY_CONTENTS_URL));

		// In test mode only, each copied extra is also logged.
		if (FeatureFlags.isTestMode()) {

			Logger.debug(TAG, "KEY_ACTION_TYPE:" + intent.getStringExtra("action_type"));
			Logger.debug(TAG, "KEY_PUSH_ID:" + intent.getStringExtra("push_id"));
			Logger.debug(TAG, "KEY_SEGMENT_PUSH_ID:" + intent.getStringExtra(KEY_SEGMENT_PUSH_ID));
			Logger.debug(TAG, "KEY_USER_ID:" + intent.getStringExtra("user_id"));
			Logger.debug(TAG, "KEY_FRIEND_TYPE:" + intent.getStringExtra("friend_type"));
			Logger.debug(TAG, "KEY_PHOTO_ID:" + intent.getStringExtra("photo_id"));
			Logger.debug(TAG, "KEY_COMMENT_ID:" + intent.getStringExtra("com_id"));
			Logger.debug(TAG, "KEY_COMMENT_VALUE:" + intent.getStringExtra("com_value"));
			Logger.debug(TAG, "KEY_COMMENT_USER_ID:" + intent.getStringExtra("com_user_id"));
			Logger.debug(TAG, "KEY_PHOTO_USER_ID:" + intent.getStringExtra("photo_user_id"));
			Logger.debug(TAG, "KEY_CONTENTS_URL:" + intent.getStringExtra(KEY_CONTENTS_URL));
		}

		return i;

	}

	/**
	 * Returns null when the URL is malformed or unreachable (both IOExceptions) or when the data
	 * is not a decodable image; other exceptions reach the caller's catch.
	 */
	public Bitmap getBitmapFromURL(String src) {
		try {
			URL url = new URL(src);
			InputStream stream = url.openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
			return bitmap;
		} catch (IOException e) {
			Logger.error(TAG, "loadImageError:" + src);
			return null;
		}
	}

	private void saveContentsUrl(Intent intent) {
		String contentsUrl = intent.getStringExtra(KEY_CONTENTS_URL);
		Logger.debug(TAG, "contentsUrl:" + contentsUrl);
		UserInfoManager pref = UserInfoManager.getInstance(getApplicationContext());
		pref.setPushContentsUrl(contentsUrl);
	}
}
