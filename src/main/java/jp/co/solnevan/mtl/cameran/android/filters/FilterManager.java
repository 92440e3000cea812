/*
 * Manages the camera filter catalogue. It reads the recipe JSON stored in the "pref_filter"
 * preferences, or a bundled asset when none is stored, merges in legacy download info and newer
 * remote recipes, and builds the FilterRenderer array that the rest of the class indexes by
 * display number. loadFilters must run before getItems, getItem, findItemByKey, resetAdjustments
 * and preloadThumbs, because they read the items array it creates; findFilterByKey and
 * findFilterByUrl read the cachedFilters list it sets. Per-filter adjustment values live in a
 * static SparseArray keyed by dispNo, filled by resetAdjustments and read by applyAdjustments.
 * Unlock state is kept as one slash-delimited string in the same preferences file.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.filter.FilterViewHolder;
import jp.co.solnevan.mtl.cameran.android.dto.FilterSortDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLFilterDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterFilterDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterThumbnailDto;
import jp.co.solnevan.mtl.cameran.android.prefs.AppStatePrefs;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.android.util.FileUtils;
import jp.co.solnevan.mtl.cameran.android.util.MarketLauncher;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.android.view.effects.CameraRenderer;
import jp.co.solnevan.mtl.cameran.android.view.filter.FilterRenderer;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.lib.json.parser.JsonParser;
import calvizo.core.http.AppUtils;
import calvizo.core.http.CollectionUtils;
import calvizo.core.http.StringUtils;

public class FilterManager {

    /**
     * Log tag passed to Logger for timing, download and recipe-update messages.
     */
    static final String TAG = FilterManager.class.getSimpleName();

    /**
     * Keyed by a filter's dispNo, which is also its index in items. Each map holds brightness,
     * saturation, contrast, bihada, red, green, blue and render_type. It stays empty until
     * resetAdjustments runs, so setRenderType and applyAdjustments depend on that call having
     * happened for the index.
     */
    private final static SparseArray<HashMap<String, Integer>> adjustments = new SparseArray<HashMap<String, Integer>>();

    /** filter items **/
    private int normalIndex;
    /**
     * Built by loadFilters, with one renderer per visible filter. Position i holds the filter
     * whose dispNo is i. It is null until the first load.
     */
    private FilterRenderer[] items;
    /**
     * The sorted recipe after loadFilters has removed hidden, unrenderable and suppressed entries,
     * in the same order as items.
     */
    private ApiResponseFilterDto cachedFilters;

    /** singleton **/
    private static final FilterManager INSTANCE = new FilterManager();

    /**
     * When true, the "butterfly2" filter is dropped from loadFilters and getFilterSortList, and
     * sortFiltersByDl stops before incentive id 6.
     */
    private boolean hideButterfly;

    /**
     * Private so that INSTANCE, returned by getInstance, is the only object.
     */
    private FilterManager() {
    }

    /**
     * Maps a bundled filter key to its thumbnail drawable. Only "xross" uses idx: 0 and 1 pick
     * their own variants, and 2 or any other value picks the third. "original" and unknown keys
     * both fall back to the normal thumbnail.
     */
    public static int getThumbResId(String key, int idx) {
        int frameThumbId;
        switch (key) {
            case "original" :
                frameThumbId = R.drawable.c_edit_filter_thumb_normal;
                break;
            case "green" :
                frameThumbId = R.drawable.thumb_58_green_0;
                break;
            case "pinkle" :
                frameThumbId = R.drawable.thumb_59_pinkle_0;
                break;
            case "popart" :
                frameThumbId = R.drawable.thumb_8_pickup_0;
                break;
            case "cool" :
                frameThumbId = R.drawable.thumb_10_cool_0;
                break;
            case "beauty" :
                frameThumbId = R.drawable.thumb_1_beauty_0;
                break;
            case "xross" :
                switch (idx) {
                    case 0:
                        frameThumbId = R.drawable.thumb_0_twinkle_0;
                        break;
                    case 1:
                        frameThumbId = R.drawable.thumb_0_twinkle_1;
                        break;
                    case 2:
                    default:
                        frameThumbId = R.drawable.thumb_0_twinkle_2;
                        break;
                }
                break;
            case "sweets" :
                frameThumbId = R.drawable.thumb_13_sweets_0;
                break;
            case "lofi" :
                frameThumbId = R.drawable.thumb_14_lomo_0;
                break;
            case "xpro2" :
                frameThumbId = R.drawable.thumb_15_toy2_0;
                break;
            case "toy" :
                frameThumbId = R.drawable.thumb_16_toy1_0;
                break;
            case "hefe" :
                frameThumbId = R.drawable.thumb_17_warm_0;
                break;
            case "warm" :
                frameThumbId = R.drawable.thumb_18_marron_0;
                break;
            case "delicious" :
                frameThumbId = R.drawable.thumb_19_delicious_0;
                break;
            default:
                frameThumbId = R.drawable.c_edit_filter_thumb_normal;
                break;
        }
        return frameThumbId;
    }

    /**
     * The file list is read one position ahead of idx, so idx 0 reads element 1 and idx 2 reads
     * element 3. It returns null when the DTO or list is missing, or when the list is too short.
     * For example, with a size of 3 and idx 2, the check 3 > 3 fails and the result is null.
     */
    private static String getThumbnailFileName(ApiResponseFilterThumbnailDto thumbnailDto, int idx) {
        if (thumbnailDto == null || thumbnailDto.fileNames == null) {
            return null;
        }
        if (thumbnailDto.fileNames.size() > idx + 1) {
            return thumbnailDto.fileNames.get(idx + 1);
        }
        return null;
    }

    /**
     * Chooses which thumbnail variant fills display slot thumbIndex (1 to 3), rotating the
     * variants by recipeCount. "Variant X" stands for 2 when scale is 3 and for 0 otherwise. With
     * recipeCount 3 and scale 3, slot 1 gets variant 2, slot 2 gets 0 and slot 3 (default) gets 1.
     * With recipeCount 2, slot 1 gets 1 and slot 2 gets X. For a count of 1 or any other value,
     * slot 1 gets 0.
     */
    private static String getThumbPath(FilterRenderer item, int recipeCount, int scale, int thumbIndex) {
        String thumbPath;
        // A download value of 0 marks a filter shipped with the app, whose thumbnails are drawable
        // resources rather than downloaded files.
        if (item.filterDto.download == 0) {
            //assets
            int frameThumbId = R.drawable.c_edit_filter_thumb_normal;
            String key = item.filterDto.keyStr;
            switch (recipeCount) {
                case 2:
                    switch (thumbIndex) {
                        case 1:
                            frameThumbId = FilterManager.getThumbResId(key, 1);
                            break;
                        case 2:
                            // Scale 3 is the only value that selects the third variant; every
                            // other scale shows variant 0 here.
                            frameThumbId = FilterManager.getThumbResId(key, scale != 3 ? 0 : 2);
                            break;
                        default:
                            frameThumbId = FilterManager.getThumbResId(key, 0);
                            break;
                    }
                    break;
                case 3:
                    switch (thumbIndex) {
                        case 1:
                            frameThumbId = FilterManager.getThumbResId(key, scale != 3 ? 0 : 2);
                            break;
                        case 2:
                            frameThumbId = FilterManager.getThumbResId(key, 0);
                            break;
                        default:
                            frameThumbId = FilterManager.getThumbResId(key, 1);
                            break;
                    }
                    break;
                default:
                    switch (thumbIndex) {
                        case 1:
                            frameThumbId = FilterManager.getThumbResId(key, 0);
                            break;
                        case 2:
                            frameThumbId = FilterManager.getThumbResId(key, 1);
                            break;
                        default:
                            frameThumbId = FilterManager.getThumbResId(key, scale != 3 ? 0 : 2);
                            break;
                    }
                    break;
            }
            thumbPath = "drawable://" + frameThumbId;
        } else {
            // Downloaded filters use the same slot rotation as the bundled branch, but look up
            // file names in the filter's thumbnail list.
            String fileName = null;
            switch (recipeCount) {
                case 2:
                    switch (thumbIndex) {
                        case 1:
                            fileName = FilterManager.getThumbnailFileName(item.filterDto.thumbnails, 1);
                            break;
                        case 2:
                            fileName = FilterManager.getThumbnailFileName(item.filterDto.thumbnails, scale != 3 ? 0 : 2);
                            break;
                        default:
                            fileName = FilterManager.getThumbnailFileName(item.filterDto.thumbnails, 0);
                            break;
                    }
                    break;
                case 3:
                    switch (thumbIndex) {
                        case 1:
                            fileName = FilterManager.getThumbnailFileName(item.filterDto.thumbnails, scale != 3 ? 0 : 2);
                            break;
                        case 2:
                            fileName = FilterManager.getThumbnailFileName(item.filterDto.thumbnails, 0);
                            break;
                        default:
                            fileName = FilterManager.getThumbnailFileName(item.filterDto.thumbnails, 1);
                            break;
                    }
                    break;
                default:
                    switch (thumbIndex) {
                        case 1:
                            fileName = FilterManager.getThumbnailFileName(item.filterDto.thumbnails, 0);
                            break;
                        case 2:
                            fileName = FilterManager.getThumbnailFileName(item.filterDto.thumbnails, 1);
                            break;
                        default:
                            fileName = FilterManager.getThumbnailFileName(item.filterDto.thumbnails, scale != 3 ? 0 : 2);
                            break;
                    }
                    break;
            }
            // The file URI points into the filter's own directoryName folder, under its thumb
            // subfolder.
            thumbPath = "file:///mnt/sdcard/cameran/filters/" + item.filterDto.directoryName + "/thumb/" + fileName;
        }
        return thumbPath;
    }

    public static FilterManager getInstance() {
        return INSTANCE;
    }

    /**
     * Decides which of three looks a filter row gets: locked placeholder, premium placeholder, or
     * real thumbnails. Incentive filters need both authorization and a login, otherwise they show
     * as locked; if authorized but missing resources, they show as premium. App-download filters
     * that are not unlocked show as locked while resources are missing. If resources are present,
     * that counts as an unlock and is recorded. Any filter still missing resources shows the
     * premium placeholder. Only filters that pass every check reach the thumbnail layout below.
     */
    public static void bindFilterItem(Context context, FilterViewHolder holder, IncentiveManager incentiveManager, UserInfoManager userInfoManager, DisplayImageOptions options) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        ApiResponseFilterFilterDto filterFilterDto = holder.filterView.filterDto;
        if (filterFilterDto.incentiveFlg) {
            //インセンティブ
            if (!incentiveManager.isAuthorized(filterFilterDto.incentiveIdentifier) || !userInfoManager.isLoggedIn()) {
                FilterManager.bindLockedItem(imageLoader, holder, options);
                return;
            } else if (!holder.filterView.areResourcesAvailable()) {
                FilterManager.bindPremiumItem(imageLoader, holder, options);
                return;
            }
        } else if (FilterManager.getInstance().hasDownloadApp(context, filterFilterDto)) {
            // アプリダウンロード
            if (!FilterManager.getInstance().isUnlocked(context, filterFilterDto.keyStr)) {
                if (!holder.filterView.areResourcesAvailable()) {
                    FilterManager.bindLockedItem(imageLoader, holder, options);
                    return;
                } else {
                    // The resources are already on the device, so the unlock is persisted and
                    // later binds skip this branch.
                    FilterManager.getInstance().unlockFilter(context, filterFilterDto.keyStr);
                }
            }
            if (!holder.filterView.areResourcesAvailable()) {
                FilterManager.bindPremiumItem(imageLoader, holder, options);
                return;
            }
        } else if (!holder.filterView.areResourcesAvailable()) {
            //ダウンロード
            FilterManager.bindPremiumItem(imageLoader, holder, options);
            return;
        }

        // The recipe count decides how many image views are filled. A count of 0 or 1 fills one
        // view and 2 fills two. Three or more fill three, with badgeView carrying the third image,
        // and iconView is shown only in that case.
        int recipeCount = holder.filterView.filterDto.getRecipeCount();
        if (recipeCount <= 1) {
            holder.thumbnailView.setVisibility(View.VISIBLE);
            holder.previewView.setVisibility(View.INVISIBLE);
            holder.iconView.setVisibility(View.INVISIBLE);
            holder.badgeView.setVisibility(View.INVISIBLE);
            String path1 = FilterManager.getThumbPath(holder.filterView, recipeCount, holder.scale, 1);
            imageLoader.displayImage(path1, holder.thumbnailView, options);
        } else if (recipeCount == 2) {
            holder.thumbnailView.setVisibility(View.VISIBLE);
            holder.previewView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.INVISIBLE);
            holder.badgeView.setVisibility(View.INVISIBLE);
            String path1 = FilterManager.getThumbPath(holder.filterView, recipeCount, holder.scale, 1);
            String path2 = FilterManager.getThumbPath(holder.filterView, recipeCount, holder.scale, 2);
            imageLoader.displayImage(path1, holder.thumbnailView, options);
            imageLoader.displayImage(path2, holder.previewView, options);
        } else {
            holder.thumbnailView.setVisibility(View.VISIBLE);
            holder.previewView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.badgeView.setVisibility(View.VISIBLE);
            String path1 = FilterManager.getThumbPath(holder.filterView, recipeCount, holder.scale, 1);
            String path2 = FilterManager.getThumbPath(holder.filterView, recipeCount, holder.scale, 2);
            String path3 = FilterManager.getThumbPath(holder.filterView, recipeCount, holder.scale, 3);
            imageLoader.displayImage(path1, holder.thumbnailView, options);
            imageLoader.displayImage(path2, holder.previewView, options);
            imageLoader.displayImage(path3, holder.badgeView, options);
        }
        // The new-mark indicator is set in every path, including both placeholders, so a recycled
        // row never keeps a stale mark.
        holder.checkView.setVisibility(holder.filterView.filterDto.newMark ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the premium placeholder drawable and hides the other image views, so a recycled row
     * does not keep images from an earlier filter.
     */
    private static void bindPremiumItem(ImageLoader imageLoader, FilterViewHolder holder, DisplayImageOptions options) {
        imageLoader.displayImage("drawable://2130837615", holder.thumbnailView, options);
        holder.thumbnailView.setVisibility(View.VISIBLE);
        holder.previewView.setVisibility(View.INVISIBLE);
        holder.iconView.setVisibility(View.INVISIBLE);
        holder.badgeView.setVisibility(View.INVISIBLE);
        holder.checkView.setVisibility(holder.filterView.filterDto.newMark ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Same layout as bindPremiumItem, but with the locked placeholder drawable.
     */
    private static void bindLockedItem(ImageLoader imageLoader, FilterViewHolder holder, DisplayImageOptions options) {
        imageLoader.displayImage("drawable://2130837613", holder.thumbnailView, options);
        holder.thumbnailView.setVisibility(View.VISIBLE);
        holder.previewView.setVisibility(View.INVISIBLE);
        holder.iconView.setVisibility(View.INVISIBLE);
        holder.badgeView.setVisibility(View.INVISIBLE);
        holder.checkView.setVisibility(holder.filterView.filterDto.newMark ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A null or empty list starts no task. Otherwise FilterNotifyTask receives this manager, the
     * pending filters and the callback, and runs through AsyncTask.execute.
     */
    private void preloadFilterImages(List<ApiResponseFilterFilterDto> list, FilterKeyCallback viewAttachHelper) {
        if (!CollectionUtils.isNullOrEmpty(list)) {
            FilterNotifyTask filterNotifyTask = new FilterNotifyTask(this, list, viewAttachHelper);
            filterNotifyTask.execute();
        }
    }

    /**
     * Inserts every entry in list order. Where each one lands is decided by insertFilter.
     */
    private void insertFilters(ApiResponseFilterDLDto filter, List<ApiResponseFilterDLFilterDto> list) {
        for (ApiResponseFilterDLFilterDto dlFilter : list) {
            filter.insertFilter(dlFilter);
        }
    }

    /**
     * Splits one list in two passes. With b true, only xross, gold, romance and pinkle are
     * inserted; with b false, every other key is. convertFilterInfo calls it once with each value
     * on the same list, so each entry is inserted exactly once and the four special keys go in
     * last.
     */
    private void insertFiltersFiltered(ApiResponseFilterDLDto filter, List<ApiResponseFilterDLFilterDto> list, boolean b) {
        for (ApiResponseFilterDLFilterDto dlFilter : list) {
            if (b) {
                if (dlFilter.keyStr.equals("xross") || dlFilter.keyStr.equals("gold") || dlFilter.keyStr.equals("romance") || dlFilter.keyStr.equals("pinkle")) {
                    filter.insertFilter(dlFilter);
                }
            } else {
                switch (dlFilter.keyStr) {
                    case "xross":
                    case "gold":
                    case "romance":
                    case "pinkle":
                        break;
                    default:
                        filter.insertFilter(dlFilter);
                        break;
                }
            }
        }
    }

    /**
     * Returns true only for a non-null item whose resources are not ready yet, which callers treat
     * as a preload candidate. App-download filters also need an unlock, and incentive filters need
     * authorization when a manager is supplied. Ready or null items always give false.
     */
    private boolean isFilterAvailable(Context context, FilterRenderer item, IncentiveManager incentiveManager) {
        if (item != null && !item.isResourceReady()) {
            if (hasDownloadApp(context, item.filterDto)) {
                return isUnlocked(context, item.filterDto.keyStr);
            } else if (item.filterDto.incentiveFlg && incentiveManager != null) {
                return incentiveManager.isAuthorized(item.filterDto.incentiveIdentifier);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null for empty input, for a parse exception (which is logged) and for a result
     * without a filters list, so callers only need a null check.
     */
    private ApiResponseFilterDLDto parseFilterDlDto(String jsonString) {
        ApiResponseFilterDLDto filter = null;
        if (!StringUtils.isEmpty(jsonString)) {
            try {
                JsonParser jsonParser = new JsonParser();
                filter = jsonParser.fromJson(jsonString, ApiResponseFilterDLDto.class);
                if (filter == null || filter.filters == null) {
                    filter = null;
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        return filter;
    }

    /**
     * Same contract as parseFilterDlDto, applied to the recipe format stored under "recipe".
     */
    private ApiResponseFilterDto parseFilterDto(String jsonString) {
        ApiResponseFilterDto filter = null;
        if (!StringUtils.isEmpty(jsonString)) {
            try {
                JsonParser jsonParser = new JsonParser();
                filter = jsonParser.fromJson(jsonString, ApiResponseFilterDto.class);
                if (filter == null || filter.filters == null) {
                    filter = null;
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        return filter;
    }

    /**
     * Migrates the legacy "filter" download info into the recipe. It orders the download entries
     * by sort key, gathers the entries to re-sort, and gathers ticket filters from every incentive
     * id. It then appends the first ticket list, re-sorts, and inserts the ordinary entries, the
     * second ticket list and the four special keys, each in descending order. Each show and
     * sortKey is copied onto the recipe entry with the same key, and the result is saved. The
     * source key is removed at the end so the migration runs once. getFilterDlInfo must return
     * non-null here, which loadFilters only assumes after finding the key non-empty.
     */
    private void convertFilterInfo(Context context) {
        long sTime = System.currentTimeMillis();
        ApiResponseFilterDLDto dlFilter = getFilterDlInfo(context);
        Collections.sort(dlFilter.filters, new DLSortKeyComparator(this));
        List<ApiResponseFilterDLFilterDto> filters = new ArrayList<>();
        List<ApiResponseFilterDLFilterDto> goldTicket = new ArrayList<>();
        List<ApiResponseFilterDLFilterDto> normalTicket = new ArrayList<>();
        collectSortingFilters(context, dlFilter, filters);
        // The first list argument receives what sortFiltersByDl's first parameter collects; here
        // that is goldTicket, and normalTicket takes the second.
        sortFiltersByDl(context, goldTicket, normalTicket);
        if (!goldTicket.isEmpty()) {
            dlFilter.filters.addAll(goldTicket);
            // Re-sorting places the appended ticket entries among the existing ones by sort key.
            Collections.sort(dlFilter.filters, new DLSortKeyComparator(this));
        }
        if (!filters.isEmpty()) {
            // The insertion lists are sorted in descending sort-key order before insertion;
            // insertFilter decides the final placement.
            Collections.sort(filters, new DLSortKeyDescComparator(this));
            insertFiltersFiltered(dlFilter, filters, false);
        }
        if (!normalTicket.isEmpty()) {
            Collections.sort(normalTicket, new DLSortKeyDescComparator(this));
            insertFilters(dlFilter, normalTicket);
        }
        // Second pass with b set to true: only the four special keys skipped by the first pass are
        // inserted, after the normal tickets.
        if (!filters.isEmpty()) {
            Collections.sort(filters, new DLSortKeyDescComparator(this));
            insertFiltersFiltered(dlFilter, filters, true);
        }

        ApiResponseFilterDto filter = getFilterInfo(context, false);
        for (int i = 0; i < filter.filters.size(); i++) {
            ApiResponseFilterFilterDto filterFilterDto = filter.filters.get(i);
            for (int j = 0; j < dlFilter.filters.size(); j++) {
                ApiResponseFilterDLFilterDto dlFilterDto = dlFilter.filters.get(j);
                if (filterFilterDto.keyStr.equals(dlFilterDto.keyStr)) {
                    // Download info stores visibility as an int; only 1 means shown, and any other
                    // value hides the filter.
                    filterFilterDto.show = dlFilterDto.show == 1;
                    filterFilterDto.sortNo = dlFilterDto.sortKey;
                    // The first matching key wins, so a duplicate key in the download list does
                    // not override the earlier one.
                    break;
                }
            }
        }
        Collections.sort(filter.filters, new FilterSortNoComparatorAlternate(this));
        saveRecipes(context, filter);
        SharedPreferences.Editor edit = getPrefs(context).edit();
        // commit writes synchronously. Once the key is gone, loadFilters no longer finds a
        // non-empty "filter" value and skips this migration.
        edit.remove("filter").commit();

        Logger.i(TAG, "convertFilterInfoV2 time=%d", (System.currentTimeMillis() - sTime));
    }

    /**
     * Reads the bundled recipe asset chosen by build type and numbers sortNo by list position, so
     * the file's order becomes the initial sort order. Unlike loadDefaultRecipes, it does not
     * write anything to preferences.
     */
    private ApiResponseFilterDto loadDefaultFilterInfo(Context context) {
        Logger.i(TAG, "getDefaultFilterInfoNew");
        String defaultFile = FeatureFlags.isProductionBuild() ? "newFilters_android_amazon.json" : "newFilters_android.json";
        String jsonString = StorageUtil.readAssetText(context, defaultFile);
        final ApiResponseFilterDto filter = parseFilterDto(jsonString);
        for (int i = 0; i < filter.filters.size(); i++) {
            filter.filters.get(i).sortNo = i;
        }
        return filter;
    }

    /**
     * The single private preferences file holds recipe, filter, unlock_keys and the three level
     * values.
     */
    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("pref_filter", Context.MODE_PRIVATE);
    }

    /**
     * Queues a filter archive with the download manager and returns its id. It returns -1 for a
     * null filter, an empty decrypted URL, or an enqueue call that throws SecurityException or
     * IllegalArgumentException. The filters directory is created first so the destination path
     * under it can be written.
     */
    public long downloadFilter(ApiResponseFilterFilterDto filter) {
        if (filter == null) {
            return -1L;
        }
        final String urlStr = filter.getFileURLDecrypt();
        if (StringUtils.isEmpty(urlStr)) {
            return -1L;
        }
        long downloadId;
        final String fileStr = StorageUtil.getFilterFilePath(filter.getFileName());
        FileUtils.ensureDirectory(new File(StorageUtil.getFiltersDir()));
        final Uri uri = Uri.parse(urlStr);
        final com.mozillaonline.providers.DownloadManager.Request r = new com.mozillaonline.providers.DownloadManager.Request(uri);
        r.setDestinationUri(Uri.fromFile(new File(fileStr)));
        r.setTitle(filter.getFileName());
        // The notification description is the filter's size string followed by "MB".
        r.setDescription(filter.getFileSizeString() + "MB");
        try {
            downloadId = CameranApp.downloadManager.enqueue(r);
            // The id-to-key mapping is added only after a successful enqueue, so completion
            // handling can find which filter an id belongs to.
            CameranApp.downloadingFilterKeys.put(downloadId, filter.keyStr);
            if (FeatureFlags.isTestMode()) {
                Logger.v(TAG, "regist downloadService downloadId=%d uri=%s", downloadId, uri);
            }
        } catch (SecurityException e) {
            Logger.e(e);
            downloadId = -1L;
        } catch (IllegalArgumentException e) {
            Logger.e(e);
            downloadId = -1L;
        }
        return downloadId;
    }

    /**
     * Builds the rows for the sort screen from the sorted recipe. Unlike loadFilters, it keeps
     * hidden filters and reports them with switchOn 0. "butterfly2" is skipped while hideButterfly
     * is set, and so is any static filter with no renderer class. It returns null when the recipe
     * has no filters.
     */
    public ArrayList<FilterSortDto> getFilterSortList(Context context, int screenType) {
        ApiResponseFilterDto filterAll = getFilterInfo(context, true);
        if (filterAll != null && filterAll.filters != null && !filterAll.filters.isEmpty()) {
            IncentiveManager incentiveManager = new IncentiveManager(context);
            ArrayList<FilterSortDto> filters = new ArrayList<FilterSortDto>();
            for (int i = 0; i < filterAll.filters.size(); i++) {
                ApiResponseFilterFilterDto filter = filterAll.filters.get(i);
                if (hideButterfly && "butterfly2".equals(filter.keyStr)) {
                    continue;
                }

                boolean invisible = false;
                if (StringUtils.isNotEmpty(filter.staticFilter)) {
                    // A static filter whose name maps to no renderer class cannot be drawn, so it
                    // is left off the list.
                    invisible = FilterRenderer.getRendererClassName(filter.staticFilter) == null;
                }
                if (!invisible) {
                    FilterSortDto fsd = new FilterSortDto();
                    fsd.incentiveId = filter.incentiveIdentifier;
                    fsd.keyStr = filter.keyStr;
                    fsd.sortNo = filter.sortNo;
                    fsd.name = filter.name;
                    fsd.switchOn = filter.show ? 1 : 0;
                    // Unauthorized incentive filters and app-download filters that are not yet
                    // unlocked both show the lock icon instead of a thumbnail.
                    if (fsd.isIncentive() && !incentiveManager.isAuthorized(filter.incentiveIdentifier)) {
                        fsd.thumbResId = R.drawable.icon_lock;
                    } else if (hasDownloadApp(context, filter) && !isUnlocked(context, filter.keyStr)) {
                        fsd.thumbResId = R.drawable.icon_lock;
                    } else {
                        setThumbPath(screenType, filter, fsd);
                    }
                    filters.add(fsd);
                }
            }
            return filters;
        } else {
            return null;
        }
    }

    /**
     * Sets up to two thumbnail fields. thumbResPath is set only when the filter has a directory,
     * is neither static nor normal, and its sort texture file exists. thumbResId is always set:
     * bundled filters get the variant-0 thumbnail from getThumbResId, and downloaded filters get
     * the ready icon. A row can therefore carry both.
     */
    private void setThumbPath(int screenType, ApiResponseFilterFilterDto filter, FilterSortDto fsd) {
        // サムネ画像あり
        boolean hasThumbPath = StringUtils.isNotEmpty(filter.directoryName) && !filter.isStaticFilter()
                && !filter.isNormal();
        if (hasThumbPath) {
            String filePath = filter.getSortThumbTexturePath(screenType);
            File file = new File(filePath);
            if (file.exists()) {
                fsd.thumbResPath = filePath;
            }
        }
        if (filter.download == 0) {
            // assets
            fsd.thumbResId = FilterManager.getThumbResId(filter.keyStr, 0);
            if (fsd.thumbResId == 0) {
                fsd.thumbResId = R.drawable.icon_filter_normal;
            }
        } else {
            // downloads
            fsd.thumbResId = R.drawable.icon_ready;
        }
    }

    /**
     * Returns null when the legacy "filter" key is absent, which is the normal state after
     * convertFilterInfo has run.
     */
    public ApiResponseFilterDLDto getFilterDlInfo(Context context) {
        String filterDl = getPrefs(context).getString("filter", null);
        return parseFilterDlDto(filterDl);
    }

    /**
     * Parses the stored recipe on each call, so callers get a new object they can change and then
     * save with saveRecipes. With no stored recipe, or one that cannot be parsed, it uses the
     * bundled defaults numbered by position. When sort is true, entries are ordered with
     * FilterSortNoComparatorAlternate.
     */
    public ApiResponseFilterDto getFilterInfo(Context context, boolean sort) {
        long cTime = System.currentTimeMillis();
        String recipe = getPrefs(context).getString("recipe", null);
        ApiResponseFilterDto filter = parseFilterDto(recipe);
        if (filter == null) {
            filter = loadDefaultFilterInfo(context);
        } else if (filter.version < 45) {
            String jsonString = loadDefaultRecipes(context);
            filter = parseFilterDto(jsonString);
        }
        if (sort) {
            Collections.sort(filter.filters, new FilterSortNoComparatorAlternate(this));
        }
        Logger.i(TAG, "getFilterAllNew process=%dms", (System.currentTimeMillis() - cTime));
        return filter;
    }

    /**
     * Linear search by key over the visible filters kept by loadFilters. It returns null before
     * the first load or when nothing matches, and keyStr must not be null.
     */
    public ApiResponseFilterFilterDto findFilterByKey(String keyStr) {
        ApiResponseFilterFilterDto filterDto = null;
        if (cachedFilters != null) {
            for (int i = 0; i < cachedFilters.filters.size(); i++) {
                filterDto = cachedFilters.filters.get(i);
                if (keyStr.equals(filterDto.keyStr)) {
                    return filterDto;
                }
            }
            filterDto = null;
        }
        return filterDto;
    }

    /**
     * An index at or past the end gives null. items must already be built, and a negative index is
     * not handled here.
     */
    public FilterRenderer getItem(int idx) {
        return (idx >= items.length) ? null : items[idx];
    }

    /**
     * filterIndex is a dispNo, and a map for it must already exist, so resetAdjustments has to run
     * first.
     */
    public void setRenderType(int filterIndex, int renderType) {
        adjustments.get(filterIndex).put("render_type", renderType);
    }

    /**
     * Records the unlock when hasDownloadAppProperties allows it, then opens dlAppSendUrl if one
     * is set, or otherwise the store page for dlAppId. Any exception, for example from
     * startActivity finding no handler, is logged and dropped, and an unlock recorded before it
     * stays in place.
     */
    public void launchDownloadApp(Activity activity, ApiResponseFilterFilterDto filter) {
        if (activity == null || filter == null) {
            return;
        }

        try {
            // hasDownloadAppProperties is true when the device language differs from dlAppLang or
            // the API level requirement is not met; in those cases the filter is unlocked before
            // launching.
            if (hasDownloadAppProperties(activity.getApplicationContext(), filter)) {
                unlockFilter(activity.getApplicationContext(), filter.keyStr);
            }
            if (!TextUtils.isEmpty(filter.dlAppSendUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(filter.dlAppSendUrl));
                activity.startActivity(intent);
            } else {
                MarketLauncher.openMarket(activity, filter.dlAppId);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * apply writes asynchronously, but the getLevel methods read the values at once because
     * SharedPreferences updates its in-memory copy first.
     */
    public void saveLevels(Context context, int maxValue, float midValue, int minValue) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("level_max", maxValue);
        editor.putFloat("level_mid", midValue);
        editor.putInt("level_min", minValue);
        editor.apply();
    }

    /**
     * Stores the string as is, without checking it. getFilterInfo later treats an unparseable
     * value as missing and falls back to the defaults.
     */
    public void saveRecipe(Context context, String recipe) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("recipe", recipe);
        editor.apply();
    }

    /** Free space that must remain after reserving room for pending filters. **/
    private static final long INTERNAL_STORAGE_OFFSET = 3000000L;

    /**
     * Gives 0 when nothing has been saved, which is the same value resetLevels writes.
     */
    public int getLevelMax(Context context) {
        SharedPreferences prefs = getPrefs(context);
        int value = prefs.getInt("level_max", 0);
        return value;
    }

    /**
     * Finds the cached visible filter whose decrypted file URL equals the given one. It returns
     * null for an empty URL, before loadFilters, or when nothing matches.
     */
    public ApiResponseFilterFilterDto findFilterByUrl(String szFileUrl) {
        if (StringUtils.isEmpty(szFileUrl)) {
            return null;
        }
        ApiResponseFilterFilterDto filterDto = null;
        if (cachedFilters != null) {
            for (int i = 0; i < cachedFilters.filters.size(); i++) {
                filterDto = cachedFilters.filters.get(i);
                if (szFileUrl.equals(filterDto.getFileURLDecrypt())) {
                    return filterDto;
                }
            }
            filterDto = null;
        }
        return filterDto;
    }

    /**
     * ロックを解除する。
     */
    public void unlockFilter(final Context context, String keyStr) {
        // Appends the key followed by "/" to the stored string, which starts as "/", so every key
        // ends up enclosed in slashes. The isUnlocked check prevents duplicates. commit writes
        // synchronously so the next read sees the key.
        if (context == null) {
            return;
        }
        if (isUnlocked(context, keyStr)) {
            return;
        }
        String unlockedKeys = getUnlockKeys(context);
        // For example, the default "/" plus "gold" gives "/gold/", and then adding "xross" gives
        // "/gold/xross/".
        unlockedKeys = unlockedKeys + keyStr + "/";
        getPrefs(context).edit().putString("unlock_keys", unlockedKeys).commit();
    }

    /**
     * Returns the internal array itself, which is null before loadFilters.
     */
    public FilterRenderer[] getItems() {
        return items;
    }

    /**
     * Gives 0f when no mid level has been saved.
     */
    public float getLevelMid(Context context) {
        SharedPreferences prefs = getPrefs(context);
        float value = prefs.getFloat("level_mid", 0f);
        return value;
    }

    /**
     * Index of the last normal filter found by loadFilters; it keeps its earlier value, initially
     * 0, if no filter is normal.
     */
    public int getNormalIndex() {
        return normalIndex;
    }

    /**
     * Matches the key with slashes on both sides, so "/gold/" matches "gold" but not "go". context
     * must be non-null, because getUnlockKeys returns null for a null context.
     */
    public boolean isUnlocked(Context context, String keyStr) {
        return getUnlockKeys(context).contains("/" + keyStr + "/");
    }

    public int getLevelMin(Context context) {
        SharedPreferences prefs = getPrefs(context);
        int value = prefs.getInt("level_min", 0);
        return value;
    }

    /**
     * Rebuilds one default map per item, keyed by dispNo. Brightness, saturation, contrast and the
     * three colour channels start at 100, bihada at 0 and render_type at 1. items must be built.
     * applyAdjustments halves the first three, so a default of 100 reaches the renderer as 50.
     */
    public void resetAdjustments() {
        adjustments.clear();
        for (final FilterRenderer item : items) {
            HashMap<String, Integer> h = new HashMap<String, Integer>();
            h.put("brightness", 100);
            h.put("saturation", 100);
            h.put("contrast", 100);
            h.put("bihada", 0);
            h.put("red", 100);
            h.put("green", 100);
            h.put("blue", 100);
            h.put("render_type", 1);
            int dispNo = item.filterDto.dispNo;
            adjustments.put(dispNo, h);
        }
    }

    /**
     * Writes zeros rather than removing the keys; the getters return the same 0 in either case.
     */
    public void resetLevels(Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("level_max", 0);
        editor.putFloat("level_mid", 0f);
        editor.putInt("level_min", 0);
        editor.apply();
    }

    /**
     * The default "/" lets the first unlock produce "/key/", so every stored key is enclosed in
     * slashes.
     */
    public String getUnlockKeys(Context context) {
        if (context == null) {
            return null;
        }
        String unknownKeys = "/";
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString("unlock_keys", unknownKeys);
    }

    /**
     * Copies sortNo and the on/off switch from sort-screen rows into a freshly read recipe,
     * matching by key, then saves it. Unknown keys are ignored, recipe entries without a row keep
     * their values, and a null or empty list writes nothing.
     */
    public void saveFilterSort(Context context, List<FilterSortDto> filters) {
        if (filters == null || filters.isEmpty()) {
            return;
        }
        ApiResponseFilterDto dto = getFilterInfo(context, false);
        if (dto.filters != null && !dto.filters.isEmpty()) {
            for (int i = 0; i < filters.size(); i++) {
                FilterSortDto fsd = filters.get(i);
                ApiResponseFilterFilterDto filterFilterDto = dto.getFilterFilterDto(fsd.keyStr);
                if (filterFilterDto != null) {
                    filterFilterDto.sortNo = fsd.sortNo;
                    filterFilterDto.show = fsd.switchOn == 1;
                }
            }
            saveRecipes(context, dto);
        }

    }

    /**
     * Asks IncentiveManager for ids 1, 2, 3 and so on until it returns null, and lets each result
     * split its entries into the two lists. Id 9 is skipped. While hideButterfly is set the loop
     * stops at id 6, so ids 6 and above contribute nothing.
     */
    public void sortFiltersByDl(Context context, List<ApiResponseFilterDLFilterDto> twinkleTicket, List<ApiResponseFilterDLFilterDto> goldTicket) {
        IncentiveManager incentiveManager = new IncentiveManager(context);
        for (int id = 1; ; id++) {
            ApiResponseFilterDLDto filterDlDto = incentiveManager.getFilterInfo(id);
            if (filterDlDto == null) {
                break;
            }
            if (hideButterfly && id == 6) {
                break;
            }
            if (id != 9) {
                filterDlDto.sortingFilters(context, twinkleTicket, goldTicket);
            }
        }
    }

    /**
     * One-list form of sortingFilters, used by convertFilterInfo to gather the download entries to
     * re-insert.
     */
    public void collectSortingFilters(Context context, ApiResponseFilterDLDto filterDLDto, List<ApiResponseFilterDLFilterDto> filters) {
        filterDLDto.sortingFilters(context, filters);
    }

    /**
     * Serializes the whole DTO and overwrites "recipe"; apply makes the new value visible to the
     * next getFilterInfo at once.
     */
    public void saveRecipes(Context context, ApiResponseFilterDto filter) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor edit = prefs.edit();
        JsonParser jsonParser = new JsonParser();
        String value = jsonParser.toJson(filter, ApiResponseFilterDto.class);
        edit.putString("recipe", value);
        edit.apply();
    }

    /**
     * Main load path. It first migrates any legacy "filter" data, then loads the sorted recipe and
     * drops filters that are switched off, unrenderable or suppressed. Next it assigns each
     * remaining filter its dispNo and renderer. While the network is available, it queues
     * not-yet-ready filters for preloading until the storage budget runs out.
     */
    public void loadFilters(Context context, FilterKeyCallback viewAttachHelper) {
        final IncentiveManager incentiveManager = new IncentiveManager(context);
        String filterDl = getPrefs(context).getString("filter", null);
        if (StringUtils.isNotEmpty(filterDl)) {
            convertFilterInfo(context);
        }

        cachedFilters = getFilterInfo(context, true);

        //if invisible then remove
        for (int i = cachedFilters.filters.size() - 1; i >= 0; i--) {
            ApiResponseFilterFilterDto filter = cachedFilters.filters.get(i);

            boolean isInvisible = !filter.show;

            boolean isNotRendered = false;
            if (StringUtils.isNotEmpty(filter.staticFilter)) {
                isNotRendered = FilterRenderer.getRendererClassName(filter.staticFilter) == null;
            }

            boolean isButterfly = "butterfly2".equals(filter.keyStr) && hideButterfly;
            if (isInvisible || isNotRendered || isButterfly) {
                cachedFilters.filters.remove(i);
            }
        }

        final int filterCount = cachedFilters.filters.size();
        // Despite its name, this flag holds network availability, and preloading is considered
        // only while online.
        final boolean hasAppStorage = AppUtils.isNetworkAvailable(context);
        List<ApiResponseFilterFilterDto> filtersPending = new ArrayList<ApiResponseFilterFilterDto>();
        items = new FilterRenderer[filterCount];

        long availableSize = StorageUtil.getFreeSpace();
        for (int i = 0; i < filterCount; i++) {
            ApiResponseFilterFilterDto filter = cachedFilters.filters.get(i);
            // dispNo is set to the array position, which links each filter to items and to the
            // adjustments map.
            filter.dispNo = i;
            items[i] = FilterRenderer.createRenderer(filter);
            if (filter.isNormal()) {
                normalIndex = i;
            }
            if (hasAppStorage) {
                boolean isNew = isFilterAvailable(context, items[i], incentiveManager);
                if (isNew) {
                    // Each candidate reserves three times its file size, and the filter is queued
                    // only while more than INTERNAL_STORAGE_OFFSET remains. With 10,000,000 bytes
                    // free and files of 1,000,000, the first leaves 7,000,000 and is queued, the
                    // second leaves 4,000,000 and is queued, and the third leaves 1,000,000 and is
                    // not. Skipped filters still subtract their share.
                    long fileSize = filter.fileSize * 3;
                    availableSize = availableSize - fileSize;
                    if (availableSize > INTERNAL_STORAGE_OFFSET) {
                        filtersPending.add(filter);
                    }
                }
            }
        }

        // An empty pending list starts no task.
        preloadFilterImages(filtersPending, viewAttachHelper);
    }

    @SuppressLint("InlinedApi")
    public void prefetchFilters(Context context, FilterRecipeCallback listener) {
        if (context == null) {
            return;
        }
        if (AppUtils.isNetworkAvailable(context)) {
            AsyncTask<Void, Void, Void> filterRecipes = new FilterRecipesTask(this, context, listener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                filterRecipes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                filterRecipes.execute();
            }
        }
    }

    /**
     * Reads the bundled recipe for the build type, writes it over "recipe" and returns the text.
     * Unlike loadDefaultFilterInfo, it does not renumber sortNo.
     */
    public String loadDefaultRecipes(Context context) {
        String defaultFile = FeatureFlags.isProductionBuild() ? "newFilters_android_amazon.json" : "newFilters_android.json";
        String jsonString = StorageUtil.readAssetText(context, defaultFile);
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("recipe", jsonString);
        edit.apply();
        return jsonString;
    }

    /**
     * Looks up the map for the current renderer's dispNo and does nothing if there is none.
     * Brightness, saturation and contrast are halved for both the renderer and the warp
     * parameters, so 100 becomes 50 and 101 becomes 50. Bihada and the colour channels pass
     * through unchanged, and render_type becomes the renderer's frameIndex.
     */
    public void applyAdjustments(CameraRenderer mRenderer) {
        if (mRenderer == null || mRenderer.getCurrentRenderer() == null) {
            return;
        }
        int filterIndex = mRenderer.getCurrentRenderer().filterDto.dispNo;
        HashMap<String, Integer> h = adjustments.get(filterIndex);
        if (h != null) {
            int brightness = h.get("brightness");
            int saturation = h.get("saturation");
            int contrast = h.get("contrast");
            int bihada = h.get("bihada");
            int red = h.get("red");
            int green = h.get("green");
            int blue = h.get("blue");
            int renderType = h.get("render_type");
            mRenderer.getCurrentRenderer().setAdjustments(brightness / 2, saturation / 2, contrast / 2, bihada, red, green, blue);
            mRenderer.getCurrentRenderer().frameIndex = renderType;
            mRenderer.setColorAdjust(red, green, blue);
            mRenderer.setWarpParams(brightness / 2, saturation / 2, contrast / 2, bihada);
        }
    }

    /**
     * Affects later calls to loadFilters, getFilterSortList and sortFiltersByDl; items that are
     * already built are not changed.
     */
    public void setHideButterfly(boolean hideButterfly) {
        this.hideButterfly = hideButterfly;
    }

    /**
     * True only when both arguments are non-null and the filter names an app id; the context is
     * not otherwise used.
     */
    public boolean hasDownloadApp(Context context, ApiResponseFilterFilterDto filter) {
        return !(context == null || filter == null) && !TextUtils.isEmpty(filter.dlAppId);
    }

    /**
     * False when the filter has no dlAppLang. Otherwise it is true unless the device language
     * equals dlAppLang and the API requirement is met, where 0 means no requirement. For example,
     * with dlAppLang "ja": a device in "en" gives true; a device in "ja" with level 21 on SDK 19
     * gives true; a device in "ja" with level 0 gives false.
     */
    private boolean hasDownloadAppProperties(Context context, ApiResponseFilterFilterDto filter) {
        if (TextUtils.isEmpty(filter.dlAppLang)) {
            return false;
        }
        String currentLang = DeviceUtil.getLanguageCode(context.getApplicationContext());
        return !(currentLang.equals(filter.dlAppLang)
                && (filter.dlAppApiLevel == 0 || filter.dlAppApiLevel <= Build.VERSION.SDK_INT));
    }

    /**
     * リモートのrecipesがクライアント内の同nameのrecipesより新しかったら、 クライアント内のrecipesにある同nameのrecipeを最新にする。
     * 戻り値として差分があったかどうかを返す。
     */
    public boolean updateRecipes(Context context, String remoteFilters) {
        // The local side is the stored recipe, or the bundled defaults when nothing is stored; in
        // that case loadDefaultRecipes also persists them. Nothing changes unless both sides parse
        // and the remote version is strictly greater.
        String recipe = getPrefs(context).getString("recipe", null);
        String updateJson = StringUtils.isEmpty(recipe) ? loadDefaultRecipes(context) : recipe;
        boolean filterChanged = false;
        final ApiResponseFilterDto remote = parseFilterDto(remoteFilters);
        final ApiResponseFilterDto local = parseFilterDto(updateJson);

        if ((remote != null) && (local != null) && remote.version > local.version) {
            // Remote entries are ordered by identifier and local ones by sortNo before merging, so
            // local order follows sortNo.
            Collections.sort(remote.filters, new FilterIdentifierComparator(this));
            Collections.sort(local.filters, new FilterSortNoComparator(this));
            //1.localにのみ存在するフィルタはremoveする。
            for (int i = local.filters.size() - 1; i >= 0; i--) {
                boolean isFound = false;
                ApiResponseFilterFilterDto f1 = local.filters.get(i);
                // This loop has no break, so if the remote list repeats a key, each newer matching
                // entry is applied in turn.
                for (int k = 0; k < remote.filters.size(); k++) {
                    ApiResponseFilterFilterDto f2 = remote.filters.get(k);
                    if (f2.keyStr.equals(f1.keyStr)) {
                        isFound = true;
                        //2.remoteの方が新しかったら、localの同nameフィルタを上書きする。
                        if (f2.version > f1.version
                                && f2.checkAllShader()) {
                            // A newer remote entry replaces the local one only when checkAllShader
                            // passes; if it fails, the local entry stays as it was but still
                            // counts as found.
                            Logger.d(TAG, "updateRecipes %s(%s) newVer=%d oldVer=%d", f2.name, f2.keyStr, f2.version,
                                    f1.version);
                            f1.updateRecipe(f2);
                            // setNewFilterIcon is called with false for the updated key.
                            new AppStatePrefs(context).setNewFilterIcon(f2.keyStr, false );
                            filterChanged = true;
                        }
                    }
                }
                if (!isFound) {
                    local.filters.remove(i);
                    filterChanged = true;
                }
            }

            //3.remoteにのみ存在するフィルタを追加する。
            for (int k = 0; k < remote.filters.size(); k++) {
                ApiResponseFilterFilterDto f2 = remote.filters.get(k);
                boolean isFound = false;
                for (int i = 0; i < local.filters.size(); i++) {
                    ApiResponseFilterFilterDto f1 = local.filters.get(i);
                    if (f2.keyStr.equals(f1.keyStr)) {
                        isFound = true;
                        break;
                    }
                }
                if (!isFound) {
                    // Remote-only filters are added only when checkAllShader passes; the rest are
                    // left out without marking a change.
                    if (f2.checkAllShader()) {
                        local.addFilter(f2);
                        filterChanged = true;
                        Logger.d(TAG, "newFilterAdd name=%s(%s)", f2.name, f2.keyStr);
                    }
                }
            }

            // The merged recipe is written only when something changed, and the same flag is
            // returned to the caller.
            if (filterChanged) {
                Logger.d(TAG, "filter recipes changed");
                saveRecipe(context, new JsonParser().toJson(local, ApiResponseFilterDto.class));
            }
        }
        return filterChanged;
    }

    /**
     * Starts DeleteZipFilesTask with this manager through AsyncTask.execute.
     */
    public void refreshFilters() {
        new DeleteZipFilesTask(this).execute();
    }

    /**
     * Repeats the preload budget logic of loadFilters over the existing items without rebuilding
     * them. It does nothing when items is missing or empty, or when the network is unavailable.
     */
    public void preloadThumbs(Context context, FilterKeyCallback viewAttachHelper) {
        if (items == null || items.length == 0) {
            return;
        }
        final boolean hasAppStorage = AppUtils.isNetworkAvailable(context);
        if (!hasAppStorage) {
            return;
        }

        final IncentiveManager incentiveManager = new IncentiveManager(context);
        List<ApiResponseFilterFilterDto> filtersPending = new ArrayList<ApiResponseFilterFilterDto>();
        long availableSize = StorageUtil.getFreeSpace();
        for (FilterRenderer item : items) {
            ApiResponseFilterFilterDto filter = item.filterDto;
            boolean isNew = isFilterAvailable(context, item, incentiveManager);
            if (isNew) {
                long fileSize = filter.fileSize * 3;
                availableSize = availableSize - fileSize;
                if (availableSize > INTERNAL_STORAGE_OFFSET) {
                    filtersPending.add(filter);
                }
            }
        }
        preloadFilterImages(filtersPending, viewAttachHelper);
    }

    /**
     * Returns the map held in the SparseArray itself, so changes to it are seen by
     * applyAdjustments; null if no map exists for the index.
     */
    public HashMap<String, Integer> getAdjustments(int filterIndex) {
        return adjustments.get(filterIndex);
    }

    /**
     * Linear search over items, returning the first match or null. items must be built and keyStr
     * must not be null.
     */
    public FilterRenderer findItemByKey(String keyStr) {
        for (FilterRenderer item : items) {
            if (keyStr.equals(item.filterDto.keyStr)) {
                return item;
            }
        }
        return null;
    }
}
