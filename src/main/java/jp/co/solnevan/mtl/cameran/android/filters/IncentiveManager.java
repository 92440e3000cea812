/*
 * Coordinates incentive rewards. It registers an achieved incentive, downloads that incentive's
 * filter list, repairs authorization state from the server and records the results in the
 * pref_incentive SharedPreferences file. A request runs from fetchIncentiveInfo through
 * IncentiveInfoTask, AuthSaveCallback and RetryCallback to loadFilters, then through
 * FilterInfoTask and FilterInfoCallback to the FilterInfoListener. Because those callbacks read
 * the token, incentiveIdentifier, listener and callback fields stored here, these fields hold one
 * request at a time. For each incentive id, the boolean key incentive_auth<id> marks authorization
 * and incentive_info<id> holds the filter list as JSON.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.dto.FilterSortDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestInsentiveInfoDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLFilterDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseIncentiveFilterDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.StringUtil;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * インセンティブ管理クラス
 */
public class IncentiveManager {

    /**
     * Log tag shared by the callbacks in this package.
     */
    static final String TAG = IncentiveManager.class.getSimpleName();

    /**
     * Every pref read and write goes through this context's application context.
     */
    final Context context;

    // 認証状態保存用prefキー
    static final String KEY_INCENTIVE_AUTH = "incentive_auth";
    /**
     * Suffixed with an incentive id, e.g. incentive_info7, this key holds the filter list JSON for
     * that incentive.
     */
    static final String KEY_INCENTIVE_INFO = "incentive_info";
    /**
     * This is the same string as KEY_INCENTIVE_AUTH followed by id 3, so writing it sets the auth
     * flag of incentive 3.
     */
    static final String KEY_INCENTIVE_AUTH3 = "incentive_auth3";

    private ApiBaseTask<ApiRequestInsentiveInfoDto, ApiResponseDto> infoTask;
    /**
     * Receives the registration response and decides whether the request goes on to the filter
     * download.
     */
    private Callback<ApiResponseDto> infoCallback = new AuthSaveCallback(this);

    /**
     * Set by fetchIncentiveInfo and loadFilters; FilterInfoCallback and RetryCallback report to
     * it.
     */
    FilterInfoListener listener;

    private FilterInfoTask filterTask;
    private Callback<ApiResponseFilterDLDto> filterCallback = new AuthCheckCallback(this);
    private Callback<ApiResponseFilterDLDto> filterInfoCallback = new FilterInfoCallback(this);

    /**
     * RetryCallback, which AuthSaveCallback calls to move from registration to filter download.
     */
    ApiCallback callback = new RetryCallback(this);
    /**
     * token and incentiveIdentifier hold the latest request; a new request overwrites them, and
     * the callbacks read whatever value is current.
     */
    String token;
    int incentiveIdentifier;

    public IncentiveManager(Context context) {
        this.context = context;
    }

    /**
     * Starts the full flow for one incentive; with an empty or null token, or a null context,
     * nothing is sent and the listener is never called.
     */
    public void requestIncentiveInfo(String token, int incentiveId, FilterInfoListener listener) {
        fetchIncentiveInfo(token, incentiveId, listener);
    }

    private void fetchIncentiveInfo(String token, int incentiveId, FilterInfoListener listener) {
        if (TextUtils.isEmpty(token) || this.context == null) {
            return;
        }

        ApiRequestInsentiveInfoDto dto = new ApiRequestInsentiveInfoDto();
        dto.token = token;
        dto.incentiveIdentifier = incentiveId;

        // callback用
        this.token = token;
        // Saved here because the callbacks receive only the response and read the incentive id,
        // token and listener from this object.
        this.incentiveIdentifier = incentiveId;
        this.listener = listener;

        infoTask = new IncentiveInfoTask(this, context, infoCallback);
        infoTask.start(dto);
    }

    final void loadFilters(String token, int incentiveId, FilterInfoListener listener) {
        // Cancelling comes first, even when the token check below then returns, so pending
        // registration and download tasks stop in either case.
        cancelAllTasks();

        if (TextUtils.isEmpty(token) || this.context == null) {
            return;
        }

        // callback用
        this.token = token;
        this.incentiveIdentifier = incentiveId;
        this.listener = listener;

        // FilterInfoCallback receives this download.
        filterTask = new FilterInfoTask(this, context, filterInfoCallback);
        filterTask.requestFilterInfo(token, incentiveId);
    }

    final SharedPreferences getPrefs() {
        // All keys live in one file named pref_incentive, so clearPrefs wipes every incentive's
        // flag and filter list together.
        return this.context.getApplicationContext().getSharedPreferences("pref_incentive", Context.MODE_PRIVATE);
    }

    /**
     * Returns true when the filters are not ready, when no list is stored, or after trying every
     * directory even if some deletions failed; it returns false only when an exception was thrown.
     */
    private boolean removeDownloadedFilters(int id) {
        boolean result = true;
        try {
            if (!isFilterReady(id)) {
                return result;
            }
            ApiResponseFilterDLDto dto = getFilterInfo(id);
            if (dto == null) {
                return true;
            }
            for (ApiResponseFilterDLFilterDto filter : dto.filters) {
                // Directory paths are relative to CameranApp.appName, e.g. appName/dirA for a
                // filter whose directory is dirA.
                String path = CameranApp.appName + "/" + filter.directory;
                if (StorageUtil.deleteDirectory(path)) {
                    // 削除
                    Logger.debug(TAG, "removed directory=%s", path);
                } else {
                    // 削除失敗したが処理は続ける
                    Logger.warn(TAG, "failed remove directory=%s", path);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            result = false;
        }
        return result;
    }

    /**
     * Sets show to 1 or 0 on each stored filter and saves the list back unmerged; nothing happens
     * when no list is stored or the list is empty.
     */
    void setFiltersVisible(int id, boolean visible) {
        ApiResponseFilterDLDto dto = getFilterInfo(id);
        if (dto != null && dto.filters != null && !dto.filters.isEmpty()) {
            for (ApiResponseFilterDLFilterDto filter : dto.filters) {
                filter.show = visible ? 1 : 0;
            }
            // saveFilterInfo skips the merge and URL step of saveFilterInfoMerged and writes the
            // list as it is.
            saveFilterInfo(id, dto);
        }
    }

    /**
     * Only infoTask and filterTask are stopped; a running repairTask is left alone.
     */
    public void cancelAllTasks() {
        Logger.debug(TAG, "cancelAllTask");
        if (infoTask != null) {
            // Dropping the reference after cancel means a later call skips this task.
            infoTask.cancel(true);
            infoTask = null;
        }

        if (filterTask != null) {
            filterTask.cancel(true);
            filterTask = null;
        }
    }

    /**
     * 辞書の保存
     */
    public void saveFilterInfo(int id, ApiResponseFilterDLDto dto) {
        // Serialized with the same calvizo JsonParser that getFilterInfo uses to read it back.
        String json = new calvizo.lib.json.parser.JsonParser().toJson(dto, ApiResponseFilterDLDto.class);
        this.getPrefs().edit().putString(KEY_INCENTIVE_INFO + id, json).commit();
    }

    /**
     * 辞書の保存(merge有り無し)
     *
     * @param useNew true:新しい辞書情報をそのまま使う false:新しい辞書情報にSPに保存されている辞書情報をマージして使う
     */
    public void saveFilterInfoMerged(int incentiveId, ApiResponseFilterDLDto dto, boolean useNew) {
        // マージ
        if (!useNew) {
            ApiResponseFilterDLDto prevDto = this.getFilterInfo(incentiveId);
            if (prevDto != null && prevDto.filters != null && !prevDto.filters.isEmpty()) {
                // Each FilterSortDto copies keyStr, sortKey as sortNo and show as switchOn from
                // one stored filter. With no stored list, or an empty one, the new list is saved
                // unmerged.
                ArrayList<FilterSortDto> list = new ArrayList<FilterSortDto>();
                for (ApiResponseFilterDLFilterDto filter : prevDto.filters) {
                    FilterSortDto sort = new FilterSortDto();
                    sort.keyStr = filter.keyStr;
                    sort.sortNo = filter.sortKey;
                    sort.switchOn = filter.show;
                    list.add(sort);
                }
                dto.updateFilterInfo(list);
            }
        }

        // This runs for both values of useNew, before the list is serialized.
        dto.updateFilterInfoUrlEncrypt(context);

        String json = new calvizo.lib.json.parser.JsonParser().toJson(dto, ApiResponseFilterDLDto.class);
        this.getPrefs().edit().putString(KEY_INCENTIVE_INFO + incentiveId, json).commit();
    }

    // ------------------------------------
    // 修復API
    // ------------------------------------

    ApiBaseTask<ApiRequestDto, ApiResponseIncentiveFilterDto> repairTask;
    /**
     * Receives the repair response and clears repairTask when done.
     */
    private Callback<ApiResponseIncentiveFilterDto> repairCallback = new RepairCallback(this);

    RepairListener repairListener;

    public void requestRepair(String token) {
        // A non-null repairTask means a repair is in progress, so the call is ignored until
        // RepairCallback clears it.
        if (repairTask != null || this.context == null) {
            return;
        }

        ApiRequestDto dto = new ApiRequestDto();
        dto.token = token;

        repairTask = new RepairTask(this, this.context, repairCallback);
        // From API level 13 on, the task starts through startParallel; older devices use execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            repairTask.startParallel(dto);
        } else {
            repairTask.execute(dto);
        }
    }

    /**
     * 「修復」APIを叩いて認証状態を再取得し、completeType=1のものについては認証済みとして保存する
     *
     * @param token
     */
    public void repair(String token, RepairListener listener) {
        // The listener is replaced even when requestRepair then ignores the call because a repair
        // is already running.
        this.repairListener = listener;
        this.requestRepair(token);
    }

    /**
     * フィルタがダウンロードしてあるかどうか
     */
    public boolean isFilterReady(int id) {
        SharedPreferences prefs = this.getPrefs();

        // Ready requires the auth flag, non-empty stored JSON, a non-empty filter list and
        // hasAllData() on the first filter; only that first filter is checked.
        boolean isAuth = prefs.getBoolean(KEY_INCENTIVE_AUTH + id, false);
        if (isAuth && StringUtil.isNotEmpty(prefs.getString(KEY_INCENTIVE_INFO + id, null))) {
            ApiResponseFilterDLDto dto = this.getFilterInfo(id);
            if (dto != null && dto.filters != null && !dto.filters.isEmpty()) {
                ApiResponseFilterDLFilterDto filter = dto.filters.get(0);
                return filter.hasAllData();
            }
        }
        return false;
    }

    // ------------------------------------
    // インセンティブ済み管理
    // ------------------------------------

    public void clearPrefs() {
        // clear() removes every key, so the auth flags and filter lists of all incentives go
        // together.
        this.getPrefs().edit().clear().commit();
    }

    /**
     * Reads only the auth flag; the filters may still not be downloaded, which isFilterReady
     * checks.
     */
    public boolean isAuthorized(int id) {
        SharedPreferences prefs = getPrefs();
        return prefs.getBoolean(KEY_INCENTIVE_AUTH + id, false);
    }

    public void resetAuth() {
        SharedPreferences prefs = getPrefs();
        // Only incentive 3 keeps its auth flag across a reset: if incentive_auth3 was true, it is
        // written back after the clear; otherwise everything is removed.
        int filterAuth = 3;
        boolean isFilterAuth = prefs.getBoolean(KEY_INCENTIVE_AUTH + filterAuth, false);
        if (isFilterAuth) {
            // 全消しの後に辞書認証キー
            this.clearPrefs();
            this.getPrefs().edit().putBoolean(KEY_INCENTIVE_AUTH3, true).commit();
        } else {
            this.clearPrefs();
        }
    }

    /**
     * Sets the auth flag without storing or downloading any filter list.
     */
    public void setAuthorized(int id) {
        SharedPreferences prefs = getPrefs();
        prefs.edit().putBoolean(KEY_INCENTIVE_AUTH + id, true).commit();
    }

    /**
     * インセンティブを適用済みにする
     */
    public void applyIncentive(int type) {
        // Without a context UserInfoManager cannot be reached, so nothing is applied.
        if (this.context == null) {
            return;
        }
        UserInfoManager manager = UserInfoManager.getInstance(this.context);
        // Types 1, 2 and 4 to 9 each mark a first action in UserInfoManager, type 3 does nothing,
        // and any other type, e.g. 10, goes to setIncentiveShown.
        switch (type) {
            case 1:
                manager.markFirstLike();
                break;
            case 2:
                manager.markFirstPostCameran();
                break;
            case 9:
                manager.markFirstComment();
                break;
            case 8:
                manager.markFirstFollow();
                break;
            case 3:
                break;
            case 4:
                manager.setFirstFacebookCoordination(true);
                break;
            case 5:
                manager.setFirstTwitterCoordination(true);
                break;
            case 6:
                manager.setFirstContactCoordination(true);
                break;
            case 7:
                manager.setFirstInviteFriend(true);
                break;
            default:
                manager.setIncentiveShown(type);
                break;
        }
    }

    /**
     * Returns null when no list is stored or the stored string is empty; otherwise it returns a
     * newly parsed object, so changes to it last only after a save.
     */
    public ApiResponseFilterDLDto getFilterInfo(int incentiveIdentifier) {
        String jsonStr = this.getPrefs().getString(KEY_INCENTIVE_INFO + incentiveIdentifier, null);
        if (!TextUtils.isEmpty(jsonStr)) {
            return new calvizo.lib.json.parser.JsonParser().fromJson(jsonStr, ApiResponseFilterDLDto.class);
        }
        return null;
    }

}
