/*
 * Runs the photo editing screen. It shows the picture in a GL RenderView drawn by a
 * CameraRenderer, offers filters in a horizontal thumbnail list, and opens popup menus for frame,
 * blur, RGB and HSV settings. initLayout builds the thumbnail list and toolbar once. Each onResume
 * creates a new RenderView and attaches it to the CameraRenderer, which is created only the first
 * time; onPause removes that view again. A tapped filter goes through changeFilter, which asks
 * checkFilterAccess first; a blocked filter raises a numbered dialog, and the answer returns
 * through onPositiveClick or onNegativeClick by that id. While a guide overlay is enabled, every
 * click except its OK button is swallowed, and so is every touch.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.BaseActivity;
import jp.co.solnevan.mtl.cameran.android.activity.setting.FilterSettingActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.config.EventCodes;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterAlertInfoDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterAlertInfoListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLFilterDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterFilterDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.FilterAlertMessageDto;
import jp.co.solnevan.mtl.cameran.android.filters.FilterInfoListener;
import jp.co.solnevan.mtl.cameran.android.filters.FilterKeyCallback;
import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.android.filters.IncentiveManager;
import jp.co.solnevan.mtl.cameran.android.filters.SnsSignupPopup;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.prefs.AppStatePrefs;
import jp.co.solnevan.mtl.cameran.android.sns.account.CameranDialogFragment;
import jp.co.solnevan.mtl.cameran.android.sns.account.DialogCallback;
import jp.co.solnevan.mtl.cameran.android.util.CacheUtils;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.android.util.IconManager;
import jp.co.solnevan.mtl.cameran.android.util.ImageDisplayHelper;
import jp.co.solnevan.mtl.cameran.android.util.ImageFileSaver;
import jp.co.solnevan.mtl.cameran.android.util.ScreenUtil;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.android.view.effects.CameraRenderer;
import jp.co.solnevan.mtl.cameran.android.view.effects.RenderView;
import jp.co.solnevan.mtl.cameran.android.view.filter.FilterRenderer;
import jp.co.solnevan.mtl.cameran.android.view.filter.TwinkleFilter;
import jp.co.solnevan.mtl.cameran.android.view.listener.RenderListener;
import jp.co.solnevan.mtl.cameran.android.view.seekbar.CameranSeekBar;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.CipherUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * The activity is its own click, touch, list item, dialog, filter-info and render listener.
 * Integer view tags choose the branch: 1000–1002, 1023 and 1024 arrive as clicks, while 1004,
 * 1005, 1014 and 1018 arrive as touches.
 */
@SuppressLint("InflateParams")
public class FilterActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, DialogCallback, FilterInfoListener, RenderListener {
    static final String LOG_TAG = FilterActivity.class.getSimpleName();
    /**
     * One action string serves both createWallpaperIntent and createActionIntent, and it is the
     * only action registerActionReceiver subscribes to, so the two kinds of intent differ only by
     * their extras.
     */
    public static final String FILTER_ACTION = FilterResultReceiver.class.getName();

    /** Broadcast action on which a shown timeline reloads its posts. */
    public static final String ACTION_REFRESH_TIMELINE = FilterActivity.class.getName() + ".REFRESH_TIMELINE";

    /**
     * Image to edit, taken from the launching intent's data. Its path becomes the renderer's
     * texture file, and restartActivity writes it back into the intent.
     */
    private Uri dataUri;
    /**
     * Copied from the "from" extra only when that extra is present. The value 1 swaps which back
     * button is visible, so it must be set before bindToolbarViews runs.
     */
    private int fromSource;

    /**
     * Records which filters have had their "new" badge cleared. bindViewHolder reads it and
     * onFilterApplied writes it.
     */
    private AppStatePrefs filterState;
    private UserInfoManager appPrefs;

    private FilterResultReceiver actionReceiver;

    /**
     * Start and end x of the selection frame animation. Both are computed by updateIndicator and
     * used by animateThumbs and animateIndicator.
     */
    private float indicatorX;
    private float indicatorTargetX;
    /**
     * Value returned by the renderer's nextFrame when the same filter is tapped again. It is reset
     * to 1 when another thumbnail is chosen, and it is copied into the holder's scale.
     */
    private int intensity = 1;

    // guide views
    private RelativeLayout guideLayout;
    private GuideBackgroundView blurGuideView;

    /**
     * lastPosition is the last tapped item, used to reset intensity. clickedPosition is read later
     * by the 1002/1003 download dialogs. currentPosition is the highlighted item, and -1 means
     * none.
     */
    int lastPosition;
    int clickedPosition;
    int scrollPosition = -1;
    int currentPosition = -1;

    View thumbView;
    /**
     * When this is true and the touch lands on the same tag as lastTouchTag, onTouch returns
     * without opening a menu, so tapping the button whose popup is closing does not reopen it at
     * once.
     */
    boolean popupDismissing;

    boolean downloadRequested;
    /**
     * DTO of the most recently tapped filter. It is set before changeFilter runs, so dialog 36 and
     * the download-app launch raised inside that call can read it.
     */
    private ApiResponseFilterFilterDto selectedFilter;

    // menu items
    CameranSeekBar redSeekBar, greenSeekBar, blueSeekBar;
    CameranSeekBar lightnessSeekBar;
    CameranSeekBar chromaSeekBar;
    CameranSeekBar contrastSeekBar;
    CameranSeekBar skinSeekBar;
    TextView redValue, greenValue, blueValue;
    TextView lightnessValue, chromaValue, contrastValue, skinValue;
    /**
     * Tag of the last button that received ACTION_DOWN in onTouch. It is compared against
     * popupDismissing.
     */
    private int lastTouchTag = -1;

    private SnsSignupPopup dialogHelper;
    private View rootView;

    /**
     * Posted from onProgress and onProgressDetail to the handler below, so the main-image update
     * runs on the handler's thread rather than inside the render callback.
     */
    private Runnable imageUpdateTask = new MainImageCompletionTask(this);
    Runnable updateTask = new HideViewRunnable(this);
    Runnable deferredTask = new HideOverlayTask(this);
    ImageView blurCircleView, blurLineView;
    /**
     * Blur type picked while the blur guide was showing. The guide's OK button (tag 1024) applies
     * it, then resets it to 0.
     */
    private int pendingEffectType = 0; // 0=nothing , 1=Circle , 2=Line

    private HorizontalListView filterList;
    /**
     * Added to the HSV button's tree observer in bindToolbarViews when the edit guide is enabled.
     * It is removed when the guide's OK button (tag 1023) is clicked.
     */
    private ViewTreeObserver.OnGlobalLayoutListener editGuideLayoutListener = new FilterLayoutListener(this);
    private PopupWindow guidePopup;

    /**
     * Pool of thumb-sized ImageViews with keys 0..thumbCount-1, filled in initLayout.
     * animateThumbs uses them as sparkle sprites; onDestroy clears their bitmaps and empties the
     * pool.
     */
    private SparseArray<ImageView> thumbViews = new SparseArray<ImageView>();
    private IncentiveManager incentiveManager;

    /**
     * Display options shared by every ImageLoader call in this screen, including the sort entry's
     * image.
     */
    private DisplayImageOptions imageLoader = ImageDisplayHelper.createDefaultOptions();

    /**
     * mainImageDirty is set by blur and filter changes. The next onProgress accepts its result
     * unconditionally and clears the flag.
     */
    public boolean mainImageDirty = false;
    public boolean imageRefreshPending = false;

    /**
     * Created when the activity is constructed, so runnables posted to it from renderer callbacks
     * run on the thread that built the activity.
     */
    Handler handler = new Handler();

    private RenderView glSurfaceView;
    /**
     * Kept across onPause. Only the GL view is torn down, so setupRenderView reuses this instance
     * and just reattaches it.
     */
    CameraRenderer renderer;

    private Button backButton, backButton2;
    private Button saveButton;

    ImageView wakuImage;

    /**
     * Name of a locked incentive filter whose dialog is showing. It feeds the 400000/400010/400020
     * event logs and is cleared by sendAlertAction.
     */
    private String pendingFilterName = null;
    private PopupWindow frameMenuPopup;
    private PopupWindow blurMenuPopup;
    private PopupWindow rgbMenuPopup;
    private PopupWindow hsvMenuPopup;
    ImageView blurOffView;
    /**
     * Every one of these flags is reset to false when its RGB or HSV menu opens.
     */
    boolean redChanged, greenChanged, blueChanged;
    boolean lightnessChanged, chromaChanged, contrastChanged;
    boolean skinChanged;

    /**
     * expectedId and expectedIndex identify the render result onProgress should accept when the
     * image is not dirty. completedId and completedIndex record the accepted one.
     */
    public int expectedId = -1;
    public int expectedIndex = -1;

    public int completedId = -1;
    public int completedIndex = -1;
    public boolean mainImageReady = false;

    /**
     * While either of editGuideEnabled or blurGuideEnabled is true, onClick ignores all tags
     * except 1023 and 1024, and onTouch consumes every touch.
     */
    private boolean editGuideShown;
    private boolean editGuideEnabled;
    private boolean blurGuideEnabled;
    Runnable scrollTask = new HideTextTask(this);
    Runnable layoutTask = new HideSliderLabelTask(this);
    Runnable reloadTask = new HideIndicatorTask(this);
    Runnable refreshTask = new HideLabelTask(this);
    Runnable alignTask = new HideHintTask(this);
    /**
     * Set to -1 by the save button and to 2, 3 or 4 by dialog flows just before onFilterApplied.
     * Dialog 1007 is skipped unless it is still -1.
     */
    int pendingAction = -1;
    boolean comeFromOnCreate = false;

    /**
     * Equals the request code that onItemClick uses to start FilterSettingActivity, so a RESULT_OK
     * from that screen restarts this activity.
     */
    private static final int CAMERA_RESUME_REQUEST = 1;

    /**
     * Keys already reported by logFilterShown. Each key is reported at most once per activity
     * instance.
     */
    private HashMap<String, Boolean> loggedFilterKeys = new HashMap<String, Boolean>();

    /**
     * Passed to FilterManager.loadFilters in initLayout.
     */
    FilterKeyCallback recipeListener = new MessageRelay(this);

    @Override
    protected void initLayout(Bundle savedInstanceState) throws calvizo.core.exception.CoreException {
        Logger.debug(LOG_TAG, "onCreateExec");
        enableFullscreen();
        setContentView(R.layout.filter_activity_layout);

        appPrefs = UserInfoManager.getInstance(getApplicationContext());

        rootView = findViewById(R.id.root_view);

        comeFromOnCreate = true;

        // SNSダイアログポップアップの設定
        if (!appPrefs.isLoggedIn()) {
            dialogHelper = new SnsSignupPopup(this);
            dialogHelper.onCreate(savedInstanceState);
        }

        // The value handed to setHideButterfly is the negation of isAllowNumberCertification.
        boolean hideButterly = !appPrefs.isAllowNumberCertification();

        FilterManager fm = FilterManager.getInstance();
        fm.setHideButterfly(hideButterly);
        fm.loadFilters(getApplicationContext(), recipeListener);

        // Levels and adjustments are reset on every create, before the adapter is attached and
        // before any menu reads getAdjustments.
        fm.resetLevels(getApplicationContext());
        fm.resetAdjustments();

        filterState = new AppStatePrefs(getApplicationContext());

        FrameLayout fl = (FrameLayout) findViewById(R.id.filter_thumb_framelayout);
        int thumbSize = getThumbSize();

        // The pool needs one more view than fits across the screen. Example: a 1080px screen with
        // 90dp thumbs at 3x density (270px) gives 1080 / 270 + 1 = 5 views.
        int thumbCount = (int) getScreenWidth() / thumbSize + 1;
        for (int i = 0; i < thumbCount; i++) {
            ImageView img = new ImageView(this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(thumbSize, thumbSize);
            img.setLayoutParams(lp);
            img.setVisibility(View.INVISIBLE);
            fl.addView(img);
            thumbViews.put(i, img);
        }
        wakuImage = (ImageView) findViewById(R.id.imageWaku);

        // set up list
        filterList = (HorizontalListView) findViewById(R.id.listview);
        FilterThumbAdapter thumbAdapter = new FilterThumbAdapter(this);
        filterList.setAdapter(thumbAdapter);
        filterList.setOnItemClickListener(this);

        // The list opens on the normal filter. All three position fields start there, so the first
        // tap on another item animates from it.
        int normalIndex = FilterManager.getInstance().getNormalIndex();
        currentPosition = normalIndex;
        lastPosition = normalIndex;
        scrollPosition = normalIndex;

        filterList.setSelection(scrollPosition);
        filterList.setOnTouchListener(this);

        // fromSource keeps its default of 0 unless a "from" extra other than -1 is present.
        if (getIntent() != null) {
            dataUri = getIntent().getData();
            int from = getIntent().getIntExtra("from", -1);
            if (from != -1) {
                fromSource = from;
            }
        }

        // 上部ToolBarの各ボタンにイベントのセット
        bindToolbarViews();
    }

    /**
     * サムネイルへの元画像のバインド
     */
    private void refreshVisibleThumbs() {
        // Rebinds every visible child by calling the adapter's getView with that child as the
        // convert view. This relies on each child carrying a FilterViewHolder tag.
        if (null != filterList) {
            for (int i = 0; i < filterList.getChildCount(); i++) {
                FilterViewHolder holder = (FilterViewHolder) filterList.getChildAt(i).getTag();
                filterList.getAdapter().getView(holder.position, filterList.getChildAt(i), filterList);
            }
        }
    }

    /**
     * コンポーネントのイベントのバインド（上部）
     */
    private void bindToolbarViews() throws calvizo.core.exception.CoreException {
        // Back and save buttons receive clicks, while the four menu icons receive touches, so
        // their popups open on ACTION_DOWN instead of on release. The tags set here select the
        // branches in onClick and onTouch.
        backButton2 = (Button) ViewUtils.findViewOrThrow(this, R.id.back_btn2);
        backButton2.setTag(1000);
        backButton2.setOnClickListener(this);

        backButton = (Button) ViewUtils.findViewOrThrow(this, R.id.back_btn);
        backButton.setTag(1001);
        backButton.setOnClickListener(this);
        if (fromSource == 1) {
            backButton.setVisibility(View.GONE);
            backButton2.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            backButton2.setVisibility(View.GONE);
        }

        saveButton = (Button) ViewUtils.findViewOrThrow(this, R.id.save_btn);
        saveButton.setTag(1002);
        saveButton.setOnClickListener(this);

        ImageView frameButton = (ImageView) ViewUtils.findViewOrThrow(this, R.id.frame_btn);
        frameButton.setTag(1018);
        frameButton.setOnTouchListener(this);

        ImageView blurButton = (ImageView) ViewUtils.findViewOrThrow(this, R.id.blur_btn);
        blurButton.setTag(1014);
        blurButton.setOnTouchListener(this);

        ImageView rgbButton = (ImageView) ViewUtils.findViewOrThrow(this, R.id.rgb_btn);
        rgbButton.setTag(1005);
        rgbButton.setOnTouchListener(this);

        ImageView hsvButton = (ImageView) ViewUtils.findViewOrThrow(this, R.id.hsv_btn);
        hsvButton.setTag(1004);
        hsvButton.setOnTouchListener(this);

        // The edit guide defaults to on. The layout listener is attached only while the preference
        // is still true, so the guide cannot appear after its OK button has been pressed.
        editGuideEnabled = getPrefs().getBoolean("PREF_KEY_SHOW_GUIDE_EDIT", true);
        if (editGuideEnabled) {
            hsvButton.getViewTreeObserver().addOnGlobalLayoutListener(editGuideLayoutListener);
        }
    }

    /**
     * Disabled at the start of setupRenderView. The back buttons are null-checked, but saveButton
     * is not, because bindToolbarViews throws if it is missing.
     */
    void setNavEnabled(boolean enabled) {
        if (backButton != null) {
            backButton.setEnabled(enabled);
        }
        if (backButton2 != null) {
            backButton2.setEnabled(enabled);
        }
        saveButton.setEnabled(enabled);
    }

    /**
     * HashMap.get returning null means this key has not been reported yet. The key is stored after
     * tracking, so repeated edits of the same kind send only one event.
     */
    private void logFilterShown(String detail) {
        if (loggedFilterKeys.get(detail) == null) {
            EventTracker.trackEventWithOptions(getApplicationContext(), 4400, EventCodes.ofType(detail));
            loggedFilterKeys.put(detail, true);
        }
    }

    /**
     * The launcher passes its origin as "from", read back in initLayout, where 1 shows the second
     * back button. The image goes in as the intent data.
     */
    public static Intent createIntent(Activity activity, int fromWhere, Uri uri) {
        Intent intent = new Intent(activity, FilterActivity.class);
        intent.putExtra("from", fromWhere);
        intent.setData(uri);
        return intent;
    }

    /**
     * Builds a broadcast for this screen's receiver that carries a wallpaper file path.
     */
    public static Intent createWallpaperIntent(String filePath) {
        Intent intent = new Intent();
        intent.setAction(FILTER_ACTION);
        intent.putExtra("wallpaper", filePath);
        return intent;
    }

    /**
     * Builds a broadcast on the same action that carries a filter key instead.
     */
    public static Intent createActionIntent(String filterKey) {
        Intent intent = new Intent();
        intent.setAction(FILTER_ACTION);
        intent.putExtra("keyStr", filterKey);
        return intent;
    }

    /**
     * Called from every onResume. The instance is reused if present, but onPause unregisters it
     * and sets it to null, so each resume registers a fresh receiver exactly once.
     */
    private void registerActionReceiver() {
        if (actionReceiver == null) {
            actionReceiver = new FilterResultReceiver(this);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(FILTER_ACTION);
        registerReceiver(actionReceiver, filter);
    }

    private void unregisterActionReceiver() {
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
    }

    /**
     * Target x is the tapped view's left edge. The start x is where the old selection would sit,
     * clamped to 0..backgroundWidth. Example: left=400, thumb=200, old position 3, new position 5
     * gives 400 - 2*200 = 0. Old position 8 gives 1000, which is clamped to a 900-wide list. When
     * currentPosition is -1, indicatorX keeps its previous value.
     */
    private void updateIndicator(int backgroundWidth, int thumbWidth, int indicatorLeft, int position) {
        indicatorTargetX = indicatorLeft;
        // offscreen check
        if (currentPosition != -1) {
            indicatorX = indicatorLeft - (position - currentPosition) * thumbWidth;
            indicatorX = indicatorX <= backgroundWidth ? indicatorX : backgroundWidth;
            indicatorX = indicatorX > 0 ? indicatorX : 0;
        }
    }

    /**
     * Walks i from the end. index = random*i lies in 0..i-1, so element i is always swapped with
     * an earlier element and never with itself.
     */
    private void shuffleArray(int[] array) {
        int index, a;
        for (int i = array.length - 1; i > 0; i--) {
            index = (int) (Math.random() * i);
            a = array[i];
            array[i] = array[index];
            array[index] = a;
        }
    }

    /**
     * A real filter gets its title, position and badge state and is then handed to
     * FilterManager.bindFilterItem. The sort entry, identified by sortMarkPosition, gets a fixed
     * image with every overlay view hidden. Any other position with no item is left untouched.
     */
    void bindViewHolder(int position, int sortMarkPosition, FilterViewHolder viewHolder) {
        viewHolder.filterView = FilterManager.getInstance().getItem(position);
        if (viewHolder.filterView != null) {
            viewHolder.titleText.setText(viewHolder.filterView.filterDto.name);
            viewHolder.titleText.setSingleLine();
            viewHolder.position = position;

            if (viewHolder.filterView.filterDto.newMark && filterState != null) {
                // The "new" badge can only go from true to false here: once filterState reports
                // the icon as seen, the DTO keeps false.
                viewHolder.filterView.filterDto.newMark = !filterState.isNewFilterIcon(viewHolder.filterView.filterDto.keyStr);
            }

            FilterManager.bindFilterItem(getApplicationContext(), viewHolder, getEffectHelper(), appPrefs, imageLoader);

        } else if (position == sortMarkPosition) {
            viewHolder.titleText.setText(getString(R.string.label_filter_sort));
            viewHolder.position = position;

            // The fixed image is loaded through ImageLoader with the same options as real
            // thumbnails, so both kinds of item are displayed the same way.
            ImageLoader.getInstance().displayImage(
                    "drawable://2130837616",
                    viewHolder.thumbnailView,
                    imageLoader
            );

            viewHolder.thumbnailView.setVisibility(View.VISIBLE);
            viewHolder.previewView.setVisibility(View.INVISIBLE);
            viewHolder.iconView.setVisibility(View.INVISIBLE);
            viewHolder.badgeView.setVisibility(View.INVISIBLE);
            viewHolder.checkView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Parameters keep insertion order: filter name, user type, then user id only when the unique
     * id is non-empty.
     */
    private void logFilterEvent(int code, String filterName) {
        LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
        params.put(LogParam.filter_name, filterName);
        params.put(LogParam.user_type, appPrefs.getUserType());
        String uniqueId = appPrefs.getUniqueIdOrNull();
        if (!TextUtils.isEmpty(uniqueId)) {
            params.put(LogParam.user_id, uniqueId);
        }
        EventTracker.trackEventWithOptions(getApplicationContext(), code, params);
    }

    /**
     * Clears each pooled view's bitmap first, then empties the map. keyAt walks by index, so gaps
     * in the keys are handled.
     */
    private void recycleThumbs(SparseArray<ImageView> thumbViews) {
        if (thumbViews != null) {
            int j;
            for (int i = 0; i < thumbViews.size(); i++) {
                j = thumbViews.keyAt(i);
                ImageView thumb = thumbViews.get(j);
                thumb.setImageBitmap(null);
            }
            thumbViews.clear();
        }
    }

    /**
     * Places a 150dp guide bubble above the given thumbnail with its arrow under the thumb.
     * Example at 2x with the view spanning 300..480: the center is 390, the arrow padding is
     * 70dp=140, and the popup x is 390-150=240. The popup top is the view top minus 100 minus 1.
     */
    private void showGuidePopup(View view) {
        Rect globalRect = new Rect();
        view.getGlobalVisibleRect(globalRect);

        ViewGroup layout = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.filter_guide_x3_popup, null, false);

        Locale defaultLocale = Locale.getDefault();
        // Only a device language of French switches the bubble text to a different text style.
        if (defaultLocale.getLanguage().equals(Locale.FRANCE.getLanguage())) {
            TextView tv = (TextView) layout.findViewById(R.id.text);
            tv.setTextAppearance(getApplicationContext(), R.style.sns_text_16px_bold_white);
        }

        View arrow = layout.findViewById(R.id.arrow);

        int widthPx = calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 70);
        int leftOffset = globalRect.left + (globalRect.right - globalRect.left) / 2;
        // Arrow padding: half the center offset for a view at the left edge, 2*70dp minus half the
        // view width for one touching the right screen edge, and 70dp otherwise.
        int arrowLeftPadding = globalRect.left == 0 ? (leftOffset / 2) : widthPx;

        int screenWidth = calvizo.core.http.DisplayUtils.getScreenWidth(getApplicationContext());
        arrowLeftPadding = globalRect.right == screenWidth ? (widthPx + widthPx - (globalRect.right - globalRect.left) / 2) : arrowLeftPadding;

        arrow.setPadding(arrowLeftPadding, arrow.getPaddingTop(), arrow.getPaddingRight(), arrow.getPaddingBottom());

        guidePopup = new PopupWindow(layout);

        int widthPx2 = calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 150);
        guidePopup.setWidth(widthPx2);
        guidePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        guidePopup.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(android.R.color.transparent));
        guidePopup.setOutsideTouchable(true);

        // Centers the popup on the thumb, but never lets its x go below 0.
        int twelveLeftOffset = leftOffset >= (widthPx2 / 2) ? leftOffset - widthPx2 / 2 : 0;

        int secondOffset = calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 50);
        int topOffset = globalRect.top - secondOffset - 1;
        guidePopup.showAtLocation(view, Gravity.NO_GRAVITY, twelveLeftOffset, topOffset);

    }

    /**
     * Inflates a fresh frame popup on every open and lights the option matching
     * renderer.overlayType. The popup's bottom edge sits above the menu bar plus the thumbnail
     * strip, measured from the screen height.
     */
    private void showFrameMenu(View view) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.filter_menu_frame_popup, null, false);
        frameMenuPopup = new PopupWindow(layout);
        frameMenuPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        frameMenuPopup.setHeight(calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 70));
        ((ImageView) view).setImageResource(R.drawable.c_edit_icon_frame_on);
        frameMenuPopup.setOutsideTouchable(true);
        frameMenuPopup.setOnDismissListener(new FrameMenuDismissListener(this));
        frameMenuPopup.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(android.R.color.transparent));

        ImageView arrow = (ImageView) layout.findViewById(R.id.arrow);
        Rect globalRect = new Rect();
        view.getGlobalVisibleRect(globalRect);
        // The arrow's left margin is the button's global center minus 27dp.
        ViewUtils.addMargins(arrow, globalRect.left + (globalRect.right - globalRect.left) / 2 - calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 27), 0, 0, 0);

        ImageView frameOff = (ImageView) layout.findViewById(R.id.frame_off);
        ImageView frame1 = (ImageView) layout.findViewById(R.id.frame_1);
        ImageView frame2 = (ImageView) layout.findViewById(R.id.frame_2);
        ImageView frame3 = (ImageView) layout.findViewById(R.id.frame_3);
        ImageView frame4 = (ImageView) layout.findViewById(R.id.frame_4);
        frameOff.setTag(1019);
        frameOff.setOnClickListener(new FrameOption0ClickListener(this, frameOff, frame1, frame2, frame3, frame4));
        frame1.setTag(1020);
        frame1.setOnClickListener(new FrameOption1ClickListener(this, frameOff, frame1, frame2, frame3, frame4));
        frame2.setTag(1021);
        frame2.setOnClickListener(new FrameOption2ClickListener(this, frameOff, frame1, frame2, frame3, frame4));
        frame3.setTag(1022);
        frame3.setOnClickListener(new FrameOption3ClickListener(this, frameOff, frame1, frame2, frame3, frame4));
        frame4.setTag(1025);
        frame4.setOnClickListener(new FrameOption4ClickListener(this, frameOff, frame1, frame2, frame3, frame4));

        // Only one option is switched to its "on" image. Overlay type 0 or any value outside 1..4
        // lights the off button.
        switch (renderer.overlayType) {
            case 1:
                frame1.setImageResource(R.drawable.c_edit_frame_btn_frame01_on);
                break;
            case 2:
                frame2.setImageResource(R.drawable.c_edit_frame_btn_frame02_on);
                break;
            case 3:
                frame3.setImageResource(R.drawable.c_edit_frame_btn_frame03_on);
                break;
            case 4:
                frame4.setImageResource(R.drawable.c_edit_frame_btn_frame04_on);
                break;
            default:
                frameOff.setImageResource(R.drawable.c_edit_btn_off_on);
                break;
        }

        int menuOffset = calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 45);
        int center = view.getLeft() + view.getWidth() / 2;
        // The x position is the button center minus 45dp, with 0 used when the center lies within
        // 45dp of the left edge.
        int x = center < menuOffset ? 0 : center - menuOffset;
        int y = calvizo.core.http.DisplayUtils.getScreenHeight(getApplicationContext()) - frameMenuPopup.getHeight()
                - getViewHeight(R.id.filter_menu_layout)
                - getViewHeight(R.id.filter_thumb_framelayout);
        frameMenuPopup.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Same construction as the frame popup. It lights the option matching renderer.filterType (1 =
     * circle, 2 = line) and offsets x by 115dp. It also keeps the three option views in fields,
     * because selectBlurCircle and selectBlurHorizon redraw them.
     */
    private void showBlurMenu(View view) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.filter_menu_blur_popup, null, false);
        blurMenuPopup = new PopupWindow(layout);
        blurMenuPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        blurMenuPopup.setHeight(calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 70));
        ((ImageView) view).setImageResource(R.drawable.c_edit_icon_blur_on);
        blurMenuPopup.setOutsideTouchable(true);
        blurMenuPopup.setOnDismissListener(new BlurMenuDismissListener(this));
        blurMenuPopup.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(android.R.color.transparent));

        ImageView arrow = (ImageView) layout.findViewById(R.id.arrow);
        Rect globalRect = new Rect();
        view.getGlobalVisibleRect(globalRect);
        ViewUtils.addMargins(arrow, globalRect.left + (globalRect.right - globalRect.left) / 2 - calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 27), 0, 0, 0);

        blurOffView = (ImageView) layout.findViewById(R.id.blur_off);
        blurCircleView = (ImageView) layout.findViewById(R.id.blur_circle);
        blurLineView = (ImageView) layout.findViewById(R.id.blur_line);
        blurOffView.setTag(1015);
        blurOffView.setOnClickListener(new BlurModeClickListener(this));
        blurCircleView.setTag(1016);
        blurCircleView.setOnClickListener(new BlurCircleClickListener(this));
        blurLineView.setTag(1017);
        blurLineView.setOnClickListener(new BlurLineClickListener(this));

        switch (renderer.filterType) {
            case 1:
                blurCircleView.setImageResource(R.drawable.c_edit_blur_btn_circle_on);
                break;
            case 2:
                blurLineView.setImageResource(R.drawable.c_edit_blur_btn_horizon_on);
                break;
            default:
                blurOffView.setImageResource(R.drawable.c_edit_btn_off_on);
                break;
        }

        int menuOffset = calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 115);
        int center = view.getLeft() + view.getWidth() / 2;
        int x = center < menuOffset ? 0 : center - menuOffset;
        int y = calvizo.core.http.DisplayUtils.getScreenHeight(getApplicationContext()) - blurMenuPopup.getHeight()
                - getViewHeight(R.id.filter_menu_layout)
                - getViewHeight(R.id.filter_thumb_framelayout);
        blurMenuPopup.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Builds the RGB popup with three seek bars initialized from FilterManager.getAdjustments for
     * the current filter's dispNo. Any exception, such as a missing "red"/"green"/"blue" key
     * making intValue throw, is caught, and the popup is then not shown.
     */
    private void showRgbMenu(View view) {
        try {
            blueChanged = false;
            greenChanged = false;
            redChanged = false;
            ViewGroup layout = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.filter_menu_rgb_popup, null, false);
            rgbMenuPopup = new PopupWindow(layout);
            rgbMenuPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            rgbMenuPopup.setHeight(calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 157));
            ((ImageView) view).setImageResource(R.drawable.c_edit_icon_rgb_new_on);
            rgbMenuPopup.setOutsideTouchable(true);
            rgbMenuPopup.setOnDismissListener(new RgbMenuDismissListener(this));
            rgbMenuPopup.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(android.R.color.transparent));

            ImageView arrow = (ImageView) layout.findViewById(R.id.arrow);
            Rect globalRect = new Rect();
            view.getGlobalVisibleRect(globalRect);
            ViewUtils.addMargins(arrow, globalRect.left + (globalRect.right - globalRect.left) / 2 - calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 27), 0, 0, 0);

            // The label offset is negative: -11dp from API 19 and -8dp before. It is passed to
            // each bar listener.
            int labelOffset = -calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), Build.VERSION.SDK_INT >= 19 ? 11 : 8);
            redValue = (TextView) layout.findViewById(R.id.red_value);
            redSeekBar = (CameranSeekBar) layout.findViewById(R.id.red_seekbar);
            redSeekBar.setmStepRatio(1.0f);
            redSeekBar.setTag(1009);
            redSeekBar.setOnSeekBarChangeListener(new RedSeekBarListener(this, labelOffset));
            greenValue = (TextView) layout.findViewById(R.id.green_value);
            greenSeekBar = (CameranSeekBar) layout.findViewById(R.id.green_seekbar);
            greenSeekBar.setmStepRatio(1.0f);
            greenSeekBar.setTag(1010);
            greenSeekBar.setOnSeekBarChangeListener(new GreenSeekBarListener(this, labelOffset));
            blueValue = (TextView) layout.findViewById(R.id.blue_value);
            blueValue.setText("0");
            blueSeekBar = (CameranSeekBar) layout.findViewById(R.id.blue_seekbar);
            blueSeekBar.setmStepRatio(1.0f);
            blueSeekBar.setTag(1011);
            blueSeekBar.setOnSeekBarChangeListener(new BlueSeekBarListener(this, labelOffset));

            RelativeLayout.LayoutParams redParams = (RelativeLayout.LayoutParams) redSeekBar.getLayoutParams();
            int leftMargin = redParams.leftMargin;
            // Below API 14 all three bars get a left margin of 0. Otherwise each copies the red
            // bar's layout margin.
            if (Build.VERSION.SDK_INT < 14) {
                leftMargin = 0;
            }
            redParams.leftMargin = leftMargin;
            redSeekBar.setLayoutParams(redParams);
            RelativeLayout.LayoutParams greenParams = (RelativeLayout.LayoutParams) greenSeekBar.getLayoutParams();
            greenParams.leftMargin = leftMargin;
            greenSeekBar.setLayoutParams(greenParams);
            RelativeLayout.LayoutParams blueParams = (RelativeLayout.LayoutParams) blueSeekBar.getLayoutParams();
            blueParams.leftMargin = leftMargin;
            blueSeekBar.setLayoutParams(blueParams);

            HashMap<String, Integer> values = FilterManager.getInstance().getAdjustments(renderer.getCurrentRenderer().filterDto.dispNo);
            int red = values.get("red").intValue();
            int green = values.get("green").intValue();
            int blue = values.get("blue").intValue();
            redSeekBar.setProgressAndResetLocalValue(red);
            greenSeekBar.setProgressAndResetLocalValue(green);
            blueSeekBar.setProgressAndResetLocalValue(blue);
            Logger.info("onProgressChanged init RED=" + red + " GREEN=" + green + " BLUE=" + blue);

            // The x position is the button center minus 185dp, clamped at 0. The y position uses
            // the same above-the-bars formula as the other popups.
            int menuOffset = calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 185);
            int center = view.getLeft() + view.getWidth() / 2;
            int x = center < menuOffset ? 0 : center - menuOffset;
            int y = calvizo.core.http.DisplayUtils.getScreenHeight(getApplicationContext()) - rgbMenuPopup.getHeight()
                    - getViewHeight(R.id.filter_menu_layout)
                    - getViewHeight(R.id.filter_thumb_framelayout);
            rgbMenuPopup.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
        } catch (Exception e) {
            // the menu is simply not shown
        }
    }

    /**
     * Builds the HSV popup: brightness and saturation bars share an upper label offset
     * (123/120dp), and contrast and skin bars share a lower one (7/10dp). Initial values come from
     * the adjustment keys "brightness", "saturation", "contrast" and "bihada". Exceptions are
     * logged and the popup is not shown.
     */
    private void showHsvMenu(View view) {
        try {
            skinChanged = false;
            contrastChanged = false;
            chromaChanged = false;
            lightnessChanged = false;
            ViewGroup layout = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.filter_menu_hsv_popup, null, false);
            hsvMenuPopup = new PopupWindow(layout);
            hsvMenuPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            hsvMenuPopup.setHeight(calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 146));
            ((ImageView) view).setImageResource(R.drawable.c_edit_icon_hsv_on);
            hsvMenuPopup.setOutsideTouchable(true);
            hsvMenuPopup.setOnDismissListener(new HsvPopupDismissListener(this));
            hsvMenuPopup.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(android.R.color.transparent));

            ImageView arrow = (ImageView) layout.findViewById(R.id.arrow);
            Rect globalRect = new Rect();
            view.getGlobalVisibleRect(globalRect);
            ViewUtils.addMargins(arrow, globalRect.left + (globalRect.right - globalRect.left) / 2 - calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 27), 0, 0, 0);

            int upperLabelOffset = calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), Build.VERSION.SDK_INT >= 19 ? 123 : 120);
            lightnessValue = (TextView) layout.findViewById(R.id.lightness_value);
            lightnessValue.setText("0");
            lightnessSeekBar = (CameranSeekBar) layout.findViewById(R.id.lightness_seekbar);
            lightnessSeekBar.setTag(1006);
            lightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekBarListener(this, upperLabelOffset));
            chromaValue = (TextView) layout.findViewById(R.id.chroma_value);
            chromaValue.setText("0");
            chromaSeekBar = (CameranSeekBar) layout.findViewById(R.id.chroma_seekbar);
            chromaSeekBar.setTag(1007);
            chromaSeekBar.setOnSeekBarChangeListener(new SaturationSeekBarListener(this, upperLabelOffset));

            int lowerLabelOffset = calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), Build.VERSION.SDK_INT >= 19 ? 7 : 10);
            contrastValue = (TextView) layout.findViewById(R.id.contrast_value);
            contrastValue.setText("0");
            contrastSeekBar = (CameranSeekBar) layout.findViewById(R.id.contrast_seekbar);
            contrastSeekBar.setTag(1008);
            contrastSeekBar.setOnSeekBarChangeListener(new ContrastSeekBarListener(this, lowerLabelOffset));
            skinValue = (TextView) layout.findViewById(R.id.skin_value);
            skinValue.setText("0");
            skinSeekBar = (CameranSeekBar) layout.findViewById(R.id.skin_seekbar);
            skinSeekBar.setTag(1025);
            skinSeekBar.setOnSeekBarChangeListener(new BihadaSeekBarListener(this, lowerLabelOffset));

            RelativeLayout.LayoutParams lightnessParams = (RelativeLayout.LayoutParams) lightnessSeekBar.getLayoutParams();
            int leftMargin = lightnessParams.leftMargin;
            int rightMargin = lightnessParams.rightMargin;
            int width = lightnessParams.width;
            // Below API 14 fixed sizes are used (19dp left, 16dp right, 111dp wide). On wide
            // screens the left margin grows by 4dp and the width shrinks by 4dp.
            if (Build.VERSION.SDK_INT < 14) {
                leftMargin = calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 19);
                rightMargin = calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 16);
                width = calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 111);
            } else if (ScreenUtil.isWideScreen(getApplicationContext())) {
                leftMargin += calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 4);
                width -= calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 4);
            }
            // The width goes to all four bars, the left margin to contrast and skin, and the right
            // margin to lightness and chroma.
            lightnessParams.rightMargin = rightMargin;
            lightnessParams.width = width;
            lightnessSeekBar.setLayoutParams(lightnessParams);
            RelativeLayout.LayoutParams contrastParams = (RelativeLayout.LayoutParams) contrastSeekBar.getLayoutParams();
            contrastParams.leftMargin = leftMargin;
            contrastParams.width = width;
            contrastSeekBar.setLayoutParams(contrastParams);
            RelativeLayout.LayoutParams chromaParams = (RelativeLayout.LayoutParams) chromaSeekBar.getLayoutParams();
            chromaParams.rightMargin = rightMargin;
            chromaParams.width = width;
            chromaSeekBar.setLayoutParams(chromaParams);
            RelativeLayout.LayoutParams skinParams = (RelativeLayout.LayoutParams) skinSeekBar.getLayoutParams();
            skinParams.leftMargin = leftMargin;
            skinParams.width = width;
            skinSeekBar.setLayoutParams(skinParams);

            HashMap<String, Integer> values = FilterManager.getInstance().getAdjustments(renderer.getCurrentRenderer().filterDto.dispNo);
            int brightness = values.get("brightness").intValue();
            int saturation = values.get("saturation").intValue();
            int contrast = values.get("contrast").intValue();
            int bihada = values.get("bihada").intValue();
            lightnessSeekBar.setProgressAndResetLocalValue(brightness);
            chromaSeekBar.setProgressAndResetLocalValue(saturation);
            contrastSeekBar.setProgressAndResetLocalValue(contrast);
            skinSeekBar.setProgressAndResetLocalValue(bihada);

            // The x position is the button center minus 255dp, clamped at 0.
            int menuOffset = calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 255);
            int center = view.getLeft() + view.getWidth() / 2;
            int x = center < menuOffset ? 0 : center - menuOffset;
            int y = calvizo.core.http.DisplayUtils.getScreenHeight(getApplicationContext()) - hsvMenuPopup.getHeight()
                    - getViewHeight(R.id.filter_menu_layout)
                    - getViewHeight(R.id.filter_thumb_framelayout);
            hsvMenuPopup.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Null-safe, because each popup field stays null until its menu is first opened.
     */
    private void dismissPopup(PopupWindow popup) {
        if (null != popup) popup.dismiss();
    }

    /**
     * Commits synchronously, so the flag is on disk before the next read. editGuideShown follows
     * the new value.
     */
    private void saveEditGuideFlag(boolean displayGuide) {
        getPrefs().edit().putBoolean("PREF_KEY_SHOW_GUIDE_EDIT", displayGuide).commit();
        editGuideEnabled = displayGuide;
        editGuideShown = editGuideEnabled;
    }

    private void saveBlurGuideFlag(boolean displayGuide) {
        getPrefs().edit().putBoolean("PREF_KEY_SHOW_GUIDE_BLUR", displayGuide).commit();
        blurGuideEnabled = displayGuide;
    }

    /**
     * Returns false without side effects once the blur-guide preference is false. Otherwise it
     * needs an existing blurMenuPopup, which it dismisses; it remembers the requested blur type
     * and overlays a highlight around the blur button until OK (tag 1024) is pressed.
     */
    @SuppressLint("InlinedApi")
    private boolean showBlurGuide(int effectType) {
        blurGuideEnabled = getPrefs().getBoolean("PREF_KEY_SHOW_GUIDE_BLUR", true);
        if (!blurGuideEnabled) {
            return false;
        }

        blurMenuPopup.dismiss();
        pendingEffectType = effectType;
        EventTracker.trackEventWithOptions(getApplicationContext(), 3951, null);

        guideLayout = (RelativeLayout) findViewById(R.id.filter_guide_layout);
        blurGuideView = new GuideBackgroundView(getApplicationContext());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            blurGuideView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        Rect blurRect = ViewUtils.getVisibleRect((View) findViewById(R.id.blur_btn));
        Rect menuRect = ViewUtils.getVisibleRect((View) findViewById(R.id.filter_menu_layout));
        // The highlight is widened sideways by the same amount as the button's inset from the menu
        // bar's top, and it covers the bar's full height.
        int spread = blurRect.top - menuRect.top;
        blurGuideView.setFourthRect(blurRect.left - spread, menuRect.top, blurRect.right + spread, menuRect.bottom);
        guideLayout.addView(blurGuideView);

        View blurGuide = LayoutInflater.from(getApplicationContext()).inflate(R.layout.filter_guide_blur_layout, null);
        blurGuide.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View okButton = blurGuide.findViewById(R.id.ok_btn);
        okButton.setTag(1024);
        okButton.setOnClickListener(this);
        guideLayout.addView(blurGuide);

        ((ImageView) findViewById(R.id.blur_btn)).setImageResource(R.drawable.c_edit_icon_blur_on);
        return true;
    }

    /**
     * Stores the identifier, clears the shop filter key, opens the home screen in mode 6 and
     * finishes this screen.
     */
    void goToLimitedTab(String shopUserIdentifier) {
        Logger.info(LOG_TAG, "goToLimitedTab shopUserIdentifier=%s", shopUserIdentifier);
        appPrefs.setRiddSubscriptionShopUserIdentifier(shopUserIdentifier);
        appPrefs.setShopFilterKey(null);
        startActivity(SnsHomeActivity.createIntent(this, 6, null));
        finish();
    }

    /**
     * Needs the views created by showBlurMenu. It switches the renderer to blur type 1, updates
     * the three option images, marks the main image dirty and requests a frame.
     */
    final void selectBlurCircle() {
        EventTracker.trackEventWithOptions(getApplicationContext(), 4390, EventCodes.ofType("1"));

        renderer.setFilterType(1);
        blurOffView.setImageResource(R.drawable.c_edit_btn_off_off);
        blurCircleView.setImageResource(R.drawable.c_edit_blur_btn_circle_on);
        blurLineView.setImageResource(R.drawable.c_edit_blur_btn_horizon_off);
        mainImageDirty = true;
        requestRender();
    }

    /**
     * Same as selectBlurCircle, but for blur type 2 with the horizon image lit.
     */
    final void selectBlurHorizon() {
        EventTracker.trackEventWithOptions(getApplicationContext(), 4390, EventCodes.ofType("2"));

        renderer.setFilterType(2);
        blurOffView.setImageResource(R.drawable.c_edit_btn_off_off);
        blurCircleView.setImageResource(R.drawable.c_edit_blur_btn_circle_off);
        blurLineView.setImageResource(R.drawable.c_edit_blur_btn_horizon_on);
        mainImageDirty = true;
        requestRender();
    }

    /**
     * Production builds disable the guide permanently. Other builds show it at most once per
     * instance, while the preference is true. It highlights the save button, the menu span from
     * the frame button to the HSV button widened by half a button on each side, and one thumbnail
     * slot.
     */
    @SuppressLint("InlinedApi")
    final void showEditGuide() {
        if (FeatureFlags.isProductionBuild()) {
            saveEditGuideFlag(false);
        } else {
            editGuideEnabled = getPrefs().getBoolean("PREF_KEY_SHOW_GUIDE_EDIT", true);
            if (editGuideEnabled && !editGuideShown) {
                try {
                    guideLayout = (RelativeLayout) findViewById(R.id.filter_guide_layout);
                    guideLayout.removeAllViews();

                    blurGuideView = new GuideBackgroundView(getApplicationContext());
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                        blurGuideView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }

                    Rect saveRect = ViewUtils.getVisibleRect((View) findViewById(R.id.save_btn));
                    blurGuideView.setFirstRect(saveRect.left, saveRect.top, saveRect.right, saveRect.bottom);

                    Rect frameSettingRect = ViewUtils.getVisibleRect((View) findViewById(R.id.frame_btn));
                    Rect hsvSettingRect = ViewUtils.getVisibleRect((View) findViewById(R.id.hsv_btn));
                    Rect menuButtonRect = ViewUtils.getVisibleRect((View) findViewById(R.id.filter_menu_layout));
                    blurGuideView.setSecondRect(frameSettingRect.left - frameSettingRect.width() / 2, menuButtonRect.top, hsvSettingRect.right + hsvSettingRect.width() / 2, menuButtonRect.bottom);

                    Rect filterRect = ViewUtils.getVisibleRect((View) filterList);

                    View filterGuide = LayoutInflater.from(getApplicationContext())
                            .inflate(R.layout.filter_guide_layout, null);

                    int thumbSize = calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 70);
                    int topPadding = calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 12);
                    int leftPadding = calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 9);
                    // The third rect is one thumb wide. Example with a 1080px list, 70dp=210px and
                    // 9dp=27px: left = 540-105-210-54 = 171 and right = 540+105-210-54 = 381, a
                    // width of 210.
                    int left = (filterRect.width() / 2 - thumbSize / 2 - thumbSize - leftPadding * 2);
                    blurGuideView.setThirdRect(left, filterRect.top + topPadding, filterRect.width() / 2 + thumbSize / 2 - thumbSize - leftPadding * 2, filterRect.top + topPadding + thumbSize);

                    guideLayout.addView(blurGuideView);
                    guideLayout.addView(filterGuide);
                    guideLayout.setVisibility(View.VISIBLE);

                    int lineTextLeft = (filterRect.width() / 2 + thumbSize / 2 - thumbSize - leftPadding * 2);
                    int tenLeftMargin = calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 50);
                    ViewUtils.setMargins(filterGuide.findViewById(R.id.line_filter), left + leftPadding * 2 + tenLeftMargin, 0, 0, 0);
                    ViewUtils.addMargins(filterGuide.findViewById(R.id.line_filter_text), lineTextLeft + tenLeftMargin + 0, 0, 0, 0);

                    View okButton = filterGuide.findViewById(R.id.ok_btn);
                    okButton.setTag(1023);
                    okButton.setOnClickListener(this);

                    int topMargin = 0;
                    // Only this exact pair of app-wide screen values moves the OK button 50px up.
                    // Otherwise it sits halfway down to the menu bar's top.
                    if (CameranApp.screenWidth == 480 && CameranApp.screenDpi == 800) {
                        topMargin = -50;
                    }
                    ViewUtils.setMargins(okButton, 0, menuButtonRect.top / 2 + topMargin, 0, 0);

                    editGuideShown = true;
                    EventTracker.trackEventWithOptions(getApplicationContext(), 3950, null);

                } catch (Exception e) {
                    // Any failure while building the guide turns the preference off, so the guide
                    // is not retried on every layout pass.
                    Logger.exception(e);
                    saveEditGuideFlag(false);
                }
            }
        }
    }

    /**
     * Private preference file that holds the edit, blur and x3 guide flags.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("FilterActivity", MODE_PRIVATE);
    }

    private void dismissAllPopups() {
        dismissPopup(frameMenuPopup);
        dismissPopup(blurMenuPopup);
        dismissPopup(rgbMenuPopup);
        dismissPopup(hsvMenuPopup);
        dismissPopup(guidePopup);
    }

    /**
     * Adds a new square RenderView on each resume and keeps the nav buttons disabled. The renderer
     * is created only the first time, with the dataUri path as its texture and state 2. The first
     * creation applies "original" silently; later resumes just request a frame. Any exception
     * restarts the app.
     */
    private void setupRenderView() {
        boolean needRenderer = false;
        try {
            setNavEnabled(false);
            glSurfaceView = new RenderView(this);
            int viewSize = CameranApp.getThumbnailSize(getApplicationContext(), false);
            RelativeLayout.LayoutParams glParams = new RelativeLayout.LayoutParams(viewSize, viewSize);
            glSurfaceView.setLayoutParams(glParams);
            ((RelativeLayout) findViewById(R.id.filter_content_glsurfaceview_container)).addView(glSurfaceView);

            if (renderer == null) {
                needRenderer = true;
            }

            if (needRenderer) {
                renderer = new CameraRenderer(this);
                renderer.setRenderListener(this);
                renderer.setTextureFilePath(dataUri != null ? dataUri.getPath() : null);
                renderer.setState(2);
            }
            renderer.setGLSurfaceView(glSurfaceView);
            glSurfaceView.setOnTouchListener(this);
            glSurfaceView.setGLRenderer(renderer, false);
            // Render-when-dirty mode means frames are drawn only when requestRender is called, so
            // every visual change below must call it.
            glSurfaceView.setRenderMode(RenderView.RENDERMODE_WHEN_DIRTY);

            if (needRenderer) {
                changeFilter("original", true);
            } else {
                requestRender();
            }

        } catch (Exception e) {
            Logger.exception(e);
            SnsHomeActivity.restartApp(this);
        }
    }

    /**
     * Shows progress, switches the renderer to state 3 and draws a frame. It also records the
     * selected filter's new icon as seen when it has a key.
     */
    final void onFilterApplied() {
        showProgress();

        renderer.setState(3);
        requestRender();

        if (null != selectedFilter && !TextUtils.isEmpty(selectedFilter.keyStr)) {
            filterState.setNewFilterIcon(selectedFilter.keyStr, true);
        }
    }

    final void goToSnsHome() {
        startActivity(SnsHomeActivity.createIntent(FilterActivity.this, 0, null));
        FilterActivity.this.finish();
    }

    final void goToSnsFeed() {
        startActivity(SnsHomeActivity.createIntent(FilterActivity.this, 5, null));
        FilterActivity.this.finish();
    }

    /**
     * Finishes and restarts with the same intent, now carrying dataUri. No-animation flags and
     * zero transitions on both sides make the restart appear seamless.
     */
    public void restartActivity() {
        Logger.info("restartActivity");
        Intent intent = getIntent();
        intent.setData(dataUri); // update the previous intent
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        FilterActivity.this.finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * While the image is dirty, any result is accepted and the flag cleared. Otherwise a result
     * counts only when its id and index match the expected pair. In every case the pending-refresh
     * flag is cleared and the update task is posted.
     */
    @Override
    public void onProgress(final int id, final String key, final int index) {
        Logger.debug(LOG_TAG, "onCompletionMainImage");
        if (mainImageDirty) {
            mainImageDirty = false;
            completedId = id;
            completedIndex = index;
            mainImageReady = false;
        } else if (expectedId == id && expectedIndex == index) {
            completedId = id;
            completedIndex = index;
            mainImageReady = false;
        }
        if (imageRefreshPending) {
            imageRefreshPending = false;
        }
        handler.post(imageUpdateTask);
    }

    /**
     * The detail callback posts the same update task without touching the completion fields.
     */
    @Override
    public void onProgressDetail(int id, String key, int index, String message) {
        Logger.debug(LOG_TAG, "onErrorMainImage");
        handler.post(imageUpdateTask);
    }

    /**
     * Null-safe because glSurfaceView is null between onPause and the next setupRenderView.
     */
    public void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    /**
     * 保存完了時の処理
     */
    @Override
    public void onBitmapReady(final Bitmap bm) {
        String path = null;
        FilterRenderer currentRenderer = null;
        try {
            Logger.debug(LOG_TAG, "onCompletionSaveImage bpIsNull=%s", bm == null);
            currentRenderer = renderer.getCurrentRenderer();
            path = StorageUtil.buildTimestampPath();
            ImageFileSaver localSaver = ImageFileSaver.getInstance(FilterActivity.this);
            if (localSaver.saveImage(path, bm)) {
                LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
                params.put(LogParam.filter_type, currentRenderer.filterDto.name);
                params.put(LogParam.done_flg, "1");
                EventTracker.trackEventWithOptions(getApplicationContext(), 4240, params);
            } else {
                handler.post(new SaveFailedTask(this));
                return;
            }

            handler.post(new SaveCompletionTask(this, path));

        } catch (calvizo.core.exception.CoreException e) {
            try {
                Logger.error(LOG_TAG, "failed to save image");
                Logger.exception(e);

                LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
                params.put(LogParam.filter_type, currentRenderer.filterDto.name);
                params.put(LogParam.done_flg, "0");
                EventTracker.trackEventWithOptions(getApplicationContext(), 4240, params);
            } catch (Exception e2) {
                Logger.error(LOG_TAG, "onCompletionSaveImage error:%s message:%s", e2.getClass().getName(), e2.getMessage());
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "onCompletionSaveImage error:%s message:%s", e.getClass().getName(), e.getMessage());
        }
    }

    @Override
    public void onStateChanged(boolean circleEdited, boolean lineEdited, boolean thirdEdited) {
        Logger.debug(LOG_TAG, "onLeaveBlurEdit");
        if (circleEdited) {
            logFilterShown("1");
        }
        if (lineEdited) {
            logFilterShown("2");
        }
        if (thirdEdited) {
            logFilterShown("3");
        }
        mainImageDirty = true;
    }

    @Override
    public void onComplete() {
        Logger.debug(LOG_TAG, "onProcessMainImageGaussianBlur");
        mainImageDirty = true;
        requestRender();
    }

    /**
     * Returns true when the filter was swapped or its next recipe was shown. A different filter,
     * or silent mode, replaces the renderer item, applies saved adjustments and restarts at frame
     * 1. Tapping the same filter again with one recipe returns false without drawing; with several
     * recipes it advances via nextFrame. An unknown key throws at renderItem.filterDto, and
     * callers catch that.
     */
    private boolean changeFilter(String name, boolean silent) {
        boolean applied = true;
        FilterManager fm = FilterManager.getInstance();

        FilterRenderer renderItem = fm.findItemByKey(name);
        // A twinkle filter gets the renderer's result list before it is installed.
        if (renderItem instanceof TwinkleFilter) {
            ((TwinkleFilter) renderItem).setPoints(renderer.getResultList());
        }

        // フィルター差し替え
        ApiResponseFilterFilterDto filterDto = fm.findFilterByKey(renderItem.filterDto.keyStr);
        if (checkFilterAccess(renderItem, filterDto)) {
            int recipeCount = filterDto.getRecipeCount();
            FilterRenderer currentRenderer = renderer.getCurrentRenderer();
            // silent forces a full swap even for the current filter. setupRenderView relies on
            // this to install "original" on a renderer that has no item yet.
            if (null == currentRenderer || !renderItem.filterDto.name.equals(currentRenderer.filterDto.name) || silent) {
                if (!silent) {
                    LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
                    params.put(LogParam.filter_type, renderItem.filterDto.name);
                    EventTracker.trackEventWithOptions(getApplicationContext(), 4190, params);
                }
                Logger.debug(LOG_TAG, "changeShader key=%s renderType=%d render=%s", renderItem.filterDto.name, renderItem.frameIndex, renderItem.getClass().getSimpleName());

                FilterManager filterManager = FilterManager.getInstance();

                renderer.removeRenderer();
                renderer.addRenderer(renderItem);
                filterManager.applyAdjustments(renderer);
                // A newly chosen filter always starts from its first recipe.
                renderer.getCurrentRenderer().frameIndex = 1;

            } else {
                if (recipeCount <= 1) {
                    applied = false;
                    Logger.debug(LOG_TAG, "same filter selected");
                    return applied;
                } else {
                    FilterRenderer nextRenderer = renderer.getCurrentRenderer();
                    // Example: a filter with three recipes tapped repeatedly cycles through them.
                    // The value returned here becomes the thumbnail's scale in onItemClick.
                    intensity = nextRenderer.nextFrame();
                    int renderType = fm.findFilterByKey(nextRenderer.filterDto.keyStr).dispNo;
                    FilterManager.getInstance().setRenderType(renderType, nextRenderer.frameIndex);
                }
            }
            renderer.setState(2);

            requestRender();

        } else {
            applied = false;
        }
        return applied;
    }

    /**
     * Returns true only when resources are present and the filter either has a download app, is a
     * plain filter, or is an incentive filter that is both unlocked and authorized. Every false
     * path shows a dialog or starts an info request. Missing resources always end in a dialog,
     * even for an unlocked filter.
     */
    private boolean checkFilterAccess(FilterRenderer renderer, ApiResponseFilterFilterDto filterDto) {
        boolean ret = false;

        if (!renderer.isResourceReady()) {
            // A filter tied to another app: if it is already unlocked, or that app is installed
            // (which unlocks it now), ask to download with 1002. Otherwise dialog 36 offers the
            // app.
            if (FilterManager.getInstance().hasDownloadApp(getApplicationContext(), filterDto)) {
                if (FilterManager.getInstance().isUnlocked(getApplicationContext(), filterDto.keyStr)) {
                    showCameranDialog(1002);
                } else {
                    if (calvizo.core.http.AppUtils.isPackageInstalled(getApplicationContext(), filterDto.dlAppId)) {
                        FilterManager.getInstance().unlockFilter(getApplicationContext(), filterDto.keyStr);
                        showCameranDialog(1002);
                    } else {
                        showCameranDialog(36);
                    }
                }
            } else {
                if (filterDto.incentiveFlg) {
                    int identifier = filterDto.incentiveIdentifier;
                    boolean unlocked = isIncentiveUnlocked(identifier);
                    boolean authorized = getEffectHelper().isAuthorized(identifier);
                    if (unlocked) {
                        if (authorized) {
                            showCameranDialog(1003);
                        } else {
                            // Identifiers below 10000 fetch incentive info from the server behind
                            // a spinner, and the answer comes back through onFilterInfo or
                            // onFilterError. Larger identifiers are reward dialogs, handled by the
                            // default branches of showCameranDialog and onPositiveClick.
                            if (identifier < 10000) {
                                showProgress();
                                getEffectHelper().requestIncentiveInfo(appPrefs.getDeviceSettingA(), identifier, this);
                            } else {
                                showCameranDialog(identifier);
                            }
                        }
                    } else {
                        // A locked incentive keeps the filter name for logging. It shows the
                        // dialog whose id equals the identifier and records event 400000.
                        pendingFilterName = filterDto.name;
                        showCameranDialog(identifier);
                        logFilterEvent(400000, pendingFilterName);
                    }
                } else {
                    showCameranDialog(1002);
                }
            }
        } else {
            // When the resources are present, a filter with a download app is allowed without any
            // unlock check.
            if (!TextUtils.isEmpty(filterDto.dlAppId)) {
                ret = true;
            } else {
                if (filterDto.incentiveFlg) {
                    int identifier = filterDto.incentiveIdentifier;
                    boolean unlocked = isIncentiveUnlocked(identifier);
                    boolean authorized = getEffectHelper().isAuthorized(identifier);
                    if (unlocked) {
                        if (authorized) {
                            ret = true;
                        } else {
                            if (identifier < 10000) {
                                showProgress();
                                getEffectHelper().requestIncentiveInfo(appPrefs.getDeviceSettingA(), identifier, this);
                            } else {
                                showCameranDialog(identifier);
                            }
                        }
                    } else {
                        pendingFilterName = filterDto.name;
                        showCameranDialog(identifier);
                        logFilterEvent(400000, pendingFilterName);
                    }
                } else {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Created lazily, so the manager exists only once a binding or access check needs it.
     */
    private IncentiveManager getEffectHelper() {
        if (incentiveManager == null) {
            incentiveManager = new IncentiveManager(getApplicationContext());
        }
        return incentiveManager;
    }

    /**
     * Re-creates everything onPause released: receiver, render view and menu touch listener. Alert
     * dialog 1007 is tried only after the edit guide has been dismissed, so the two never compete.
     * Filters are prefetched only when the network is up; otherwise comeFromOnCreate is cleared
     * here.
     */
    @Override
    protected void onResume() {
        Logger.debug(LOG_TAG, "onResume isComeFromOnCreate=%s", comeFromOnCreate);
        super.onResume();
        EventTracker.trackEventWithOptions(this, 6150, null);
        registerActionReceiver();
        hideProgress();

        editGuideEnabled = getPrefs().getBoolean("PREF_KEY_SHOW_GUIDE_EDIT", true);
        if (!editGuideEnabled) {
            showCameranDialog(1007);
        }

        setupRenderView();

        findViewById(R.id.filter_menu_layout).setOnTouchListener(FilterActivity.this);

        if (null != dialogHelper) dialogHelper.onResume();

        resumeFromBackground();

        if (calvizo.core.http.AppUtils.isNetworkAvailable(getApplicationContext())) {
            FilterManager.getInstance().prefetchFilters(getApplicationContext(), new RecipeUpdateListener(this));
        } else {
            comeFromOnCreate = false;
        }
    }

    @Override
    protected void onStop() {
        Logger.debug(LOG_TAG, "onStop");
        hideProgress();
        super.onStop();
    }

    /**
     * Closes every popup and asks for confirmation with dialog 13. Returning true consumes the
     * key, and the actual finish happens in onPositiveClick.
     */
    @Override
    public boolean onBackKey(KeyEvent keyEvent) {
        dismissAllPopups();
        showCameranDialog(13);
        return true;
    }

    /**
     * Undoes onResume: unregisters the receiver, closes popups, detaches touch listeners and
     * removes the GL view from its container. Image recycling is queued on the GL view's thread
     * before the view reference is dropped. The renderer object survives for the next resume. A
     * missing view (CoreException) restarts the app.
     */
    @Override
    protected void onPause() {
        Logger.debug(LOG_TAG, "onPause");
        super.onPause();

        try {
            unregisterActionReceiver();

            dismissAllPopups();

            CameranApp.releaseCache();

            FilterManager.getInstance().refreshFilters();

            if (null != glSurfaceView) {
                glSurfaceView.setOnTouchListener(null);
            }

            if (null != filterList) {
                filterList.setOnTouchListener(null);
            }

            ViewUtils.findViewOrThrow(FilterActivity.this, R.id.filter_menu_layout).setOnTouchListener(null);
            ViewUtils.removeAllChildViews((RelativeLayout) ViewUtils.findViewOrThrow(FilterActivity.this, R.id.filter_content_glsurfaceview_container));

            if (null != glSurfaceView && null != renderer) {
                glSurfaceView.queueEvent(new ImageRecycleRunnable(this));
            }

            if (null != glSurfaceView) {
                glSurfaceView.destroyDrawingCache();
                glSurfaceView = null;
            }

            if (null != renderer && null != renderer.getCurrentRenderer()) {
                renderer.getCurrentRenderer().onRecycle();
            }

            if (dialogHelper != null) {
                dialogHelper.onPause();
            }

        } catch (calvizo.core.exception.CoreException e) {
            Logger.exception(e);
            SnsHomeActivity.restartApp(this);
        }
    }

    /**
     * Releases the sign-up helper and the sparkle pool bitmaps, then cleans the root view tree. A
     * missing root view is only logged, and super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        Logger.debug(LOG_TAG, "onDestroy");

        try {
            if (dialogHelper != null) {
                dialogHelper.onDestroy();
            }
            // remove thumbnails
            recycleThumbs(thumbViews);
            cleanupView(ViewUtils.findViewOrThrow(FilterActivity.this, R.id.root_view));
        } catch (calvizo.core.exception.CoreException e) {
            Logger.exception(e);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (dialogHelper != null) {
            dialogHelper.onNewIntent(intent);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        scheduleBackgroundCheck();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.debug(LOG_TAG, "onWindowFocusChanged hasFocus=%s", hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onFilterError() {
        hideProgress();
    }

    /**
     * Copies each returned directory name onto the matching filter's DTO, then offers the download
     * with dialog 1003.
     */
    @Override
    public void onFilterInfo(ApiResponseFilterDLDto response) {
        hideProgress();

        for (ApiResponseFilterDLFilterDto filterDl : response.filters) {
            FilterManager.getInstance().findItemByKey(filterDl.keyStr).filterDto.directoryName = filterDl.directory;
        }

        showCameranDialog(1003);
    }

    /**
     * Acts on the confirmed dialog by id. Incentive ids 1–9 either apply the filter when logged
     * in, with pendingAction 3 or 2, or start sign-up. 13 leaves, 36 opens the download app,
     * 1002/1003 start a download, and ids from 10000 accept a reward. The network-error return
     * skips sendAlertAction; every other path reaches it.
     */
    @Override
    public void onPositiveClick(int dialogId) {
            Logger.debug(LOG_TAG, "onDialogPositiveClick id=%d", dialogId);
            switch (dialogId) {
                case 1:
                case 9:
                    if (appPrefs.isLoggedIn()) {
                        pendingAction = 3;
                        onFilterApplied();
                        break;
                    }
                    // This point is reached only when the user is logged out, which is also the
                    // only case in which initLayout created dialogHelper.
                    dialogHelper.startSignupFlow(rootView, "5", "3", 0, new SnsCancelListener(this));
                    break;

                case 2:
                    if (appPrefs.getUniqueId() == null) {
                        dialogHelper.startSignupFlow(rootView, "5", "3", 0, new SnsSuccessListener(this));
                    }
                    break;

                case 3:
                    if (!appPrefs.isLoggedIn()) {
                        dialogHelper.startSignupFlow(rootView, "5", "3", 0, null);
                    }
                    break;

                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (appPrefs.isLoggedIn()) {
                        pendingAction = 2;
                        onFilterApplied();
                        break;
                    }
                    // Sign-up mode is 1 for dialog 5, 2 for dialog 4, and 0 for dialogs 6–8.
                    int signupMode = dialogId == 5 ? 1 : (dialogId == 4 ? 2 : 0);
                    dialogHelper.startSignupFlow(rootView, "5", "3", signupMode, new SnsErrorListener(this));
                    break;

                case 13:
                    EventTracker.trackEventWithOptions(getApplicationContext(), 4180, null);
                    this.finish();
                    overridePendingTransition(0, 0);
                    break;

                case 36:
                    // App to App を行う場合、該当 App の開始を行う
                    FilterManager.getInstance().launchDownloadApp(this, selectedFilter);
                    break;

                case 1002:
                case 1003:
                    // ネットワークエラーのハンドリング
                    if (!calvizo.core.http.AppUtils.isNetworkAvailable(getApplicationContext())) {
                        LayoutUtil.setContentLayout(getApplicationContext(), R.string.msg_network_unconected);
                        return;
                    }

                    // Uses clickedPosition, set in onItemClick, so the download targets the
                    // thumbnail that raised the dialog.
                    String keyString = FilterManager.getInstance().getItem(clickedPosition).filterDto.keyStr;
                    ApiResponseFilterFilterDto filterDto = FilterManager.getInstance().findFilterByKey(keyString);
                    // Downloads only when storage can hold fileSize and the key is not already
                    // downloading. Then only that thumbnail is rebound to show progress. Too
                    // little space switches to dialog 1004.
                    if (StorageUtil.hasSpaceFor(filterDto.fileSize)) {
                        if (!CameranApp.isDownloading(filterDto.keyStr)) {
                            FilterManager.getInstance().downloadFilter(filterDto);
                            refreshFilterView(filterDto.keyStr);
                        }
                    } else {
                        showCameranDialog(1004);
                        break;
                    }
                    break;

                default:
                    if (dialogId >= 10000) {
                        logFilterEvent(400010, pendingFilterName);
                        pendingAction = 4;
                        onFilterApplied();
                    }
                    break;
            }
            sendAlertAction(true);
    }

    @Override
    public void onNegativeClick(int dialogId) {
        Logger.debug("onDialogNegativeClick id=" + dialogId);
        if (dialogId >= 10000) {
            logFilterEvent(400020, pendingFilterName);
        }
        sendAlertAction(false);
    }

    /**
     * Logs the yes/no answer only when a locked filter's dialog set pendingFilterName, then clears
     * it so the answer is reported once.
     */
    private void sendAlertAction(boolean clickYes) {
        if (!TextUtils.isEmpty(pendingFilterName)) {
            LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
            params.put(LogParam.filter_type, pendingFilterName);
            params.put(LogParam.alert_action, clickYes ? "1" : "0");
            EventTracker.trackEventWithOptions(getApplicationContext(), 4200, params);
            pendingFilterName = null;
        }
    }

    /**
     * Cancelling logs the reward refusal but does not call sendAlertAction, so pendingFilterName
     * is kept.
     */
    @Override
    public void onCancelClick2(int dialogId) {
        Logger.info(LOG_TAG, "onDialogCancel id=%d", dialogId);
        if (dialogId >= 10000) {
            logFilterEvent(400020, pendingFilterName);
        }
    }

    /**
     * A missing view yields 0. An unmeasured view also reports 0, which moves the popup y down by
     * that amount.
     */
    private int getViewHeight(int viewId) {
        try {
            View view = ViewUtils.findViewOrThrow(FilterActivity.this, viewId);
            return view.getHeight();
        } catch (calvizo.core.exception.CoreException e) {
            return 0;
        }
    }

    /**
     * The sign-up helper gets the result first and may consume it. Request 100 finishes the screen
     * on cancel. Request 1, used for FilterSettingActivity, restarts the screen on OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (dialogHelper != null && dialogHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (requestCode == 100) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    break;

                case Activity.RESULT_CANCELED:
                    FilterActivity.this.finish();
                    overridePendingTransition(0, 0);
                    break;
            }
        } else if (requestCode == CAMERA_RESUME_REQUEST && resultCode == Activity.RESULT_OK) {
            restartActivity();
        }
    }

    /**
     * Click tag 1000 or 1001 asks for exit confirmation, and 1002 saves. 1023 and 1024 close the
     * edit and blur guides. While a guide is enabled only those two pass. Running out of memory
     * restarts the app.
     */
    @Override
    @SuppressLint("InlinedApi")
    public void onClick(View v) {
        try {
            int msgCode = (Integer) v.getTag();

            if ((editGuideEnabled || blurGuideEnabled) && (msgCode != 1023 && msgCode != 1024)) {
                return;
            }

            if (msgCode == 1001 || msgCode == 1000) {
                showCameranDialog(13);

            } else if (msgCode == 1002) {
                pendingAction = -1;
                // Saving stops with a message when storage is below the minimum, before any flag
                // or counter changes.
                if (!StorageUtil.hasMinimumSpace()) {
                    LayoutUtil.setContentLayout(getApplicationContext(), R.string.msg_sns_download_capacity_error);
                    return;
                }

                downloadRequested = true;

                EventTracker.trackEventWithOptions(getApplicationContext(), 4230, null);

                if (appPrefs.isStartSavePhoto()) {
                    // The first-save event fires only when both the stored save count and the
                    // saved-icon count are 0. The count is incremented afterwards, so the event is
                    // sent once.
                    boolean filterSaved = appPrefs.getSavePhotoCount() == 0 && IconManager.getSavedCount(getApplicationContext()) == 0;
                    if (filterSaved) {
                        EventTracker.trackEventWithOptions(getApplicationContext(), 100040, null);
                    }
                    appPrefs.incrementSavePhotoCount();
                }
                onFilterApplied();

            } else if (msgCode == 1023) {
                saveEditGuideFlag(false);

                // Before Jelly Bean only the deprecated removeGlobalOnLayoutListener exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    v.getViewTreeObserver().removeGlobalOnLayoutListener(editGuideLayoutListener);
                } else {
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(editGuideLayoutListener);
                }
                guideLayout.removeAllViews();
                blurGuideView.release();
                blurGuideView = null;

            } else if (msgCode == 1024) {
                saveBlurGuideFlag(false);

                guideLayout.removeAllViews();
                blurGuideView.release();
                blurGuideView = null;
                // The blur menu must be reopened first, because selectBlurCircle and
                // selectBlurHorizon update the option views it creates.
                showBlurMenu(findViewById(R.id.blur_btn));

                if (pendingEffectType == 1) {
                    selectBlurCircle();

                } else if (pendingEffectType == 2) {
                    selectBlurHorizon();
                }
                pendingEffectType = 0;

            } else {
                Logger.warn(LOG_TAG, "unknown clicked");
            }
        } catch (OutOfMemoryError e) {
            Logger.exception(e);
            SnsHomeActivity.restartApp(this);
        }
    }

    /**
     * While a guide is enabled, the touch is rewritten to ACTION_CANCEL and passed to the view so
     * its pressed state clears, then consumed. Otherwise only ACTION_DOWN on a tagged view opens a
     * menu, and false is returned so the view still handles the touch normally.
     */
    @Override
    @SuppressLint("InlinedApi")
    public boolean onTouch(View v, MotionEvent event) {
        if (editGuideEnabled || blurGuideEnabled) {
            // consume to prevent opening menus
            event.setAction(MotionEvent.ACTION_CANCEL);
            v.onTouchEvent(event);
            return true;
        }

        int tag = 0;
        if (v.getTag() != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            tag = (Integer) v.getTag();

            Logger.debug(LOG_TAG, "onTouch previousTag=%s tag=%d dismissing=%s", lastTouchTag, tag, popupDismissing);
            // A tap on the button whose popup is dismissing is ignored here, and lastTouchTag is
            // left unchanged.
            if (popupDismissing && lastTouchTag == tag) {
                return false;
            }

            if (tag == 1018) {
                // フレーム
                EventTracker.trackEventWithOptions(getApplicationContext(), 4410, null);
                showFrameMenu(v);
            } else if (tag == 1014) {
                EventTracker.trackEventWithOptions(getApplicationContext(), 3951, null);
                showBlurMenu(v);
            } else if (tag == 1005) {
                EventTracker.trackEventWithOptions(getApplicationContext(), 4260, null);
                showRgbMenu(v);
            } else if (tag == 1004) {
                EventTracker.trackEventWithOptions(getApplicationContext(), 4320, null);
                showHsvMenu(v);
            }
            lastTouchTag = tag;
        }

        return false;
    }

    /**
     * Opens the sort screen for the sort entry, otherwise tries changeFilter. Any exception counts
     * as no change and shows a message in test mode. On success it moves the selection frame,
     * rescales the old and new thumbnails, and may show the one-time x3 guide.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int clickPosition, long duration) {
        Logger.debug(LOG_TAG, "onItemClick parent=%s view=%s position=%d", parent.getClass().getSimpleName(), view.getClass().getSimpleName(), clickPosition);
        View selectedItem;
        clickedPosition = clickPosition;
        FilterViewHolder holder = (FilterViewHolder) view.getTag();

        // 並び順画面が選択された時の処理
        if (getString(R.string.label_filter_sort).equals(holder.titleText.getText())) {
            // フィルター設定画面の起動
            Intent intent = new Intent(
                    FilterActivity.this,
                    FilterSettingActivity.class
            );

            intent.putExtra("closebutton", true);
            intent.putExtra("pattern", 1);
            startActivityForResult(intent, 1);

        } else {
            boolean filterChanged = true;
            try {
                selectedFilter = holder.filterView.filterDto;
                filterChanged = changeFilter(holder.filterView.filterDto.keyStr, false);
            } catch (Exception e) {
                Logger.error(LOG_TAG, "error:%s", e.getMessage());
                if (FeatureFlags.isTestMode()) {
                    LayoutUtil.setContentLayoutByName(getApplicationContext(), "シェーダを生成できませんでした");
                }
                filterChanged = false;
            }

            if (filterChanged) {
                int left = view.getLeft() + view.getPaddingLeft();
                int width = parent.getWidth();
                int thumbWidth = view.getWidth();
                // Switching to another thumbnail resets intensity, so the new item starts at scale
                // 1.
                if (lastPosition != clickPosition) {
                    lastPosition = clickPosition;
                    intensity = 1;
                }
                // Re-tapping the current item skips the sparkle and frame animations and only
                // rescales that item.
                if (currentPosition != clickPosition) {
                    updateIndicator(width, thumbWidth, left, clickPosition);
                    animateThumbs(thumbWidth, indicatorX, indicatorTargetX);
                    animateIndicator(indicatorX, indicatorTargetX);
                }

                // all items
                int i;
                selectedItem = null;

                for (i = 0; i < filterList.getChildCount(); i++) {
                    holder = (FilterViewHolder) filterList.getChildAt(i).getTag();
                    // For a re-tap only the tapped holder's scale changes. For a switch, the old
                    // holder goes back to 1 and the new one takes intensity. Only visible children
                    // are rebound.
                    if (currentPosition == clickPosition) {
                        if (holder.position == clickPosition) {
                            holder.scale = intensity;
                            selectedItem = filterList.getAdapter().getView(holder.position, filterList.getChildAt(i), filterList);
                        }
                    } else {
                        // 取り消し
                        if (holder.position == currentPosition) {
                            holder.scale = 1;
                            filterList.getAdapter().getView(holder.position, filterList.getChildAt(i), filterList);
                        }
                        // フォーカス
                        if (holder.position == clickPosition) {
                            holder.scale = intensity;
                            selectedItem = filterList.getAdapter().getView(holder.position, filterList.getChildAt(i), filterList);
                        }
                    }
                }

                // 現在のポジションを記憶
                currentPosition = clickPosition;

                // The x3 guide defaults to on and is turned off the first time a filter with
                // exactly three recipes is selected and visible, so the guide appears once.
                boolean newUser = getPrefs().getBoolean(KEY_GUIDE_X3, true);
                if (newUser && selectedItem != null) {
                    holder = (FilterViewHolder) selectedItem.getTag();
                    if (holder.filterView.filterDto.getRecipeCount() == 3) {
                        getPrefs().edit().putBoolean(KEY_GUIDE_X3, false).commit();
                        showGuidePopup(selectedItem);
                    }
                }
            }
        }
    }

    /**
     * Every dialog starts with its id and OK/Cancel labels, and each id adds its own mode and
     * message. Other ids below 10000 get only the defaults. Ids from 10000 get the reward message.
     * Dialog 1007 returns without showing anything unless a matching alert is found.
     */
    private void showCameranDialog(int dialogId) {
        try {
            Bundle args = new Bundle();
            args.putInt("dialog_id", dialogId);
            args.putString("label_posi", getString(R.string.label_ok));
            args.putString("label_nega", getString(R.string.label_cancel));

            switch (dialogId) {
                case 1:
                    args.putInt("mode", 2);
                    args.putString("message", getString(R.string.msg_sns_incentive_alert_first_like_or_comment, getString(R.string.msg_sns_incentive_caution)));
                    break;

                case 7:
                    args.putInt("mode", 2);
                    args.putString("message", getString(R.string.msg_sns_incentive_alert_first_invite_friend, getString(R.string.msg_sns_incentive_caution)));
                    break;

                case 13:
                    args.putInt("mode", 2);
                    args.putString("message", getString(R.string.msg_camera_run));
                    break;

                case 36:
                    // With no selected filter, dialog 36 is shown with only the default arguments.
                    if (null != selectedFilter) {
                        args.putInt("mode", 6);
                        args.putString("photo_url", CipherUtils.decryptQuietly(selectedFilter.dlAppImageUrl));
                        args.putString("title", getString(R.string.msg_app_to_app_explain));
                        args.putString("message", getString(R.string.msg_app_to_app_explain_filter_download, selectedFilter.dlAppName, selectedFilter.name));
                        args.putString("label_posi", getString(R.string.msg_app_to_app_download));
                    }
                    break;

                case 1002:
                case 1003:
                    // Uses clickedPosition, like the download step in onPositiveClick, so the
                    // message names the tapped filter and its file size.
                    ApiResponseFilterFilterDto filterData = FilterManager.getInstance().getItem(clickedPosition).filterDto;
                    args.putInt("mode", 2);
                    args.putString("message", getString(R.string.msg_sns_download_ask, filterData.name, filterData.getFileSizeString()));
                    break;

                case 1004:
                    args.putInt("mode", 1);
                    args.putString("message", getString(R.string.msg_sns_download_capacity_error));
                    break;

                case 1007:
                    // Alerts are never shown once a dialog flow has set pendingAction, and never
                    // when cache 12 is empty.
                    if (pendingAction != -1) {
                        return;
                    }

                    String json = CacheUtils.readCache(this, 12);
                    if (json == null) {
                        return;
                    }
                    try {
                        ApiResponseFilterAlertInfoListDto responseAlerts = new calvizo.lib.json.parser.JsonParser().fromJson(json, ApiResponseFilterAlertInfoListDto.class);
                        int i = findAlertIndex(responseAlerts);
                        if (i >= 0) {
                            StringBuilder sb = new StringBuilder();
                            // The alert image file name is "." followed by the alert id. The alert
                            // is shown only if that file already exists locally.
                            sb.append(".").append(responseAlerts.alerts.get(i).alertId);
                            if (new File(StorageUtil.getAlertFilePath(sb.toString())).exists()) {

                                // The arguments are replaced entirely, under dialog id 999. The
                                // alert is marked read before it is shown, so it appears only
                                // once.
                                args = CameranDialogFragment.createMessageArgs(
                                        999,
                                        getAlertTitle(responseAlerts.alerts.get(i)),
                                        getAlertMessage(responseAlerts.alerts.get(i)),
                                        "file:///" + StorageUtil.getAlertFilePath(sb.toString()),
                                        getString(R.string.label_ok),
                                        responseAlerts.alerts.get(i).imageWidth,
                                        responseAlerts.alerts.get(i).imageHeight
                                );
                                appPrefs.setFilterAlertInfoRead(responseAlerts.alerts.get(i).alertId, true);
                                break;
                            }
                        }
                        return;
                    } catch (Exception e) {
                        Logger.exception(e);
                        return;
                    }

                default:
                    if (dialogId >= 10000) {
                        args.putInt("mode", 2);
                        args.putString("message", getString(R.string.msg_reward_filter_get_dialog_body));
                    }
                    break;
            }
            CameranDialogFragment.show(requireFragmentManager(), args);
        } catch (calvizo.core.exception.CoreException e) {
            Logger.exception(e);
        }
    }

    /**
     * Returns the title of the first message whose locale equals the device language code, or ""
     * when none matches.
     */
    private String getAlertTitle(ApiResponseFilterAlertInfoDto dto) {
        String locale = DeviceUtil.getLanguageCode(getApplicationContext());
        for (FilterAlertMessageDto message : dto.messages) {
            if (locale.equals(message.locale)) {
                return message.title;
            }
        }
        return "";
    }

    /**
     * Same lookup as getAlertTitle, but returns the message body.
     */
    private String getAlertMessage(ApiResponseFilterAlertInfoDto dto) {
        String locale = DeviceUtil.getLanguageCode(getApplicationContext());
        for (FilterAlertMessageDto message : dto.messages) {
            if (locale.equals(message.locale)) {
                return message.message;
            }
        }
        return "";
    }

    /**
     * Returns the index of the first alert that is unread and active, or -1 for a null list or no
     * match. Date parse errors propagate to the 1007 branch's catch.
     */
    private int findAlertIndex(ApiResponseFilterAlertInfoListDto responseAlerts) throws ParseException, calvizo.core.exception.CoreException {
        if (responseAlerts == null) return -1;

        int i = 0;
        for (ApiResponseFilterAlertInfoDto dto : responseAlerts.alerts) {
            if (!appPrefs.isFilterAlertInfoRead(dto.alertId) && isAlertActive(dto)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * An alert is active only strictly between its start and end time; a start equal to now fails.
     * After that, the app version must be at least fromVer2, compared part by part.
     */
    private boolean isAlertActive(ApiResponseFilterAlertInfoDto dto) throws ParseException, calvizo.core.exception.CoreException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = dateFormat.parse(dto.startDate);
        Date now = new Date();
        Date endDate = dateFormat.parse(dto.endDate);
        if (!startDate.before(now) || !endDate.after(now)) {
            return false;
        }

        String[] current = calvizo.core.http.AppUtils.getVersionName(this).split("\\.");
        // fromVer2 falls back to fromVer, and the fallback is written back into the DTO.
        if (dto.fromVer2 == null) dto.fromVer2 = dto.fromVer;
        String[] from = dto.fromVer2.split("\\.");

        // Versions with different part counts never match. Example: "3.9" against "3.9.0" returns
        // false.
        if (current.length != from.length) return false;

        int i = 0;
        // Compares numerically from the left. Example: current "3.10.2" against "3.9.5": 3=3, then
        // 10>9 returns true. "3.9.1" against "3.9.1" runs out of parts and returns true. A
        // non-numeric part returns false.
        while (i < current.length) {
            try {
                int currentNumber;
                currentNumber = Integer.valueOf(current[i]);
                int alertNumber;
                alertNumber = Integer.valueOf(from[i]);
                if (currentNumber < alertNumber) {
                    return false;
                } else if (currentNumber > alertNumber) {
                    return true;
                }
                i++;

            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * A logged-out user never has an incentive unlocked. Identifiers 1–8 map to individual
     * achievement flags, and 1 and 9 share one. Any other identifier checks whether that incentive
     * was shown.
     */
    boolean isIncentiveUnlocked(int identifier) {
        boolean unlocked = false;
        if (appPrefs.isLoggedIn()) {
            switch (identifier) {
                case 1:
                case 9:
                    unlocked = appPrefs.isFirstLikeOrComment();
                    break;

                case 2:
                    unlocked = appPrefs.isFirstPostCameran();
                    break;

                case 3:
                    unlocked = appPrefs.getUniqueId() != null;
                    break;

                case 4:
                    unlocked = appPrefs.isFirstFacebookCoordination();
                    break;

                case 5:
                    unlocked = appPrefs.isFirstTwitterCoordination();
                    break;

                case 6:
                    unlocked = appPrefs.isFirstContactCoordination();
                    break;

                case 7:
                    unlocked = appPrefs.isFirstInviteFriend();
                    break;

                case 8:
                    unlocked = appPrefs.isFirstFollow();
                    break;

                default:
                    unlocked = appPrefs.isIncentiveShown(identifier);
                    break;
            }
        }

        return unlocked;
    }

    /**
     * At 90dp the pool view size and its count in initLayout derive from this value.
     */
    private int getThumbSize() {
        return calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 90);
    }

    /**
     * Vertical offset of the selection frame in animateIndicator.
     */
    private int getIndicatorMargin() {
        return calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 12);
    }

    private int getScreenWidth() {
        return calvizo.core.http.DisplayUtils.getScreenWidth(getApplicationContext());
    }

    /**
     * Slides the selection frame from start to end in 200ms at a fixed y. The path is shortened by
     * 5dp at each end. Example: moving right from 100 to 400 at 2x runs from 110 to 390.
     * scrollPosition is set to -1 when the animation starts.
     */
    private void animateIndicator(float startOffset, float endOffset) {

        float leftOffset = calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 5);

        float left = startOffset, right = endOffset;
        if (startOffset > endOffset) { // move left
            left -= leftOffset;
            right += leftOffset;

        } else { // move right
            left += leftOffset;
            right -= leftOffset;
        }

        int margin = getIndicatorMargin();
        TranslateAnimation anim = new TranslateAnimation(left, right, margin, margin);
        scrollPosition = -1;
        anim.setDuration(200);
        anim.setAnimationListener(new FilterAnimationListener(this));
        wakuImage.setVisibility(View.VISIBLE);
        wakuImage.startAnimation(anim);
    }

    /**
     * With a null or empty key, all visible thumbnails are rebound. Otherwise only the visible
     * ones whose key matches are rebound, skipping children with no holder or filter.
     */
    void refreshFilterView(String refreshId) {
        if (null != filterList) {
            if (TextUtils.isEmpty(refreshId)) {
                refreshVisibleThumbs();
            } else {
                for (int i = 0; i < filterList.getChildCount(); i++) {
                    FilterViewHolder holder = (FilterViewHolder) filterList.getChildAt(i).getTag();
                    if (holder != null) {
                        if (holder.filterView != null && holder.filterView.filterDto != null && refreshId.equals(holder.filterView.filterDto.keyStr)) {
                            filterList.getAdapter().getView(holder.position, filterList.getChildAt(i), filterList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Plays one sparkle per thumbnail width of travel, plus one. Example: start 0, end 600, width
     * 200 gives 4 sprites, 150 apart, placed at 90, 240, 390 and 540. Each grows to 1.4x around
     * its center and fades over 800ms, staggered 30ms apart. If the pool is smaller than the
     * count, nothing plays.
     */
    private void animateThumbs(int thumbWidth, float start, float end) {
        // The distance is truncated to int before the integer division.
        int targetCount = (int) Math.abs(start - end) / thumbWidth + 1;
        if (effectDrawables != null && thumbViews != null && thumbViews.size() >= targetCount) {

            shuffleArray(effectDrawables);

            float increment = (end - start) / targetCount;

            // animation set
            AlphaAnimation appear = new AlphaAnimation(0, 1);
            appear.setDuration(10);
            AlphaAnimation fade = new AlphaAnimation(1, 0);
            fade.setDuration(800);

            AccelerateInterpolator interpolator = new AccelerateInterpolator();

            for (int i = 0; i < targetCount; i++) {

                float from = start + i * increment + 0.6f * increment;
                // from equals to, so the translate just places the sprite at a fixed offset for
                // the whole animation.
                float to = from;

                TranslateAnimation translate = new TranslateAnimation(from, to, 0, 0);

                float x = from + thumbWidth / 2;
                float y = 0 + thumbWidth / 2;
                ScaleAnimation scale = new ScaleAnimation(1f, 1f + 0.4f, 1f, 1f + 0.4f, x, y);
                scale.setDuration(800);

                AnimationSet set = new AnimationSet(true);
                set.addAnimation(translate);
                set.addAnimation(appear);
                set.addAnimation(scale);
                set.addAnimation(fade);
                set.setInterpolator(interpolator);
                set.setStartOffset(i * 30);

                thumbViews.get(i).setImageResource(effectDrawables[i % effectDrawables.length]);
                thumbViews.get(i).setAnimation(set);
                thumbViews.get(i).startAnimation(set);
            }
        }
    }

    /**
     * Preference key for the one-time x3 guide, read and cleared in onItemClick.
     */
    private static final String KEY_GUIDE_X3 = "PREF_KEY_SHOW_GUIDE_X3";

    /**
     * Four patterns, each listed twice. The array is shuffled in place on every animation, so its
     * order carries over between calls.
     */
    private int[] effectDrawables = {
            R.drawable.effect_ptn1,
            R.drawable.effect_ptn2,
            R.drawable.effect_ptn3,
            R.drawable.effect_ptn4,
            R.drawable.effect_ptn1,
            R.drawable.effect_ptn2,
            R.drawable.effect_ptn3,
            R.drawable.effect_ptn4
    };
}
