/*
 * Keeps the app-wide filter catalogue. It reads recipe JSON from the "pref_filter" preferences, or
 * from a bundled asset, turns the visible entries into an ImageFilter array, queues downloads for
 * filters whose resources are missing, and keeps adjustment values per filter keyed by display
 * number. loadFilters must run before the index and key lookups, initFilterParameters and
 * reDownloadFilterTask, because they read the array it builds. Recipes come in two formats: data
 * under "filter" is migrated once into the newer format under "recipe" and then deleted, while
 * updateRecipes merges server recipes into stored ones by version. The same preferences file also
 * holds the unlock-key list and level settings, and one lazily created instance holds all of this
 * state.
 */
package jp.co.solnevan.mtl.cameran.android.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.activity.filter.FilterActivity$FilterThumbnailViewHolder;
import jp.co.solnevan.mtl.cameran.android.dto.FilterSortDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLFilterDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterFilterDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterThumbnailDto;
import jp.co.solnevan.mtl.cameran.android.pref.AppPref;
import jp.co.solnevan.mtl.cameran.android.util.ConfigUtil;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.android.view.opengl.OGLRenderer;
import jp.co.solnevan.mtl.cameran.android.view.opengl.filter.ImageFilter;

import calvizo.core.http.AppUtils;
import calvizo.core.http.StringUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class FilterManager {

    static final String TAG = FilterManager.class.getSimpleName();

    private static final String PREFS_NAME = "pref_filter";

    /**
     * Preference key of the older recipe JSON; while it holds text, loadFilters runs the migration
     * and hasFilterInfoOld returns true.
     */
    private static final String KEY_FILTER_PREFIX = "filter";
    /**
     * Preference key of the newer recipe JSON, read by getFilterAllNew and overwritten whole by
     * the saveRecipes overloads.
     */
    private static final String KEY_RECIPE = "recipe";
    /**
     * Preference key of the unlocked keys, stored as one slash-delimited string such as "/a/b/" so
     * containsUnlockKey can match whole keys.
     */
    public static final String KEY_UNLOCK_KEYS = "unlock_keys";

    /**
     * Keys of the per-filter adjustment map; initFilterParameters starts brightness, saturation
     * and contrast at 100, the skin and colour values at 0 and render type at 1.
     */
    public static final String KEY_BRIGHTNESS_VALUE = "brightness";
    public static final String KEY_SATURATION_VALUE = "saturation";
    public static final String KEY_CONTRAST_VALUE = "contrast";
    public static final String KEY_BIHADA_VALUE = "bihada";
    public static final String KEY_RED_VALUE = "red";
    public static final String KEY_GREEN_VALUE = "green";
    public static final String KEY_BLUE_VALUE = "blue";
    public static final String KEY_RENDER_TYPE = "render_type";

    /**
     * Level settings in two sets: the plain set defaults to 0, 0.0 and 0 when unset, the _NEW2 set
     * used by the simplified adjustment to 255, 1.0 and 0.
     */
    private static final String KEY_LEVEL_MAX = "level_max";
    private static final String KEY_LEVEL_MAX_NEW2 = "level_max_new2";
    private static final String KEY_LEVEL_MID = "level_mid";
    private static final String KEY_LEVEL_MID_NEW2 = "level_mid_new2";
    private static final String KEY_LEVEL_MIN = "level_min";
    private static final String KEY_LEVEL_MIN_NEW2 = "level_min_new2";

    /**
     * Created on the first getInstance call; the null check has no synchronization.
     */
    private static FilterManager sInstance = null;

    /**
     * Array position of the filter whose info.isNormal() is true, set by loadFilters; if no entry
     * matches, the previous value (0 at first) stays.
     */
    private int mNormalIndex;
    /**
     * Renderers built by loadFilters, one per visible filter, where each position equals that
     * filter's dispNo; null until loadFilters runs.
     */
    private ImageFilter FILTERS[];

    /**
     * Adjustment values per filter keyed by dispNo; it is static and is emptied only by
     * initFilterParameters.
     */
    private static final SparseArray<HashMap<String, Integer>> sFilterPrameterMap =
            new SparseArray<HashMap<String, Integer>>();
    /**
     * Visible recipes from the last loadFilters, after hidden and unrenderable entries were
     * removed; the lookups by key and by download URL search it.
     */
    private ApiResponseFilterDto mFilterInfo;

    public static final String FILTER_DIR = "filters";

    /**
     * When true, the "butterfly2" filter and incentive set 6 are left out of loading, the sort
     * list and the incentive lists.
     */
    private boolean forceHideButterfly2;

    private FilterManager() {
    }

    public static FilterManager getInstance() {
        if (sInstance == null) {
            sInstance = new FilterManager();
        }
        return sInstance;
    }

    /**
     * indexを指定してFilterを取得します。
     * 
     * @param index
     * @return
     */
    public ImageFilter getRenderItem(int index) {
        // Only the upper bound is tested, so an index at or past the end gives null, e.g. index 5
        // with 5 filters.
        if (index >= FILTERS.length) {
            return null;
        }
        return FILTERS[index];
    }

    /**
     * 指定したキーを持つ要素を取得
     * 
     * @param key
     * @return
     */
    public ImageFilter getRenderItem(String key) {
        // Linear scan returning the first renderer whose info.keyStr equals key, or null; equals
        // is called on key, so key must not be null.
        for (int i = 0; i < FILTERS.length; i++) {
            ImageFilter filter = FILTERS[i];

            if (key.equals(filter.info.keyStr)) {
                return filter;
            }
        }
        return null;
    }

    /**
     * フィルター郡を取得します。
     * 
     * @return
     */
    public ImageFilter[] getRenderItems() {
        return FILTERS;
    }

    /**
     * Rebuilds the map from scratch with one default entry per loaded filter, discarding any
     * values set earlier; the context is not read.
     */
    public void initFilterParameters(Context context) {
        sFilterPrameterMap.clear();
        for (int i = 0; i < FILTERS.length; i++) {
            final HashMap<String, Integer> map = new HashMap<String, Integer>();
            map.put(KEY_BRIGHTNESS_VALUE, 100);
            map.put(KEY_SATURATION_VALUE, 100);
            map.put(KEY_CONTRAST_VALUE, 100);
            map.put(KEY_BIHADA_VALUE, 0);
            map.put(KEY_RED_VALUE, 0);
            map.put(KEY_GREEN_VALUE, 0);
            map.put(KEY_BLUE_VALUE, 0);
            map.put(KEY_RENDER_TYPE, 1);
            int dispNo = FILTERS[i].info.dispNo;
            // dispNo equals i here because loadFilters assigns it from the array position, so a
            // later lookup by the renderer's dispNo finds this entry.
            sFilterPrameterMap.put(dispNo, map);
        }
    }

    /**
     * Applies the stored values of the renderer's current filter to both that filter and the
     * renderer; without a stored entry nothing changes.
     */
    public void loadFilterParams(OGLRenderer mRenderer) {

        if (mRenderer == null || mRenderer.getRenderer() == null || sFilterPrameterMap == null) {
            return;
        }

        // 選択しているフィルターのパラメータを取得
        int dispNo = mRenderer.getRenderer().info.dispNo;
        HashMap<String, Integer> filterParam = sFilterPrameterMap.get(dispNo);
        if (filterParam != null) {
            // Each get is unboxed to int, which relies on every key being present as
            // initFilterParameters puts them. Brightness, saturation and contrast are halved below
            // by integer division, so the default 100 is applied as 50 and 101 also as 50.
            int light = filterParam.get(KEY_BRIGHTNESS_VALUE);
            int saturation = filterParam.get(KEY_SATURATION_VALUE);
            int contrast = filterParam.get(KEY_CONTRAST_VALUE);
            int bihada = filterParam.get(KEY_BIHADA_VALUE);
            int r = filterParam.get(KEY_RED_VALUE);
            int g = filterParam.get(KEY_GREEN_VALUE);
            int b = filterParam.get(KEY_BLUE_VALUE);
            int renderType = filterParam.get(KEY_RENDER_TYPE);

            // フィルターのパラメータセット
            mRenderer.getRenderer().setAdjustValue(light / 2, saturation / 2, contrast / 2, bihada,
                    r, g, b);
            // Render type is set only on the filter, while the colour and HSV values go both to
            // the filter through setAdjustValue and to the renderer.
            mRenderer.getRenderer().mRenderType = renderType;
            mRenderer.setRGB(r, g, b);
            mRenderer.setHSV(light / 2, saturation / 2, contrast / 2, bihada);
        }
    }

    
    /**
     * Stores contrast, saturation and brightness in that argument order, unhalved; it expects the
     * entry initFilterParameters created for dispNo.
     */
    public void setFilterParamsHSV(int dispNo, int c, int s, int b) {
        final HashMap<String, Integer> map = sFilterPrameterMap.get(dispNo);
        map.put(KEY_CONTRAST_VALUE, c);
        map.put(KEY_SATURATION_VALUE, s);
        map.put(KEY_BRIGHTNESS_VALUE, b);
    }

    /**
     * Stores the red, green and blue offsets; like the other setters it expects an entry for
     * dispNo from initFilterParameters.
     */
    public void setFilterParamsRGB(int dispNo, int r, int g, int b) {
        final HashMap<String, Integer> map = sFilterPrameterMap.get(dispNo);
        map.put(KEY_RED_VALUE, r);
        map.put(KEY_GREEN_VALUE, g);
        map.put(KEY_BLUE_VALUE, b);
    }

    public void setFilterParamsRenderType(int dispNo, int renderType) {
        final HashMap<String, Integer> map = sFilterPrameterMap.get(dispNo);
        map.put(KEY_RENDER_TYPE, renderType);
    }

    /**
     * Returns the live map, so changes by the caller are what loadFilterParams applies next; null
     * when dispNo has no entry.
     */
    public HashMap<String, Integer> getFilterParamsMap(int no) {
        return sFilterPrameterMap.get(no);
    }

    /**
     * フィルターを読み込んで初期化
     * 
     * @param context
     * @param listner
     */
    public void loadFilters(Context context, final FilterManager$DownloadListner listner) {
        // IncentiveManager生成
        IncentiveManager incentiveManager = new IncentiveManager(context);

        // v1データがあれば移行実行する
        if (StringUtils.isNotEmpty(getPrefs(context).getString(KEY_FILTER_PREFIX, null))) {
            // Migration runs first so the read below already contains the migrated order and
            // visibility; it deletes the old key, so it runs at most once per stored data.
            convertFilterInfoV2(context);
        }

        // Sorted read; when nothing stored parses, the bundled asset is used without being saved.
        mFilterInfo = getFilterAllNew(context, true);
        // 非表示やAndroidのシェーダが無いフィルタを除く
        for (int i = mFilterInfo.filters.size() - 1; i >= 0; i--) {
            // Walking backwards lets entries be removed by index without skipping the one after a
            // removal.
            ApiResponseFilterFilterDto info = mFilterInfo.filters.get(i);
            boolean removed = !info.show;
            // A static filter is dropped when ImageFilter has no renderer class for its
            // staticFilter name, even if it is marked shown.
            if (StringUtils.isNotEmpty(info.staticFilter)) {
                String rendererCname = ImageFilter.keyStrToRendererClassname(info.staticFilter);
                if (rendererCname == null) {
                    // レンダラーが無い静的フィルターは除く
                    removed = true;
                }
            }
            // butterfly2 is decided by forceHideButterfly2 only when no earlier rule already
            // removed it.
            if (!removed && "butterfly2".equals(info.keyStr)) {
                removed = forceHideButterfly2;
            }

            if (removed) {
                mFilterInfo.filters.remove(i);
            }
        }

        int size = mFilterInfo.filters.size();
        boolean canDownload = AppUtils.isNetworkAvailable(context);
        List<ApiResponseFilterFilterDto> queueFilters = new ArrayList<ApiResponseFilterFilterDto>();
        // The array is rebuilt each load; dispNo is reassigned 0 to size-1 in sorted order, so
        // values stored under an old dispNo can belong to a different filter until
        // initFilterParameters rebuilds the map.
        FILTERS = new ImageFilter[size];
        // Free external storage in bytes. Each filter needing a download reserves three times its
        // file size and is queued only while more than 3,000,000 bytes remain; e.g. 20,000,000
        // free and a 2,000,000-byte file leaves 14,000,000, so it is queued.
        long remain = StorageUtil.getExteranlMemoryAvailableSize();
        for (int i = 0; i < size; i++) {
            ApiResponseFilterFilterDto info = mFilterInfo.filters.get(i);
            info.dispNo = i;
            FILTERS[i] = ImageFilter.createRendererInstance(info);
            // If several entries report isNormal, the last one wins.
            if (info.isNormal()) {
                mNormalIndex = i;
            }

            // ファイルの容量は3倍にして余裕を持たせる
            if (canDownload && needsDownload(context, FILTERS[i], incentiveManager)) {
                // ダウンロードキューイング可能かを判定
                remain -= (info.fileSize * 3);
                // The reservation is subtracted even when the filter is not queued, so after one
                // large file no later filter is queued, small ones included.
                if (remain > 3000000L) {
                    queueFilters.add(info);
                }
            }
        }

        // ダウンロードタスクに登録
        startDownloadFilterTask(queueFilters, listner);
    }

    /**
     * ダウンロードが必要なフィルターのダウンロードタスクを登録し直します.
     * 
     * @param context
     * @param listner
     */
    public void reDownloadFilterTask(Context context, final FilterManager$DownloadListner listner) {
        // Does nothing before the first load, with an empty list, or when AppUtils.isNetworkAvailable reports false.
        if (FILTERS == null || FILTERS.length == 0 || !AppUtils.isNetworkAvailable(context)) {
            return;
        }

        final IncentiveManager incentiveManager = new IncentiveManager(context);
        final List<ApiResponseFilterFilterDto> queueFilters = new ArrayList<ApiResponseFilterFilterDto>();
        // Same storage rule as loadFilters: three times each needed file size is reserved, and a
        // filter is queued only while more than 3,000,000 bytes remain.
        long remain = StorageUtil.getExteranlMemoryAvailableSize();
        for (int i = 0; i < FILTERS.length; i++) {
            ApiResponseFilterFilterDto dto = FILTERS[i].info;
            if (needsDownload(context, FILTERS[i], incentiveManager)) {
                // ファイルの容量は3倍にして余裕を持たせる
                remain -= (dto.fileSize * 3);
                if (remain > 3000000L) {
                    queueFilters.add(dto);
                }
            }
        }

        startDownloadFilterTask(queueFilters, listner);
    }

    /**
     * Decides whether a filter's resources should be fetched. It answers false for a null filter
     * or one whose resources listed in its JSON already exist. An unlock-key filter is fetched
     * only once its key is stored, and this test comes before the incentive test. An incentive
     * filter is fetched only when IncentiveManager grants its identifier. Every other filter,
     * including an incentive filter checked with a null manager, is fetched.
     */
    private boolean needsDownload(Context context, ImageFilter filter,
            IncentiveManager incentiveManager) {
        if (filter == null) {
            return false;
        }
        if (filter.existsResourcesByJson()) {
            return false;
        }
        if (!TextUtils.isEmpty(filter.info.unlockKey)) {
            return containsUnlockKey(context, filter.info.unlockKey);
        } else if (filter.info.incentiveFlg && incentiveManager != null) {
            return incentiveManager.hasIncentiveAuth(filter.info.incentiveIdentifier);
        }
        return true;
    }

    /**
     * 鍵アイコンを表示する
     * 
     * @param imageLoader
     * @param holder
     */
    private static void displayLockIcon(ImageLoader imageLoader,
            FilterActivity$FilterThumbnailViewHolder holder) {
        // Shows a fixed drawable in the first thumbnail slot and hides the other two slots and the
        // frame view; only the new mark still follows info.newMark.
        imageLoader.displayImage("drawable://2130837760",
                holder.thumbView1);
        holder.thumbView1.setVisibility(View.VISIBLE);
        holder.thumbView2.setVisibility(View.INVISIBLE);
        holder.thumbView2Waku.setVisibility(View.INVISIBLE);
        holder.thumbView3.setVisibility(View.INVISIBLE);
        holder.newMarkView
                .setVisibility(holder.filter.info.newMark ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * プレゼントアイコンを表示する
     * 
     * @param imageLoader
     * @param holder
     */
    private static void displayPresentIcon(ImageLoader imageLoader,
            FilterActivity$FilterThumbnailViewHolder holder) {
        // Same layout as displayLockIcon with a different drawable; setThumbnail uses it when a
        // usable filter has no resources on the device.
        imageLoader.displayImage("drawable://2130837762",
                holder.thumbView1);
        holder.thumbView1.setVisibility(View.VISIBLE);
        holder.thumbView2.setVisibility(View.INVISIBLE);
        holder.thumbView2Waku.setVisibility(View.INVISIBLE);
        holder.thumbView3.setVisibility(View.INVISIBLE);
        holder.newMarkView
                .setVisibility(holder.filter.info.newMark ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Viewに対してサムネイルをセットします.<br>
     * 
     * @param context
     * @param holder
     * @param incentiveManager
     */
    public static void setThumbnail(Context context, FilterActivity$FilterThumbnailViewHolder holder,
            IncentiveManager incentiveManager) {
        // Picks the thumbnail state in a fixed order: the incentive flag is checked first, then
        // the unlock key, then plain filters. A locked filter shows the lock icon and an unlocked
        // one without resources shows the present icon; only filters with resources reach the
        // recipe thumbnails. incentiveManager must be non-null when the incentive flag is set.
        final ImageLoader imageLoader = ImageLoader.getInstance();

        ApiResponseFilterFilterDto info = holder.filter.info;
        if (info.incentiveFlg) {
            // インセンティブであればインセンティブ権限を調べる
            if (!incentiveManager.hasIncentiveAuth(info.incentiveIdentifier)) {
                // 認証が無い場合のみ鍵アイコン表示
                displayLockIcon(imageLoader, holder);
                return;
            } else {
                // インセンティブ。リソースが無ければプレゼントアイコン表示
                if (!holder.filter.existsResources()) {
                    displayPresentIcon(imageLoader, holder);
                    return;
                }
            }
        } else if (!TextUtils.isEmpty(info.unlockKey)) {
            // 解除キーあり
            if (!FilterManager.getInstance().containsUnlockKey(context, info.unlockKey)) {
                // 解除されていなければ鍵アイコン表示
                displayLockIcon(imageLoader, holder);
                return;
            } else {
                // 解除済みでもリソースが無ければプレゼントアイコン表示
                if (!holder.filter.existsResources()) {
                    displayPresentIcon(imageLoader, holder);
                    return;
                }
            }
        } else {
            // 一般フィルター
            if (!holder.filter.existsResources()) {
                displayPresentIcon(imageLoader, holder);
                return;
            }
        }

        // リソースが存在しているのでRecipe数によって表示をきりわける
        final int recipeCount = holder.filter.info.getRecipeCount();
        // Zero or one recipe shows one slot, two recipes show two, and three or more show three
        // slots plus the frame; each slot's image comes from getThumbnailImageUri with its 1-based
        // slot number.
        if (recipeCount <= 1) {
            holder.thumbView1.setVisibility(View.VISIBLE);
            holder.thumbView2.setVisibility(View.INVISIBLE);
            holder.thumbView2Waku.setVisibility(View.INVISIBLE);
            holder.thumbView3.setVisibility(View.INVISIBLE);
            imageLoader.displayImage(getThumbnailImageUri(holder.filter, holder.renderType, recipeCount, 1),
                    holder.thumbView1);
        } else if (recipeCount == 2) {
            holder.thumbView1.setVisibility(View.VISIBLE);
            holder.thumbView2.setVisibility(View.VISIBLE);
            holder.thumbView2Waku.setVisibility(View.INVISIBLE);
            holder.thumbView3.setVisibility(View.INVISIBLE);
            imageLoader.displayImage(getThumbnailImageUri(holder.filter, holder.renderType, recipeCount, 1),
                    holder.thumbView1);
            imageLoader.displayImage(getThumbnailImageUri(holder.filter, holder.renderType, recipeCount, 2),
                    holder.thumbView2);
        } else {
            holder.thumbView1.setVisibility(View.VISIBLE);
            holder.thumbView2.setVisibility(View.VISIBLE);
            holder.thumbView2Waku.setVisibility(View.VISIBLE);
            holder.thumbView3.setVisibility(View.VISIBLE);
            imageLoader.displayImage(getThumbnailImageUri(holder.filter, holder.renderType, recipeCount, 1),
                    holder.thumbView1);
            imageLoader.displayImage(getThumbnailImageUri(holder.filter, holder.renderType, recipeCount, 2),
                    holder.thumbView2);
            imageLoader.displayImage(getThumbnailImageUri(holder.filter, holder.renderType, recipeCount, 3),
                    holder.thumbView3);
        }

        // Reached only when thumbnails were shown; the icon helpers set the new mark themselves
        // before returning.
        holder.newMarkView
                .setVisibility(holder.filter.info.newMark ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * サムネイルの画像URIを返します.
     * 
     * @param filter
     * @param renderType
     * @param recipeCount
     * @param imageIndex 1 - n
     * @return
     */
    private static String getThumbnailImageUri(ImageFilter filter, int renderType, int recipeCount,
            int imageIndex) {
        // Maps the slot and render type to a picture index from 0 to 2. The default type gives
        // slots 1 to 3 the pictures 0, 1, 2, type 2 gives 1, 2, 0, and type 3 gives 2, 0, 1. Index
        // 2 is used only when recipeCount is 3 and becomes 0 otherwise, so with two recipes and
        // type 3, slots 1 and 2 both show picture 0.
        String thumbnailImageUri = null;
        // download == 0 selects bundled drawable resources by filter key; any other value builds a
        // file path under the filter's downloaded directory.
        if (filter.info.download == 0) {
            // 静的サムネイル生成
            int resourceId = -1;
            int i = 0;
            String keyStr = filter.info.keyStr;
            switch (renderType) {
                case 2:
                    if (imageIndex == 1) {
                        resourceId = getResourceIdThumb(keyStr, 1);
                    } else if (imageIndex == 2) {
                        // 3Recipeの場合のみ3枚目のサムネイルを使う
                        i = recipeCount == 3 ? 2 : 0;
                        resourceId = getResourceIdThumb(keyStr, i);
                    } else {
                        resourceId = getResourceIdThumb(keyStr, 0);
                    }
                    break;
                case 3:
                    if (imageIndex == 1) {
                        // 3Recipeの場合のみ3枚目のサムネイルを使う
                        i = recipeCount == 3 ? 2 : 0;
                        resourceId = getResourceIdThumb(keyStr, i);
                    } else if (imageIndex == 2) {
                        resourceId = getResourceIdThumb(keyStr, 0);
                    } else {
                        resourceId = getResourceIdThumb(keyStr, 1);
                    }
                    break;
                default:
                    if (imageIndex == 1) {
                        resourceId = getResourceIdThumb(keyStr, 0);
                    } else if (imageIndex == 2) {
                        resourceId = getResourceIdThumb(keyStr, 1);
                    } else {
                        // 3Recipeの場合のみ3枚目のサムネイルを使う
                        i = recipeCount == 3 ? 2 : 0;
                        resourceId = getResourceIdThumb(keyStr, i);
                    }
                    break;
            }
            thumbnailImageUri = "drawable://" + resourceId;
        } else {
            // 動的サムネイル生成
            String filename = null;
            // Same slot-to-picture mapping as above, applied to the downloaded thumbnail list; the
            // file name may be null when the list is short.
            switch (renderType) {
                case 2:
                    if (imageIndex == 1) {
                        filename = getThumbnailFilename(filter.info.thumbnails, 1);
                    } else if (imageIndex == 2) {
                        // 3Recipeの場合のみ3枚目のサムネイルを使う
                        int i = recipeCount == 3 ? 2 : 0;
                        filename = getThumbnailFilename(filter.info.thumbnails, i);
                    } else {
                        filename = getThumbnailFilename(filter.info.thumbnails, 0);
                    }
                    break;
                case 3:
                    if (imageIndex == 1) {
                        // 3Recipeの場合のみ3枚目のサムネイルを使う
                        int i = recipeCount == 3 ? 2 : 0;
                        filename = getThumbnailFilename(filter.info.thumbnails, i);
                    } else if (imageIndex == 2) {
                        filename = getThumbnailFilename(filter.info.thumbnails, 0);
                    } else {
                        filename = getThumbnailFilename(filter.info.thumbnails, 1);
                    }
                    break;
                default:
                    if (imageIndex == 1) {
                        filename = getThumbnailFilename(filter.info.thumbnails, 0);
                    } else if (imageIndex == 2) {
                        filename = getThumbnailFilename(filter.info.thumbnails, 1);
                    } else {
                        // 3Recipeの場合のみ3枚目のサムネイルを使う
                        int i = recipeCount == 3 ? 2 : 0;
                        filename = getThumbnailFilename(filter.info.thumbnails, i);
                    }
                    break;
            }

            // 動的ダウンロードサムネイルURI生成
            thumbnailImageUri = "file:///mnt/sdcard/cameran/filters/" + filter.info.directoryName
                    + "/thumb/" + filename;
        }
        return thumbnailImageUri;
    }

    /** サムネイルファイル名を取得する */
    private static String getThumbnailFilename(ApiResponseFilterThumbnailDto thumbnails, int index) {
        // The list is read one position ahead: picture index 0 maps to fileNames[1], so
        // fileNames[0] is never returned here. Index 2 needs at least four names; with three or
        // fewer, or with no list, the result is null.
        final String ret;
        if (thumbnails != null && thumbnails.fileNames != null) {
            // サムネを複数レシピで持っている場合はセット・無い場合はnull
            final int i = index + 1;
            if (thumbnails.fileNames.size() > i) {
                ret = thumbnails.fileNames.get(i);
            } else {
                ret = null;
            }
        } else {
            ret = null;
        }
        return ret;
    }

    /**
     * ファイルのダウンロード
     * 
     * @param dto
     * @return ダウンロードID。キャンセルするにはこのIDを用いる。
     */
    public long downloadFilter(ApiResponseFilterFilterDto dto, boolean isDebug) {
        // Returns -1 when dto is null, when getFileURLDecrypt gives an empty URL, or when enqueue
        // throws SecurityException or IllegalArgumentException (both logged); otherwise the queued
        // download ID.
        long ret = -1;
        if (dto == null) {
            return ret;
        }

        String downloadUrl = dto.getFileURLDecrypt();
        if (StringUtils.isEmpty(downloadUrl)) {
            return ret;
        }

        // ダウンロードファイル指定
        final String dl_filepath = StorageUtil.createFilterFilepath(dto.getFileName());
        final File parent = new File(StorageUtil.createFilterFilepath());
        jp.co.solnevan.mtl.cameran.android.util.h.a(parent);
        final Uri uri = Uri.parse(downloadUrl);
        final com.mozillaonline.providers.DownloadManager.Request request = new com.mozillaonline.providers.DownloadManager.Request(uri);
        // The file is saved in the filter directory under the dto's file name; the description is
        // the size string followed by "MB".
        request.setDestinationUri(Uri.fromFile(new File(dl_filepath)));
        request.setTitle(dto.getFileName());
        request.setDescription(dto.getFileSizeString() + "MB");

        try {
            long downloadId = CameranApp.downloadManager.enqueue(request);
            // The download ID is recorded against the filter key in the application's shared map
            // right after enqueue.
            CameranApp.downloadIds.put(downloadId, dto.keyStr);
            if (ConfigUtil.isDebug()) {
                Logger.verbose(TAG,
                        "regist downloadService downloadId=%d uri=%s", downloadId, uri);
            }
            ret = downloadId;
        } catch (SecurityException e) {
            Logger.logException(e);
        } catch (IllegalArgumentException e) {
            Logger.logException(e);
        }
        return ret;
    }

    /**
     * フィルタ情報取得
     * 
     * @param context
     * @return
     */
    public ApiResponseFilterDLFilterDto getDLFilter(Context context, String keyStr) {
        // Searches the older-format stored filters first and then every incentive set from
        // getIncentiveFileterInfoAll, returning the first entry whose key matches.
        if (StringUtils.isEmpty(keyStr) || context == null) {
            return null;
        }

        // getFilterInfo returns null when no v1 data is stored, and then only the incentives are
        // searched.
        ApiResponseFilterDLDto dlDto = getFilterInfo(context);
        for (ApiResponseFilterDLFilterDto filter : dlDto != null ? dlDto.filters
                : new ArrayList<ApiResponseFilterDLFilterDto>()) {
            if (keyStr.equals(filter.keyStr)) {
                return filter;
            }
        }

        // インセンティブも調べる
        List<ApiResponseFilterDLDto> incentiveDto = getIncentiveFileterInfoAll(context);
        for (ApiResponseFilterDLDto dto : incentiveDto) {
            for (ApiResponseFilterDLFilterDto filter : dto.filters) {
                if (keyStr.equals(filter.keyStr)) {
                    return filter;
                }
            }
        }
        // 無ければnull
        return null;
    }

    /**
     * Finds the visible filter from the last loadFilters whose getFileURLDecrypt value equals url;
     * null before loading or when none matches.
     */
    public ApiResponseFilterFilterDto getDLFilterUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        if (mFilterInfo == null) {
            return null;
        }

        for (int i = 0; i < mFilterInfo.filters.size(); i++) {
            ApiResponseFilterFilterDto filter = mFilterInfo.filters.get(i);
            if (url.equals(filter.getFileURLDecrypt())) {
                return filter;
            }
        }

        return null;
    }

    /**
     * 各要素のダウンロードタスク起動.<br>
     * ダウンロード条件や、リスナーの渡しを可能とする。
     * 
     * @param queueFilters
     * @param downloadListener
     */
    private void startDownloadFilterTask(final List<ApiResponseFilterFilterDto> queueFilters,
            final FilterManager$DownloadListner downloadListener) {
        // A null or empty queue returns before any task is created, so the listener is never
        // called.
        if (calvizo.core.http.CollectionUtils.isNullOrEmpty(queueFilters)) {
            return;
        }

        new c(this, queueFilters, downloadListener).execute();
    }

    /*
     * ---------------------------------------------------------------------------------
     * Recipe v2 Utility
     * ---------------------------------------------------------------------------------
     */
    public void saveRecipes(Context context, ApiResponseFilterDto filterAllNew) {
        // Serializes the whole recipe object and replaces the stored newer-format JSON; commit
        // writes synchronously.
        final SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_RECIPE,
                new calvizo.lib.json.parser.JsonParser().toJson(filterAllNew, ApiResponseFilterDto.class));
        editor.commit();
    }

    /**
     * Recipe を保存する.
     * 
     * @param context
     * @param recipeJson
     */
    public void saveRecipes(Context context, String recipeJson) {
        final SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_RECIPE, recipeJson);
        editor.commit();
    }

    /**
     * Recipeデータを取得する.
     * 
     * @param context
     * @param sorted
     * @return
     */
    public ApiResponseFilterDto getFilterAllNew(Context context, boolean sorted) {
        // Each call parses a new object from the stored text, or from the bundled asset when the
        // stored text is missing or does not parse, so edits to the result do not touch
        // mFilterInfo until saved. sorted orders the list with comparator j.
        final long st = System.currentTimeMillis();
        String local = getPrefs(context).getString(KEY_RECIPE, null);
        ApiResponseFilterDto ret = fromJsonNew(local);
        if (ret == null) {
            // null なら assetsから
            ret = getDefaultFilterInfoNew(context);
        }

        if (sorted) {
            Collections.sort(ret.filters, new j(this));
        }

        final long process = System.currentTimeMillis() - st;
        Logger.debug(TAG, "getFilterAllNew process=%dms", process);
        return ret;
    }

    /**
     * アセットにあるデフォルトをセットするメソッド
     */
    public String saveRecipesAssetsToPref(Context context) {
        // Overwrites the stored recipes with the bundled asset text and returns that same text, so
        // updateRecipes can parse it as its local side.
        String json2 = StorageUtil.getStringFromAssets(context, "newFilters_android.json");
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_RECIPE, json2);
        editor.commit();
        return json2;
    }

    private ApiResponseFilterDto getDefaultFilterInfoNew(Context context) {
        Logger.debug(TAG, "getDefaultFilterInfoNew");
        String json2 = StorageUtil.getStringFromAssets(context, "newFilters_android.json");
        // sortNo follows asset order, so the first asset entry gets 0, the second 1, and so on.
        ApiResponseFilterDto info = fromJsonNew(json2);
        for (int i = 0; i < info.filters.size(); i++) {
            info.filters.get(i).sortNo = i;
        }
        return info;
    }

    /**
     * Create from Json
     * 
     * @param json
     * @return
     */
    private ApiResponseFilterDto fromJsonNew(String json) {
        // Returns null for empty text, for a parse failure (logged) and for a result without a
        // filters list, so callers only receive objects with a list.
        if (StringUtils.isEmpty(json)) {
            return null;
        }

        try {
            ApiResponseFilterDto dto = new calvizo.lib.json.parser.JsonParser().fromJson(json, ApiResponseFilterDto.class);
            if (dto != null && dto.filters != null) {
                return dto;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * 全件取得しソートしてわたす
     * 
     * @param context
     * @param sortIndex
     * @return
     */
    public ArrayList<FilterSortDto> getFilterAllNewBySortDto(Context context, int sortIndex) {
        ApiResponseFilterDto filterInfoAll = getFilterAllNew(context, true);
        if (filterInfoAll.filters == null && filterInfoAll.filters.isEmpty()) {
            return null;
        }
        // Builds one entry per recipe for the sort list; a force-hidden butterfly2 is skipped,
        // while hidden filters stay in with switchOn 0.
        IncentiveManager incentiveManager = new IncentiveManager(context);
        ArrayList<FilterSortDto> newFilters = new ArrayList<FilterSortDto>();
        for (int i = 0; i < filterInfoAll.filters.size(); i++) {
            ApiResponseFilterFilterDto filterNew = filterInfoAll.filters.get(i);
            if (forceHideButterfly2 && "butterfly2".equals(filterNew.keyStr)) {
                continue;

            }
            // A locked incentive, or a filter whose unlock key is not stored, gets one fixed
            // resource ID. Any other filter may get a downloaded thumbnail path, and still gets a
            // resource ID: its key's thumbnail when bundled, with a fallback when that lookup
            // gives 0, and a fixed one when downloaded.
            FilterSortDto dto = new FilterSortDto();
            dto.incentiveId = filterNew.incentiveIdentifier;
            dto.keyStr = filterNew.keyStr;
            dto.sortNo = filterNew.sortNo;
            dto.name = filterNew.name;
            dto.switchOn = filterNew.show ? 1 : 0;

            // インセンティブか判定する
            if (dto.isIncentive() && !incentiveManager.hasIncentiveAuth(filterNew.incentiveIdentifier)) {
                // 権限を持っていないインセンティブ
                dto.thumbResId = 2130838050;
            } else if (!TextUtils.isEmpty(filterNew.unlockKey)
                    && !containsUnlockKey(context, filterNew.unlockKey)) {
                // ロックキーを持たず、表示対象ではない
                dto.thumbResId = 2130838050;
            } else {
                // まずは動的サムネールを探す
                boolean existsStaticThumbnail = StringUtils.isNotEmpty(filterNew.directoryName) && !filterNew.isStaticFilter()
                        && !filterNew.isNormal();
                // Only filters with a directory name that are neither static nor normal look for a
                // thumbnail file for sortIndex, and the path is set only when that file exists.
                if (existsStaticThumbnail) {
                    String pathThumb = filterNew.getSortThumbTexturePath(sortIndex);
                    File file = new File(pathThumb);

                    if (file.exists()) {
                        // 動的サムネイルがあればパスをセット
                        dto.thumbResPath = pathThumb;
                    }
                }

                // 内蔵フィルターは静的サムネイルのリソースIDをセット
                if (filterNew.download == 0) {
                    dto.thumbResId = getResourceIdThumb(filterNew.keyStr, 0);
                    if (dto.thumbResId == 0) {
                        dto.thumbResId = 2130838046;
                    }
                } else {
                    dto.thumbResId = 2130838054;
                }

            }
            newFilters.add(dto);
        }

        return newFilters;
    }

    /**
     * 取得したレシピで保存済みのレシピを更新する. 変更があればtrue.<br>
     * バージョンが上がってる時のみ更新する
     * 
     * @param newFilterInfo
     * @return
     */
    public boolean updateRecipes(Context context, String newFilterInfo) {
        // 現在のレシピを取得
        String currentJson = getPrefs(context).getString(KEY_RECIPE, null);
        // With nothing stored, the bundled asset is written to preferences first and then used as
        // the local side.
        if (StringUtils.isEmpty(currentJson)) {
            // 空の場合セットしなおす
            currentJson = saveRecipesAssetsToPref(context);
        }

        ApiResponseFilterDto localRecipes = fromJsonNew(currentJson);
        ApiResponseFilterDto remoteRecipes = fromJsonNew(newFilterInfo);
        boolean saved = false;
        // Nothing merges unless both sides parse and the remote top-level version is strictly
        // higher; remote 12 against local 12 returns false.
        if (remoteRecipes != null && localRecipes != null) {
            if (remoteRecipes.version <= localRecipes.version) {
                return false;
            }

            Collections.sort(remoteRecipes.filters, new f(this));
            Collections.sort(localRecipes.filters, new i(this));

            // 更新、削除を反映する
            for (int i = localRecipes.filters.size() - 1; i >= 0; i--) {
                // Backward walk over local entries. A key still present remotely is updated in
                // place only when its version rose and checkAllShader passes, which also clears
                // that key's one-time new-filter icon flag. A key missing remotely is removed.
                // Either change marks the recipes for saving.
                ApiResponseFilterFilterDto oldFilter = localRecipes.filters.get(i);
                boolean exists = false;

                for (int j = 0; j < remoteRecipes.filters.size(); j++) {
                    ApiResponseFilterFilterDto newFilter = remoteRecipes.filters.get(j);
                    if (newFilter.keyStr.equals(oldFilter.keyStr)) {
                        exists = true;
                        if (newFilter.version > oldFilter.version) {
                            // バージョンが上がっており、内部のシェーダも正常な場合のみ更新
                            if (newFilter.checkAllShader()) {
                                Logger.warn(TAG,
                                        "updateRecipes %s(%s) newVer=%d oldVer=%d", newFilter.name,
                                        newFilter.keyStr, newFilter.version, oldFilter.version);
                                oldFilter.updateRecipe(newFilter);
                                saved = true;
                                AppPref pref = new AppPref(context);
                                pref.setShowOnceNewFilterIcon(newFilter.keyStr, false);
                            }
                        }
                    }
                }

                if (!exists) {
                    // 削除
                    localRecipes.filters.remove(i);
                    saved = true;
                }
            }

            // Remote keys not yet present locally are added through addFilter, but only when
            // checkAllShader passes; one that fails is left out.
            for (int i = 0; i < remoteRecipes.filters.size(); i++) {
                ApiResponseFilterFilterDto newFilter = remoteRecipes.filters.get(i);
                boolean exists = false;

                for (int j = 0; j < localRecipes.filters.size(); j++) {
                    ApiResponseFilterFilterDto oldFilter = localRecipes.filters.get(j);
                    if (newFilter.keyStr.equals(oldFilter.keyStr)) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    // 新規追加
                    if (newFilter.checkAllShader()) {
                        localRecipes.addFilter(newFilter);
                        saved = true;
                        Logger.warn(TAG, "newFilterAdd name=%s(%s)",
                                newFilter.name, newFilter.keyStr);
                    }
                }
            }

            // Preferences are rewritten only when something changed, and the return value reports
            // that change to the caller.
            if (saved) {
                Logger.warn(TAG, "filter recipes changed");
                saveRecipes(context, new calvizo.lib.json.parser.JsonParser().toJson(localRecipes, ApiResponseFilterDto.class));
            }
        }

        return saved;
    }

    /**
     * ソート番号、表示フラグを更新して保存する.
     * 
     * @param revisionFilterInfo
     */
    public void updateFilterSortInfoNew(Context context, List<FilterSortDto> revisionFilterInfo) {

        if (revisionFilterInfo == null || revisionFilterInfo.isEmpty()) {
            // 不正な指定は処理しない
            return;
        }

        // Unsorted read, so the asset fallback counts as stored data once it is saved below.
        ApiResponseFilterDto old = getFilterAllNew(context, false);
        if (old.filters == null || old.filters.isEmpty()) {
            return;
        }

        // 単純なマッチングでフィルターに対して更新をかける
        for (int i = 0; i < revisionFilterInfo.size(); i++) {
            FilterSortDto sort = revisionFilterInfo.get(i);
            ApiResponseFilterFilterDto filter = old.getFilterFilterDto(sort.keyStr);
            if (filter != null) {
                filter.sortNo = sort.sortNo;
                // switchOn 1 means shown; any other value hides the filter. Keys not found in the
                // recipes are ignored.
                filter.show = sort.switchOn == 1;
            }
        }
        saveRecipes(context, old);

    }

    /**
     * 旧形式のフィルター情報を新形式のレシピに移行する
     */
    private void convertFilterInfoV2(Context context) {
        final long st = System.currentTimeMillis();

        // loadFilters calls this only when old data exists, which local needs here because it is
        // used without a null check.
        ApiResponseFilterDLDto local = getFilterInfoPrefOld(context);

        // 並び替えを行う
        Collections.sort(local.filters, new g(this));

        List<ApiResponseFilterDLFilterDto> unlockFilter = new ArrayList<ApiResponseFilterDLFilterDto>();
        List<ApiResponseFilterDLFilterDto> frontFilter = new ArrayList<ApiResponseFilterDLFilterDto>();
        List<ApiResponseFilterDLFilterDto> endFilter = new ArrayList<ApiResponseFilterDLFilterDto>();

        // The old list is split through sortingFilterInfo into endFilter, then each incentive set
        // is split into unlockFilter and frontFilter.
        sortingFilterInfo(context, local, endFilter);

        // インセンティブフィルターを取得
        loadIncentiveFileters(context, unlockFilter, frontFilter);

        // インセンティブフィルターを結合
        if (!unlockFilter.isEmpty()) {
            local.filters.addAll(unlockFilter);
            Collections.sort(local.filters, new g(this));
        }

        // 特定キー以外を挿入
        if (!endFilter.isEmpty()) {
            // Insertion order matters. Non-special endFilter entries go in first, then the
            // incentive frontFilter entries, then the special-key endFilter entries ("xross",
            // "gold", "romance", "pinkle"), each list sorted with comparator h first.
            Collections.sort(endFilter, new h(this));
            insertFilterInfo(local, endFilter, false);
        }

        // インセンティブのアイテムを挿入
        if (!frontFilter.isEmpty()) {
            Collections.sort(frontFilter, new h(this));
            insertFilterInfo(local, frontFilter);
        }

        // 特定キーのみ挿入
        if (!endFilter.isEmpty()) {
            Collections.sort(endFilter, new h(this));
            insertFilterInfo(local, endFilter, true);
        }

        // Copies show (1 means shown) and sortKey from the migrated old entries into the newer
        // recipes by key; newer entries with no old match keep their own values.
        ApiResponseFilterDto newInfo = getFilterAllNew(context, false);

        for (int i = 0; i < newInfo.filters.size(); i++) {
            ApiResponseFilterFilterDto dto = newInfo.filters.get(i);
            for (int j = 0; j < local.filters.size(); j++) {
                ApiResponseFilterDLFilterDto dlFilter = local.filters.get(j);
                if (dto.keyStr.equals(dlFilter.keyStr)) {
                    dto.show = dlFilter.show == 1;
                    dto.sortNo = dlFilter.sortKey;
                    break;
                }
            }
        }

        Collections.sort(newInfo.filters, new j(this));
        // The newer recipes are saved before the old key is removed, so hasFilterInfoOld stays
        // true until the migrated data has been written.
        saveRecipes(context, newInfo);

        // 移行済みのv1レシピは削除する
        getPrefs(context).edit().remove(KEY_FILTER_PREFIX).commit();

        Logger.debug(TAG, "convertFilterInfoV2 time=%d",
                (System.currentTimeMillis() - st));
    }

    /*
     * ---------------------------------------------------------------------------------
     * Recipe v1 Utility
     * ---------------------------------------------------------------------------------
     */
    /**
     * インセンティブを含めたフィルター情報を並べ替えて取得し、ソート情報を更新する
     * 
     * @param context
     * @param flag
     * @return
     */
    public List<ApiResponseFilterDLFilterDto> getFilterAll(Context context, boolean flag) {
        final long st = System.currentTimeMillis();

        // Same merge and insertion order as convertFilterInfoV2, but the result stays in the older
        // format and its positions are renumbered and passed on by updateSortNoAndSave.
        ApiResponseFilterDLDto local = getFilterInfoPrefOld(context);
        // v1データが無い(移行済み)場合はnull
        if (local == null) {
            return null;
        }

        Collections.sort(local.filters, new g(this));

        List<ApiResponseFilterDLFilterDto> unlockFilter = new ArrayList<ApiResponseFilterDLFilterDto>();
        List<ApiResponseFilterDLFilterDto> frontFilter = new ArrayList<ApiResponseFilterDLFilterDto>();
        List<ApiResponseFilterDLFilterDto> endFilter = new ArrayList<ApiResponseFilterDLFilterDto>();

        sortingFilterInfo(context, local, endFilter);

        // インセンティブフィルターを取得
        loadIncentiveFileters(context, unlockFilter, frontFilter);

        // インセンティブフィルターを結合
        if (!unlockFilter.isEmpty()) {
            local.filters.addAll(unlockFilter);
            Collections.sort(local.filters, new g(this));
        }

        // 特定キー以外を挿入
        if (!endFilter.isEmpty()) {
            Collections.sort(endFilter, new h(this));
            insertFilterInfo(local, endFilter, false);
        }

        // インセンティブのアイテムを挿入
        if (!frontFilter.isEmpty()) {
            Collections.sort(frontFilter, new h(this));
            insertFilterInfo(local, frontFilter);
        }

        // 特定キーのみ挿入
        if (!endFilter.isEmpty()) {
            Collections.sort(endFilter, new h(this));
            insertFilterInfo(local, endFilter, true);
        }

        updateSortNoAndSave(context, local);

        Logger.debug(TAG, "getFilterAll time=%d",
                (System.currentTimeMillis() - st));
        return local.filters;
    }

    /**
     * 並び順でソート番号を振り直してソート情報を更新する
     * 
     * @param context
     * @param filterInfo
     */
    private void updateSortNoAndSave(Context context, ApiResponseFilterDLDto filterInfo) {
        // Renumbers sortKey and showNo to list position, starting at 0, and hands one sort entry
        // per filter to setFilterSortInfo, which sends incentive entries to IncentiveManager.
        int size = filterInfo.filters.size();
        ArrayList<FilterSortDto> sortSwitches = new ArrayList<FilterSortDto>(size);
        for (int i = 0; i < size; i++) {
            ApiResponseFilterDLFilterDto filter = filterInfo.filters.get(i);
            filter.sortKey = i;
            filter.showNo = i;
            FilterSortDto sort = new FilterSortDto();
            sort.keyStr = filter.keyStr;
            sort.incentiveId = filter.incentiveIdentifier;
            sort.sortNo = filter.sortKey;
            sort.switchOn = filter.show;
            sortSwitches.add(sort);
        }
        setFilterSortInfo(context, sortSwitches, filterInfo);
    }

    /**
     * 保存済みのソート情報を新しいフィルター情報に反映する
     * 
     * @param context
     * @param newFilterInfo
     * @param isUpdateSortInfo trueの場合は反映しない
     */
    public void updateFilterInfo(Context context, ApiResponseFilterDLDto newFilterInfo,
            boolean isUpdateSortInfo) {

        if (newFilterInfo == null || newFilterInfo.filters == null || newFilterInfo.filters.isEmpty()) {
            // レスポンスが空
            Logger.warn(TAG, "newFilterInfo is empty");
            return;
        }

        // With isUpdateSortInfo true the method ends here without changes, which is the case for
        // both setFilterSortInfo overloads.
        if (!isUpdateSortInfo) {
            // 保存済みのsortNo,switchOnで更新
            ApiResponseFilterDLDto oldFilterInfo = getFilterInfo(context);
            if (oldFilterInfo == null) {
                return;
            }

            HashMap<String, FilterSortDto> oldInfo = new HashMap<String, FilterSortDto>();
            for (ApiResponseFilterDLFilterDto oldFilter : oldFilterInfo.filters) {
                // Old entries with showNo -1 are skipped, so their keys count as new below.
                if (oldFilter == null || oldFilter.showNo == -1) {
                    continue;
                }
                FilterSortDto sortSiwtch = new FilterSortDto();
                sortSiwtch.keyStr = oldFilter.keyStr;
                sortSiwtch.sortNo = oldFilter.showNo;
                sortSiwtch.switchOn = oldFilter.show;
                oldInfo.put(oldFilter.keyStr, sortSiwtch);
            }

            // 新しいフィルター情報のリストと、古いフィルター情報の showNo をマッチングして更新する
            for (ApiResponseFilterDLFilterDto newFilter : newFilterInfo.filters) {

                if (!oldInfo.containsKey(newFilter.keyStr)) {
                    // 新規フィルターはログ表示のみ
                    Logger.warn(TAG,
                            "updateFilterInfo newFilter %s showNo=%d sortKey=%d", newFilter.disp,
                            newFilter.showNo, newFilter.sortKey);
                    continue;
                }

                // sortNo を更新要素とします
                FilterSortDto fs = oldInfo.get(newFilter.keyStr);
                // A matched entry takes the old showNo as both sortKey and showNo, plus the old
                // show flag; keys absent from the old data are only logged.
                if (fs.sortNo != -1) {
                    // 表示番号を指定
                    newFilter.sortKey = fs.sortNo;
                    newFilter.showNo = fs.sortNo;
                    newFilter.show = fs.switchOn;
                }
            }
        }
    }

    /**
     * フィルターの保存。
     * 
     * @param context
     * @param sortSwitches
     */
    public void setFilterSortInfo(final Context context, List<FilterSortDto> sortSwitches) {

        // フィルター表示状態を更新
        ApiResponseFilterDLDto oldFilterInfo = getFilterInfo(context);
        // Incentive entries update IncentiveManager; the rest update the older-format object read
        // above, and are skipped when no old data exists.
        IncentiveManager incentiveManager = new IncentiveManager(context);

        // ソートデータの更新
        for (FilterSortDto value : sortSwitches) {
            if (value.isIncentive()) {
                incentiveManager.updateFilterInfo(value);
            } else if (oldFilterInfo != null) {
                oldFilterInfo.updateFilterInfo(value);
            }
        }
        updateFilterInfo(context, oldFilterInfo, true);
    }

    /**
     * Same routing as the overload above, but the rest go to the given object, which must be
     * non-null when any entry is not an incentive.
     */
    public void setFilterSortInfo(Context context, List<FilterSortDto> sortSwitches,
            ApiResponseFilterDLDto infoRemoveExpire) {
        // フィルター表示状態を更新
        IncentiveManager incentiveManager = new IncentiveManager(context);

        // ソートデータの更新
        for (FilterSortDto value : sortSwitches) {
            if (value.isIncentive()) {
                incentiveManager.updateFilterInfo(value);
            } else {
                infoRemoveExpire.updateFilterInfo(value);
            }
        }
        updateFilterInfo(context, infoRemoveExpire, true);

    }

    /**
     * フィルター情報の取得
     * 
     * @param context
     * @return
     */
    public ApiResponseFilterDLDto getFilterInfo(Context context) {
        // もっとも一般的なのでシンタックスシュガー
        return getFilterInfo(context, false, false);
    }

    /**
     * インセンティブを除いたフィルター情報を取得
     * 
     * @param context
     * @param removeNotNew
     * @param removeSaleDate
     * @return
     */
    public ApiResponseFilterDLDto getFilterInfo(Context context, boolean removeNotNew,
            boolean removeSaleDate) {
        // 一様なフィルター取得を Local から取得
        String localJson = getPrefs(context).getString(KEY_FILTER_PREFIX, null);
        // Null when the older-format JSON is absent or does not parse; otherwise incentive entries
        // are dropped and removeFilters applies the two flags.
        ApiResponseFilterDLDto info = fromJson(localJson);

        if (info == null) {
            return null;
        }

        // インセンティブは別周りで取得する
        for (int i = info.filters.size() - 1; i >= 0; i--) {
            ApiResponseFilterDLFilterDto filter = info.filters.get(i);
            if (filter.isIncentiveFilter()) {
                info.filters.remove(i);
            }
        }

        // 掲載期限切れの除外
        info.removeFilters(context, removeNotNew, removeSaleDate);

        return info;
    }

    /**
     * 旧形式のフィルターインフォを取得
     * 
     * @param context
     * @return
     */
    public ApiResponseFilterDLDto getFilterInfoPrefOld(Context context) {
        // Unlike getFilterInfo, incentive entries stay in and no expiry filtering is applied.
        String jsonStr = getPrefs(context).getString(KEY_FILTER_PREFIX, null);
        ApiResponseFilterDLDto info = fromJson(jsonStr);
        return info;
    }

    /**
     * フィルター情報を取得
     * 
     * @param keyStr
     * @return
     */
    public ApiResponseFilterFilterDto getFilterInfo(String keyStr) {
        // Searches the visible filters from the last loadFilters; keyStr must be non-null because
        // equals is called on it.
        if (mFilterInfo == null) {
            return null;
        }

        for (int i = 0; i < mFilterInfo.filters.size(); i++) {
            ApiResponseFilterFilterDto filter = mFilterInfo.filters.get(i);
            if (keyStr.equals(filter.keyStr)) {
                return filter;
            }
        }

        return null;
    }

    /**
     * インセンティブフィルター情報の取得
     * 
     * @param context
     * @return
     */
    public List<ApiResponseFilterDLDto> getIncentiveFileterInfoAll(Context context) {
        return getIncentiveFileters(context, false, false);
    }

    public List<ApiResponseFilterDLDto> getIncentiveFileters(Context context,
            boolean removeNotNew, boolean removeSaleDate) {
        // Asks IncentiveManager for IDs 1, 2, 3 and onward until one gives null; a missing ID ends
        // the scan even if it would have been skipped. ID 9 is always skipped, ID 6 only when
        // butterfly2 is force-hidden, and sets that removeFilters leaves empty are dropped. If IDs
        // 1 to 10 exist, at most 9 sets come back, or 8 with the flag.
        List<ApiResponseFilterDLDto> filters = new ArrayList<ApiResponseFilterDLDto>();
        IncentiveManager incentiveManager = new IncentiveManager(context);

        for (int i = 1;; i++) {
            ApiResponseFilterDLDto dto = incentiveManager.getIncentiveInfo(i);
            if (dto == null) {
                break;
            }

            // 強制非表示時はID 6を除外
            if (forceHideButterfly2 && i == 6) {
                continue;
            }
            if (i == 9) {
                continue;
            }
            // 掲載期限切れフィルタ除外
            dto.removeFilters(context, removeNotNew, removeSaleDate);
            if (!dto.filters.isEmpty()) {
                filters.add(dto);
            }
        }
        return filters;
    }

    public void sortingFilterInfo(Context context, ApiResponseFilterDLDto filterInfo,
            List<ApiResponseFilterDLFilterDto> normalFilter) {
        filterInfo.sortingFilters(context, normalFilter);
    }

    /**
     * インセンティブのフィルタを一括で取得
     * 
     * @param context
     */
    public void loadIncentiveFileters(Context context, List<ApiResponseFilterDLFilterDto> normalFilter,
            List<ApiResponseFilterDLFilterDto> endFilter) {
        // Same ID walk and skips as getIncentiveFileters but without expiry filtering; each set
        // splits its entries into the two lists through sortingFilters.
        IncentiveManager incentiveManager = new IncentiveManager(context);

        for (int i = 1;; i++) {
            ApiResponseFilterDLDto dto = incentiveManager.getIncentiveInfo(i);
            if (dto == null) {
                break;
            }

            // 強制非表示時はID 6を除外
            if (forceHideButterfly2 && i == 6) {
                continue;
            }

            // ID 9は取り扱わない
            if (i == 9) {
                continue;
            }

            dto.sortingFilters(context, normalFilter, endFilter);
        }
    }


    private void insertFilterInfo(ApiResponseFilterDLDto localInfo,
            List<ApiResponseFilterDLFilterDto> appendFilters) {
        for (ApiResponseFilterDLFilterDto filter : appendFilters) {
            localInfo.insertFilter(filter);
        }
    }

    /**
     * 特定キーのフィルターのみ、または特定キー以外のフィルターを挿入する
     * 
     * @param localInfo
     * @param appendFilters
     * @param isFrontFilter trueなら特定キーのみ、falseなら特定キー以外
     */
    private void insertFilterInfo(ApiResponseFilterDLDto localInfo,
            List<ApiResponseFilterDLFilterDto> appendFilters, boolean isFrontFilter) {
        // Calling once with false and once with true inserts every entry exactly once, the four
        // special keys in the second pass.
        for (ApiResponseFilterDLFilterDto filter : appendFilters) {
            if (isFrontFilter) {
                if (filter.keyStr.equals(FilterManager$Key.KEY_56_TWINKLE) || filter.keyStr.equals("gold")
                        || filter.keyStr.equals("romance")
                        || filter.keyStr.equals(FilterManager$Key.KEY_59_PINKLE)) {
                    localInfo.insertFilter(filter);
                }
            } else {
                if (!filter.keyStr.equals(FilterManager$Key.KEY_56_TWINKLE) && !filter.keyStr.equals("gold")
                        && !filter.keyStr.equals("romance")
                        && !filter.keyStr.equals(FilterManager$Key.KEY_59_PINKLE)) {
                    localInfo.insertFilter(filter);
                }
            }
        }
    }

    private ApiResponseFilterDLDto fromJson(String json) {
        // Same null rules as fromJsonNew, applied to the older-format type.
        if (StringUtils.isEmpty(json)) {
            return null;
        }

        try {
            ApiResponseFilterDLDto dto = new calvizo.lib.json.parser.JsonParser().fromJson(json, ApiResponseFilterDLDto.class);
            if (dto != null && dto.filters != null) {
                return dto;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    private SharedPreferences getPrefs(Context context) {
        // Every stored value of this class lives in this one private file, so clearPref erases
        // recipes, unlock keys and level settings together.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getLevelMaxNew(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(KEY_LEVEL_MAX, 0);
    }

    /**
     * パラメータ簡易調整時：輝度の上限
     */
    public int getLevelMaxNew2(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(KEY_LEVEL_MAX_NEW2, 255);
    }

    public float getLevelMidNew(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getFloat(KEY_LEVEL_MID, 0f);
    }
    
    /**
     * パラメータ簡易調整時：輝度の中間値
     */
    public float getLevelMidNew2(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getFloat(KEY_LEVEL_MID_NEW2, 1.0f);
    }

    public int getLevelMinNew(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(KEY_LEVEL_MIN, 0);
    }
    
    /**
     * パラメータ簡易調整時：輝度の下限
     */
    public int getLevelMinNew2(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(KEY_LEVEL_MIN_NEW2, 0);
    }

    public void setLevelParamsNew(Context context, int intMax, float floatMid, int intMin) {
        final SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(KEY_LEVEL_MAX, intMax);
        editor.putFloat(KEY_LEVEL_MID, floatMid);
        editor.putInt(KEY_LEVEL_MIN, intMin);
        editor.commit();
    }
    
    public void setLevelParamsNew2(Context context, int intMax, float floatMid, int intMin) {
        final SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(KEY_LEVEL_MAX_NEW2, intMax);
        editor.putFloat(KEY_LEVEL_MID_NEW2, floatMid);
        editor.putInt(KEY_LEVEL_MIN_NEW2, intMin);
        editor.commit();
    }

    public void clearLevelParams(Context context) {
        final SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(KEY_LEVEL_MAX, 0);
        // 0L widens to 0.0f for putFloat; the zeros equal the getters' defaults for this set.
        editor.putFloat(KEY_LEVEL_MID, 0L);
        editor.putInt(KEY_LEVEL_MIN, 0);
        editor.commit();
    }

    /**
     * Writes the same three keys and values as clearLevelParams.
     */
    public void clearLevelParamsNew(Context context) {
        final SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(KEY_LEVEL_MAX, 0);
        editor.putFloat(KEY_LEVEL_MID, 0L);
        editor.putInt(KEY_LEVEL_MIN, 0);
        editor.commit();
    }
    
    /**
     * パラメータ簡易調整時の値のみクリアするメソッド
     */
    public void clearLevelParamsNew2(Context context) {
        // Removing max and mid makes their getters fall back to 255 and 1.0, and min is written as
        // 0, which equals its default.
        final SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove(KEY_LEVEL_MAX_NEW2);
        editor.remove(KEY_LEVEL_MID_NEW2);
        editor.putInt(KEY_LEVEL_MIN_NEW2, 0);
        editor.commit();
    }

    public void clearPref(Context context) {
        final SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.clear();
        editor.commit();
    }


    /**
     * フィルターのキーからサムネイルのリソースIDを取得
     * 
     * @return
     */
    public static int getResourceIdThumb(String packageName, int pattern) {
        // The parameter named packageName is compared with filter keys; unknown keys and
        // "original" keep the starting value. pattern matters only for the six keys with three
        // pictures, where 0 and 1 pick the first two and any other value the third.
        int resId = 2130837761;
        if (FilterManager$Key.KEY_08_PICKUP.equals(packageName)) {
            resId = 2130838414;
        } else if (FilterManager$Key.KEY_10_COOL.equals(packageName)) {
            resId = 2130838390;
        } else if (FilterManager$Key.KEY_12_BEAUTY.equals(packageName)) {
            resId = 2130838398;
        } else if (FilterManager$Key.KEY_13_SWEETS.equals(packageName)) {
            resId = 2130838391;
        } else if (FilterManager$Key.KEY_14_LOMO.equals(packageName)) {
            resId = 2130838392;
        } else if (FilterManager$Key.KEY_15_TOY2.equals(packageName)) {
            resId = 2130838393;
        } else if (FilterManager$Key.KEY_16_TOY1.equals(packageName)) {
            resId = 2130838394;
        } else if (FilterManager$Key.KEY_17_WARM.equals(packageName)) {
            resId = 2130838395;
        } else if (FilterManager$Key.KEY_18_MARRON.equals(packageName)) {
            resId = 2130838396;
        } else if (FilterManager$Key.KEY_19_DELICIOUS.equals(packageName)) {
            resId = 2130838397;
        } else if (FilterManager$Key.KEY_20_GOKUSAI.equals(packageName)) {
            switch (pattern) {
                case 0:
                    resId = 2130838384;
                    break;
                case 1:
                    resId = 2130838385;
                    break;
                default:
                    resId = 2130838386;
                    break;
            }
        } else if ("original".equals(packageName)) {
            // オリジナル
            resId = 2130837761;
        } else if (FilterManager$Key.KEY_24_SHOWER.equals(packageName)) {
            switch (pattern) {
                case 0:
                    resId = 2130838399;
                    break;
                case 1:
                    resId = 2130838400;
                    break;
                default:
                    resId = 2130838401;
                    break;
            }
        } else if (FilterManager$Key.KEY_25_GOLDFISH1.equals(packageName)) {
            switch (pattern) {
                case 0:
                    resId = 2130838402;
                    break;
                case 1:
                    resId = 2130838403;
                    break;
                default:
                    resId = 2130838404;
                    break;
            }
        } else if (FilterManager$Key.KEY_26_GOLDFISH2.equals(packageName)) {
            switch (pattern) {
                case 0:
                    resId = 2130838405;
                    break;
                case 1:
                    resId = 2130838406;
                    break;
                default:
                    resId = 2130838407;
                    break;
            }
        } else if (FilterManager$Key.KEY_27_BALLOON.equals(packageName)) {
            switch (pattern) {
                case 0:
                    resId = 2130838410;
                    break;
                case 1:
                    resId = 2130838411;
                    break;
                default:
                    resId = 2130838412;
                    break;
            }
        } else if (FilterManager$Key.KEY_56_TWINKLE.equals(packageName)) {
            switch (pattern) {
                case 0:
                    resId = 2130838387;
                    break;
                case 1:
                    resId = 2130838388;
                    break;
                default:
                    resId = 2130838389;
                    break;
            }
        } else if (FilterManager$Key.KEY_58_GREEN.equals(packageName)) {
            resId = 2130838408;
        } else if (FilterManager$Key.KEY_59_PINKLE.equals(packageName)) {
            resId = 2130838409;
        } else if (FilterManager$Key.KEY_75_FANTASY.equals(packageName)) {
            resId = 2130838413;
        }

        return resId;
    }

    /**
     * 指定インセンティブIDにひもづいたフィルタ情報を取得するメソッド.
     * 
     * @param incentiveIdentifier
     * @return
     */
    public ApiResponseFilterDLDto getIncentiveFilter(Context context, int incentiveIdentifier) {
        // The list methods skip ID 9, but a direct request for 9 returns set 1.
        int incentiveId = incentiveIdentifier;
        // 9 は 1 として扱う
        if (incentiveId == 9) {
            incentiveId = 1;
        }
        return new IncentiveManager(context).getIncentiveInfo(incentiveId);
    }

    public boolean hasFilterInfoOld(Context context) {
        return StringUtils.isNotEmpty(getPrefs(context).getString(KEY_FILTER_PREFIX, null));
    }

    public String getFilterUnlockKeys(Context context) {
        if (context == null) {
            return null;
        }
        // Defaults to "/", so the first added key yields "/key/"; null only when context is null.
        String keys = getPrefs(context).getString(KEY_UNLOCK_KEYS, "/");
        return keys;
    }

    public boolean containsUnlockKey(Context context, String key) {
        String keys = getFilterUnlockKeys(context);
        // Wrapping the key in slashes matches whole entries only: with "/ab/cd/" stored, "b" is
        // not found but "cd" is.
        return keys.indexOf("/" + key + "/") != -1;
    }

    public void addFilterUnlockKeys(Context context, String key) {
        if (context != null && !containsUnlockKey(context, key)) {
            // Appends the key and a trailing slash, so "/" becomes "/ab/"; a key already present
            // is not added again.
            String unionKeys = getFilterUnlockKeys(context) + key + "/";
            getPrefs(context).edit().putString(KEY_UNLOCK_KEYS, unionKeys).commit();
        }
    }

    /**
     * 指定したキーをもつ要素が存在するか判定します
     * 
     * @param key
     * @return
     */
    public boolean hasRenderItem(String key) {
        ImageFilter rednerer = getRenderItem(key);
        return rednerer != null;
    }

    /**
     * ノーマルフィルターのインデックスを返します
     * 
     * @return
     */
    public int getScrollCenterIndex() {
        return mNormalIndex;
    }

    public void startDeleteUnusedFilesTask() {
        new d(this).execute();
    }


    /**
     * Recipeデータを取得するタスクを起動する.
     * 
     * @param context
     */
    @SuppressLint("InlinedApi")
    public void startGetFilterRecipes(Context context, FilterManager$GetFilterRecipeListner listner) {
        if (context == null) {
            return;
        }

        if (!AppUtils.isNetworkAvailable(context)) {
            return;
        }

        AsyncTask<Void, Void, Void> task = new b(this, context, listner);
        // From API 13 the task runs on the shared thread pool, so it does not wait behind tasks on
        // the serial executor.
        if (Build.VERSION.SDK_INT >= 13) {
            // HONEYCOMB_MR2 以上
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // HONEYCOMB_MR2 より下位
            task.execute();
        }
    }

    /**
     * butterfly2 フィルターを強制的に非表示にするかを設定します。
     * 
     * @param forceHideMode
     */
    public void setForceHideButterfly2(boolean forceHideMode) {
        // Takes effect at the next loadFilters or list call; an already built filter array keeps
        // butterfly2 until it is rebuilt.
        forceHideButterfly2 = forceHideMode;
    }
}
