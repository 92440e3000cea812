package jp.co.solnevan.mtl.cameran.android.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.NoticeItemStateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.NoticeItemDto;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.CommonFragment;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManagerCameran;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.android.util.log.StayedTimeTarget;
import jp.co.solnevan.mtl.cameran.common.android.e.b.g;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import org.json.JSONArray;
import org.json.JSONException;

import calvizo.core.http.StringUtils;

public class UserInfoManager {
	/** TAG */
	private static final String TAG = UserInfoManager.class.getSimpleName();

	/**
	 * Codes stored under the phone-authentication method key; getAuthPhoneNoMethod returns
	 * AUTH_PHONE_NONE when nothing has been stored.
	 */
	public static final int AUTH_PHONE_NONE = 0;
	public static final int AUTH_PHONE_SMS = 1;
	public static final int AUTH_PHONE_TEL = 2;

	/**
	 * Values stored by setSnsStartMode; START_MODE_CAMERA is both the read default and the value
	 * clearSnsAccountInfo resets to.
	 */
	public static final int START_MODE_CAMERA = 1;
	public static final int START_MODE_SNS = 2;

	/**
	 * Created lazily by the synchronized getInstance overloads; whichever overload runs first
	 * fixes the Context that every later caller gets.
	 */
	private static UserInfoManager sInstance;
	/**
	 * Name of the single preferences file holding every value in this class, including the
	 * prefixed per-shop keys, so clearPref empties all of them at once.
	 */
	private static final String PREFS_NAME_ACCOUNT = "account";

	/**
	 * Per-shop keys are one of these prefixes followed by the shop id, e.g. shop id "12" gives
	 * "fan_data_12". They are written by setFanData and setStayedTimeOnPage, and are removed only
	 * for ids listed in the stored application JSON, or by clearPref.
	 */
	private static final String PREFIX_FAN_DATA = "fan_data_";
	private static final String PREFIX_STAYED_TIME = "stayed_time_";

	/**
	 * Plain string key used directly by getShowShakeAdvice and setShowShakeAdvice instead of the
	 * typed key helpers; it lives in the same preferences file.
	 */
	private static final String KEY_ADVICE_SHAKE = "sns_advice_shake";

	/**
	 * Opens the preferences file and resources. Through the Activity overload or the static
	 * isRegistSns path this is the application context, while getInstance(Context) keeps whatever
	 * it is given.
	 */
	private Context mContext;

	/**
	 * The constructor is public, so separate instances can be made; every instance opens the same
	 * named preferences file, so each sees the others' committed writes.
	 */
	public UserInfoManager(Context context) {
		mContext = context;
	}

	/**
	 * Creates the shared instance with the given context only on the first call; later arguments
	 * are ignored and the first caller's context is kept from then on.
	 */
	public static synchronized UserInfoManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UserInfoManager(context);
		}
		return sInstance;
	}

	public static synchronized UserInfoManager getInstance(Activity activity) {
		if (sInstance == null) {
			// The application context is taken so the shared instance holds that rather than this
			// activity.
			Context wContext = activity.getApplicationContext();
			sInstance = new UserInfoManager(wContext);
		}
		return sInstance;
	}

	/**
	 * SNS登録済みかどうか (Context が null の場合は false)
	 */
	public static boolean isRegistSns(Context context) {
		if (context == null) {
			return false;
		}
		// Passes the application context so that, if this call creates the shared instance, it is
		// not tied to the caller's context. The answer comes from the signup id, not from the flag
		// written by setRegistSns.
		return getInstance(context.getApplicationContext()).isRegistSns();
	}

	/**
	 * SNS登録済みかどうか (Fragment が null の場合は false)
	 */
	public static boolean isRegistSns(CommonFragment fragment) {
		if (fragment == null) {
			return false;
		}
		// A fragment not attached to an activity returns null from getActivity, which the Context
		// overload turns into false.
		return isRegistSns(fragment.getActivity());
	}

	/**
	 * Read-modify-write on an int key: the stored value, or defValue when absent, plus add is
	 * committed back. With nothing stored, default 0 and add 1 store 1.
	 */
	private void addInt(ah key, int add, int defValue) {
		int value = getInt(key, defValue);
		value += add;
		putInt(key, value);
	}

	private boolean getBoolean(ah key, boolean defValue) {
		return getPrefs().getBoolean(key.name(), defValue);
	}

	private int getInt(ah key, int defValue) {
		return getPrefs().getInt(key.name(), defValue);
	}

	private long getLong(ah key, long defValue) {
		return getPrefs().getLong(key.name(), defValue);
	}

	/**
	 * Opened on every access rather than cached; the platform hands back the same preferences
	 * object for the same name, so reads see earlier commits.
	 */
	private SharedPreferences getPrefs() {
		return mContext.getSharedPreferences(PREFS_NAME_ACCOUNT, Activity.MODE_PRIVATE);
	}

	private String getString(ah key, String defValue) {
		return getPrefs().getString(key.name(), defValue);
	}

	/**
	 * Each put helper commits synchronously, so the value is written when it returns. A
	 * NullPointerException during the edit is logged and swallowed, so callers get no signal.
	 * putInt, putLong, putString and remove follow the same pattern.
	 */
	private void putBoolean(ah key, boolean value) {
		try {
			getPrefs().edit().putBoolean(key.name(), value).commit();
		} catch (NullPointerException e) {
			Logger.logException(e);
		}
	}

	private void putInt(ah key, int value) {
		try {
			getPrefs().edit().putInt(key.name(), value).commit();
		} catch (NullPointerException e) {
			Logger.logException(e);
		}
	}

	private void putLong(ah key, long value) {
		try {
			getPrefs().edit().putLong(key.name(), value).commit();
		} catch (NullPointerException e) {
			Logger.logException(e);
		}
	}

	private void putString(ah key, String value) {
		try {
			getPrefs().edit().putString(key.name(), value).commit();
		} catch (NullPointerException e) {
			Logger.logException(e);
		}
	}

	private void remove(ah key) {
		try {
			getPrefs().edit().remove(key.name()).commit();
		} catch (NullPointerException e) {
			Logger.logException(e);
		}
	}

	public void addCountdispLimitedFilterActivity() {
		addInt(ah.disp_limited_filter_activity, 1, 0);
	}

	/**
	 * Returns the incremented count so callers can act on the new total; with nothing stored, the
	 * first call stores and returns 1.
	 */
	public int addPostCameranPhotoCount() {
		int count = getPostCameranPhotoCount();
		count++;
		putInt(ah.post_cameran_photo_count, count);
		return count;
	}

	/**
	 * 保存回数を加算します
	 */
	public void addSavePhotoCount() {
		// Starts from 0 when nothing is stored, so the first call stores 1; no upper bound is
		// applied.
		int count = getSavePhotoCount() + 1;
		putInt(ah.save_photo_count, count);
	}

	/**
	 * 購入履歴追加
	 */
	public void addSubscriptionHistory(ApiResponseRIDDProductItemDto dto) {
		// A null item is ignored and nothing is written.
		if (dto == null) {
			return;
		}

		// Null when no history has been stored yet; in that case a fresh list is started.
		List<ApiResponseRIDDProductItemDto> historyDtoList = getSubscriptionHistory();
		if (historyDtoList == null) {
			historyDtoList = new ArrayList<ApiResponseRIDDProductItemDto>();
		} else {
			// Drops only the entry at index 0, which is the oldest because new items are appended
			// at the end. With 10 stored, the list goes to 9 and back to 10 after the add.
			if (historyDtoList.size() >= 10) {
				// 最も古いものを削除
				historyDtoList.remove(0);
			}
		}
		historyDtoList.add(dto);

		// The whole list is re-serialized and stored as one JSON string, replacing the previous
		// history; getSubscriptionHistory parses the same key back.
		String historyJson = new calvizo.lib.json.parser.JsonParser().toJson(historyDtoList, new af(this).getType());
		putString(ah.subscribe_history, historyJson);
	}

	public boolean alreadyExecFilterDirRename() {
		return getBoolean(ah.filter_directory_rename, false);
	}

	public boolean alreadyShowSnsGuide() {
		return getBoolean(ah.key_sns_show_guide, false);
	}

	public void clearBadgeCount() {
		remove(ah.badge_count);
	}

	/**
	 * FAN情報の破棄
	 */
	public void clearFanDataAll() {
		// Per-shop fan records cannot be listed from the preferences, so the shop ids in the
		// stored application JSON decide which keys are removed. With no JSON, no shop block or no
		// ids, nothing is removed.
		ApiResponseApplicationJsonDto dto = getApplicationJson();
		if (dto == null || dto.shop == null || dto.shop.ids == null || dto.shop.ids.isEmpty()) {
			return;
		}

		// FAN情報のデータ破棄
		SharedPreferences prefs = getPrefs();
		SharedPreferences.Editor editor = prefs.edit();

		String key;
		// Each removal is committed on its own and any exception is swallowed, so one failing id
		// does not stop the loop over the rest.
		for (String shopId : dto.shop.ids) {
			try {
				key = PREFIX_FAN_DATA + shopId;
				editor.remove(key).commit();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * インセンティブ情報のクリア
	 *
	 */
	public void clearIncentiveInfo() {
		// Resets the first-action flags to false here, then calls
		// IncentiveManager.clearIncentiveInfo with the same context.
		putBoolean(ah.first_like, false);
		putBoolean(ah.first_post_cameran, false);
		setFirstFacebookCoordination(false);
		setFirstTwitterCoordination(false);
		setFirstContactCoordination(false);
		setFirstInviteFriend(false);
		putBoolean(ah.first_follow, false);
		putBoolean(ah.first_comment, false);

		// インセンティブ認証フラグ
		IncentiveManager manager = new IncentiveManager(mContext);
		manager.clearIncentiveInfo();
	}

	/**
	 * Removes the notice count, read count and cached list; the notice state list and its one-time
	 * repair flag are left untouched.
	 */
	public void clearNotice() {
		remove(ah.notice_count);
		remove(ah.notice_read_count);
		remove(ah.notice_list);
	}

	/**
	 * Clears every key in the preferences file, including the prefixed per-shop keys and the
	 * cached UUID.
	 */
	public void clearPref() {
		getPrefs().edit().clear().commit();
	}

	/**
	 * Sns用情報のクリア
	 */
	public void clearSnsAccountInfo() {
		// Returns the account values stored here to their logged-out defaults. Nothing is called
		// on g, so the signup id that isRegistSns checks is not changed by this method.
		setRegistSns(false);
		setSnsStartMode(UserInfoManager.START_MODE_CAMERA);
		setAccountIconURL(null);

		// Reset to 1, matching the read default of getSnsOpenScreenCount.
		setSnsOpenScreenCount(1);
		setSnsOpenScreenStartedFirst(false);

		// SNS情報
		setDescription(null);
		setIdsFacebookId(null);
		setIdsTwitterId(null);

		// カウント情報
		setLikeCount(0);
		setCommentCount(0);
		setFollowCount(0);
		setFollowerCount(0);

		clearIncentiveInfo();

		// With the type cleared, getUserType falls back to "0" on the next read, and promotes that
		// to "1" again if a signup id is still present.
		setUserType(null);
		setGRIDSource(null);

		setFanUser(null);
		setFanType(null);
		// Takes the shop ids from the stored application JSON, which this method never clears, so
		// those keys can still be found here.
		clearFanDataAll();

		// 滞在時間
		setStayedTimeOnApp(-1);
		// -1 is the same value getStayedTimeOnApp returns when nothing is stored, and
		// convertStayedTime maps it to null.
		setStayedTimeOnAppLastUpdate(0);
		clearStayedTimeOnPageAll();

		// メールマガジン
		setMailMagazineStatus(null);

		// Ridd
		setRIDDShopUserIdentifier(null);
		setRWDProductIdentifier(null);
	}

	/**
	 * Mirrors clearFanDataAll for the stayed-time prefix, using the same shop ids from the stored
	 * application JSON.
	 */
	public void clearStayedTimeOnPageAll() {
		ApiResponseApplicationJsonDto dto = getApplicationJson();
		if (dto == null || dto.shop == null || dto.shop.ids == null || dto.shop.ids.isEmpty()) {
			return;
		}

		// 時間情報のデータ破棄
		SharedPreferences prefs = getPrefs();
		SharedPreferences.Editor editor = prefs.edit();

		String key;
		for (String shopId : dto.shop.ids) {
			try {
				key = PREFIX_STAYED_TIME + shopId;
				editor.remove(key).commit();
			} catch (Exception e) {
			}
		}
	}

	public void completeWelcomeFirst() {
		putBoolean(ah.first_welcome, true);
	}

	/**
	 * Counts read notices for the device language and stores that count. The stored state list is
	 * parsed into a map and patched once by repairNoticeStatoDto, which edits the same map in
	 * place when it is non-null. An entry counts when its keyStr equals the language, or is "en"
	 * for a language outside the covered set, and its newNotice equals OLD_NOTICE. For example,
	 * with language "de", two "en" entries marked OLD_NOTICE and one "ja" entry give 2.
	 */
	public int computeNoticeReadCountAndSave() {
		int count = 0;

		String listJson = getNoticeStateList();
		String language = Locale.getDefault().getLanguage();
		HashMap<String, NoticeItemStateDto> dtoMap = ApiManagerCameran.getNoticeItemStateDtoMap(listJson);

		// 一部の状態データを強制変換する
		repairNoticeStatoDto(language, dtoMap);

		// With a null or empty map nothing is written and 0 is returned, so an earlier stored read
		// count stays as it was.
		if (dtoMap != null && dtoMap.size() > 0) {
			Iterator<Map.Entry<String, NoticeItemStateDto>> iterator = dtoMap.entrySet().iterator();
			NoticeItemStateDto stateDto = null;
			while (iterator.hasNext()) {
				Map.Entry<String, NoticeItemStateDto> entry = iterator.next();
				stateDto = entry.getValue();
				// 言語が一致する、または未対応言語で "en"(英語文言) の場合
				if (language.equals(stateDto.keyStr) || (isNotCoveredLang(language) && "en".equals(stateDto.keyStr))) {
					// お知らせが既読の場合、カウントアップする
					if (NoticeItemDto.OLD_NOTICE == stateDto.newNotice) {
						count++;
					}
				}
			} // while

			// 既読件数を保存する
			putInt(ah.notice_read_count, count >= 0 ? count : 0);
			Logger.debug(TAG, "computeNoticeReadCountAndSave=" + count);
		}
		return count;
	}

	// 滞在時間からタイプを取得
	public String convertStayedTime(long stayedTime) {
		// Buckets a duration into "0" to "5" with upper bounds 30000, 60000, 180000, 300000 and
		// 600000, each lower bound inclusive; negative input gives null. For example 45000 gives
		// "1", 180000 gives "3", and 600000 or more gives "5".
		String key = null;
		if (stayedTime < 0) {
			return key;
		}
		if (stayedTime < 30000) {
			key = "0";
		}

		else if (stayedTime >= 30000 && stayedTime < 60000) {
			key = "1";
		}

		else if (stayedTime >= 60000 && stayedTime < 180000) {
			key = "2";
		}

		else if (stayedTime >= 180000 && stayedTime < 300000) {
			key = "3";
		}

		else if (stayedTime >= 300000 && stayedTime < 600000) {
			key = "4";
		}

		else if (stayedTime >= 600000) {
			key = "5";
		}

		return key;
	}

	/**
	 * Starts from 0 when nothing is stored; clearBadgeCount removes the key, so the next count-up
	 * stores 1.
	 */
	public void countUpBadgeCount() {
		int count = getBadgeCount() + 1;
		putInt(ah.badge_count, count);
	}

	public void countUpWallpaperCount() {
		// Reads with a default of 1, so the first count-up on a fresh install stores 2, not 1.
		int count = getWallpapersCount() + 1;
		putInt(ah.wallpapers_count, count);
	}

	/**
	 * Defaults to true: the guide shows until setDisplayLimitedGuide(false) is stored.
	 */
	public boolean displayLimitedGuide() {
		return getBoolean(ah.show_limited_guide, true);
	}

	public void doneExecFilterDirRename() {
		putBoolean(ah.filter_directory_rename, true);
	}

	/**
	 * Scans every available Locale and returns the first whose display country, rendered in the
	 * current default locale, equals the stored string. It returns null when nothing matches,
	 * including when no country is stored, since equals(null) is false.
	 */
	public Locale findLocaleDisplayCountry() {
		Locale wlocale = null;
		Locale[] locales = Locale.getAvailableLocales();
		for (Locale locale : locales) {
			if (locale.getDisplayCountry().equals(getLocaleDisplayCountry())) {
				wlocale = locale;
				break;
			}
		}
		return wlocale;
	}

	
	public String getAccountIconPath() {
		return g.a(mContext).d();
	}

	public String getAccountIconURL() {
		return getString(ah.account_icon_url, null);
	}

	/**
	 * True when either the stored permission flag or the address-book friend flag is set; reading
	 * the latter also logs.
	 */
	public boolean getAllowNumberCertification() {
		boolean flgResult = false;
		boolean allowNumber = getBoolean(ah.allow_number_certification, false);
		boolean findFriendFromAddress = getFindFriendFromAddress();
		if (allowNumber || findFriendFromAddress) {
			flgResult = true;
		}
		return flgResult;
	}

	/**
	 * アプリtoアプリ　起動されるｱﾌﾟﾘのパッケージ名
	 */
	public String getAppToAppDownloadAppPackage() {
		return getString(ah.app_to_app_download_app_package, null);
	}

	public String getAppToken() {
		return g.a(mContext).a();
	}

	/**
	 * Applicationデータを取得します。
	 */
	public ApiResponseApplicationJsonDto getApplicationJson() {

		ApiResponseApplicationJsonDto applicationJsonDto = null;
		// Parsed afresh on every call; null when nothing is stored.
		String json = getString(ah.application_json, null);
		if (!StringUtils.isEmpty(json)) {
			try {
				applicationJsonDto = new calvizo.lib.json.parser.JsonParser().fromJson(json, ApiResponseApplicationJsonDto.class);
			} catch (Exception e) {
				Logger.logException(e);
				// A value that fails to parse is replaced with null, so later calls return null
				// without retrying until setApplicationJson stores new JSON.
				putString(ah.application_json, null);
			}
		}
		return applicationJsonDto;
	}

	public boolean getAuthPhoneNo() {
		return getBoolean(ah.sns_auth_phone_no, false);
	}

	public int getAuthPhoneNoMethod() {
		return getInt(ah.sns_auth_phone_no_method, AUTH_PHONE_NONE);
	}

	public int getBadgeCount() {
		return getInt(ah.badge_count, 0);
	}

	public boolean getCameraMenuGrid() {
		return getBoolean(ah.camera_menu_grid, false);
	}

	public boolean getCameraMenuShake() {
		return getBoolean(ah.camera_menu_shake, false);
	}

	/**
	 * カメラ設定「 Flash」
	 */
	public String getCameraSettingFlashMode() {
		// Defaults to an empty string rather than null when no mode has been saved.
		String mode = getString(ah.camera_setting_flash, "");
		return mode;
	}

	/**
	 * カメラ設定「インカメ」
	 */
	public boolean getCameraSettingFrontCamera() {
		return getBoolean(ah.camera_setting_in, false);
	}

	/**
	 * カメラ設定「連射」
	 */
	public int getCameraSettingShot() {
		return getInt(ah.camera_setting_shot, 1);
	}

	/**
	 * カメラ設定「サイレント」
	 */
	public boolean getCameraSettingSilent() {
		return getBoolean(ah.camera_setting_silent, false);
	}

	/**
	 * カメラ設定「タイマー」
	 */
	public int getCameraSettingTimer() {
		return getInt(ah.camera_setting_timer, 0);
	}

	public String getCarrierName() {
		return getString(ah.carrier_name_select, null);
	}

	public int getCommentCount() {
		return getInt(ah.comment_count, 0);
	}

	/**
	 * SNS設定「連絡先アカウントの連携が変更された」
	 */
	public boolean getContactModifyAccounts() {
		return getBoolean(ah.sns_contact_modify_accounts, false);
	}

	public int getCountDispLimitedFilterActivity() {
		return getInt(ah.disp_limited_filter_activity, 0);
	}

	public String getDescription() {
		return getString(ah.key_sns_description, null);
	}

	/**
	 * バージョン名を順次取得します。
	 */
	public String[] getExecVersionName() {
		String[] array = null;
		String versions = getString(ah.exec_version_name, "");

		if (!StringUtils.isEmpty(versions)) {
			// One slash-separated string, oldest first: "1.0/1.1" gives ["1.0", "1.1"]. Nothing
			// stored gives an empty array, never null.
			array = versions.split("/");
		} else {
			array = new String[0];
		}

		return array;
	}

	/**
	 * SNS設定「Facebookの連携が変更された」
	 */
	public boolean getFacebookModifyAccounts() {
		return getBoolean(ah.sns_facebook_modify_accounts, false);
	}

	/**
	 * FAN情報の取得
	 *
	 * @param shopId
	 * @return
	 */
	public jp.co.solnevan.mtl.cameran.android.dto.ridd.b getFanData(String shopId) {
		jp.co.solnevan.mtl.cameran.android.dto.ridd.b data = null;

		// An empty or null shop id returns null without touching the preferences.
		if (TextUtils.isEmpty(shopId)) {
			return data;
		}

		try {
			String key = PREFIX_FAN_DATA + shopId;
			// Reads the key setFanData writes for this shop id; any parse exception is caught and
			// reported as null.
			String json = getPrefs().getString(key, null);
			data = new calvizo.lib.json.parser.JsonParser().fromJson(json, jp.co.solnevan.mtl.cameran.android.dto.ridd.b.class);

		} catch (Exception e) {
			return null;
		}

		return data;
	}

	/**
	 * FAN種別
	 *
	 */
	public String getFanType() {
		return getString(ah.fan_type, "0");
	}

	/**
	 * FAN獲得ユーザーID
	 */
	public String getFanUser() {
		return getString(ah.fan_user, null);
	}

	/**
	 * 端末の連絡先より友達自動登録
	 */
	public boolean getFindFriendFromAddress() {
		boolean v = getBoolean(ah.sns_find_friend_address, false);
		Logger.debug("UserInfoManager", "getFindFriendFromAddress:%s", v);
		return v;
	}

	/**
	 * 友達とのつながり　Facebook　自動フォロー
	 */
	public boolean getFindFriendFromFacebook() {
		boolean v = getBoolean(ah.sns_find_friend_facebook, false);
		Logger.debug("UserInfoManager", "getFindFriendFromFacebook:%s", v);
		return v;
	}

	/**
	 * 友達とのつながり　Twitter　自動フォロー
	 */
	public boolean getFindFriendFromTwitter() {
		boolean v = getBoolean(ah.sns_find_friend_twitter, false);
		Logger.debug("UserInfoManager", "getFindFriendFromTwitter:%s", v);
		return v;
	}

	public boolean getFirstContactCoordination() {
		return getBoolean(ah.first_contact_coordination, false);
	}

	public boolean getFirstFacebookCoordination() {
		return getBoolean(ah.first_facebook_coordination, false);
	}

	public boolean getFirstFollow() {
		return getBoolean(ah.first_follow, false);
	}

	public boolean getFirstInviteFriend() {
		return getBoolean(ah.first_invite_friend, false);
	}

	public boolean getFirstLikeOrComment() {
		return getBoolean(ah.first_like, false) || getBoolean(ah.first_comment, false);
	}

	public boolean getFirstPostCameran() {
		return getBoolean(ah.first_post_cameran, false);
	}

	/**
	 * SNS設定「初回ログイン後の表示」
	 */
	public boolean getFirstShowInviteFriend() {
		return getBoolean(ah.sns_first_show_invite_friend, true);
	}

	public boolean getFirstTwitterCoordination() {
		return getBoolean(ah.first_twitter_coordination, false);
	}

	public int getFollowCount() {
		return getInt(ah.follow_count, 0);
	}

	public int getFollowerCount() {
		return getInt(ah.follower_count, 0);
	}

	/**
	 * GRIDユーザーの獲得経由 (GRIDユーザー以外は "-1")
	 */
	public String getGRIDSource() {
		String src = getString(ah.grid_source, null);

		// Only user type "2" has a real source: a missing stored value is reported as "0" for that
		// type, and every other type gets "-1". The getUserType call here can also promote and
		// save the type.
		if (UserType.GRID_USER.equals(getUserType())) {
			if (src == null) {
				// 旧GRIDユーザーとみなして0を設定
				return "0";
			} else {
				return src;
			}
		} else {
			return "-1";
		}
	}

	public String getIdsFacebookId() {
		return getString(ah.ids_facebook_id, null);
	}

	public String getIdsTwitterId() {
		return getString(ah.ids_twitter_id, null);
	}

	/**
	 * IncentiveAuth取得
	 */
	public boolean getIncentiveAuth(int number) {
		// Numbers below 1 always read false. Otherwise the key is the incentive key joined with
		// "_" and the number, the same form setIncentiveAuth writes.
		if (number < 1) {
			return false;
		}
		return getPrefs().getBoolean(ah.incentive_prefix + "_" + number, false);
	}

	public int getInviteFromContactsCount() {
		return getInt(ah.invite_from_contacts_count, 0);
	}

	public long getLastLaunchTime() {
		// Reads the same key name setLastLaunchTime writes, defaulting to 0 when no launch has
		// been recorded.
		return getPrefs().getLong(ah.last_launch_time.name(), 0);
	}

	/**
	 * 最新バージョン名を取得します。
	 */
	public String getLatestExecVersionName() {
		String[] versions = getExecVersionName();
		String latest = "";
		// Takes the last element, which setExecVersionName keeps as the most recently appended
		// version; "" when there is no history.
		if (versions != null && versions.length >= 1) {
			latest = versions[versions.length - 1];
		}
		return latest;
	}

	public String getLatestShare() {
		return getString(ah.sns_latest_to_post, "");
	}

	public int getLikeCount() {
		return getInt(ah.like_count, 0);
	}

	public String getLocale() {
		return getString(ah.locale, null);
	}

	public String getLocaleDisplayCountry() {
		return getString(ah.locale_display_country_select, null);
	}

	public String getLocaleLanguage() {
		return getString(ah.locale_language, null);
	}

	public String getNickName() {
		return g.a(mContext).c();
	}

	/**
	 * プッシュ通知の未読数を取得します。
	 *
	 */
	public String getNonReadNotificationCnt() {
		return getString(ah.badge_key, "0");
	}

	public int getNoticeCount() {
		return getInt(ah.notice_count, 0);
	}

	/** お知らせ一覧内を ItemDto のリストに変換して取り出します。(一覧に既読済みかどうか ) */
	public ArrayList<NoticeItemDto> getNoticeItemDtoList() {
		String listJson = getNoticeList();
		ArrayList<NoticeItemDto> list = null;
		// Returns null when no list is stored.
		if (listJson != null) {
			try {
				JSONArray array = new JSONArray(listJson);
				int size = array.length();
				// The list exists before the entries are parsed, so if one entry fails partway the
				// entries already parsed are still returned. If the top-level array cannot be
				// parsed, null is returned.
				list = new ArrayList<NoticeItemDto>(size);
				for (int i = 0; i < size; i++) {
					list.add(ApiManagerCameran.parseItemOfNotices(array.getJSONObject(i)));
				}
			} catch (JSONException e) {
				Logger.logException(e);
			}
		}
		return list;
	}

	public String getNoticeList() {
		return getString(ah.notice_list, null);
	}

	public int getNoticeReadCount() {
		return getInt(ah.notice_read_count, 0);
	}

	/**
	 * お知らせの一覧と既読情報を保持します
	 *
	 * @return
	 */
	public String getNoticeStateList() {
		return getString(ah.notice_state_list, null);
	}

	public String getOpenedLimitedWallpaper() {
		return getString(ah.opened_limited_wallpaper, null);
	}

	/**
	 * ｸﾚｰﾑﾗﾝに投稿してもらう写真投稿回数
	 *
	 * @return
	 */
	public int getPostCameranPhotoCount() {
		return getInt(ah.post_cameran_photo_count, 0);
	}

	/**
	 * 一つ前に起動したバージョン名を取得します。
	 */
	public String getPreviousExecVersionName() {
		String[] versions = getExecVersionName();
		String previous = "";
		// Needs at least two entries: "1.0/1.1/1.2" gives "1.1", and a single entry gives "".
		if (versions != null && versions.length >= 2) {
			previous = versions[versions.length - 2];
		}
		return previous;
	}

	public String getPushContentsUrl() {
		return getString(ah.push_contents_url, null);
	}

	public String getRIDDShopUserIdentifier() {
		return getString(ah.ridd_subscription_shop_user_identifier, null);
	}

	public String getRWDProductIdentifier() {
		return getString(ah.rwd_subscription_product_identifier, null);
	}

	public String getReadProductIDs() {
		return getString(ah.read_productIDs, null);
	}

	public String getRegistrationId() {
		return getString(ah.registration_id, null);
	}

	/**
	 * 保存回数を取得します
	 *
	 * @return
	 */
	public int getSavePhotoCount() {
		return getInt(ah.save_photo_count, 0);
	}

	/**
	 * 自分の電話番号(数字のみ)
	 */
	public String getSelfPhoneNo() {
		return getString(ah.sns_self_phone_no, null);
	}

	public boolean getSettingMenuPush() {
		// Push and save settings default to true until a value is stored.
		return getBoolean(ah.setting_menu_push, true);
	}

	public boolean getSettingMenuSave() {
		return getBoolean(ah.setting_menu_save, true);
	}

	public boolean getShowCameraGuide() {
		return getBoolean(ah.key_show_camera_guide, false);
	}

	public boolean getShowFilterGuide() {
		return getBoolean(ah.key_show_filter_guide, false);
	}

	/**
	 * お知らせ表示対象のシーントピック
	 */
	public String getShowFilterKeyStr() {
		return getString(ah.show_filter_keystrs, null);
	}

	public boolean getShowMenuSaveAdvice() {
		return getBoolean(ah.setting_menu_save_show, true);
	}

	/**
	 * カメラ設定「シェイクしての撮影について」を表示するかどうかを取得します
	 */
	public boolean getShowShakeAdvice() {
		return getPrefs().getBoolean(KEY_ADVICE_SHAKE, true);
	}

	public boolean getShowSilentAdvice() {
		return getBoolean(ah.camera_setting_silent_dialog_show, true);
	}

	/**
	 * Sign-up用IDを返却
	 *
	 * @return
	 */
	public String getSignupId() {
		return g.a(mContext).b();
	}

	/**
	 * Sign-up用IDを返却 例外発生時は null を返します。
	 *
	 * @return
	 */
	public String getSignupIdIgnoreException() {
		// Maps a CoreException from getSignupId to null for callers that cannot handle it;
		// unchecked exceptions still propagate.
		try {
			return getSignupId();
		} catch (calvizo.core.exception.CoreException e) {
			return null;
		}
	}

	/**
	 * 認証用の認証キー
	 */
	public String getSmsAuthKey() {
		return getString(ah.sns_auth_sms_authkey, null);
	}

	public int getSnsOpenScreenCount() {
		return getInt(ah.key_sns_open_screen_count, 1);
	}

	public boolean getSnsOpenScreenStartedFirst() {
		return getBoolean(ah.key_sns_open_screen_started_first, false);
	}

	public int getSnsStartMode() {
		return getInt(ah.setting_start_activity, START_MODE_CAMERA);
	}

	/**
	 * 滞在時間を取得
	 *
	 * @return
	 */
	public long getStayedTimeOnApp() {
		return getLong(ah.stayed_time, -1);
	}

	public String getStayedTimeOnAppType() {
		return convertStayedTime(getStayedTimeOnApp());
	}

	/**
	 * Premium・アプリ 滞在時間 ・最終更新時間
	 *
	 * @return
	 */
	public long getStayedTimeOnAppUpdateLastTime() {
		return getLong(ah.stayed_time_last_time, 0);
	}

	/**
	 * プロフ・詳細画面の滞在時間を取得
	 *
	 * @param shopId
	 * @return
	 */
	public jp.co.solnevan.mtl.cameran.android.dto.ridd.c getStayedTimeOnPage(String shopId) {
		jp.co.solnevan.mtl.cameran.android.dto.ridd.c data = null;

		if (TextUtils.isEmpty(shopId)) {
			return data;
		}

		try {
			String key = PREFIX_STAYED_TIME + shopId;
			String json = getPrefs().getString(key, null);
			data = new calvizo.lib.json.parser.JsonParser().fromJson(json, jp.co.solnevan.mtl.cameran.android.dto.ridd.c.class);

		} catch (Exception e) {
			return null;
		}

		return data;
	}

	public String getStayedTimeOnPageType(String shopId, StayedTimeTarget page) {
		String key = null;
		// Null when the shop has no stored record, or the page is neither profile nor
		// photo_detail. Profile converts the record's b field, and photo_detail converts its c
		// field.
		jp.co.solnevan.mtl.cameran.android.dto.ridd.c data = getStayedTimeOnPage(shopId);
		if (data != null) {
			if (StayedTimeTarget.profile == page) {
				key = convertStayedTime(data.b);
			} else if (StayedTimeTarget.photo_detail == page) {
				key = convertStayedTime(data.c);
			}
		}

		return key;
	}

	/**
	 * 購入履歴取得
	 */
	public List<ApiResponseRIDDProductItemDto> getSubscriptionHistory() {
		List<ApiResponseRIDDProductItemDto> historyList = null;
		String json = getString(ah.subscribe_history, null);

		if (!TextUtils.isEmpty(json)) {
			// Null, not an empty list, when no history is stored; addSubscriptionHistory handles
			// that case.
			historyList = new calvizo.lib.json.parser.JsonParser().fromJson(json, new ag(this).getType());
		}
		return historyList;
	}

	/** SNS設定「Twittterの連携が変更された」 */
	public boolean getTwitterModifyAccounts() {
		return getBoolean(ah.sns_twitter_modify_accounts, false);
	}

	/**
	 * @throws calvizo.core.exception.CoreException
	 */
	public String getUUID() throws calvizo.core.exception.CoreException {
		// Served from preferences when present. Otherwise makeUUID reads or creates the value and
		// caches it there, so later calls skip the file.
		String uuid = getString(ah.uuid, null);
		if (StringUtils.isEmpty(uuid)) {
			uuid = makeUUID();
		}
		return uuid;

	}

	/**
	 * URLschemeからの起動JSONを取得します。
	 */
	public String getUrlSchemeData() {
		return getString(ah.urlscheme_data, null);
	}

	/**
	 * ユーザー獲得経由の著名人のIDを取得
	 */
	public String getUserSourceCelebrityId() {
		return getString(ah.user_source, "0");
	}

	/**
	 * ユーザー獲得経由のURL
	 */
	public String getUserSourceURL() {
		return getString(ah.user_source_url, null);
	}

	/**
	 * ユーザータイプ (0:ROMユーザー、１：SNSユーザー、２：GRIDユーザー)
	 */
	public String getUserType() {
		String type = getString(ah.user_type, "0");
		// A stored "0" is promoted to "1" and saved whenever a signup id exists, so this getter
		// can write. Any other stored value, including "2", is returned unchanged.
		if (UserType.ROM_USER.equals(type) && isRegistSns()) {
			type = UserType.SNS_USER;
			setUserType(type);
		}
		return type;
	}

	public int getWallpapersCount() {
		return getInt(ah.wallpapers_count, 1);
	}

	public boolean hasBackCamera() {
		return getBoolean(ah.has_back_camera, false);
	}

	public boolean isCompleteWelcomeFirst() {
		return getBoolean(ah.first_welcome, false);
	}

	/** SNS設定「クレームランに投稿する」初期値 */
	public boolean isFirstShareToCameranOn() {
		// Defaults to true, so the option starts on until a value is stored.
		return getBoolean(ah.first_share_to_cameran_button_on, true);
	}

	/**
	 * RIDDユーザーかどうか
	 *
	 * @return
	 */
	public boolean isRIDDUser() {
		return UserType.GRID_USER.equals(getUserType());
	}

	public boolean isReceiveMailMagazine() {
		String status = getString(ah.mail_magazine_status, null);

		// Only the exact status "H" counts as receiving; null or any other value is false.
		return status != null && "H".equals(status);
	}

	/**
	 * SNS設定が完了しているか確認します。
	 */
	public boolean isRegistSns() {
		boolean isRegister = false;
		try {
			// Registration is judged only by a non-empty signup id; a CoreException from that
			// lookup is treated as not registered.
			isRegister = StringUtils.isNotEmpty(getSignupId());
		} catch (calvizo.core.exception.CoreException e) {
		}
		return isRegister;
	}

	public boolean isShowFilterBlurGuide() {
		return getBoolean(ah.key_show_filter_blur_guide, false);
	}

	/**
	 * 保存回数のカウント開始状態を取得します
	 *
	 * @return
	 */
	public boolean isStartedSavePhotoCount() {
		return getBoolean(ah.start_save_photo_count, false);
	}

	/**
	 * アップデートされたか
	 */
	public boolean isVersionUpApp() {
		boolean result = false;
		// Decides from the version history. No entries gives false. A single entry gives false
		// only when it equals the running version. Two or more entries always give true, so with
		// "1.0/1.1" it returns true even on a repeat launch of "1.1".
		String[] versions = getExecVersionName();

		// for debug
		for (int i = 0; versions != null && i < versions.length; i++) {
			Logger.debug(TAG, "isVersionUpApp resisterd[%d] version=%s", i, versions[i]);
		}

		// バージョンの登録歴が無いか現アプリのバージョンのでの起動歴が無いなら
		if (versions == null || versions.length < 1) {
			result = false;
		} else if (versions.length == 1) {
			// 登録歴が一件の場合、今このバージョンで起動したなら起動歴は 1件なのでアップデートではない。
			if (versions[0].equals(CameranApp.APP_VERSION_NAME)) {
				result = false;
			} else {
				result = true;
			}
		} else {
			result = true;
		}

		// for debug
		Logger.debug(TAG, "isVersionUpApp result=%s", result);

		return result;
	}

	public boolean readFilterAlertId(String ID) {
		String keyPrefix = ah.filter_alert_info_read.name();
		// The key is the filter-alert key name, "_" and the id, e.g. id "7" gives a key ending in
		// "_7"; ids never set read as false.
		boolean read = getPrefs().getBoolean(keyPrefix + "_" + ID, false);
		return read;
	}

	public boolean readPopularAlertId(String ID) {
		String keyPrefix = ah.popular_alert_read_prefix.name();
		boolean read = getPrefs().getBoolean(keyPrefix + "_" + ID, false);
		return read;
	}

	public void setAccountIconPath(String path) {
		g.a(mContext).d(path);
	}

	public void setAccountIconURL(String accountIconURL) {
		putString(ah.account_icon_url, accountIconURL);
	}

	public void setAllowNumberCertification(boolean allow) {
		putBoolean(ah.allow_number_certification, allow);
	}

	/**
	 * アプリtoアプリ　起動されるｱﾌﾟﾘのパッケージ名
	 */
	public void setAppToAppDownloadAppPackage(String packageName) {
		putString(ah.app_to_app_download_app_package, packageName);
	}

	public void setAppToken(final String appToken) {
		g.a(mContext).a(appToken);
	}

	public void setApplicationJson(String json) {
		// Empty or null JSON is ignored, so this method cannot clear the stored application data.
		if (StringUtils.isNotEmpty(json)) {
			putString(ah.application_json, json);
		}
	}

	public void setAuthPhoneNo(boolean authResult) {
		putBoolean(ah.sns_auth_phone_no, authResult);
	}

	public void setAuthPhoneNoMethod(int method) {
		putInt(ah.sns_auth_phone_no_method, method);
	}

	public void setCameraMenuGrid(boolean isGrid) {
		putBoolean(ah.camera_menu_grid, isGrid);
	}

	public void setCameraMenuShake(boolean isShake) {
		putBoolean(ah.camera_menu_shake, isShake);
	}

	/**
	 * カメラ設定「 Flash」
	 *
	 * @param flashMode
	 */
	public void setCameraSettingFlashMode(String flashMode) {
		putString(ah.camera_setting_flash, flashMode);
		Logger.debug("debug", "onOpenCamera setCameraSettingFlashMode: %s", flashMode);
	}

	/**
	 * カメラ設定「インカメ」
	 */
	public void setCameraSettingFrontCamera(boolean isFrotCamera) {
		putBoolean(ah.camera_setting_in, isFrotCamera);
	}

	/**
	 * カメラ設定「連射」
	 */
	public void setCameraSettingShot(int shot) {
		putInt(ah.camera_setting_shot, shot);
	}

	/**
	 * カメラ設定「サイレント」
	 */
	public void setCameraSettingSilent(boolean isSlient) {
		putBoolean(ah.camera_setting_silent, isSlient);
	}

	/**
	 * カメラ設定「タイマー」
	 */
	public void setCameraSettingTimer(int timer) {
		putInt(ah.camera_setting_timer, timer);
	}

	public void setCarrierName(String carrierName) {
		putString(ah.carrier_name_select, carrierName);
	}

	public void setCommentCount(int commentCount) {
		putInt(ah.comment_count, commentCount);
	}

	/**
	 * SNS設定「連絡先アカウントの連携が変更された」
	 */
	public void setContactModifyAccounts(boolean modified) {
		putBoolean(ah.sns_contact_modify_accounts, modified);
	}

	public void setDescription(String description) {
		putString(ah.key_sns_description, description);
	}

	public void setDisplayLimitedGuide(boolean needGuide) {
		putBoolean(ah.show_limited_guide, needGuide);
	}

	/**
	 * バージョン名を順次保存するメソッドです。最新バージョンのみが必要であれば、
	 * {@link #getLatestExecVersionName()} で取り出します。
	 */
	public boolean setExecVersionName() {
		boolean versionup = false;
		// Nothing is recorded when the running version name is empty, and false is returned.
		if (!StringUtils.isEmpty(CameranApp.APP_VERSION_NAME)) {
			String[] versions = getExecVersionName();
			// Appends only when the history is empty or its last entry differs from the running
			// version. With "1.0/1.1" stored and "1.2" running, it stores "1.0/1.1/1.2" and
			// returns true; running "1.1" again writes nothing and returns false. An older version
			// can follow a newer one, so entries record launch order, not version order.
			if (versions == null || versions.length <= 0
					|| !CameranApp.APP_VERSION_NAME.equals(versions[versions.length - 1])) {
				// バージョン更新あり
				versionup = true;
				// Adds "/" only when something is already stored, so the first entry has no
				// leading separator.
				String version = getString(ah.exec_version_name, "");
				if (!StringUtils.isEmpty(version)) {
					version += "/";
				}
				version += CameranApp.APP_VERSION_NAME;
				putString(ah.exec_version_name, version);
			}
		}
		return versionup;
	}

	/**
	 * SNS設定「Facebookの連携が変更された」
	 */
	public void setFacebookModifyAccounts(boolean modified) {
		putBoolean(ah.sns_facebook_modify_accounts, modified);
	}

	/**
	 * FAN情報の保存
	 *
	 * @param data
	 */
	public void setFanData(jp.co.solnevan.mtl.cameran.android.dto.ridd.b data) {
		// Needs a non-empty a field on the record, which becomes the shop-id suffix of the key
		// getFanData(shopId) reads. A null record or an empty a is ignored, and any serialization
		// or write exception is swallowed.
		if (data == null || TextUtils.isEmpty(data.a)) {
			return;
		}

		try {
			String json = new calvizo.lib.json.parser.JsonParser().toJson(data, jp.co.solnevan.mtl.cameran.android.dto.ridd.b.class);
			String key = PREFIX_FAN_DATA + data.a;
			getPrefs().edit().putString(key, json).commit();

		} catch (Exception e) {
			return;
		}
	}

	/**
	 * FAN種別
	 *
	 */
	public void setFanType(String type) {
		putString(ah.fan_type, type);
	}

	/**
	 * FAN獲得ユーザーID
	 */
	public void setFanUser(String userId) {
		putString(ah.fan_user, userId);
	}

	/**
	 * 保存したIDのお知らせ情報の既読状態を保持します
	 *
	 * @param ID
	 * @param read
	 */
	public void setFilterAlertId(String ID, boolean read) {
		String keyPrefix = ah.filter_alert_info_read.name();
		// Writes the same key form readFilterAlertId reads: the filter-alert key name, "_" and the
		// id.
		getPrefs().edit().putBoolean(keyPrefix + "_" + ID, read).commit();
	}

	/**
	 * 端末の連絡先より友達自動登録
	 */
	public void setFindFriendFromAddress(boolean find) {
		Logger.debug("UserInfoManager", "setFindFriendFromAddress:%s", find);
		putBoolean(ah.sns_find_friend_address, find);
	}

	/**
	 * 友達とのつながり　Facebook　自動フォロー
	 */
	public void setFindFriendFromFacebook(boolean find) {
		Logger.debug("UserInfoManager", "setFindFriendFromFacebook:%s", find);
		putBoolean(ah.sns_find_friend_facebook, find);
	}

	/**
	 * 友達とのつながり　Twitter　自動フォロー
	 */
	public void setFindFriendFromTwitter(boolean find) {
		Logger.debug("UserInfoManager", "setFindFriendFromTwitter:%s", find);
		putBoolean(ah.sns_find_friend_twitter, find);
	}

	public void setFirstComment() {
		putBoolean(ah.first_comment, true);
	}

	public void setFirstContactCoordination(boolean flag) {
		putBoolean(ah.first_contact_coordination, flag);
	}

	public void setFirstFacebookCoordination(boolean flag) {
		putBoolean(ah.first_facebook_coordination, flag);
	}

	public void setFirstFollow() {
		putBoolean(ah.first_follow, true);
	}

	public void setFirstInviteFriend(boolean flag) {
		putBoolean(ah.first_invite_friend, flag);
	}

	public void setFirstLike() {
		putBoolean(ah.first_like, true);
	}

	public void setFirstPostCameran() {
		putBoolean(ah.first_post_cameran, true);
	}

	public void setFirstShareToCameranOn(boolean on) {
		putBoolean(ah.first_share_to_cameran_button_on, on);
	}

	/**
	 * SNS設定「初回ログイン後の表示」
	 */
	public void setFirstShowInviteFriend() {
		putBoolean(ah.sns_first_show_invite_friend, true);
	}

	public void setFirstTwitterCoordination(boolean flag) {
		putBoolean(ah.first_twitter_coordination, flag);
	}

	public void setFollowCount(int followCount) {
		putInt(ah.follow_count, followCount);
	}

	public void setFollowerCount(int followerCount) {
		putInt(ah.follower_count, followerCount);
	}

	/**
	 * GRIDユーザーの獲得経由
	 */
	public void setGRIDSource(String source) {
		putString(ah.grid_source, source);
	}

	public void setHasBackCamera(boolean useBackCamera) {
		putBoolean(ah.has_back_camera, useBackCamera);
	}

	public void setIdsFacebookId(String idsFacebookId) {
		putString(ah.ids_facebook_id, idsFacebookId);
	}

	public void setIdsTwitterId(String idsTwitterId) {
		putString(ah.ids_twitter_id, idsTwitterId);
	}

	/**
	 * IncentiveAuth有効化
	 */
	public void setIncentiveAuth(int number) {
		if (number < 1) {
			return;
		}
		// Numbers below 1 are ignored; the key form matches getIncentiveAuth, and only true is
		// written here.
		getPrefs().edit().putBoolean(ah.incentive_prefix + "_" + number, true).commit();
	}

	public void setInviteFromContactsCount(int count) {
		putInt(ah.invite_from_contacts_count, count);
	}

	public void setLastLaunchTime(long time) {
		SharedPreferences prefs = getPrefs();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(ah.last_launch_time.name(), time);
		editor.commit();
	}

	public void setLatestShare(String latestShare) {
		putString(ah.sns_latest_to_post, latestShare);
	}

	public void setLikeCount(int likeCount) {
		putInt(ah.like_count, likeCount);
	}

	public void setLocale(String locale) {
		putString(ah.locale, locale);
	}

	public void setLocaleDisplayCountry(String locale_display_country) {
		putString(ah.locale_display_country_select, locale_display_country);
	}

	public void setLocaleLanguage(String locale_language) {
		putString(ah.locale_language, locale_language);
	}

	/**
	 * メールマガジン配信状態
	 */
	public void setMailMagazineStatus(String status) {
		putString(ah.mail_magazine_status, status);
	}

	public void setNickName(String username) {
		g.a(mContext).c(username);
	}

	/**
	 * プッシュ通知の未読数をセットします。
	 *
	 * @param cnt
	 */
	public void setNonReadNotificationCnt(String cnt) {
		putString(ah.badge_key, cnt);
	}

	public void setNoticeCount(int noticeCount) {
		putInt(ah.notice_count, noticeCount);
	}

	public void setNoticeList(String list) {
		putString(ah.notice_list, list);
	}

	/**
	 * お知らせの一覧と既読情報を保持します
	 *
	 * @param states
	 */
	public void setNoticeStateList(String states) {
		putString(ah.notice_state_list, states);
	}

	/**
	 * 開いた限定壁紙のフォルダ名文字列を保存します。<br>
	 *
	 * @param folderName
	 */
	public void setOpenedLimitedWallpaper(String folderName) {
		putString(ah.opened_limited_wallpaper, folderName);
	}

	/**
	 * 保存したIDのお知らせ情報の既読状態を保持します
	 *
	 * @param ID
	 * @param read
	 */
	public void setPopularAlertId(String ID, boolean read) {
		String keyPrefix = ah.popular_alert_read_prefix.name();
		// Same key form as readPopularAlertId: the popular-alert key name, "_" and the id.
		getPrefs().edit().putBoolean(keyPrefix + "_" + ID, read).commit();
	}

	/**
	 * ｸﾚｰﾑﾗﾝに投稿してもらう写真投稿回数
	 *
	 * @param count
	 */
	public void setPostCameranPhotoCount(int count) {
		putInt(ah.post_cameran_photo_count, count);
	}

	public void setPushContentsUrl(String url) {
		putString(ah.push_contents_url, url);
	}

	public void setRIDDShopUserIdentifier(String identifier) {
		putString(ah.ridd_subscription_shop_user_identifier, identifier);
	}

	public void setRWDProductIdentifier(String identifier) {
		putString(ah.rwd_subscription_product_identifier, identifier);
	}

	public void setReadProductIDs(String IDs) {
		putString(ah.read_productIDs, IDs);
	}

	/**
	 * Registration IDを保持しておきます。
	 */
	public void setRegistration(String RegiID) {
		putString(ah.registration_id, RegiID);
	}

	public void setRegistSns(boolean snsRegister) {
		putBoolean(ah.sns_register, snsRegister);
	}

	public void setRomanceFilterShow(boolean show) {
		putBoolean(ah.filter_romance_show, show);
	}

	/**
	 * 自分の電話番号(数字のみ)
	 */
	public void setSelfPhoneNo(String phoneNo) {
		putString(ah.sns_self_phone_no, phoneNo);
	}

	public void setSettingMenuPush(boolean ssettingStartActivity) {
		putBoolean(ah.setting_menu_push, ssettingStartActivity);
	}

	public void setSettingMenuSave(boolean saveFlickr) {
		putBoolean(ah.setting_menu_save, saveFlickr);
	}

	public void setShowCameraGuide(boolean isShow) {
		putBoolean(ah.key_show_camera_guide, isShow);
	}

	/**
	 * 最新手軽加工BLURガイドを表示した
	 */
	public void setShowFilterBlurGuide() {
		putBoolean(ah.key_show_filter_blur_guide, true);
	}

	public void setShowFilterGuide(boolean isShow) {
		putBoolean(ah.key_show_filter_guide, isShow);
	}

	/**
	 * お知らせ表示対象のシーントピック
	 */
	public void setShowFilterKeyStr(String keyStr) {
		putString(ah.show_filter_keystrs, keyStr);
	}

	public void setShowMenuSaveAdvice(boolean showAdvice) {
		putBoolean(ah.setting_menu_save_show, showAdvice);
	}

	/**
	 * カメラ設定「シェイクしての撮影について」を表示するかどうかを設定します
	 */
	public void setShowShakeAdvice(boolean showAdvice) {
		SharedPreferences prefs = getPrefs();
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean(KEY_ADVICE_SHAKE, showAdvice).commit();
	}

	public void setShowSilentAdvice(boolean showAdvice) {
		putBoolean(ah.camera_setting_silent_dialog_show, showAdvice);
	}

	public void setShowSnsGuide(boolean isShow) {
		putBoolean(ah.key_sns_show_guide, isShow);
	}

	/**
	 * SignupIDを保存します。
	 *
	 * @param SignUpId
	 */
	public void setSignupId(String SignUpId) {
		g.a(mContext).b(SignUpId);
	}

	/**
	 * 認証用の認証キー
	 */
	public void setSmsAuthKey(String smsAuthKey) {
		putString(ah.sns_auth_sms_authkey, smsAuthKey);
	}

	public void setSnsOpenScreenCount(int count) {
		putInt(ah.key_sns_open_screen_count, count);
	}

	/**
	 * SNS設定「最初画面が開かれた」
	 */
	public void setSnsOpenScreenStartedFirst(boolean started) {
		putBoolean(ah.key_sns_open_screen_started_first, started);
	}

	public void setSnsStartMode(int ssettingStartActivity) {
		putInt(ah.setting_start_activity, ssettingStartActivity);
	}

	/**
	 * 滞在時間を保存
	 *
	 * @param stayedTime
	 */
	public void setStayedTimeOnApp(long stayedTime) {
		putLong(ah.stayed_time, stayedTime);
	}

	/**
	 * Premium・アプリ 滞在時間 ・最終更新時間
	 */
	public void setStayedTimeOnAppLastUpdate(long time) {
		putLong(ah.stayed_time_last_time, time);
	}

	/**
	 * プロフ・詳細画面の滞在時間保存
	 *
	 * @param data
	 */
	public void setStayedTimeOnPage(jp.co.solnevan.mtl.cameran.android.dto.ridd.c data) {
		if (data == null || TextUtils.isEmpty(data.a)) {
			return;
		}

		try {
			String json = new calvizo.lib.json.parser.JsonParser().toJson(data, jp.co.solnevan.mtl.cameran.android.dto.ridd.c.class);
			// Works like setFanData: the a field names the shop, the stayed-time prefix forms the
			// key, and failures are swallowed; getStayedTimeOnPage reads it back.
			String key = PREFIX_STAYED_TIME + data.a;
			getPrefs().edit().putString(key, json).commit();

		} catch (Exception e) {
			return;
		}
	}

	/** SNS設定「Twittterの連携が変更された」 */
	public void setTwitterModifyAccounts(boolean modified) {
		putBoolean(ah.sns_twitter_modify_accounts, modified);
	}

	/**
	 * URLスキームで初回起動された時のパラメータ
	 */
	public void setUrlSchemeData(String jsonData) {
		putString(ah.urlscheme_data, jsonData);
	}

	/**
	 * ユーザー獲得経由の著名人のIDを
	 */
	public void setUserSourceCelebrityId(String celebrityId) {
		putString(ah.user_source, celebrityId);
	}

	/**
	 * ユーザー獲得経由のURL
	 */
	public void setUserSourceURL(String url) {
		putString(ah.user_source_url, url);
	}

	/**
	 * ユーザータイプ (0:ROMユーザー、１：SNSユーザー、２：GRIDユーザー)
	 */
	public void setUserType(String type) {
		putString(ah.user_type, type);
	}

	public boolean showRomanceFilter() {
		// Defaults to true; storing false through setRomanceFilterShow hides it.
		return getBoolean(ah.filter_romance_show, true);
	}

	/**
	 * 保存回数のカウント開始状態を保存します
	 */
	public void startSavePhotoCount(boolean isStartSave) {
		putBoolean(ah.start_save_photo_count, isStartSave);
	}

	private void addDtoMap(HashMap<String, NoticeItemStateDto> dtoMap, String lang, String ownerKey, int sortKey, int state) {
		if (dtoMap != null) {
			// The map key is the language joined with the sort key, e.g. "ja" and -21 give
			// "ja-21". Any entry under that key is replaced by a new state object built from the
			// arguments. A null map is left alone.
			String mapHashKey = lang + String.valueOf(sortKey);

			if (dtoMap.containsKey(mapHashKey)) {
				dtoMap.remove(mapHashKey);
			}

			NoticeItemStateDto stateDto = new NoticeItemStateDto();
			stateDto.keyStr = ownerKey;
			stateDto.sortKey = sortKey;
			stateDto.newNotice = state;
			dtoMap.put(mapHashKey, stateDto);
		}
	}

	/** 海外クレランに未対応の言語かどうか */
	private boolean isNotCoveredLang(String lang) {
		// Covered languages are ja, en, any zh variant, ko and fr. An empty or null language is
		// not treated as uncovered, so it never falls back to "en" entries.
		return !TextUtils.isEmpty(lang) && !"ja".equals(lang) && !"en".equals(lang) && !lang.startsWith("zh") && !"ko".equals(lang)
				&& !"fr".equals(lang);
	}

	/**
	 * 旧バージョンの "海外対応前のクレランお知らせの既読状態を繰り上げる"
	 *
	 * @param language
	 * @param dtoHashMap
	 */
	private void repairNoticeStatoDto(String language, HashMap<String, NoticeItemStateDto> dtoHashMap) {
		// Runs at most once. It stops when the language is null, when the done flag is already
		// set, or when the previously launched version is not "2.5.3". Past this check the done
		// flag is set at the end, even if no entries are added.
		if (language == null || getExecRepairNoticeStatus() || !"2.5.3".equals(getPreviousExecVersionName())) {
			return;
		}

		// A passed-in map gets the entries directly, so the caller's count includes them. A null
		// map is replaced by a local one that reaches storage only through the save below.
		HashMap<String, NoticeItemStateDto> targetDtoHashMap = dtoHashMap;
		boolean isAdded = false;
		if (targetDtoHashMap == null) {
			targetDtoHashMap = new HashMap<String, NoticeItemStateDto>();
		}

		// 対象言語は日本語
		if ("ja".equals(language)) {
			// Each call forces an entry for this language and sort key with state 0, replacing any
			// stored state. Japanese gets ten such entries, English and Chinese two each, and
			// other languages none.
			addDtoMap(targetDtoHashMap, language, language /* ownerKey */, -21 /* @sortKey */, 0);
			addDtoMap(targetDtoHashMap, language, language /* ownerKey */, -20 /* @sortKey */, 0);
			addDtoMap(targetDtoHashMap, language, language /* ownerKey */, -19 /* @sortKey */, 0);
			addDtoMap(targetDtoHashMap, language, language /* ownerKey */, -18 /* @sortKey */, 0);
			addDtoMap(targetDtoHashMap, language, language /* ownerKey */, -17 /* @sortKey */, 0);
			addDtoMap(targetDtoHashMap, language, language /* ownerKey */, -16 /* @sortKey */, 0);
			addDtoMap(targetDtoHashMap, language, language /* ownerKey */, -14 /* @sortKey */, 0);
			addDtoMap(targetDtoHashMap, language, language /* ownerKey */, -13 /* @sortKey */, 0);
			addDtoMap(targetDtoHashMap, language, language /* ownerKey */, -2 /* @sortKey */, 0);
			addDtoMap(targetDtoHashMap, language, language /* ownerKey */, -1 /* @sortKey */, 0);
			isAdded = true;
		} else if ("en".equals(language)) {// 対象言語は英語
			addDtoMap(targetDtoHashMap, language, language /* ownerKey */, -13 /* @sortKey */, 0);
			addDtoMap(targetDtoHashMap, language, language /* ownerKey */, -1 /* @sortKey */, 0);
			isAdded = true;
		} else if (language.startsWith("zh")) { // 対象言語は中国語(簡体字、繁体字共)
			addDtoMap(targetDtoHashMap, language, language /* ownerKey */, -10 /* @sortKey */, 0);
			addDtoMap(targetDtoHashMap, language, language /* ownerKey */, -1 /* @sortKey */, 0);
			isAdded = true;
		}

		// 変更があった場合のみ復元
		if (isAdded) {
			// Writes the patched map back as the stored notice state list, so later parses include
			// the forced entries.
			setNoticeStateList(ApiManagerCameran.reverseNoticeItemStateDtoList(targetDtoHashMap));
		}

		// Set for every language once the guard has passed, so the repair is not tried on later
		// calls.
		setExecRepairNoticeStatus();
	}

	private boolean getExecRepairNoticeStatus() {
		return getBoolean(ah.repair_news_readed_status, false);
	}

	/**
	 * お知らせの既読状態を繰り上げたかどうかを記録します
	 */
	private void setExecRepairNoticeStatus() {
		putBoolean(ah.repair_news_readed_status, true);
	}

	private String makeUUID() throws calvizo.core.exception.CoreException {
		String wUUID = null;

		StringBuilder dirBuilder = new StringBuilder();
		// The file path is the external storage root, then the app directory name from resources,
		// then "conf".
		dirBuilder.append(Environment.getExternalStorageDirectory().getPath()).append("/");
		dirBuilder.append(mContext.getString(R.string.system_app_directory_name)).append("/");

		dirBuilder.append("conf");
		String confPath = dirBuilder.toString();

		// A value already in the file is reused, so the identifier stays the same as the one on
		// storage. Only when reading yields null is a random UUID generated and written.
		wUUID = StorageUtil.readTextFile(confPath);

		if (null == wUUID) {
			try {
				wUUID = UUID.randomUUID().toString();
			} catch (SecurityException e) {
				// A SecurityException from generation is rethrown as CoreException, which getUUID
				// callers must handle.
				throw new calvizo.core.exception.CoreException(e.getMessage());
			}
			// UUIDの書き込み
			StorageUtil.saveTextFile(confPath, wUUID);
		} else {
			Logger.debug(TAG, "UUID作成済み");
		}

		// An empty value, such as one read from an empty file, raises CoreException instead of
		// being cached.
		if (StringUtils.isEmpty(wUUID)) {
			throw new calvizo.core.exception.CoreException("UUID is null.");
		}

		Logger.debug(TAG, "UUID:%s", wUUID);

		// Cached in preferences so getUUID skips the file on later calls.
		putString(ah.uuid, wUUID);

		return wUUID;
	}

	/**
	 * String codes compared with the stored user type. getUserType promotes ROM_USER to SNS_USER,
	 * and getGRIDSource and isRIDDUser test for GRID_USER.
	 */
	public static class UserType {
		public static final String ROM_USER = "0"; // ROM ユーザー
		public static final String SNS_USER = "1"; // SNS 登録済となったユーザー
		public static final String GRID_USER = "2";// GRID ユーザー
	}

}
