/*
 * Stores reward point settings in the private "reward" SharedPreferences through one lazily
 * created instance, and exposes them as static methods keyed by RewardKey. The white list is a
 * JSON object mapping app package name to display end date; merge and remove read it whole and
 * write it back whole. The black list is a comma-delimited string of point grant ids with each id
 * wrapped in commas, so an id can be matched as ",id,". A boolean records whether the use-now
 * button was ever pressed.
 */
package jp.co.solnevan.mtl.cameran.android.reward;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGetPointItemListDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.lib.json.parser.JsonParser;

/** 報酬ポイントで使うプリファレンスを保存するクラスです */
public class RewardPrefs {

    /**
     * Single shared instance, created on the first getInstance call; every static method goes
     * through it.
     */
    private static RewardPrefs getInstance;
    private Context context;

    public RewardPrefs(Context context) {
        this.context = context;
    }

    /**
     * Opened on each call from the stored context, so a null context surfaces here as a
     * NullPointerException.
     */
    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("reward", Context.MODE_PRIVATE);
    }

    /**
     * The first context passed is kept, and contexts passed on later calls are ignored.
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized RewardPrefs getInstance(Context context) {
        if (getInstance == null) {
            getInstance = new RewardPrefs(context);
        }
        return getInstance;
    }

    /**
     * ホワイトリストを保存
     * @param context
     * @param whiteList
     */
    public static void saveWhiteList(Context context, String whiteList) {
        getInstance(context).putString4(RewardKey.rwd_white_list, whiteList);
    }

    /**
     * ホワイトリストの情報をマージ
     * @param context
     * @param ptgList
     */
    public static void mergeWhiteList(Context context, List<ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto> ptgList) {
        JsonParser parser = new JsonParser();
        String whiteListStr = getWhiteList(context);
        // With nothing stored a new empty map is used; otherwise the stored JSON is parsed, so
        // entries not named in ptgList are kept.
        Map<String, Long> whiteListMap =  (whiteListStr == null ? new HashMap<String, Long>() : (Map<String, Long>) parser.fromJson(whiteListStr, new MergeMapType().getType()));
        for (ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto dto : ptgList) {
            // An existing package gets the new end date. Example: stored {a:100} with list entries
            // a→200 and b→300 gives {a:200, b:300}.
            whiteListMap.put(dto.appPackageName, dto.displayEndDate);
        }
        saveWhiteList(context, parser.toJson(whiteListMap));
    }

    /**
     * 「今すぐ使う」ボタンをクリックしているかの状態を保存
     * @param context
     * @param isClicked
     */
    public static void saveClickUsePointBtn(Context context, boolean isClicked) {
        getInstance(context).putBoolean3(RewardKey.rwd_click_use_point_btn, isClicked);
    }


    private void putString4(RewardKey key, String value) {
        try {
            // commit() writes synchronously and its result is not checked; a NullPointerException,
            // as from a null context, is only logged and nothing is stored.
            getPreferences().edit().putString(key.name(), value).commit();
        } catch (NullPointerException e) {
            Logger.printStackTrace(e);
        }
    }

    private void putBoolean3(RewardKey key, boolean value) {
        try {
            // Same synchronous write as putString4, with a NullPointerException likewise only
            // logged.
            getPreferences().edit().putBoolean(key.name(), value).commit();
        } catch (NullPointerException e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * ホワイトリストを取得
     * @param context
     * @return なければnull
     */
    public static String getWhiteList(Context context) {
        // Returns the raw JSON text, or null when no white list has been saved or it has been
        // cleared.
        return getInstance(context).getString3(RewardKey.rwd_white_list, null);
    }

    private String getString3(RewardKey key, String defValue) {
        return getPreferences().getString(key.name(), defValue);
    }

    /**
     * ブラックリストを保存
     * @param context
     * @param blackList ,40,41,42,43,
     */
    public static void saveBlackList(Context context, String blackList) {
        getInstance(context).putString4(RewardKey.rwd_black_list, blackList);
    }

    /**
     * ブラックリストに付け足し
     * @param context
     * @param ptgList
     */
    public static void addToBlackList(Context context,List<ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto> ptgList) {
        // Null or empty input leaves the stored list untouched.
        if (ptgList == null || ptgList.size() == 0) return;
        StringBuilder blackListStrBld = new StringBuilder();
        String blackListStr = getBlackList(context);
        // First save: every id gets a leading comma and the list gets one closing comma, so ids 40
        // and 41 become ",40,41,".
        if (blackListStr == null) {
            for (ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto dto : ptgList) {
                blackListStrBld.append(",");
                blackListStrBld.append(dto.pointGrantId);
            }
            blackListStrBld.append(",");
        } else {
            // The stored text is kept as is, and each new id is appended followed by a comma,
            // relying on the stored text already ending in one.
            blackListStrBld.append(blackListStr);
            for (ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto dto : ptgList) {
                // An id is skipped when ",id," already occurs in the stored text, so the
                // surrounding commas stop id 4 matching inside ",40,". Example: stored ",40,41,"
                // plus ids 41 and 42 gives ",40,41,42,".
                if (blackListStr.indexOf(TextUtils.concat(",", dto.pointGrantId, ",").toString()) == -1) {
                    blackListStrBld.append(dto.pointGrantId);
                    blackListStrBld.append(",");
                }
            }
        }
        saveBlackList(context, blackListStrBld.toString());
    }

    private boolean getBoolean3(RewardKey key, boolean defValue) {
        return getPreferences().getBoolean(key.name(), defValue);
    }

    /**
     * ブラックリストを取得
     * @param context
     * @return なければnull
     */
    public static String getBlackList(Context context) {
        return getInstance(context).getString3(RewardKey.rwd_black_list, null);
    }

    /**
     * ホワイトリストに含まれているパッケージ名を除去
     * @param context
     * @param packageName
     */
    public static void removeFromWhiteList(Context context, String packageName) {
        String whiteListStr = getWhiteList(context);
        if (whiteListStr != null) {
            JsonParser parser = new JsonParser();
            Map<String, Long> map = (Map<String, Long>) parser.fromJson(whiteListStr, new RemoveMapType().getType());
            // Only reached when something is stored; removing a package that is absent writes back
            // the same map.
            map.remove(packageName);
            saveWhiteList(context, parser.toJson(map));
        }
    }

    public static void clearRewardPrefs(Context context){
        SharedPreferences.Editor edit = getInstance(context).getPreferences().edit();
        // Android treats a null string as removing the key, so getWhiteList returns null
        // afterwards. The black list is left as it is, and apply() writes asynchronously, unlike
        // the commit() calls above.
        edit.putString(RewardKey.rwd_white_list.name(), null);
        edit.putBoolean(RewardKey.rwd_click_use_point_btn.name(), false);
        edit.apply();
    }

    /**
     * ホワイトリストをMapにして返す
     * @param context
     * @return なければnull
     */
    public static Map<String, Long> getWhiteListMap(Context context) {
        String whiteList = getWhiteList(context);
        // Parses a fresh map on every call; callers get null, not an empty map, when nothing is
        // stored.
        return (whiteList == null ? null : (Map<String, Long>) new JsonParser().fromJson(whiteList, new ReadMapType().getType()));
    }

    /**
     * 「今すぐ使う」ボタンをクリックしているかのステータスを取得
     * @param context
     * @return true:「今すぐ使う」を過去に押したことのある会員
     */
    public static boolean isClickUsePointBtn(Context context) {
        return getInstance(context).getBoolean3(RewardKey.rwd_click_use_point_btn, false);
    }

}
