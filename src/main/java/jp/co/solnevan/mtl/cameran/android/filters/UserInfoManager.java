/*
 * Stores per-user account, notice, camera, version and shop data in the private SharedPreferences
 * file named "account". Most keys are PreferenceKey names; a few are built as a prefix plus "_"
 * plus a shop, filter or step id. The synchronized getInstance overloads create one process-wide
 * instance lazily, and all preference access goes through getPreferences, so every caller shares
 * one file. Some values (name, bio, image and URL) live in ProfileStore, and the saved token lives
 * in TokenStore; login state is derived from the ProfileStore bio value. The one-time notice reset
 * reads the executed-version history, so updateExecVersionName must already have run for the
 * previous version to be found.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.os.Environment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.NoticeItemStateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseInquiryJsonDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.NoticeItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.ridd.RiddRequest;
import jp.co.solnevan.mtl.cameran.android.dto.ridd.RiddTimedEntry;
import jp.co.solnevan.mtl.cameran.android.api.CameranApi;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.android.util.log.StayedTimeTarget;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.prefs.ProfileStore;

import org.json.JSONArray;
import org.json.JSONException;

import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;
import calvizo.lib.json.parser.JsonParser;

/**
 * ユーザーの情報を保持、取得するクラス
 */
public class UserInfoManager {
    private static final String TAG = UserInfoManager.class.getSimpleName();

    /**
     * Context used for every preference lookup, string resource and store access. Through
     * getInstance(Activity) it is the application context; through the constructor or
     * getInstance(Context) it is whatever the caller passed.
     */
    private Context context;

    /**
     * Public, so callers such as resetFirstFlags-style code can build a separate manager. Such an
     * instance reads and writes the same "account" file but is not registered as the shared
     * instance.
     */
    public UserInfoManager(Context context) {
        this.context = context;
    }

    /**
     * Set by the first getInstance call and never replaced afterwards, so the argument of every
     * later getInstance call is ignored.
     */
    private static UserInfoManager instance = null;

    /**
     * Takes the application context from the activity, so the shared instance does not keep the
     * activity itself. Synchronization on the class stops two threads from each creating an
     * instance.
     */
    public static synchronized UserInfoManager getInstance(Activity act) {
        if (instance == null) {
            instance = new UserInfoManager(act.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stores the given context unchanged. isUserRegistered passes an application context here for
     * that reason.
     */
    public static synchronized UserInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoManager(context);
        }
        return instance;
    }

    /**
     * True only for a non-empty code that is not "ja", "en", "ko" or "fr" and does not start with
     * "zh". For example, "de" gives true, while "zh", "" and null give false.
     * computeNoticeReadCountAndSave uses this to judge unsupported languages by English notices.
     */
    private boolean isUnsupportedLanguage(String languageCode) {
        if (!TextUtils.isEmpty(languageCode)
                && !"ja".equals(languageCode)
                && !"en".equals(languageCode)
                && !languageCode.startsWith("zh")
                && !"ko".equals(languageCode) && !"fr".equals(languageCode)) {
            return true;
        }
        return false;
    }

    /**
     * 2.5.3 からのバージョンアップ時に一度だけ、お知らせの既読状態を初期化する
     * 
     * @param curLangCode
     * @param map
     */
    private void initNoticeStates(String curLangCode, HashMap<String, NoticeItemStateDto> map) {
        // A null language returns without setting the done flag, so the reset can still run on a
        // later call.
        if (curLangCode != null) {
            // Runs at most once. It needs the done flag unset and the previous run's version, the
            // second-to-last history entry, to be exactly "2.5.3".
            if (!isRepairNewsRead() && "2.5.3".equals(getPreviousVersionName())) {
                boolean needSave = false;
                // A map created here is local to this method. Only its saved JSON reaches later
                // reads; the caller's reference stays null.
                if (map == null) {
                    map = new HashMap<String, NoticeItemStateDto>();
                }
                // Each supported language gets a fixed set of sort keys, written with newNotice 0.
                // Each entry replaces any existing state under the same language-plus-sort-key
                // key.
                if ("ja".equals(curLangCode)) {
                    putNoticeItem(map, curLangCode, curLangCode, -21, 0);
                    putNoticeItem(map, curLangCode, curLangCode, -20, 0);
                    putNoticeItem(map, curLangCode, curLangCode, -19, 0);
                    putNoticeItem(map, curLangCode, curLangCode, -18, 0);
                    putNoticeItem(map, curLangCode, curLangCode, -17, 0);
                    putNoticeItem(map, curLangCode, curLangCode, -16, 0);
                    putNoticeItem(map, curLangCode, curLangCode, -14, 0);
                    putNoticeItem(map, curLangCode, curLangCode, -13, 0);
                    putNoticeItem(map, curLangCode, curLangCode, -2, 0);
                    putNoticeItem(map, curLangCode, curLangCode, -1, 0);

                    needSave = true;
                } else if ("en".equals(curLangCode)) {
                    putNoticeItem(map, curLangCode, curLangCode, -13, 0);
                    putNoticeItem(map, curLangCode, curLangCode, -1, 0);

                    needSave = true;
                } else if (curLangCode.startsWith("zh")) {
                    putNoticeItem(map, curLangCode, curLangCode, -10, 0);
                    putNoticeItem(map, curLangCode, curLangCode, -1, 0);

                    needSave = true;
                }
                // The state list is written back only when a language branch added entries.
                if (true == needSave) {
                    setNoticeStateList(CameranApi.noticeStatesToJson(map));
                }
                // Marked even when no branch matched, such as for "ko". For those languages
                // nothing is stored and the reset is never retried.
                markRepairNewsRead();
            }
        }
    }

    /**
     * お知らせ1件の状態をマップに登録する
     * 
     * @param map
     * @param currentLanguage
     * @param languageCode
     * @param sortKey
     * @param newNotice
     */
    private void putNoticeItem(HashMap<String, NoticeItemStateDto> map, String currentLanguage, String languageCode,
            int sortKey, int newNotice) {
        if (map != null) {
            // The map key is the language followed by the sort key; for example "ja" and -21 give
            // "ja-21". The dto's keyStr holds the language code, which
            // computeNoticeReadCountAndSave compares with the current language.
            String keyStr = currentLanguage + String.valueOf(sortKey);
            // Drops any earlier state under the same key, so the new dto fully replaces it.
            if (map.containsKey(keyStr)) {
                map.remove(keyStr);
            }

            NoticeItemStateDto dto = new NoticeItemStateDto();
            dto.keyStr = languageCode;
            dto.sortKey = sortKey;
            dto.newNotice = newNotice;
            map.put(keyStr, dto);
        }
    }

    /**
     * Commits synchronously. A NullPointerException from the chain is logged and swallowed, so
     * callers never see a failed removal.
     */
    private void removePreference(PreferenceKey key) {
        try {
            getPreferences().edit()
                    .remove(key.name())
                    .commit();
        } catch (NullPointerException e) {
            Logger.logException(e);
        }
    }

    /**
     * Same commit-and-log pattern as removePreference; the value is stored under key.name(). The
     * long, String and boolean helpers below work the same way.
     */
    private void putInt(PreferenceKey key, int value) {
        try {
            getPreferences().edit()
                    .putInt(key.name(), value)
                    .commit();
        } catch (NullPointerException e) {
            Logger.logException(e);
        }
    }

    private void putLong(PreferenceKey key, long value) {
        try {
            getPreferences().edit()
                    .putLong(key.name(), value)
                    .commit();
        } catch (NullPointerException e) {
            Logger.logException(e);
        }
    }

    private void putString(PreferenceKey key, String value) {
        try {
            getPreferences().edit()
                    .putString(key.name(), value)
                    .commit();
        } catch (NullPointerException e) {
            Logger.logException(e);
        }
    }

    private void putBoolean(PreferenceKey key, boolean value) {
        try {
            getPreferences().edit()
                    .putBoolean(key.name(), value)
                    .commit();
        } catch (NullPointerException e) {
            Logger.logException(e);
        }
    }

    /**
     * ユーザー登録済みか否か取得
     * 
     * @param fragment
     * @return true:登録済み、false:未登録
     */
    public static boolean isActivityUserRegistered(Fragment fragment) {
        // A null fragment gives false. A fragment with no attached activity passes null on, and
        // isUserRegistered then also gives false.
        if (fragment != null) {
            return isUserRegistered(fragment.getActivity());
        }
        return false;
    }

    /**
     * お知らせ既読状態の初期化済みを保存
     */
    private void markRepairNewsRead() {
        // Flag checked by initNoticeStates so the notice reset happens only once.
        putBoolean(PreferenceKey.repair_news_readed_status, true);
    }

    /**
     * お知らせ既読状態の初期化済み有無を確認
     */
    private boolean isRepairNewsRead() {
        return getBoolean(PreferenceKey.repair_news_readed_status, false);
    }

    /**
     * Unlike the put helpers, the get helpers do not catch exceptions; anything thrown by
     * getPreferences reaches the caller.
     */
    private int getInt(PreferenceKey key, int defValue) {
        return getPreferences().getInt(key.name(), defValue);
    }

    private long getLong(PreferenceKey key, long defValue) {
        return getPreferences().getLong(key.name(), defValue);
    }

    private String getString(PreferenceKey key, String defValue) {
        return getPreferences().getString(key.name(), defValue);
    }

    /**
     * ユーザー登録済みか否か取得
     * 
     * @param context
     * @return true:登録済み、false:未登録
     */
    public static boolean isUserRegistered(Context context) {
        // May create the shared instance, using the application context. Registration is the same
        // as isLoggedIn, that is, a non-empty unique ID in ProfileStore.
        if (context != null) {
            return getInstance(context.getApplicationContext()).isLoggedIn();
        }
        return false;
    }

    private boolean getBoolean(PreferenceKey key, boolean defValue) {
        return getPreferences().getBoolean(key.name(), defValue);
    }

    private SharedPreferences getPreferences() {
        // Context.getSharedPreferences returns the same object for the same name within a process,
        // so repeated calls here share one in-memory copy of the file.
        return context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /**
     * 外部ストレージの conf ファイルから UUID を読み込み、無ければ生成して保存する
     */
    private String loadOrCreateUuid() throws CoreException {
        // Reads the UUID from a file named "conf" in a folder named after the app_name string on
        // external storage. If the read yields null, it generates a random UUID and writes it
        // there. It then caches the result in preferences for getOrCreateUuid.
        String uuid = null;

        StringBuilder pathname = new StringBuilder();
        pathname.append(Environment.getExternalStorageDirectory().getPath())
                .append("/")
                .append(context.getString(R.string.app_name))
                .append("/")
                .append("conf");
        uuid = StorageUtil.readText(pathname.toString());
        // Only a null read triggers generation. An existing but empty file is left alone and then
        // rejected by the validation below.
        if (uuid == null) {
            // 生成
            try {
                uuid = UUID.randomUUID().toString();
            } catch (SecurityException e) {
                // Wraps the SecurityException so callers only have to handle CoreException.
                throw new CoreException(e.getMessage());
            }

            // UUID 保存
            StorageUtil.writeText(pathname.toString(), uuid);
        } else {
            Logger.logDebug(TAG, "UUID作成済み");
        }

        // validation
        if (StringUtils.isEmpty(uuid)) {
            throw new CoreException("UUID is null.");
        }

        Logger.logDebug(TAG, "UUID:%s", uuid);

        // Caching here lets getOrCreateUuid return without touching external storage on later
        // calls.
        putString(PreferenceKey.uuid, uuid);

        return uuid;
    }

    public int getSettingStartActivity() {
        // Default 2 matches the value clearAll writes back.
        return getInt(PreferenceKey.setting_start_activity, 2);
    }

    public void setUserType(String type) {
        putString(PreferenceKey.user_type, type);
    }

    /**
     * Read from ProfileStore rather than the "account" file, so clearAll does not reset it.
     */
    public String getProfileUrl() {
        return ProfileStore.getInstance(context).getProfileUrl();
    }

    public void setGridSource(String key) {
        putString(PreferenceKey.grid_source, key);
    }

    public String getSnsSelfPhoneNo() {
        return getString(PreferenceKey.sns_self_phone_no, null);
    }

    public void setUserSource(String src) {
        putString(PreferenceKey.user_source, src);
    }

    public void setUserSourceUrl(String url) {
        putString(PreferenceKey.user_source_url, url);
    }

    public boolean hasSnsAuthPhoneNo() {
        return getBoolean(PreferenceKey.sns_auth_phone_no, false);
    }

    public String getSnsAuthSmsAuthkey() {
        return getString(PreferenceKey.sns_auth_sms_authkey, null);
    }

    public void setFanUser(String user) {
        putString(PreferenceKey.fan_user, user);
    }

    public void setFanType(String type) {
        putString(PreferenceKey.fan_type, type);
    }

    public boolean isFindFriendFromAddress() {
        boolean find = getBoolean(PreferenceKey.sns_find_friend_address, false);
        Logger.logDebug("UserInfoManager", "getFindFriendFromAddress:%s", find);
        return find;
    }

    public RiddRequest getFanData(String shopId) {
        RiddRequest fanData = null;

        // An empty or null shop id returns null without reading preferences.
        if (!TextUtils.isEmpty(shopId)) {
            try {
                // Key is "fan_data_" plus the shop id; for example, shop "12" gives "fan_data_12".
                // saveFanData and removeFanDataForShops build the same key. The 3 is only the
                // buffer's initial capacity.
                String key = new StringBuffer(3)
                        .append("fan_data")
                        .append("_")
                        .append(shopId)
                        .toString();
                String json = getPreferences().getString(key, null);
                // Any exception from lookup or parsing is swallowed, leaving null for the caller.
                fanData = new JsonParser().fromJson(json, RiddRequest.class);
            } catch (Exception e) {
            }
        }

        return fanData;
    }

    public void markFirstLike() {
        putBoolean(PreferenceKey.first_like, true);
    }

    /**
     * Same lookup scheme as getFanData, but the key is the stayed_time key name, "_", and the shop
     * id, matching saveStayedTimeData and removeStayedTimeDataForShops.
     */
    public RiddTimedEntry getStayedTimeData(String shopId) {
        RiddTimedEntry stayedTimeData = null;

        if (!TextUtils.isEmpty(shopId)) {
            try {
                String key = new StringBuffer(3)
                        .append(PreferenceKey.stayed_time.name())
                        .append("_")
                        .append(shopId)
                        .toString();
                String json = getPreferences().getString(key, null);
                stayedTimeData = new JsonParser().fromJson(json, RiddTimedEntry.class);
            } catch (Exception e) {
            }
        }
        return stayedTimeData;
    }

    public void markFirstPostCameran() {
        putBoolean(PreferenceKey.first_post_cameran, true);
    }

    /**
     * @param productIds
     */
    public void setReadProductIds(String productIds) {
        // Stored as a single string; getReadProductIds returns it unchanged.
        putString(PreferenceKey.read_productIDs, productIds);
    }

    public boolean isFirstPostCameran() {
        return getBoolean(PreferenceKey.first_post_cameran, false);
    }

    /**
     * Returns ProfileStore's bio value, the same value setDeviceSettingB writes. isLoggedIn
     * depends on it.
     */
    public String getUniqueId() {
        return ProfileStore.getInstance(context).getProfileBio();
    }

    public void setMailMagazineStatus(String status) {
        putString(PreferenceKey.mail_magazine_status, status);
    }

    /**
     * Same result as getUniqueId.
     */
    public String getUniqueIdOrNull() {
        return getUniqueId();
    }

    public void setRwdSubscriptionProductIdentifier(String entryCode) {
        putString(PreferenceKey.rwd_subscription_product_identifier, entryCode);
    }

    public void setRiddSubscriptionShopUserIdentifier(String identifier) {
        putString(PreferenceKey.ridd_subscription_shop_user_identifier, identifier);
    }

    public boolean isFirstFacebookCoordination() {
        return getBoolean(PreferenceKey.first_facebook_coordination, false);
    }

    public boolean isFirstTwitterCoordination() {
        return getBoolean(PreferenceKey.first_twitter_coordination, false);
    }

    public boolean isFirstContactCoordination() {
        return getBoolean(PreferenceKey.first_contact_coordination, false);
    }

    public boolean isFirstInviteFriend() {
        return getBoolean(PreferenceKey.first_invite_friend, false);
    }

    public void markFirstFollow() {
        putBoolean(PreferenceKey.first_follow, true);
    }

    /**
     * 一度でもフォローしたかどうかを取得する
     * 
     * @return
     */
    public boolean isFirstFollow() {
        return getBoolean(PreferenceKey.first_follow, false);
    }

    public void markFirstComment() {
        putBoolean(PreferenceKey.first_comment, true);
    }

    /** Marks that the user has liked or commented (isFirstLikeOrComment turns true). */
    public void markFirstLikeOrComment() {
        // Sets both underlying flags, while isFirstLikeOrComment needs only one of them.
        markFirstLike();
        markFirstComment();
    }

    /**
     * 一度でもいいね、またはコメントしたかどうか
     * 
     * @return
     */
    public boolean isFirstLikeOrComment() {

        // True if either the like flag or the comment flag has been set, for example after
        // markFirstComment alone.
        return getBoolean(PreferenceKey.first_like, false)
                || getBoolean(PreferenceKey.first_comment, false);
    }

    /**
     * 初回操作フラグをリセットする
     */
    public void resetFirstFlags() {

        // Clears the like, post, coordination, invite, follow and comment flags; first_welcome is
        // not among them. It then resets the incentive authorization through a new
        // IncentiveManager on the same context.
        putBoolean(PreferenceKey.first_like, false);
        putBoolean(PreferenceKey.first_post_cameran, false);
        setFirstFacebookCoordination(false);
        setFirstTwitterCoordination(false);
        setFirstContactCoordination(false);
        setFirstInviteFriend(false);
        putBoolean(PreferenceKey.first_follow, false);
        putBoolean(PreferenceKey.first_comment, false);

        IncentiveManager manager = new IncentiveManager(context);
        manager.resetAuth();
    }

    /**
     * アカウントに紐づく情報を初期化する
     */
    public void clearAll() {
        // Resets account-bound values to their getters' defaults or empty values. The uuid, notice
        // data, version history, camera settings and ProfileStore values are left untouched.
        setSnsRegister(false);
        setSettingStartActivity(2);

        setAccountIconUrl(null);

        setKeySnsOpenScreenStartedFirst(false);
        setKeySnsDescription(null);

        setIdsFacebookId(null);
        setIdsTwitterId(null);

        setLikeCount(0);
        setCommentCount(0);
        setFollowCount(0);
        setFollowerCount(0);

        resetFirstFlags();

        setUserType(null);
        setGridSource(null);

        setFanUser(null);
        setFanType(null);
        // Shop ids for this removal come from the cached application JSON, which clearAll keeps.
        // Per-shop keys for shops missing from that JSON stay behind.
        removeFanDataForShops();

        // -1 equals getStayedTime's default, so getStayedTimeLabel returns null afterwards.
        setStayedTime(-1);
        setStayedTimeLastTime(0);
        removeStayedTimeDataForShops();

        setMailMagazineStatus(null);
        setRiddSubscriptionShopUserIdentifier(null);
        setRwdSubscriptionProductIdentifier(null);
    }

    public String getLocaleDisplayCountrySelect() {
        return getString(PreferenceKey.locale_display_country_select, null);
    }

    public Locale getLocaleByDisplayCountry() {
        // Returns the first available locale whose display country, named in the default locale's
        // language, equals the stored selection. If nothing is stored or nothing matches, it
        // returns null.
        Locale[] locas = Locale.getAvailableLocales();
        for (Locale lo : locas) {
            if (lo.getDisplayCountry().equals(getLocaleDisplayCountrySelect())) {
                return lo;
            }
        }
        return null;
    }

    public String getCarrierNameSelect() {
        return getString(PreferenceKey.carrier_name_select, null);
    }

    /**
     * Returns ProfileStore's image value, the same value setDeviceSettingC writes.
     */
    public String getSerialNumber() {
        return ProfileStore.getInstance(context).getProfileImage();
    }

    public String getKeySnsDescription() {
        return getString(PreferenceKey.key_sns_description, null);
    }

    /**
     * UUIDが存在しなかった場合、再作成を行う。
     * 
     * @return UUID
     * @throws CoreException
     */
    public String getOrCreateUuid() throws CoreException {
        // Preferences are checked first. Only an empty or missing value falls back to the conf
        // file or a new UUID, which loadOrCreateUuid then caches.
        String uuid = getString(PreferenceKey.uuid, null);
        if (StringUtils.isEmpty(uuid)) {
            uuid = loadOrCreateUuid();
        }
        return uuid;
    }

    public String getStayedTimeText(String shopId, StayedTimeTarget target) {
        String elapsedTimeText = null;

        final RiddTimedEntry entry = getStayedTimeData(shopId);
        if (entry != null) {
            // The profile target formats the entry's start and the photo_detail target formats its
            // end, both through formatStayedTime's buckets. Any other target, or no stored entry,
            // gives null.
            if (StayedTimeTarget.profile == target) {
                elapsedTimeText = formatStayedTime(entry.start);
            } else if (StayedTimeTarget.photo_detail == target) {
                elapsedTimeText = formatStayedTime(entry.end);
            }
        }

        return elapsedTimeText;
    }

    public void setCameraSettingTimer(int i) {
        putInt(PreferenceKey.camera_setting_timer, i);
    }

    public void setLastLaunchTime(long i) {
        // Uses apply, which writes asynchronously and has no NullPointerException catch, unlike
        // the commit-based helpers.
        getPreferences().edit()
                .putLong(PreferenceKey.last_launch_time.name(), i)
                .apply();
    }

    public void setCameraSettingFlash(String flash) {
        putString(PreferenceKey.camera_setting_flash, flash);
        Logger.logDebug("debug", "onOpenCamera setCameraSettingFlashMode: %s", flash);
    }

    public void setFilterAlertInfoRead(String filterId, boolean read) {
        // The key is the filter_alert_info_read name, "_", and the filter id, the same key
        // isFilterAlertInfoRead reads.
        getPreferences().edit()
                .putBoolean(PreferenceKey.filter_alert_info_read.name() + "_" + filterId, read)
                .commit();
    }

    /**
     * A null shop is ignored. The history holds at most about ten entries: when ten or more are
     * stored, the oldest at index 0 is dropped before appending, so ten stored entries stay at
     * ten.
     */
    public void addSubscribeHistory(ApiResponseRIDDProductItemDto shop) {
        if (shop != null) {
            List<ApiResponseRIDDProductItemDto> shopItems = getSubscribeHistory();

            int maxSize = 10;
            if (shopItems == null) {
                shopItems = new ArrayList<ApiResponseRIDDProductItemDto>();
            } else if (shopItems.size() >= maxSize) {
                shopItems.remove(0);
            }
            shopItems.add(shop);

            // getSubscribeHistory parses this string with RiddProductTypeTokenSecond, so both
            // tokens must describe the same list type for the history to round-trip.
            String json = new JsonParser().toJson(shopItems,
                    new RiddProductTypeTokenFirst(this).getType());
            putString(PreferenceKey.subscribe_history, json);
        }
    }

    /**
     * ショップごとのファンデータを保存する
     * 
     * @param request
     */
    public void saveFanData(RiddRequest request) {
        // The request's value acts as the shop id and must be non-empty. For example, value "12"
        // is stored under "fan_data_12", where getFanData("12") finds it. Serialization failures
        // are swallowed.
        if (request != null && !TextUtils.isEmpty(request.value)) {
            try {
                JsonParser parser = new JsonParser();
                String json = parser.toJson(request, RiddRequest.class);
                String key = new StringBuffer(3)
                        .append("fan_data")
                        .append("_")
                        .append(request.value)
                        .toString();

                getPreferences().edit()
                        .putString(key, json)
                        .commit();
            } catch (Exception e) {
            }
        }
    }

    public void saveStayedTimeData(RiddTimedEntry entry) {
        // The entry's key acts as the shop id for the stayed_time-prefixed preference key,
        // matching getStayedTimeData and getStayedTimeText.
        if (entry != null && !TextUtils.isEmpty(entry.key)) {
            try {
                JsonParser parser = new JsonParser();
                String json = parser.toJson(entry, RiddTimedEntry.class);
                String key = new StringBuffer(3)
                        .append(PreferenceKey.stayed_time.name())
                        .append("_")
                        .append(entry.key)
                        .toString();

                getPreferences().edit().putString(key, json).commit();
            } catch (Exception e) {
            }
        }
    }

    public void setHasBackCamera(boolean has) {
        putBoolean(PreferenceKey.has_back_camera, has);
    }

    public int getFollowCount() {
        return getInt(PreferenceKey.follow_count, 0);
    }

    public int getFollowerCount() {
        return getInt(PreferenceKey.follower_count, 0);
    }

    public long getLastLaunchTime() {
        // Default 0 when no launch time has been written by setLastLaunchTime.
        return getPreferences().getLong(PreferenceKey.last_launch_time.name(), 0);
    }

    public String getPushContentsUrl() {
        return getString(PreferenceKey.push_contents_url, null);
    }

    public ApiResponseApplicationJsonDto getApplicationJson() {
        ApiResponseApplicationJsonDto dto = null;

        // Returns null when nothing is stored.
        String json = getString(PreferenceKey.application_json, null);

        if (!StringUtils.isEmpty(json)) {
            try {
                JsonParser parser = new JsonParser();
                dto = parser.fromJson(json, ApiResponseApplicationJsonDto.class);
            } catch (Exception e) {
                Logger.logException(e);
                putString(PreferenceKey.application_json, null);
                dto = null;
            }
        }

        return dto;
    }

    public ApiResponseInquiryJsonDto getInquiryJson() {
        ApiResponseInquiryJsonDto dto = null;

        // The bundled inquiry.json asset is the default, so a stored value from setInquiryJson
        // overrides the asset.
        String json = getString(PreferenceKey.inquiry_json, StorageUtil.readAssetText(context, "inquiry.json"));
        try {
            if (StringUtils.isEmpty(json)) {
                // リソースから読み出し
                json = StorageUtil.readAssetText(context, "inquiry.json");
                dto = new JsonParser().fromJson(json, ApiResponseInquiryJsonDto.class);
            } else {
                JsonParser parser = new JsonParser();
                dto = parser.fromJson(json, ApiResponseInquiryJsonDto.class);
            }
        } catch (Exception e) {
            Logger.logException(e);
            putString(PreferenceKey.inquiry_json, null);
            // リソースから読み出し
            json = StorageUtil.readAssetText(context, "inquiry.json");
            dto = new JsonParser().fromJson(json, ApiResponseInquiryJsonDto.class);
        }

        return dto;
    }

    public String getUserType() {
        // Missing type defaults to "0". A logged-in user still at "0" is promoted to "1", and that
        // value is saved, so later reads skip this check.
        String type = getString(PreferenceKey.user_type, "0");

        if ("0".equals(type) && isLoggedIn()) {
            type = "1";
            setUserType(type);
        }

        return type;
    }

    public boolean isUserTypeTwo() {
        return "2".equals(getUserType());
    }

    public String getGridSourceOrDefault() {
        String key = getString(PreferenceKey.grid_source, null);
        // Only user type "2" has a grid source, defaulting to "0" when unset. Every other type
        // gets "-1", whatever is stored.
        if ("2".equals(getUserType())) {
            if (key == null) {
                key = "0";
            }
        } else {
            key = "-1";
        }
        return key;
    }

    public String getUserSource() {
        return getString(PreferenceKey.user_source, "0");
    }

    public String getUserSourceUrl() {
        return getString(PreferenceKey.user_source_url, null);
    }

    public String getFanUser() {
        return getString(PreferenceKey.fan_user, null);
    }

    public String getFanType() {
        return getString(PreferenceKey.fan_type, "0");
    }

    public void removeFanDataForShops() {
        // Without cached application JSON or shop ids, nothing is removed.
        ApiResponseApplicationJsonDto dto = getApplicationJson();
        if (dto != null) {
            if (dto.shop != null) {
                if (dto.shop.ids != null && !dto.shop.ids.isEmpty()) {
                    // One editor is reused across the loop. Each removal is applied
                    // asynchronously, and a failure for one id does not stop the others.
                    SharedPreferences.Editor e = getPreferences().edit();
                    for (String shopId : dto.shop.ids) {
                        try {
                            String key = new StringBuffer(3)
                                    .append("fan_data")
                                    .append("_")
                                    .append(shopId)
                                    .toString();

                            e.remove(key).apply();
                        } catch (Exception e1) {
                        }
                    }
                }
            }
        }
    }

    public long getStayedTimeLastTime() {
        return getLong(PreferenceKey.stayed_time_last_time, 0L);
    }

    public long getStayedTime() {
        // -1 means no stayed time recorded; formatStayedTime maps it to null.
        return getLong(PreferenceKey.stayed_time, -1);
    }

    public String getStayedTimeLabel() {
        return formatStayedTime(getStayedTime());
    }

    public void removeStayedTimeDataForShops() {
        ApiResponseApplicationJsonDto dto = getApplicationJson();
        if (dto != null) {
            if (dto.shop != null) {
                if (dto.shop.ids != null && !dto.shop.ids.isEmpty()) {
                    // Same loop as removeFanDataForShops, but for the stayed_time-prefixed keys.
                    SharedPreferences.Editor e = getPreferences().edit();
                    for (String shopId : dto.shop.ids) {
                        try {
                            String key = new StringBuffer(3)
                                    .append(PreferenceKey.stayed_time.name())
                                    .append("_")
                                    .append(shopId)
                                    .toString();

                            e.remove(key).apply();
                        } catch (Exception e1) {
                        }
                    }
                }
            }
        }
    }

    /**
     * @return productIDs
     */
    public String getReadProductIds() {
        return getString(PreferenceKey.read_productIDs, null);
    }

    /**
     * @return is H
     */
    public boolean isMailMagazineH() {
        String mm = getString(PreferenceKey.mail_magazine_status, null);
        // True only when the stored status is exactly "H"; null or any other value gives false.
        return !(mm == null || !"H".equals(mm));
    }

    public String getRwdSubscriptionProductIdentifier() {
        return getString(PreferenceKey.rwd_subscription_product_identifier, null);
    }

    public String getRiddSubscriptionShopUserIdentifier() {
        return getString(PreferenceKey.ridd_subscription_shop_user_identifier, null);
    }

    public boolean shouldShowLimitedGuide() {
        // Defaults to true until setShowLimitedGuide stores a value.
        return getBoolean(PreferenceKey.show_limited_guide, true);
    }

    /**
     * 購読履歴を取得する
     * 
     * @return 購読済みリスト
     */
    public List<ApiResponseRIDDProductItemDto> getSubscribeHistory() {
        List<ApiResponseRIDDProductItemDto> subscribeItems = null;

        String json = getString(PreferenceKey.subscribe_history, null);

        // Returns null when nothing is stored, which addSubscribeHistory treats as an empty
        // history.
        if (!TextUtils.isEmpty(json)) {
            JsonParser parser = new JsonParser();
            subscribeItems = parser.fromJson(json, new RiddProductTypeTokenSecond(this).getType());
        }

        return subscribeItems;
    }

    public boolean isSnsContactModifyAccounts() {
        return getBoolean(PreferenceKey.sns_contact_modify_accounts, false);
    }

    public boolean isSnsFacebookModifyAccounts() {
        return getBoolean(PreferenceKey.sns_facebook_modify_accounts, false);
    }

    public boolean isSnsTwitterModifyAccounts() {
        return getBoolean(PreferenceKey.sns_twitter_modify_accounts, false);
    }

    public void markFirstWelcome() {
        putBoolean(PreferenceKey.first_welcome, true);
    }

    public boolean isFirstWelcome() {
        return getBoolean(PreferenceKey.first_welcome, false);
    }

    public String getSnsLatestToPost() {
        return getString(PreferenceKey.sns_latest_to_post, "");
    }

    public boolean isSnsAdviceShake() {
        // Uses a literal key rather than a PreferenceKey name. setSnsAdviceShake writes the same
        // literal; the default is true.
        return getPreferences().getBoolean("sns_advice_shake", true);
    }

    /**
     * 番号認証が許可されているか、住所録から友達を探す設定かどうか
     * 
     * @return
     */
    public boolean isAllowNumberCertification() {
        // True when either number certification is allowed or finding friends from the address
        // book is on.
        boolean nUmberCertification = getBoolean(PreferenceKey.allow_number_certification,
                false);
        boolean isCansel = isFindFriendFromAddress();

        return nUmberCertification || isCansel;
    }

    /**
     * 起動したアプリバージョン名の履歴に現在のバージョンを追加する
     * 
     * @return true：追加した false：追加しなかった
     */
    public boolean updateExecVersionName() {
        boolean hitUpdate = false;
        // An empty app version makes no change and returns false.
        if (!StringUtils.isEmpty(CameranApp.appVersion)) {
            String[] vers = getExecVersionNames();
            if (vers != null) {
                if (vers.length > 0) {
                    // 最後に記録したバージョンが現在のバージョンなら更新しない
                    if (CameranApp.appVersion.equals(vers[vers.length - 1])) {
                        return hitUpdate;
                    }
                }
            }
            String exMessage = getString(PreferenceKey.exec_version_name, "");

            String newMessage = "";
            if (!StringUtils.isEmpty(exMessage)) {
                // Appends with "/" as separator. For example, "2.5.3" and version "2.6.0" become
                // "2.5.3/2.6.0". Only the last entry is compared, so running "2.5.3" again
                // afterwards adds it a second time.
                newMessage = newMessage + exMessage + "/";
            }
            newMessage = newMessage + CameranApp.appVersion;

            // 更新
            putString(PreferenceKey.exec_version_name, newMessage);

            hitUpdate = true;
        }

        return hitUpdate;
    }

    /**
     * 起動したアプリバージョン名の履歴を取得する
     * 
     * @return
     */
    public String[] getExecVersionNames() {
        String exMessage = getString(PreferenceKey.exec_version_name, "");

        String[] vers;
        // Never returns null: an empty history becomes a zero-length array, so callers' null
        // checks always pass.
        if (StringUtils.isEmpty(exMessage)) {
            vers = new String[0];
        } else {
            vers = exMessage.split("/");
        }
        return vers;
    }

    /**
     * 前回起動したバージョン名を取得する
     * 
     * @return
     */
    public String getPreviousVersionName() {
        // Returns the version run before the current one, assuming updateExecVersionName has
        // already appended the current version. For example, "2.5.3/2.6.0" gives "2.5.3". Fewer
        // than two entries give "".
        String[] vers = getExecVersionNames();
        if (vers != null) {
            if (vers.length >= 2) {
                return vers[vers.length - 2];
            }
        }
        return "";
    }

    /**
     * バージョンアップしたかどうか確認する
     * 
     * @return
     */
    public boolean isVersionUpApp() {
        String[] vers = getExecVersionNames();
        for (int i = 0; i < vers.length; i++) {
            Logger.logDebug(TAG, "isVersionUpApp registered[%d] version=%s", i, vers[i]);
        }

        // False when the history is empty, or holds exactly one entry equal to the running
        // version. True otherwise: for example, a single "2.5.3" while running "2.6.0", or any
        // history of two or more entries.
        boolean isUpdate = !(vers.length < 1 || vers.length == 1 && vers[0].equals(CameranApp.appVersion));
        Logger.logDebug(TAG, "isVersionUpApp result=%s", isUpdate);

        return isUpdate;
    }

    public boolean isStartSavePhoto() {
        return getBoolean(PreferenceKey.start_save_photo_count, false);
    }

    /**
     * 写真保存数を増加
     */
    public void incrementSavePhotoCount() {
        // Reads, adds one and commits. The missing-key default of 0 makes the first call store 1.
        int count = getSavePhotoCount();
        count += 1;
        putInt(PreferenceKey.save_photo_count, count);
    }

    /**
     * 写真保存数を取得する
     * 
     * @return
     */
    public int getSavePhotoCount() {
        return getInt(PreferenceKey.save_photo_count, 0);
    }

    /**
     * 投稿写真数を増加
     * 
     * @return 増加後の枚数
     */
    public int incrementPostCameranPhotoCount() {
        // Returns the new value; for example, stored 4 becomes 5, and 5 is both written and
        // returned.
        int count = getPostCameranPhotoCount();
        count += 1;
        putInt(PreferenceKey.post_cameran_photo_count, count);
        return count;
    }

    public int getPostCameranPhotoCount() {
        return getInt(PreferenceKey.post_cameran_photo_count, 0);
    }

    public int getInviteFromContactsCount() {
        return getInt(PreferenceKey.invite_from_contacts_count, 0);
    }

    public String getUrlschemeData() {
        return getString(PreferenceKey.urlscheme_data, null);
    }

    /**
     * facebook ID
     * 
     * @return
     */
    public String getIdsFacebookId() {
        return getString(PreferenceKey.ids_facebook_id, null);
    }

    /**
     * twitter ID
     * 
     * @return
     */
    public String getIdsTwitterId() {
        return getString(PreferenceKey.ids_twitter_id, null);
    }

    public boolean isFirstShareToCameranButtonOn() {
        // Defaults to true until setFirstShareToCameranButtonOn stores a value.
        return getBoolean(PreferenceKey.first_share_to_cameran_button_on, true);
    }

    public String getShowFilterKeystrs() {
        return getString(PreferenceKey.show_filter_keystrs, null);
    }

    public boolean isFilterDirectoryRename() {
        return getBoolean(PreferenceKey.filter_directory_rename, false);
    }

    public void markFilterDirectoryRenamed() {
        putBoolean(PreferenceKey.filter_directory_rename, true);
    }

    /**
     * いいねの数
     * 
     * @return
     */
    public int getLikeCount() {
        return getInt(PreferenceKey.like_count, 0);
    }

    /**
     * @param show
     */
    public void setFirstShareToCameranButtonOn(boolean show) {
        putBoolean(PreferenceKey.first_share_to_cameran_button_on, show);
    }

    /**
     * お知らせ件数を登録
     * 
     * @param count
     */
    public void setNoticeCount(int count) {
        putInt(PreferenceKey.notice_count, count);
    }

    /**
     * @param lastTime
     */
    public void setStayedTimeLastTime(long lastTime) {
        putLong(PreferenceKey.stayed_time_last_time, lastTime);
    }

    /**
     * お知らせ一覧を記録
     * 
     * @param notice JSON形式
     */
    public void setNoticeList(String notice) {
        putString(PreferenceKey.notice_list, notice);
    }

    public void setPopularAlertRead(String filterId, boolean read) {
        getPreferences()
                .edit()
                .putBoolean(PreferenceKey.popular_alert_read_prefix.name() + "_" + filterId, read)
                .commit();
    }

    public void setCameraSettingIn(boolean flag) {
        putBoolean(PreferenceKey.camera_setting_in, flag);
    }

    public boolean hasBackCamera() {
        return getBoolean(PreferenceKey.has_back_camera, false);
    }

    public void setSettingStartActivity(int uniqueId) {
        putInt(PreferenceKey.setting_start_activity, uniqueId);
    }

    public void setStayedTime(long stayedTime) {
        putLong(PreferenceKey.stayed_time, stayedTime);
    }

    public void setNoticeStateList(String states) {
        putString(PreferenceKey.notice_state_list, states);
    }

    public void setCameraSettingSilent(boolean flag) {
        putBoolean(PreferenceKey.camera_setting_silent, flag);
    }

    public boolean isCameraSettingIn() {
        return getBoolean(PreferenceKey.camera_setting_in, false);
    }

    public String getCameraSettingFlash() {
        return getString(PreferenceKey.camera_setting_flash, "");
    }

    public String formatStayedTime(long userStayedTime) {
        String elapsedTimeText = null;
        // Buckets a millisecond duration into a label. Negative gives null; under 30000 gives "0";
        // under 60000 gives "1"; under 180000 gives "2"; under 300000 gives "3"; under 600000
        // gives "4"; 600000 and above give "5". For example, 45000 gives "1" and 240000 gives "3".
        if (userStayedTime < 0) {
            elapsedTimeText = null;
        } else if (userStayedTime < (1000 * 30)) {
            elapsedTimeText = "0";
        } else if (userStayedTime >= (1000 * 30) && userStayedTime < (1000 * 60)) {
            elapsedTimeText = "1";
        } else if (userStayedTime >= (1000 * 60) && userStayedTime < (1000 * 60 * 3)) {
            elapsedTimeText = "2";
        } else if (userStayedTime >= (1000 * 60 * 3) && userStayedTime < (1000 * 60 * 5)) {
            elapsedTimeText = "3";
        } else if (userStayedTime >= (1000 * 60 * 5) && userStayedTime < (1000 * 60 * 10)) {
            elapsedTimeText = "4";
        } else if (userStayedTime >= (1000 * 60 * 10)) {
            elapsedTimeText = "5";
        }

        return elapsedTimeText;
    }

    public void setSnsAuthPhoneNoMethod(int val) {
        putInt(PreferenceKey.sns_auth_phone_no_method, val);
    }

    public void setLocaleLanguage(String language) {
        putString(PreferenceKey.locale_language, language);
    }

    public void setCameraSettingSilentDialogShow(boolean bool) {
        putBoolean(PreferenceKey.camera_setting_silent_dialog_show, bool);
    }

    public int getCameraSettingTimer() {
        return getInt(PreferenceKey.camera_setting_timer, 0);
    }

    public void setIncentiveShown(int stepNumber) {
        // Step numbers below 1 are ignored. The key is incentive_prefix joined to "_" and the step
        // number, the same key isIncentiveShown builds.
        if (stepNumber >= 1) {
            getPreferences().edit()
                    .putBoolean(PreferenceKey.incentive_prefix + "_" + stepNumber, true)
                    .commit();
        }
    }

    /**
     * @param loc
     */
    public void setLocale(String loc) {
        putString(PreferenceKey.locale, loc);
    }

    /**
     * @param bool
     */
    public void setCameraMenuShake(boolean bool) {
        putBoolean(PreferenceKey.camera_menu_shake, bool);
    }

    /**
     * @param key
     */
    public void setBadgeKey(String key) {
        putString(PreferenceKey.badge_key, key);
    }

    /**
     * @param bool
     */
    public void setCameraMenuGrid(boolean bool) {
        putBoolean(PreferenceKey.camera_menu_grid, bool);
    }

    public boolean isCameraSettingSilent() {
        return getBoolean(PreferenceKey.camera_setting_silent, false);
    }

    public boolean isIncentiveShown(int stepNumber) {
        // Step numbers below 1 always give false, matching setIncentiveShown, which never stores
        // them.
        if (stepNumber >= 1) {
            return getPreferences().getBoolean(PreferenceKey.incentive_prefix + "_" + stepNumber, false);
        }
        return false;
    }

    public void setPostCameranPhotoCount(int cameranPhotoCount) {
        putInt(PreferenceKey.post_cameran_photo_count, cameranPhotoCount);
    }

    public void setDeviceSettingE(String settingE) throws CoreException {
        // Writes ProfileStore's name value, which getDeviceSettingA and getToken return. clearAll
        // does not reset it.
        ProfileStore.getInstance(context).setProfileName(settingE);
    }

    /**
     * PUSH通知設定
     * 
     * @param selected
     */
    public void setSettingMenuPush(boolean selected) {
        putBoolean(PreferenceKey.setting_menu_push, selected);
    }

    public boolean isCameraSettingSilentDialogShow() {
        return getBoolean(PreferenceKey.camera_setting_silent_dialog_show, true);
    }

    public void setInviteFromContactsCount(int inviteFromContactsCount) {
        putInt(PreferenceKey.invite_from_contacts_count, inviteFromContactsCount);
    }

    public void setProfileUrl(String settingD) throws CoreException {
        // Writes ProfileStore's URL value, which getProfileUrl returns.
        ProfileStore.getInstance(context).setProfileUrl(settingD);
    }

    /**
     * 保存
     * 
     * @param selected
     */
    public void setSettingMenuSave(boolean selected) {
        putBoolean(PreferenceKey.setting_menu_save, selected);
    }

    public boolean isCameraMenuShake() {
        return getBoolean(PreferenceKey.camera_menu_shake, false);
    }

    /**
     * いいねの数
     * 
     * @param likeCount
     */
    public void setLikeCount(int likeCount) {
        putInt(PreferenceKey.like_count, likeCount);
    }

    /**
     * 自分のアイコン画像URL
     * 
     * @param accUrl
     */
    public void setAccountIconUrl(String accUrl) {
        putString(PreferenceKey.account_icon_url, accUrl);
    }

    /**
     * @param selectedShow
     */
    public void setSettingMenuSaveShow(boolean selectedShow) {
        putBoolean(PreferenceKey.setting_menu_save_show, selectedShow);
    }

    public boolean isCameraMenuGrid() {
        return getBoolean(PreferenceKey.camera_menu_grid, false);
    }

    /**
     * コメントの数
     * 
     * @param commentCount
     */
    public void setCommentCount(int commentCount) {
        putInt(PreferenceKey.comment_count, commentCount);
    }

    /**
     * 自分の電話番号
     * 
     * @param phoneNo
     */
    public void setSnsSelfPhoneNo(String phoneNo) {
        putString(PreferenceKey.sns_self_phone_no, phoneNo);
    }

    /**
     * @param registered
     */
    public void setSnsRegister(boolean registered) {
        putBoolean(PreferenceKey.sns_register, registered);
    }

    /**
     * SNS登録済みか (setSnsRegister で保存)
     */
    public boolean isSnsRegistered() {
        return getBoolean(PreferenceKey.sns_register, false);
    }

    /**
     * PUSH通知設定 デフォルト（TRUE）
     * 
     * @return
     */
    public boolean isSettingMenuPush() {
        return getBoolean(PreferenceKey.setting_menu_push, true);
    }

    /**
     * フォローの数
     * 
     * @param followCount
     */
    public void setFollowCount(int followCount) {
        putInt(PreferenceKey.follow_count, followCount);
    }

    /**
     * SMS認証キー
     * 
     * @param authKey
     */
    public void setSnsAuthSmsAuthkey(String authKey) {
        putString(PreferenceKey.sns_auth_sms_authkey, authKey);
    }

    /**
     * @param selected
     */
    public void setSnsAuthPhoneNo(boolean selected) {
        putBoolean(PreferenceKey.sns_auth_phone_no, selected);
    }

    /**
     * 保存 デフォルト（TRUE）
     * 
     * @return
     */
    public boolean isSettingMenuSave() {
        return getBoolean(PreferenceKey.setting_menu_save, true);
    }

    /**
     * フォロワーの数
     * 
     * @param followerCount
     */
    public void setFollowerCount(int followerCount) {
        putInt(PreferenceKey.follower_count, followerCount);
    }

    public void setDeviceSettingB(String settingB) throws CoreException {
        // Writes ProfileStore's bio value, which getUniqueId returns. isLoggedIn, isUserRegistered
        // and the user type promotion in getUserType all depend on it.
        ProfileStore.getInstance(context).setProfileBio(settingB);
    }

    /**
     * 初めてのfacebook連携
     **/
    public void setFirstFacebookCoordination(boolean first) {
        putBoolean(PreferenceKey.first_facebook_coordination, first);
    }

    /**
     * @return デフォルト：TRUE
     */
    public boolean isSettingMenuSaveShow() {
        return getBoolean(PreferenceKey.setting_menu_save_show, true);
    }

    /**
     * お知らせ件数を取得
     * 
     * @return
     */
    public int getNoticeCount() {
        return getInt(PreferenceKey.notice_count, 0);
    }

    /**
     * @param locale
     */
    public void setLocaleDisplayCountrySelect(String locale) {
        putString(PreferenceKey.locale_display_country_select, locale);
    }

    /**
     * 初めてのtwitter連携
     **/
    public void setFirstTwitterCoordination(boolean first) {
        putBoolean(PreferenceKey.first_twitter_coordination, first);
    }

    /**
     * 既読のお知らせ件数を計算して保存する。<br>
     * @return 既読件数
     */
    public int computeNoticeReadCountAndSave() {
        // Counts read notice states for the current language and saves the count. The one-time
        // reset in initNoticeStates runs first, so its states take part when the parsed map
        // exists.
        int read = 0;

        String noticeStates = getNoticeStateList();
        // The default locale's language at call time, for example "ja"; stored language settings
        // are not consulted here.
        String curLangCode = Locale.getDefault().getLanguage();

        HashMap<String, NoticeItemStateDto> map = CameranApi.parseNoticeStates(noticeStates);
        initNoticeStates(curLangCode, map);

        // With no parsed states the method returns 0 and leaves the previously saved read count
        // unchanged.
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, NoticeItemStateDto> setEntry : map.entrySet()) {
                NoticeItemStateDto dto = setEntry.getValue();

                // 言語が一致しない場合、未対応言語なら英語のお知らせで判断する
                if (!curLangCode.equals(dto.keyStr)) {
                    // A state for another language is skipped unless the current language is
                    // unsupported and the state is English. For example, current "de" counts "en"
                    // states, while current "fr" skips them.
                    if (!isUnsupportedLanguage(curLangCode) || !"en".equals(dto.keyStr)) {
                        continue;
                    }
                }

                // Only states marked NoticeItemDto.OLD_NOTICE count as read.
                if (NoticeItemDto.OLD_NOTICE == dto.newNotice) {
                    // 読んだお知らせ
                    read++;
                }
            }

            // 保存
            putInt(PreferenceKey.notice_read_count, read >= 0 ? read : 0);
            Logger.logDebug(TAG, "computeNoticeReadCountAndSave=" + read);
        }
        return read;
    }

    public void setCarrierNameSelect(String SIM) {
        putString(PreferenceKey.carrier_name_select, SIM);
    }

    /**
     * 初めての連絡先連携
     */
    public void setFirstContactCoordination(boolean first) {
        putBoolean(PreferenceKey.first_contact_coordination, first);
    }

    public int getNoticeReadCount() {
        return getInt(PreferenceKey.notice_read_count, 0);
    }

    public void setDeviceSettingC(String settingC) throws CoreException {
        // Writes ProfileStore's image value, which getSerialNumber returns.
        ProfileStore.getInstance(context).setProfileImage(settingC);
    }

    /**
     * 初めての招待
     */
    public void setFirstInviteFriend(boolean first) {
        putBoolean(PreferenceKey.first_invite_friend, first);
    }

    public String getNoticeList() {
        return getString(PreferenceKey.notice_list, null);
    }

    /**
     * @param desc
     */
    public void setKeySnsDescription(String desc) {
        putString(PreferenceKey.key_sns_description, desc);
    }

    /**
     * @param open
     */
    public void setKeySnsOpenScreenStartedFirst(boolean open) {
        putBoolean(PreferenceKey.key_sns_open_screen_started_first, open);
    }

    /**
     * 保存したお知らせ一覧をJSONから変換する
     * 
     * @return 未保存ならnull。途中で解析に失敗した場合はそこまでのリスト
     */
    public ArrayList<NoticeItemDto> getNoticeItems() {
        // Returns null when nothing is stored, and also when the stored text is not a JSON array.
        // If element i fails to parse, the first i items are returned.
        ArrayList<NoticeItemDto> dto = null;

        String json = getNoticeList();
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                final int length = array.length();

                dto = new ArrayList<NoticeItemDto>(length);

                for (int i = 0; i < length; i++) {
                    dto.add(CameranApi.parseNoticeItem(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
        return dto;
    }

    /**
     * @param options
     */
    public void setSnsLatestToPost(String options) {
        putString(PreferenceKey.sns_latest_to_post, options);
    }

    public void setKeyShowCameraGuide(boolean show) {
        putBoolean(PreferenceKey.key_show_camera_guide, show);
    }

    /**
     * お知らせの状態
     * 
     * @return JSON文字列
     */
    public String getNoticeStateList() {
        return getString(PreferenceKey.notice_state_list, null);
    }

    public void setUrlschemeData(String data) {
        putString(PreferenceKey.urlscheme_data, data);
    }

    /**
     * @param registered
     */
    public void setSnsContactModifyAccounts(boolean registered) {
        putBoolean(PreferenceKey.sns_contact_modify_accounts, registered);
    }

    /**
     * お知らせ件数・既読件数・一覧を削除する
     */
    public void clearNoticeData() {
        // The per-notice state list is kept, so computeNoticeReadCountAndSave still sees earlier
        // read states after this.
        removePreference(PreferenceKey.notice_count);
        removePreference(PreferenceKey.notice_read_count);
        removePreference(PreferenceKey.notice_list);
    }

    /**
     * facebook ID
     * 
     * @param uid
     */
    public void setIdsFacebookId(String uid) {
        putString(PreferenceKey.ids_facebook_id, uid);
    }

    /**
     * @param registered
     */
    public void setSnsFacebookModifyAccounts(boolean registered) {
        putBoolean(PreferenceKey.sns_facebook_modify_accounts, registered);
    }

    public String getLocaleLanguage() {
        return getString(PreferenceKey.locale_language, null);
    }

    /**
     * twitter ID
     * 
     * @param uid
     */
    public void setIdsTwitterId(String uid) {
        putString(PreferenceKey.ids_twitter_id, uid);
    }

    /**
     * @param registered
     */
    public void setSnsTwitterModifyAccounts(boolean registered) {
        putBoolean(PreferenceKey.sns_twitter_modify_accounts, registered);
    }

    public String getLocale() {
        return getString(PreferenceKey.locale, null);
    }

    /**
     * @param show
     */
    public void setShowFilterKeystrs(String show) {
        putString(PreferenceKey.show_filter_keystrs, show);
    }

    public void setShopFilterKey(String key) {
        putString(PreferenceKey.shop_filter_key, key);
    }

    /**
     * @param bool
     */
    public void setSnsAdviceShake(boolean bool) {
        // Same literal key as isSnsAdviceShake; commits without the NullPointerException catch of
        // the helpers.
        getPreferences().edit()
                .putBoolean("sns_advice_shake", bool)
                .commit();
    }

    /**
     * @return デフォルト：0
     */
    public String getBadgeKey() {
        return getString(PreferenceKey.badge_key, "0");
    }

    /**
     * @param b
     */
    public void setAllowNumberCertification(boolean b) {
        putBoolean(PreferenceKey.allow_number_certification, b);

    }

    /**
     * @param prefileName
     * @return
     */
    public boolean isFilterAlertInfoRead(String prefileName) {
        // Same key scheme as setFilterAlertInfoRead; defaults to false.
        return getPreferences().getBoolean(
                PreferenceKey.filter_alert_info_read.name() + "_" + prefileName, false);
    }

    /**
     * バッジキーを1増やす
     */
    public void incrementBadgeKey() {
        try {
            String badgeKey = getBadgeKey();
            // Parses the stored key, default "0", and stores it plus one: "0" becomes "1". A
            // non-numeric value throws and is swallowed, leaving it unchanged. "2147483647" wraps
            // to "-2147483648".
            int key = Integer.parseInt(badgeKey);
            setBadgeKey(String.valueOf(key + 1));
        } catch (Exception e) {
        }

    }

    /**
     * @param start
     */
    public void setStartSavePhotoCount(boolean start) {
        putBoolean(PreferenceKey.start_save_photo_count, start);
    }

    /**
     * @return true:既読、false:未読
     */
    public boolean isPopularAlertRead(String prefileName) {
        // Same key scheme as setPopularAlertRead; defaults to false.
        return getPreferences().getBoolean(
                PreferenceKey.popular_alert_read_prefix.name() + "_" + prefileName, false);
    }

    /**
     * @param count バッジ数 (push message's "badge")
     */
    public void setBadgeCount(String count) {
        putString(PreferenceKey.badge_count, count);
    }

    /**
     * @param url
     */
    public void setPushContentsUrl(String url) {
        putString(PreferenceKey.push_contents_url, url);
    }

    /**
     * ユニークIDが存在すればログイン中と判断する
     * 
     * @return true：ログイン中
     */
    public boolean isLoggedIn() {
        // Logged in exactly when ProfileStore's bio value, set through setDeviceSettingB, is not
        // empty.
        boolean ret = StringUtils.isNotEmpty(getUniqueId());

        return ret;
    }

    public String getDeviceSettingA() {
        return ProfileStore.getInstance(context).getProfileName();
    }

    /**
     * 
     * @param applicationJson
     */
    public void setApplicationJson(String applicationJson) {

        // Empty or null input is ignored, so this setter cannot clear the cache;
        // getApplicationJson clears it after a parse failure.
        if (StringUtils.isNotEmpty(applicationJson)) {
            putString(PreferenceKey.application_json, applicationJson);
        }

    }

    /**
     * 
     * @param show
     */
    public void setShowLimitedGuide(boolean show) {
        putBoolean(PreferenceKey.show_limited_guide, show);
    }

    public String getDeviceSettingAOrNull() {
        return getDeviceSettingA();
    }

    /**
     * 
     * @param inquiryJson
     */
    public void setInquiryJson(String inquiryJson) {

        // Empty or null input is ignored; getInquiryJson then keeps using the stored value or the
        // bundled asset.
        if (StringUtils.isNotEmpty(inquiryJson)) {
            putString(PreferenceKey.inquiry_json, inquiryJson);
        }
    }

    // ----- 起動画面 (SplashActivity) が使う状態 -----------------------

    private boolean profileRegistered;

    /**
     * ログイン種別 (1: IDでログイン)
     */
    public int getLoginType() {
        // Defaults to 0 when no login type is stored.
        return getInt(PreferenceKey.login_type, 0);
    }

    /**
     * ログインID
     */
    public String getLoginUserId() {
        return getString(PreferenceKey.login_user_id, null);
    }

    /**
     * APIに送るアカウントのトークン
     */
    public String getToken() throws CoreException {
        // Same value as getDeviceSettingA, ProfileStore's name.
        return getDeviceSettingA();
    }

    /**
     * サーバに送る保存済みのトークン
     */
    public String getSavedToken() {
        // Read from TokenStore, not from the "account" file or ProfileStore.
        return TokenStore.getInstance(context).getToken();
    }

    /**
     * プロフィール登録済みかを設定する (saveProfileState で保存)
     */
    public void setProfileRegistered(boolean registered) {
        // Updates only the in-memory field of this instance; nothing is stored until
        // saveProfileState runs. On the shared instance the field starts false.
        profileRegistered = registered;
    }

    public void saveProfileState() {
        // Stores whatever the field holds, false if setProfileRegistered was never called on this
        // instance.
        putBoolean(PreferenceKey.profile_registered, profileRegistered);
    }

    /**
     * トークンがサーバで認証済みかを保存する
     */
    public void setSendTokenIsAuthorized(boolean authorized) {
        putBoolean(PreferenceKey.send_token_is_authorized, authorized);
    }

    /**
     * サーバが認めたトークンを保存する
     */
    public void setTokenRight(String token) {
        putString(PreferenceKey.token_right, token);
    }

    /**
     * 期間限定壁紙リリース数 (the wallpapers of the list that are released)
     */
    public int getWallpapersCount() {
        // Defaults to 1 when no count is stored.
        return getInt(PreferenceKey.wallpapers_count, 1);
    }

    /**
     * バッジのリセット
     */
    public void clearBadgeCount() {
        // Removes the stored badge count written by setBadgeCount.
        removePreference(PreferenceKey.badge_count);
    }
}
