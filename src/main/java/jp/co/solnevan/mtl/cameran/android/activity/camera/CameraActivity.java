/*
 * Runs the full-screen camera: it opens the back or front camera into a square preview framed by
 * top and bottom covers, takes a picture, crops it to a square and hands it to the filter screen;
 * it can also route a gallery image, a shared image or an external camera app's photo through the
 * cropper. Each onResume runs initialize, which rebuilds the popups and listeners and opens the
 * camera through setupCamera and switchCamera; the camera view then calls back into
 * onCameraOpened, onPreviewStarted and onPictureTaken. onPause stops the preview, releases the
 * camera, unregisters the sensors and drops the menu popup, so the next resume starts from
 * scratch. User settings (flash, timer, grid, silent, anti-shake, save, front camera) are read
 * from and written to UserInfoManager. The flags captureBusy, touchValid, safeToTakePicture,
 * cameraOpened and changingCamera together decide whether a tap or a capture request is acted on.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybevia.android.camera.CameraFocusRangeView;
import com.sybevia.android.camera.CameraPreview;
import com.sybevia.android.camera.CameraStateListener;
import com.sybevia.android.camera.CameraView;
import com.sybevia.android.camera.PictureListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.BaseActivity;
import jp.co.solnevan.mtl.cameran.android.activity.filter.FilterActivity;
import jp.co.solnevan.mtl.cameran.android.activity.filter.SourceBitmapHolder;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.config.EventCodes;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseNoticeDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.prefs.AppStatePrefs;
import jp.co.solnevan.mtl.cameran.android.sns.account.CameranDialogFragment;
import jp.co.solnevan.mtl.cameran.android.sns.account.DialogCallback;
import jp.co.solnevan.mtl.cameran.android.util.CameraUtil;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.android.view.MenuTableView;
import jp.co.solnevan.mtl.cameran.android.view.OnOptionSelectedListener;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.BitmapUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.DeviceInfo;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;
import jp.maru.mrd.IconCell;
import jp.maru.mrd.IconLoader;

/**
 * The activity is the listener for its own views, the camera view, the sensors, the dialog
 * fragment, the source menu and the notice request, so most control flow re-enters through the
 * overridden callbacks below.
 */
@SuppressLint("InflateParams")
public class CameraActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, CameraStateListener, PictureListener,
        DialogCallback, OnOptionSelectedListener, Callback {

    static final String TAG = CameraActivity.class.getSimpleName();

    /**
     * Request codes passed to startActivityForResultSafely and matched in onActivityResult; for
     * REQUEST_PICK_PHOTO a result code of 1 is treated as a failure to open the image.
     */
    private static final int REQUEST_PICK_PHOTO = 0;
    private static final int REQUEST_TAKE_PHOTO = 2;
    private static final int REQUEST_PHOTO_LIBRARY = 1;

    /**
     * Self-timer lengths in seconds. The stored timer setting is one of these; it indexes
     * countdownDrawables and adds seconds × 1000 ms to the shutter re-enable delay in onClick.
     */
    private static final int TIMER_0 = 0;
    private static final int TIMER_2 = 2;
    private static final int TIMER_5 = 5;
    private static final int TIMER_10 = 10;

    /**
     * Compared in onSensorChanged against a squared vector length, not the length itself, so it
     * matches a magnitude of 0.5 (m/s² of linear acceleration, or rad/s of gyroscope rate).
     */
    private static final float SHAKE_THRESHOLD = 0.25f;

    private static final String INTENT_KEY_ALLOW_BACK_HOME = "INTENT_KEY_ALLOW_BACK_HOME";

    /**
     * Set only by restartActivity, just before the activity finishes and starts itself again.
     */
    boolean restarting = false;
    /**
     * Mirrors the control state: setControlsEnabled(false) sets it and setControlsEnabled(true)
     * clears it, and onClick ignores non-menu taps while it is set, so a second shutter tap during
     * a capture does nothing.
     */
    boolean captureBusy;
    /**
     * Touch-to-focus preview attached to cameraView in setupCamera; it later receives the silent
     * flag, the square focus rectangle from adjustCoverHeight and the touchable state from
     * setControlsEnabled and showSourceSelect.
     */
    private CameraPreview touchAutoFocus;
    /**
     * Passed to the cropper by cropPhoto; for REQUEST_PICK_PHOTO it is filled from the result's
     * path when still null and must exist on disk before the filter screen opens.
     */
    private File tempFile;
    /**
     * Rebuilt by setupMenuPopup on each resume and set to null in onPause; the update…Buttons
     * methods do nothing while it is null.
     */
    private PopupWindow menuPopup;
    /**
     * Number of cameras reported by the camera helper. 0 leaves only the gallery item in
     * showSourceSelect, and the switch button is enabled only when it is above 1.
     */
    private int cameraCount;
    private ImageView flashView;
    private LayoutInflater inflater;
    Animation fadeOutAnimation;
    ImageView countdownView;
    private IconLoader<Integer> adView;
    /**
     * Hint bubble shown next to a menu button the first time some options are chosen; built in
     * setupGuidePopup.
     */
    PopupWindow guidePopup;
    /**
     * Read from the start intent in initLayout; when false, the back-home button opens the home
     * screen before finishing.
     */
    private boolean allowBackHome;
    /**
     * Computed in onCameraOpened; setControlsEnabled never enables the flash button while it is
     * false.
     */
    private boolean flashAvailable;
    private ImageView gridView;
    /**
     * Set by the camera-switch tap and cleared in the finally block of onCameraOpened; while set,
     * further switch taps are ignored and the shutter-open animation is skipped for the reopened
     * camera.
     */
    private boolean changingCamera;
    private View changeCameraView;
    private View backHomeView;
    /**
     * Becomes true in onPreviewStarted and false once takePicture has handed the request to the
     * camera view, so only one capture runs per preview start.
     */
    private boolean safeToTakePicture;
    private CameraView cameraView;
    /**
     * Flash modes reported by the opened camera; trySetFlashMode only accepts a mode listed here.
     */
    private List<String> flashModes;
    private CameraFocusRangeView focusRangeView;
    /**
     * Focus modes of the opened camera; null or empty makes takePictureAfterFocus capture without
     * autofocus.
     */
    private List<String> focusModes;

    /**
     * Constant true, so the 162 dp action area is always subtracted when cover heights are
     * computed.
     */
    final boolean enabled = true;

    /**
     * Base delay in milliseconds before the shutter's SetStateRunnable runs; the timer seconds are
     * added on top of it.
     */
    private final long shutterDelay = 3000;

    /**
     * Cleared when the settings menu opens; the next tap that is not a menu button only sets it
     * again and re-enables the controls instead of acting.
     */
    boolean touchValid;

    /**
     * Main-thread handler used to post the SetStateRunnable after each shutter tap.
     */
    Handler shutterHandler = new Handler();

    /**
     * File URI handed to the external camera app as EXTRA_OUTPUT; onActivityResult falls back to
     * it when the result carries no data URI.
     */
    private Uri photoUri;

    private SensorManager sensorManager;

    /** 加速度センサの値 */
    float[] accelerometerValues;

    /** 磁気センサの値 */
    float[] geomagneticValues;

    /**
     * Counts consecutive sensor events below the shake threshold; reset to 0 on every event above
     * it.
     */
    int shakeCount;
    /**
     * Loaded from the anti-shake setting on resume and changed by the menu; when true,
     * startCapture waits through WaitCameraRunnable instead of shooting at once.
     */
    private boolean antiShakeEnabled;

    /**
     * Wall-clock time of the last event above the threshold while anti-shake is on; used to hide
     * the shake icon after 10 ms without movement.
     */
    private long lastShakeTime;

    /**
     * 4×4 matrices as filled by SensorManager.getRotationMatrix and remapCoordinateSystem;
     * orientationAngles receives azimuth, pitch and roll in radians, and computeRotation reads
     * pitch [1] and roll [2].
     */
    float[] rotationMatrix = new float[16];
    float[] remappedMatrix = new float[16];
    float[] inclinationMatrix = new float[16];
    float[] orientationAngles = new float[3];

    /**
     * Device rotation in degrees (0, 90, 180 or 270) sampled by takePictureAfterFocus at capture
     * time and used by cropSquareBitmap to rotate the captured image.
     */
    private int orientation;

    /**
     * True only after onCameraOpened finished without an exception; cleared on open failure and on
     * release. takePicture and trySetFlashMode require it.
     */
    private boolean cameraOpened = false;

    /**
     * Id of the first camera found with back (0) or front (1) facing in setupCamera; -1 means no
     * camera with that facing was found.
     */
    private int backCameraId = -1;
    private int frontCameraId = -1;

    /**
     * Recycled and cleared in onPause.
     */
    Bitmap lastBitmap;

    /**
     * 加速度の重力成分(ローパスフィルタ)。
     */
    private float[] gravity = new float[] { 0, 0, 0 };

    /**
     * 重力成分を除いた加速度。
     */
    private float[] linearAcceleration = new float[] { 0, 0, 0 };

    /**
     * 撮影された画像。
     */
    Bitmap capturedBitmap;

    /**
     * ガイドポップアップ用のRunnable
     */
    Runnable guideRunnable;

    Handler handler = new Handler();

    /**
     * Countdown digit images indexed by remaining seconds; index 0 holds no image, so valid
     * indexes are 1 to 10 and the 2, 5 and 10 second timers map to entries 2, 5 and 10.
     */
    static final int[] countdownDrawables = new int[] { 0, R.drawable.cnt_number01,
            R.drawable.cnt_number02, R.drawable.cnt_number03, R.drawable.cnt_number04,
            R.drawable.cnt_number05, R.drawable.cnt_number06, R.drawable.cnt_number07,
            R.drawable.cnt_number08, R.drawable.cnt_number09, R.drawable.cnt_number10 };

    long timestamp;

    /**
     * コンテンツを配置します．
     */
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        // Only the back-home flag is read at creation; all camera and view setup happens later in
        // initialize, called from onResume.
        Logger.debug(TAG, "onCreateExec");
        enableFullscreen();
        setContentView(R.layout.camera_activity_layout);

        if (getIntent() != null) {
            allowBackHome = getIntent().getBooleanExtra(INTENT_KEY_ALLOW_BACK_HOME, false);
        }
    }

    /**
     * アクティビティ再開時に呼び出されます．
     */
    @Override
    protected void onResume() {
        // The ad loader is created once and started on every resume; the rest of the setup is
        // wrapped so a failure restarts the activity instead of leaving a half-built screen.
        super.onResume();
        Logger.debug(TAG, "onResume");
        loadAd();
        if (adView != null) {
            adView.startLoading();
        }

        // Any CoreException thrown here, including a camera open failure wrapped by
        // openCameraById, ends in restartActivity.
        try {
            // カメラの初期化を行う
            initialize();
            final UserInfoManager manager = UserInfoManager.getInstance(this);
            // Shows the digit for the stored timer; countdownView is assigned inside setupCamera,
            // so this has to follow initialize or the null check would skip it.
            updateCountdownImage(manager.getCameraSettingTimer());

            // コントロールをイネーブルにする
            setControlsEnabled(true);

            // Starts LatestThumbnailLoader on a background thread with a main-thread Handler for
            // its result.
            scheduleDelayedTask();

            updateOtherMenu();

            // センサ登録
            registerSensors(true);
            antiShakeEnabled = manager.isCameraMenuShake();

            // SendMessageRunnable is posted 3 s later on a new main-thread Handler.
            new Handler().postDelayed(new SendMessageRunnable(this), 3000L);

            EventTracker.trackEvent(this, 6010);

            resumeFromBackground();
        } catch (calvizo.core.exception.CoreException e) {
            Logger.logException(e);
            restartActivity();
        }

        // The shutter images cover the preview on each resume until onCameraOpened runs
        // openShutterAnimation.
        showShutterViews();
    }

    private void showShutterViews() {
        findViewById(R.id.camera_shutter_top_image).setVisibility(View.VISIBLE);
        findViewById(R.id.camera_shutter_bottom_image).setVisibility(View.VISIBLE);
    }

    /**
     * アクティビティ停止時に呼び出されます．
     */
    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(TAG, "onStop");
    }

    /**
     * アクティビティ終了時に呼び出されます．
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        // Passes the root view to cleanupView when the activity is destroyed.
        cleanupView(findViewById(R.id.root_view));
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        scheduleBackgroundCheck();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.debug(TAG, "onWindowFocusChanged");
    }

    /**
     * アクティビティが中断されるときに呼び出されます．
     */
    @Override
    protected void onPause() {
        // Teardown order: stop ad loading, clear the thumbnail and the last bitmap, stop and
        // release the camera, unregister the sensors, close the popups, hide the grid, then post
        // ResetFlagRunnable 500 ms later. The next onResume rebuilds all of it through initialize.
        Logger.debug(TAG, "onPause");

        if (adView != null) {
            adView.stopLoading();
        }

        super.onPause();

        // ImageViewに画像が残っているようなら解放
        final ImageView buttonView = (ImageView) findViewById(R.id.camera_library_imageview);
        // Drops the thumbnail bitmap from the library button so the view no longer holds it while
        // paused.
        buttonView.setImageBitmap(null);

        // 前回の撮影画像を解放
        if (this.lastBitmap != null) {
            lastBitmap.recycle();
            lastBitmap = null;
        }

        // Stop and release share one try so a RuntimeException from either is only logged and the
        // rest of onPause still runs.
        try {
            focusRangeView.setVisibility(View.GONE);
            cameraView.getCameraHelper().stopPreview();
            cameraView.releaseCamera();
        } catch (RuntimeException e) {
            Logger.logException(e);
        }

        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        dismissPopups();
        // Forces setupMenuPopup to build a fresh popup on the next resume; the button-update
        // methods skip their work while this is null.
        menuPopup = null;

        // グリッドを消す
        toggleGrid(false);

        new Handler().postDelayed(new ResetFlagRunnable(this), 500L);
    }

    /**
     * BackKeyが呼ばれた時の処理．
     */
    @Override
    public boolean onBackKey(KeyEvent keyEvent) {
        // While the settings menu is open, back only closes it and the guide and returns true as
        // consumed; otherwise it stores 2 as the tapped-button value (the back-home button stores
        // 1), finishes, and returns the result of passing the key on.
        boolean flag = true;

        if (menuPopup != null && menuPopup.isShowing()) {
            // メニューのダイアログは消す(ガイドポップアップも)
            dismissGuidePopup();
            dismissPopups();
        } else {
            AppStatePrefs prefs = new AppStatePrefs(this);
            prefs.setCameraViewTappedButton(2);

            finish();
            flag = dispatchKeyEventSuper(keyEvent);
        }

        return flag;
    }

    // 各種ダイアログボタン押下後の処理を記述
    @Override
    public void onPositiveClick(int dialogId) {
    }

    @Override
    public void onNegativeClick(int dialogId) {
        // Ids 32 and 34 are the two dialogs that showMessageDialog builds with a "never display"
        // negative button; that answer clears the matching flag so the advice is not shown again.
        switch (dialogId) {
            case 32:
                final UserInfoManager manager = UserInfoManager.getInstance(this);
                manager.setSnsAdviceShake(false);
                break;
            case 34:
                final UserInfoManager manager2 = UserInfoManager.getInstance(this);
                manager2.setCameraSettingSilentDialogShow(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancelClick2(int dialogId) {
        // do nothing
    }

    @Override
    public void onResult(Object result) {
        // The notice request result is expected to be an ApiResponseNoticeDto; the cast throws
        // ClassCastException for any other type.
        onNoticeReceived((ApiResponseNoticeDto) result);
    }

    public void onNoticeReceived(ApiResponseNoticeDto dto) {
        super.saveNoticeCount(dto);
    }

    /**
     * 各種ダイアログ生成メソッド
     */
    public void showMessageDialog(int id) {
        // Builds the argument bundle for CameranDialogFragment: dialog_id is sent back in the
        // click callbacks, mode 1 means only the OK button, and the switch adds the message and,
        // for some ids, a second button.
        Bundle bundle = new Bundle();
        bundle.putInt("dialog_id", id);
        bundle.putInt("mode", 1);
        bundle.putString("label_posi", getString(R.string.label_ok));

        // 各イベントに応じたメッセージ・ボタンラベルを設定
        switch (id) {
            case 8:
                bundle.putString(
                        "message",
                        getString(R.string.msg_system_err)
                );
                break;
            case 16:
                bundle.putString(
                        "message",
                        getString(R.string.msg_try_again)
                );
                break;
            case 17:
                bundle.putString(
                        "message",
                        getString(R.string.msg_camera_open_err)
                );
                break;
            case 18:
                bundle.putString(
                        "message",
                        getString(R.string.msg_camera_temp_err)
                );
                break;
            case 19:
                bundle.putString(
                        "message",
                        getString(R.string.msg_open_image_err)
                );
                break;
            // Id 28 shows no dialog at all.
            case 28:
                return;
            case 29:
                bundle.putString(
                        "message",
                        getString(R.string.msg_versionup_notif_camera)
                );
                break;
            case 32:
                // Mode 2 adds a negative "never display" button; its click comes back through
                // onNegativeClick with the same id.
                bundle.putInt("mode", 2);
                bundle.putString("label_nega",
                        getString(R.string.label_never_display)
                );
                bundle.putString(
                        "message",
                        getString(R.string.msg_advice_for_shake)
                );
                break;
            case 34:
                bundle.putInt("mode", 2);
                bundle.putString(
                        "label_nega",
                        getString(R.string.label_never_display)
                );
                bundle.putString(
                        "message",
                        getString(R.string.msg_advice_for_silent)
                );
                break;
            // Any other id still shows a dialog, with the OK label and no message.
            default:
                break;
        }

        // If the fragment cannot be shown, the activity restarts.
        try {
            CameranDialogFragment.show(requireFragmentManager(), bundle);
        } catch (calvizo.core.exception.CoreException e) {
            Logger.logException(e);
            restartActivity();
        }

    }

    /**
     * 画面の初期化を行います．
     */
    private void initialize() throws calvizo.core.exception.CoreException {

        // Runs on every onResume, so the popups, listeners and camera below are rebuilt each time
        // the screen comes back.
        focusRangeView = (CameraFocusRangeView) findViewById(R.id.camera_overlay_view);

        final UserInfoManager manager = UserInfoManager.getInstance(this);
        // On tablets the camera-guide flag is always set to true.
        if (DeviceInfo.isTablet()) {
            manager.setKeyShowCameraGuide(true);
        }

        // 言語切替
        final String loacel = Locale.getDefault().getLanguage();
        // 以前に保存したデバイス言語をチェック
        final String savedLoacel = manager.getLocaleLanguage();
        // First run only stores the device language; when it later differs from the stored one,
        // cached notice data is cleared, the new language stored and the read count recomputed.
        // The same language changes nothing.
        if (savedLoacel == null) {
            // 言語を保存
            manager.setLocaleLanguage(loacel);
        } else if (!savedLoacel.equals(loacel)) {
            manager.clearNoticeData();
            // 言語更新
            manager.setLocaleLanguage(loacel);
            // 件数再取得
            manager.computeNoticeReadCountAndSave();
        }

        // カメラViewの設定
        setupCamera();

        // 説明ポップアップの設定
        setupGuidePopup();

        // A shared image (ACTION_SEND with EXTRA_STREAM) goes straight to the cropper; the action
        // is cleared first so a later resume with the same intent does not crop it again.
        final Intent intent = getIntent();
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            final Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                intent.setAction(null);
                cropPhoto(uri);
            }
        }

        // Must follow setupCamera, which creates touchAutoFocus; with no touchAutoFocus the call
        // does nothing.
        setTouchFocusArea();

        touchValid = true;
    }

    /**
     * The loader is created only once per activity instance and kept across pauses; onResume and
     * onPause start and stop it.
     */
    private void loadAd() {
        if (adView == null) {
            adView = new IconLoader<>("YOUR_AD_SPOT_ID", getApplicationContext());

            IconCell cell = (IconCell) findViewById(R.id.icon_ad1);
            setupAdCell(cell);
            adView.setRefreshInterval(60);
        }
    }

    /**
     * タッチフォーカスの範囲を設定する
     */
    private void setTouchFocusArea() {

        // Gives touchAutoFocus the focus frame view with 0 as the header value and the screen
        // width for the other two values; the square touch rectangle itself is set in
        // adjustCoverHeight.
        int headerHeight = 0;
        int footerHeight = calvizo.core.http.DisplayUtils.getScreenWidth(getApplicationContext());

        if (touchAutoFocus != null) {
            Logger.debug(TAG, "setTouchFocus headerHeight:%d footerHeight:%d", headerHeight, footerHeight);
            touchAutoFocus.setFocusRangeView(focusRangeView, footerHeight, headerHeight, footerHeight);
        }
    }

    // /////////////////////////////////////////////////////////////
    // カメライベントハンドラ
    // /////////////////////////////////////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Logs the request and result codes with the result data before dispatching on the request
        // code.
        final StringBuilder sb = new StringBuilder();
        sb.append("onActivityResult")
                .append(" requestCode=").append(requestCode)
                .append(" resultCode=").append(resultCode)
                .append(" data=").append(data)
                .append(" data.getData()=").append(data == null ? "" : data.getData());
        Logger.debug(TAG, sb.toString());
        super.onActivityResult(requestCode, resultCode, data);

        // After the external camera app, a data URI in the result is preferred, otherwise the file
        // at photoUri from launchCameraIntent is used; any result other than OK or CANCELED shows
        // dialog 16.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    cropPhoto(data.getData());
                } else {
                    cropPhoto(photoUri);
                }
            } else if (resultCode != RESULT_CANCELED) {
                showMessageDialog(16);
            }
        } else if (requestCode == REQUEST_PHOTO_LIBRARY) {
            if (resultCode == RESULT_OK) {
                EventTracker.trackEventWithOptions(getApplicationContext(), 4050, null);
                if (data != null && data.getData() != null) {
                    final Uri uri = data.getData();
                    // On API 19 and above the read permission is granted and made persistable; a
                    // failure there is only logged and the crop is still attempted.
                    if (Build.VERSION.SDK_INT >= 19) {
                        try {
                            grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            final int takeFlags = data.getFlags()
                                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            getContentResolver().takePersistableUriPermission(uri, takeFlags);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    cropPhoto(uri);
                } else {
                    showMessageDialog(16);
                }
            } else if (resultCode == RESULT_CANCELED) {
                EventTracker.trackEventWithOptions(getApplicationContext(), 4040, null);
            }
        } else if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK) {
            // For REQUEST_PICK_PHOTO, a missing tempFile is taken from the result's path; the
            // filter opens only when that file exists, otherwise dialog 16 is shown.
            if (tempFile == null && data != null) {
                tempFile = new File(data.getData().getPath());
            }
            if (tempFile != null && tempFile.exists()) {
                openFilter(Uri.fromFile(tempFile), 1);
            } else {
                showMessageDialog(16);
            }
        } else if (requestCode == REQUEST_PICK_PHOTO && resultCode == 1) {
            // 画像を開けなかった場合
            showMessageDialog(19);
        }
    }

    @SuppressLint("CutPasteId")
    private void setupMenuPopup() {
        // Builds the settings popup from menu_popup_window; every button calls back into onClick,
        // and each pair is drawn from the stored setting with the current choice disabled.
        final UserInfoManager manager = UserInfoManager.getInstance(this);
        // ウィンドウのリソース
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.menu_popup_window, null, false);
        menuPopup = new PopupWindow(view);
        menuPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 背景と操作
        final Drawable dr = getApplicationContext().getResources().getDrawable(android.R.color.transparent);
        menuPopup.setBackgroundDrawable(dr);
        menuPopup.setOutsideTouchable(true);
        // 閉じる処理
        menuPopup.setOnDismissListener(new PopupDismissListener(this, manager));

        // イベントをセット
        view.findViewById(R.id.camera_menu_grid_off_btn).setOnClickListener(this);
        view.findViewById(R.id.camera_menu_grid_on_btn).setOnClickListener(this);
        view.findViewById(R.id.camera_menu_shake_off_btn).setOnClickListener(this);
        view.findViewById(R.id.camera_menu_shake_on_btn).setOnClickListener(this);
        view.findViewById(R.id.camera_menu_shutter_sound_off_btn).setOnClickListener(this);
        view.findViewById(R.id.camera_menu_shutter_sound_on_btn).setOnClickListener(this);
        view.findViewById(R.id.camera_menu_save_photo_off_btn).setOnClickListener(this);
        view.findViewById(R.id.camera_menu_save_photo_on_btn).setOnClickListener(this);
        view.findViewById(R.id.camera_menu_timer_off_btn).setOnClickListener(this);
        view.findViewById(R.id.camera_menu_timer01_btn).setOnClickListener(this);
        view.findViewById(R.id.camera_menu_timer02_btn).setOnClickListener(this);
        view.findViewById(R.id.camera_menu_timer03_btn).setOnClickListener(this);

        // ボタンの状態をセット
        final boolean mFlgGrid = manager.isCameraMenuGrid();
        updateGridButtons(mFlgGrid);

        final boolean flgShutter = manager.isCameraSettingSilent();
        updateShutterSoundButtons(flgShutter);

        final boolean flgShake = manager.isCameraMenuShake();
        updateShakeButtons(flgShake);

        final boolean flgWrite = manager.isSettingMenuSave();
        updateSavePhotoButtons(flgWrite);

        final int mTimerMode = manager.getCameraSettingTimer();
        updateTimerButtons(mTimerMode);

        // On screens 480 px wide or narrower with the French locale, two labels are switched to
        // the 16 px bold text style.
        if (CameranApp.screenWidth <= 480 && Locale.getDefault().getLanguage().equals(Locale.FRANCE.getLanguage())) {
            // ＋手ブレ補正のテキストのサイズ
            TextView tv1 = (TextView) view.findViewById(R.id.menu_tebure_textview);
            // ＋保存のテキストのサイズ
            TextView tv2 = (TextView) view.findViewById(R.id.menu_save_method);

            tv1.setTextAppearance(getApplicationContext(), R.style.sns_text_16px_bold_white);
            tv2.setTextAppearance(getApplicationContext(), R.style.sns_text_16px_bold_white);

        }
    }

    /**
     * The guide popup is closed here only while the menu is open; dismissGuidePopup closes it on
     * its own.
     */
    private void dismissPopups() {
        // ガイドポップアップとメニューを同時に閉じる
        if (menuPopup != null && menuPopup.isShowing()) {
            dismissWindow(menuPopup);
            dismissWindow(guidePopup);
        }
    }

    /**
     * The stored timer length is passed to CountdownRunnable on a new thread.
     */
    private void startTimerCapture() {
        // 非同期処理
        UserInfoManager manager = UserInfoManager.getInstance(this);
        final int second = manager.getCameraSettingTimer();

        Thread thread = new Thread(new CountdownRunnable(this, second));
        thread.start();
    }

    /**
     * With anti-shake on, WaitCameraRunnable runs on a new thread with a Handler created on the
     * main thread; otherwise the capture starts at once.
     */
    final void startCapture() {
        if (antiShakeEnabled) {
            Handler handler = new Handler();
            Thread thread = new Thread(new WaitCameraRunnable(this, handler));
            thread.start();
        } else {
            takePictureAfterFocus();
        }
    }

    /**
     * The device rotation is sampled here, at capture time, because cropSquareBitmap later rotates
     * the picture by it.
     */
    final void takePictureAfterFocus() {
        orientation = computeRotation();

        // AF非対応・前面カメラ・フォーカス枠表示中はAFなしで撮影する
        if (focusModes == null || focusModes.isEmpty() || cameraView == null
                || cameraView.getCameraHelper().isFrontCamera() || focusRangeView.getVisibility() == View.VISIBLE) {

            Logger.debug(TAG, "AF\u975e\u5bfe\u5fdc");
            takePicture(false);

        } else {
            Logger.debug(TAG, "AF\u5bfe\u5fdc");

            takePicture(true);
        }
    }

    /**
     * Output size is the shorter screen side, but never below 640: a 720×1280 screen gives 720, a
     * 480×800 screen gives 640.
     */
    private void cropPhoto(Uri uri) {
        int size = Math.max(Math.min(calvizo.core.http.DisplayUtils.getScreenHeight(this), calvizo.core.http.DisplayUtils.getScreenWidth(this)), 640);

        startActivityQuietly(this, CameraCropperActivity.createIntent(this,
                1, uri, tempFile, size, false));
    }

    /**
     * Restarts with the same intent, so extras such as the back-home flag are kept.
     */
    private void restartActivity() {
        // アクティビティを再起動する
        restarting = true;
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Cuts a cropSize×cropSize square out of the captured image and, through one matrix, rotates
     * it upright, mirrors it for the front camera and scales it to size. May recycle src, so
     * callers must use only the returned bitmap.
     */
    private Bitmap cropSquareBitmap(Bitmap src, int size) throws WrappedException {

        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();

        // 切り抜きサイズ
        int cropSize = Math.min(srcWidth, srcHeight);

        // Front camera: rotate by 270 − orientation, then mirror horizontally; back camera: rotate
        // by 90 + orientation. With orientation 0 that is 270° mirrored or 90°.
        final Matrix mat = new Matrix();
        if (cameraView.getCameraHelper().isFrontCamera()) {
            // 前面カメラ用の回転・反転
            mat.postRotate(270 - orientation);
            mat.postScale(-1.0f, 1.0f);
        } else {
            mat.setRotate(90 + orientation);
        }

        final View topCover = findViewById(R.id.camera_cover_top_linearlayout);
        Camera.Size previewSize = cameraView.getCameraHelper().getPreviewSize();
        int fixY = 0;

        // fixY is the offset along the source width for the square. Front or square-preview: start
        // from the far end (srcWidth − cropSize) and subtract the top cover height scaled to
        // source pixels only when the preview has no top margin. Otherwise the offset is the
        // visible top cover height scaled to source pixels.
        if (cameraView.getCameraHelper().isFrontCamera() || (previewSize != null && previewSize.width == previewSize.height)) {
            int marginTop = ((RelativeLayout.LayoutParams) cameraView.getLayoutParams()).topMargin;
            int fixHeight = marginTop == 0 ? topCover.getHeight() * cropSize / calvizo.core.http.DisplayUtils.getScreenWidth(this) : 0;
            fixY = srcWidth - cropSize - fixHeight;
        } else {
            fixY = topCover.getVisibility() == View.VISIBLE ? topCover.getHeight() * cropSize
                    / calvizo.core.http.DisplayUtils.getScreenWidth(this) : 0;
        }

        // Example, back camera, 1920×1080 source, 1080 px screen width, 177 px top cover: cropX =
        // 177·1080/1080 = 177 and cropY = (1080 − 1080)/2 = 0.
        int cropX = fixY;
        int cropY = (srcHeight - cropSize) / 2;

        int dw = calvizo.core.http.DisplayUtils.getScreenWidth(this);
        int dh = calvizo.core.http.DisplayUtils.getScreenHeight(this);

        Logger.debug(TAG, "CreateBitmap displaySize=%dx%d cropXY=%d,%d bpSize=%dx%d", dw, dh, cropX, cropY,
                srcWidth, srcHeight);

        // Scale to the requested size: size 1080 with cropSize 1080 gives 1.0, size 720 with
        // cropSize 1080 gives about 0.667.
        float mag = (float) size / cropSize;

        Logger.debug(TAG, "createSquareBitmap size=%d scale=%f", cropSize, mag);

        mat.postScale(mag, mag);

        // 切り抜き範囲が画像外になる場合は開始位置を補正する
        Bitmap result;
        // When the square would leave the source, the start becomes the top cover height if that
        // still fits, else 0, and is never negative.
        if (cropX < 0 || (cropX + cropSize) > srcWidth) {
            if (topCover.getHeight() + cropSize < srcWidth) {
                cropX = topCover.getHeight();
            } else {
                cropX = 0;
            }
            cropX = Math.max(0, cropX);

            result = BitmapUtils.cropBitmap(src, cropX, cropY, cropSize, cropSize, mat, false);
        } else {
            result = BitmapUtils.cropBitmap(src, cropX, cropY, cropSize, cropSize, mat, false);
        }

        // 別のBitmapが生成されたなら元画像を解放する
        if (result.hashCode() != src.hashCode()) {
            src.recycle();
        }
        System.gc();

        Logger.debug(TAG, "createSquareBitmap %dx%d", result.getWidth(), result.getHeight());

        return result;
    }

    /**
     * Offers the photo source menu when the camera cannot be opened: a camera item only when at
     * least one camera exists, and always a gallery item. The view tags are read back in
     * onOptionSelected.
     */
    private void showSourceSelect() {

        ArrayList<View> list = new ArrayList<View>();
        // カメラがある場合のみカメラ項目を追加する
        if (cameraCount > 0) {
            View view = inflater.inflate(R.layout.menu_table_view_cell, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(getString(R.string.label_camera_select_source_item_camera));
            view.setTag("dialog_camera");
            list.add(view);
        }

        View view = inflater.inflate(R.layout.menu_table_view_cell, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(getString(R.string.label_camera_select_source_item_gallery));
        view.setTag("dialog_gallery");
        list.add(view);

        LinearLayout layout = (LinearLayout) findViewById(R.id.source_select_layout);
        ViewUtils.removeAllChildViews(layout);
        layout.addView(new MenuTableView(getApplicationContext(), list, this, 0, 0L));
        ((LinearLayout) findViewById(R.id.source_select_root_layout)).setVisibility(View.VISIBLE);
        findViewById(R.id.camera_menu_imageview).setVisibility(View.INVISIBLE);
        findViewById(R.id.badge_textview).setVisibility(View.INVISIBLE);

        // Controls are disabled directly here rather than through setControlsEnabled, so
        // captureBusy keeps its value; setMenuBtn shows the menu button again.
        findViewById(R.id.camera_change_imageview).setEnabled(false);
        findViewById(R.id.camera_flash_imageview).setEnabled(false);
        findViewById(R.id.camera_library_imageview).setEnabled(false);
        findViewById(R.id.camera_btn_shutter).setEnabled(false);
        touchAutoFocus.setTouchable(false);

    }

    /**
     * Dispatches on the tag set in showSourceSelect; a CoreException from opening the gallery
     * shows the try-again layout.
     */
    @Override
    public void onOptionSelected(ViewGroup group, View view, int position, long id) {
        try {
            String tag = (String) view.getTag();
            Logger.debug(TAG, "onCellClick tag=%s position=%d id=%d", tag, position, id);
            if ("dialog_camera".equals(tag)) {
                launchCameraIntent();
            } else if ("dialog_gallery".equals(tag)) {
                openGallery();
            }
        } catch (calvizo.core.exception.CoreException e) {
            Logger.logException(e);
            LayoutUtil.setContentLayout(this, R.string.msg_try_again);
        }
    }

    // /////////////////////////////////////////////////////////////
    // カメラの状態通知
    // /////////////////////////////////////////////////////////////

    /**
     * カメラが開かれた場合に呼び出される
     */
    @Override
    public void onCameraOpened() {
        try {
            final UserInfoManager manager = UserInfoManager.getInstance(this);
            // Reads the new camera's flash modes, sets up the flash icon and focus mode, and marks
            // the camera opened. Any exception leaves cameraOpened false, and the finally block
            // runs either way.
            this.flashModes = cameraView.getCameraHelper().getSupportedFlashModes();

            final ImageView flashIcon = (ImageView) findViewById(R.id.camera_flash_imageview);
            Logger.debug(TAG, "onOpenCamera flashModes:%s", flashModes);
            Logger.debug(TAG, "onOpenCamera current flashMode:%s",
                    manager.getCameraSettingFlash());

            // フラッシュモードの解析
            flashAvailable = flashModes != null && !flashModes.isEmpty() && flashModes.size() > 0
                    && (flashModes.size() != 1 || !"off".equals(flashModes.get(0)));

            // No usable flash: off icon and disabled button. A stored mode: icon from that mode.
            // No stored mode: AUTO when the camera lists it, otherwise OFF, and it is saved.
            if (!flashAvailable) {
                flashIcon.setImageResource(R.drawable.selector_btn_camera_flash_off);
                flashIcon.setEnabled(false);
            } else if (!TextUtils.isEmpty(manager.getCameraSettingFlash())) {
                updateFlashIcon(manager.getCameraSettingFlash());
            } else {
                flashIcon.setOnClickListener(this);
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                    // AUTOがあればAUTOにする
                    manager.setCameraSettingFlash(Camera.Parameters.FLASH_MODE_AUTO);
                    flashIcon.setImageResource(R.drawable.selector_btn_camera_flash_auto);
                } else {
                    flashIcon.setImageResource(R.drawable.selector_btn_camera_flash_off);
                    manager.setCameraSettingFlash(Camera.Parameters.FLASH_MODE_OFF);
                }
                flashIcon.setVisibility(View.VISIBLE);
            }

            try {
                // Selects FOCUS_MODE_AUTO when listed; a NullPointerException here is only logged
                // so the camera still counts as opened.
                focusModes = cameraView.getCameraHelper().getSupportedFocusModes();
                if (focusModes != null && (!focusModes.isEmpty()) && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    // AUTOがあればAUTOに設定
                    cameraView.getCameraHelper().setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            } catch (NullPointerException e) {
                Logger.logException(e);
            }

            cameraOpened = true;

        } catch (Exception e) {
            Logger.logException(e);
            cameraOpened = false;
        } finally {
            // カメラ切替中でなければシャッターを開く
            if (changingCamera == false) {
                openShutterAnimation();
            }
            changingCamera = false;
        }
    }

    /**
     * カメラを開けなかった場合に呼び出される
     */
    @Override
    public void onCameraOpenFailed(Exception e) {
        // An exception whose message mentions "camera high temperature" shows dialog 18; any other
        // failure offers the photo source menu.
        if (e.getMessage() != null && e.getMessage().contains("camera high temperature")) {
            Logger.error(TAG, "\u7aef\u672b\u71b1\u306b\u3066\u30a8\u30e9\u30fc");
            showMessageDialog(18);
        } else {
            showSourceSelect();
            Logger.logException(e);
        }
        cameraOpened = false;
    }

    /**
     * プレビューが開始されたとき呼び出されます．
     */
    @Override
    public void onPreviewStarted() {

        // Allows the next capture and, unless the settings menu is showing, re-enables the
        // controls; then positions the preview inside the square frame.
        Logger.info("onStartPreview");
        safeToTakePicture = true;

        // 写真メニューを開いていないなら，ボタンを操作可能にする
        if (menuPopup == null || !menuPopup.isShowing()) {
            setControlsEnabled(true);
        }

        // 正方形フレーム表示のプレビュー時に位置を調整
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraView.getLayoutParams();
        final int width = calvizo.core.http.DisplayUtils.getScreenWidth(getApplicationContext());
        final int height = calvizo.core.http.DisplayUtils.getScreenHeight(getApplicationContext());

        // Cover space = screen height − width − 162 dp. Example: for a 1080×1920 screen where 162
        // dp converts to 486 px, 1920 − 1080 − 486 = 354, split 177 above and 177 below.
        int actionHeight = enabled ? calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 162) : 0;
        final int coverHeight = height - width - actionHeight;

        View topCover = findViewById(R.id.camera_cover_top_linearlayout);
        View bottomCover = findViewById(R.id.camera_cover_bottom_linearlayout);

        Camera.Size previewSize = cameraView.getCameraHelper().getPreviewSize();
        Camera.Size pictureSize = cameraView.getCameraHelper().getPictureSize();

        if (FeatureFlags.isTestMode()) {
            Logger.debug(TAG, "pictureSize %dx%d", pictureSize.width, pictureSize.height);
            Logger.debug(TAG, "previewSize %dx%d", previewSize.width, previewSize.height);
            Logger.debug(TAG, "displaySize %dx%d", width, height);
            Logger.debug(TAG, "coverHeight:" + coverHeight / 2);
        }

        // Back camera with a non-square preview: no top margin and transparent covers. Front
        // camera or square preview: the preview moves down by half the cover space (0 when the
        // preview is wider than the screen) and the covers turn black.
        if (!cameraView.getCameraHelper().isFrontCamera() && (previewSize == null || previewSize.width != previewSize.height)) {
            params.topMargin = 0;
            topCover.setBackgroundColor(getResources().getColor(
                    R.color.camera_cover_color_transparent));
            bottomCover.setBackgroundColor(getResources().getColor(
                    R.color.camera_cover_color_transparent));

        } else {
            params.topMargin = previewSize.width > width ? 0 : coverHeight / 2;
            topCover.setBackgroundColor(Color.BLACK);
            bottomCover.setBackgroundColor(Color.BLACK);

        }

        Logger.debug(TAG, "setMargin:" + params.topMargin);
        cameraView.setLayoutParams(params);
    }

    /**
     * カメラが解放されたときに呼び出される
     */
    @Override
    public void onCameraReleased() {
        // Only the opened flag changes on release; the preview and controls are left as they are.
        Logger.debug("onReleaseCamera");
        cameraOpened = false;

    }

    /**
     * 撮影完了時に呼び出される
     */
    @Override
    public void onSilentPictureTaken() {
        // Hides the focus frame and starts closeShutterAnimation.
        focusRangeView.setVisibility(View.GONE);

        closeShutterAnimation();
    }

    /**
     * キャプチャしたときに呼び出される
     */
    @Override
    public boolean onPictureTaken(Bitmap bitmap) {
        // Keeps the bitmap for later processing and switches the flash setting on the camera view
        // to "off"; a null bitmap or missing camera view restarts the activity and returns false.
        boolean r = true;
        if (bitmap != null && cameraView != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Logger.debug(TAG, "onImageCapture width=%d height=%d", w, h);

            capturedBitmap = bitmap;
            try {
                CameraUtil.applyCameraSetting(cameraView, "off");
            } catch (calvizo.core.exception.CoreException e) {
                Logger.logException(e);
            }
        } else {
            restartActivity();
            r = false;
        }
        return r;
    }

    // /////////////////////////////////////////////////////////////
    // OnClickListener
    // /////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        // Single entry for every tap: settings menu buttons are handled even while the menu is
        // open, all other taps first pass the touchValid and captureBusy checks.
        final int id = v.getId();
        boolean isShowingMenu = menuPopup != null && menuPopup.isShowing();

        Logger.debug(TAG, "onClick v=%s id=%d mTouchValid=%s isShowingMenu", v.getClass().getSimpleName(), id,
                touchValid, isShowingMenu);

        // メニュー表示中の設定ボタン以外はタッチ状態を確認する
        if (!isShowingMenu || !isMenuButtonId(id)) {
            if (!touchValid) {
                // タッチ無効中の最初のタッチでは操作を有効に戻すだけにする
                touchValid = true;
                setControlsEnabled(true);
                return;
            }
            if (captureBusy) {
                return;
            }
        }

        try {
            final UserInfoManager manager = UserInfoManager.getInstance(this);
            // The shutter needs the minimum free storage; otherwise an error layout is shown and
            // the controls stay enabled.
            if (id == R.id.camera_btn_shutter) {
                if (!StorageUtil.hasMinimumSpace()) {
                    LayoutUtil.setContentLayout(getApplicationContext(),
                            R.string.msg_sns_download_capacity_error);
                    setControlsEnabled(true);
                    return;
                }

                EventTracker.trackEventWithOptions(getApplicationContext(), 4000, null);

                // ボタンを使用不可にして撮影
                if (captureBusy == false) {
                    setControlsEnabled(false);
                    // Controls come back when SetStateRunnable runs: 3000 ms plus the timer, e.g.
                    // a 5 s timer gives 3000 + 5000 = 8000 ms.
                    long delay = shutterDelay + (manager.getCameraSettingTimer() * 1000);
                    shutterHandler.postDelayed(new SetStateRunnable(this), delay);
                    // With no timer the capture starts now; otherwise the countdown thread starts
                    // it.
                    if (manager.getCameraSettingTimer() == TIMER_0) {
                        startCapture();
                    } else {
                        startTimerCapture();
                    }
                }
            }

            // The gallery also needs the minimum free storage before it opens.
            if (id == R.id.camera_library_imageview) {
                if (!StorageUtil.hasMinimumSpace()) {
                    LayoutUtil.setContentLayout(getApplicationContext(),
                            R.string.msg_sns_download_capacity_error);
                    return;
                }

                EventTracker.trackEventWithOptions(getApplicationContext(), 4030, null);
                openGallery();
                return;
            }

            // Toggles the settings menu; a null popup is treated as an error and ends in the
            // CoreException handler.
            if (id == R.id.camera_menu_imageview) {
                EventTracker.trackEventWithOptions(getApplicationContext(), 4110, null);
                if (menuPopup == null) {
                    throw new calvizo.core.exception.CoreException("menuPopupWindow is null.");
                }

                if (menuPopup.isShowing()) {
                    dismissPopups();
                } else {
                    View menuBar = ViewUtils.findViewOrThrow(this, R.id.camera_menu_bar);

                    View footer = ViewUtils.findViewOrThrow(this, R.id.camera_footer);

                    try {
                        // Disabling the controls also sets captureBusy, which the menu-button
                        // exception in the touch check above relies on.
                        setControlsEnabled(false);
                        // フォーカス枠を表示しないようにする
                        focusRangeView.setVisibility(View.GONE);
                        // タイマーの数字を消す
                        countdownView.setVisibility(View.INVISIBLE);

                        // 設定ウィンドウを表示する
                        menuPopup.showAtLocation(menuBar, Gravity.BOTTOM, 0, footer.getHeight()
                                + menuBar.getHeight()
                        );
                        // Cleared only after the popup is shown, so the next non-menu tap just
                        // restores the controls.
                        touchValid = false;
                    } catch (IllegalStateException e) {
                        Logger.logException(e);
                    } catch (WindowManager.BadTokenException e) {
                        Logger.logException(e);
                    }
                }
                return;
            }

            // 戻るボタン
            if (id == R.id.back_home_imageview) {
                // Stores 1 as the tapped-button value; without the back-home flag, the home screen
                // is opened at a page chosen from the login state before this activity finishes.
                EventTracker.trackEventWithOptions(getApplicationContext(), 6000, null);

                AppStatePrefs prefs = new AppStatePrefs(this);
                prefs.setCameraViewTappedButton(1);

                if (allowBackHome == false) {
                    final int page = manager.isLoggedIn() ? 0 : 1;
                    startActivity(SnsHomeActivity.createIntent(this, page, null));
                }

                finish();
                return;
            }

            // Requests the opposite of the stored front/back setting; changingCamera stays set
            // until onCameraOpened, so repeated taps are ignored.
            if (id == R.id.camera_change_imageview) {
                if (changingCamera == false) {
                    changingCamera = true;
                    setControlsEnabled(false);
                    switchCamera(!UserInfoManager.getInstance(this).isCameraSettingIn(), false);
                }
                return;
            }

            // The flash button steps through the supported modes in cycleFlashMode.
            if (id == R.id.camera_flash_imageview) {
                EventTracker.trackEventWithOptions(getApplicationContext(), 4070, null);
                cycleFlashMode();
                return;
            }

            // オプション
            final UserInfoManager userDefaults = UserInfoManager.getInstance(this);
            // Settings buttons; each case saves the choice, applies it and redraws its button
            // pair.
            switch (v.getId()) {
                case R.id.camera_menu_grid_off_btn:
                case R.id.camera_menu_grid_on_btn:
                    // The grid overlay appears or disappears immediately and the setting is saved.
                    final boolean flgGrid = (v.getId() == R.id.camera_menu_grid_on_btn);
                    EventTracker.trackEventWithOptions(getApplicationContext(), 4150,
                            EventCodes.ofType(flgGrid ? "1" : "0"));

                    userDefaults.setCameraMenuGrid(flgGrid);

                    toggleGrid(flgGrid);
                    updateGridButtons(flgGrid);
                    break;
                case R.id.camera_menu_shutter_sound_off_btn:
                    // The first "sound off" tap shows the guide once, then falls through to the
                    // shared handler.
                    if (userDefaults.isCameraSettingSilentDialogShow()) {
                        String message = getString(R.string.msg_camera_menu_sound_off);
                        showGuidePopup(v, Gravity.CENTER, message);
                        // フラグはfalseにする
                        userDefaults.setCameraSettingSilentDialogShow(false);
                    }
                    // breakしない
                case R.id.camera_menu_shutter_sound_on_btn:
                    // The "sound off" button means silent = true; the preview is restarted so
                    // touchAutoFocus uses the new silent flag.
                    final boolean flgSilent = (v.getId() == R.id.camera_menu_shutter_sound_off_btn);
                    EventTracker.trackEventWithOptions(getApplicationContext(), 4130,
                            EventCodes.ofType(flgSilent ? "1" : "0"));

                    resumePreview(flgSilent);

                    userDefaults.setCameraSettingSilent(flgSilent);
                    updateShutterSoundButtons(flgSilent);
                    break;

                case R.id.camera_menu_shake_on_btn:
                    // The first "shake on" tap shows the guide once, then falls through.
                    if (userDefaults.isSnsAdviceShake()) {
                        String message = getString(R.string.msg_camera_menu_shake_on);
                        showGuidePopup(v, Gravity.END, message);
                        userDefaults.setSnsAdviceShake(false);
                    }
                    // breakしない
                case R.id.camera_menu_shake_off_btn:
                    final boolean flgShake = (v.getId() == R.id.camera_menu_shake_on_btn);
                    EventTracker.trackEventWithOptions(getApplicationContext(), 4140,
                            EventCodes.ofType(flgShake ? "1" : "0"));

                    userDefaults.setCameraMenuShake(flgShake);

                    // Turning on registers the sensor listeners again; turning off only hides the
                    // shake icon, and the listeners stay registered until onPause.
                    registerSensors(flgShake);
                    antiShakeEnabled = flgShake;
                    updateShakeButtons(flgShake);
                    break;

                case R.id.camera_menu_save_photo_off_btn:
                    // The first "save off" tap shows the guide once, then falls through.
                    if (userDefaults.isSettingMenuSaveShow()) {
                        String message = getString(R.string.msg_camera_menu_save_off);
                        showGuidePopup(v, Gravity.CENTER, message);
                        // フラグはfalseにする
                        userDefaults.setSettingMenuSaveShow(false);
                    }
                    // breakしない
                case R.id.camera_menu_save_photo_on_btn:
                    final boolean flgWrite = (v.getId() == R.id.camera_menu_save_photo_on_btn);
                    EventTracker.trackEventWithOptions(getApplicationContext(), 4120,
                            EventCodes.ofType(flgWrite ? "1" : "0"));

                    userDefaults.setSettingMenuSave(flgWrite);
                    updateSavePhotoButtons(flgWrite);
                    break;

                default:
                    break;
            }
            // A separate switch on the same id; only the four timer buttons match here, and each
            // stores its seconds and redraws the timer buttons.
            switch (v.getId()) {
                case R.id.camera_menu_timer_off_btn:
                    EventTracker.trackEventWithOptions(getApplicationContext(), 4100,
                            EventCodes.ofType("0"));

                    manager.setCameraSettingTimer(TIMER_0);
                    updateTimerButtons(TIMER_0);
                    break;
                case R.id.camera_menu_timer01_btn:
                    EventTracker.trackEventWithOptions(getApplicationContext(), 4100,
                            EventCodes.ofType("2"));

                    manager.setCameraSettingTimer(TIMER_2);
                    updateTimerButtons(TIMER_2);
                    break;
                case R.id.camera_menu_timer02_btn:
                    EventTracker.trackEventWithOptions(getApplicationContext(), 4100,
                            EventCodes.ofType("5"));

                    manager.setCameraSettingTimer(TIMER_5);
                    updateTimerButtons(TIMER_5);
                    break;
                case R.id.camera_menu_timer03_btn:
                    EventTracker.trackEventWithOptions(getApplicationContext(), 4100,
                            EventCodes.ofType("10"));

                    manager.setCameraSettingTimer(TIMER_10);
                    updateTimerButtons(TIMER_10);
                    break;

                default:
                    break;

            }

        } catch (calvizo.core.exception.CoreException e) {
            Logger.logException(e);
        } catch (WindowManager.BadTokenException e) {
            Logger.logException(e);
        }
    }

    /**
     * Derives a rotation from the last orientation angles. Pitch above 50° either way gives 0.
     * Otherwise roll of 0–45° gives 0, 135–180° gives 180, and between them 90 for positive roll
     * or 270 for negative; e.g. roll 1.2 rad → 68° → 90.
     */
    private int computeRotation() {
        int rotation = 0;
        {
            int degX = toAngleDegrees(orientationAngles[1]);
            int degXAbs = Math.abs(degX);
            if (degXAbs > 50) {
                rotation = 0;
            } else {

                int degY = toAngleDegrees(orientationAngles[2]);
                int degYAbs = Math.abs(degY);
                if (degYAbs >= 0 && degYAbs <= 45) {
                    rotation = 0;
                } else if (degYAbs >= 135 && degYAbs <= 180) {
                    rotation = 180;
                } else if (degYAbs > 45 && degYAbs < 135) {
                    rotation = degY > 0 ? 90 : 270;
                }
            }
        }
        return rotation;
    }

    /**
     * Rounds down, so −0.1 rad (−5.73°) becomes −6 and 0.1 rad becomes 5.
     */
    private int toAngleDegrees(float angle) {
        int deg = (int) Math.floor(Math.toDegrees(angle));
        return deg;
    }

    /**
     * True for the twelve settings menu button ids, the same set that setupMenuPopup registers
     * with onClick.
     */
    private boolean isMenuButtonId(final int id) {
        boolean r = false;

        switch (id) {
            case R.id.camera_menu_grid_off_btn:

            case R.id.camera_menu_grid_on_btn:

            case R.id.camera_menu_shutter_sound_off_btn:

            case R.id.camera_menu_shutter_sound_on_btn:

            case R.id.camera_menu_shake_off_btn:

            case R.id.camera_menu_shake_on_btn:

            case R.id.camera_menu_save_photo_off_btn:

            case R.id.camera_menu_save_photo_on_btn:

            case R.id.camera_menu_timer_off_btn:

            case R.id.camera_menu_timer01_btn:

            case R.id.camera_menu_timer02_btn:

            case R.id.camera_menu_timer03_btn:
                r = true;
                break;

            default:
                break;
        }
        return r;
    }

    /**
     * Sets up listeners, the flash icon, the countdown view, the menu popup and the camera view,
     * finds the back and front camera ids, opens a camera through switchCamera and sizes the
     * covers. Runs from initialize on every resume.
     */
    private void setupCamera() throws calvizo.core.exception.CoreException {
        boolean faceCamera;
        final UserInfoManager manager = UserInfoManager.getInstance(this);

        findViewById(R.id.camera_library_imageview).setOnClickListener(this);
        findViewById(R.id.camera_menu_imageview).setOnClickListener(this);
        findViewById(R.id.camera_btn_shutter).setOnClickListener(this);

        // Flash
        flashView = (ImageView) findViewById(R.id.camera_flash_imageview);
        String mFlash = manager.getCameraSettingFlash();

        // Flashモードの更新
        updateFlashIcon(mFlash);
        flashView.setOnClickListener(this);

        // その他のボタン
        countdownView = (ImageView) findViewById(R.id.camera_countdown_imageview);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_fadeout);

        // メニュービュー
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setupMenuPopup();

        // home
        backHomeView = findViewById(R.id.back_home_imageview);
        backHomeView.setOnClickListener(this);

        cameraView = (CameraView) findViewById(R.id.camera_preview);

        // Square frame preview, not centred in its parent.
        cameraView.setSquareFrame(true);
        cameraView.setPreviewAlignCenter(false);

        // SO-02D以外は幅いっぱいに表示する
        if (Build.MODEL != null && !Build.MODEL.equals("SO-02D")) {
            cameraView.setFillParentWidth(true);
        }

        cameraView.setCameraStateListener(this);

        // タッチ時の処理を設定
        touchAutoFocus = new CameraPreview(getApplicationContext());

        touchAutoFocus.setOnTouchAutoFocus(true);

        // The maximum size is 1080, except on the named model or below API 14, where it is the
        // screen width but at least 640.
        if ("IS11LG".equals(Build.MODEL) || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            cameraView.setMaxSize(Math.max(CameranApp.screenWidth, 640));
        } else {
            cameraView.setMaxSize(1080);
        }

        cameraView.setPreview(touchAutoFocus);

        touchAutoFocus.setSilent(manager.isCameraSettingSilent());

        touchAutoFocus.setTouchable(true);

        // カメラの数を取得
        cameraCount = cameraView.getCameraHelper().getNumberOfCameras();
        // facing 0：背面 1：前面
        final Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);

            // 背面・前面それぞれ最初に見つかったカメラIDを保持する
            if (info.facing == 0 && backCameraId == -1) {
                backCameraId = i;
            }

            if (info.facing == 1 && frontCameraId == -1) {
                frontCameraId = i;
            }
        }

        faceCamera = manager.isCameraSettingIn();

        // カメラ切り替えボタンの設定
        changeCameraView = findViewById(R.id.camera_change_imageview);

        // Two or more cameras: enable switching and open the stored side. One camera: disable
        // switching and open the side that exists, e.g. only a front camera forces true. No
        // camera: only a warning is logged.
        if (cameraCount > 1) {
            // カメラが２つ以上あるなら切り替えボタンを有効にする
            changeCameraView.setOnClickListener(this);
            switchCamera(faceCamera, true);
        } else if (cameraCount == 1) {
            // カメラが一つしか無い場合はボタンを使用不可にする
            changeCameraView.setEnabled(false);
            faceCamera = (backCameraId == -1 && frontCameraId != -1) ? true : (backCameraId != -1 && frontCameraId == -1) ? false
                    : faceCamera;

            switchCamera(faceCamera, true);
        } else {
            Logger.warn(TAG, "numberOfCameras = %d", cameraCount);
        }

        // 上下のカバーの設定
        adjustCoverHeight();
    }

    /**
     * Splits the space left after the square preview and the 162 dp action area evenly between the
     * top and bottom covers and hides both when it is negative. The touch-focus rectangle is the
     * square below the top cover, e.g. 354 px of space gives (0, 177, 1080, 1257) on a 1080 px
     * wide screen.
     */
    private void adjustCoverHeight() {
        // カバーがある場合は上下同じ高さにする
        View cTop = findViewById(R.id.camera_cover_top_linearlayout);
        View cBottom = findViewById(R.id.camera_cover_bottom_linearlayout);

        final int width = calvizo.core.http.DisplayUtils.getScreenWidth(getApplicationContext());
        final int height = calvizo.core.http.DisplayUtils.getScreenHeight(getApplicationContext());
        final int actionHeight = enabled ? calvizo.core.http.DisplayUtils.dpToPx(getApplicationContext(), 162) : 0;
        final int coverHeight = height - width - actionHeight;

        if (coverHeight < 0) {
            cTop.setVisibility(View.GONE);
            cBottom.setVisibility(View.GONE);

        } else {
            cTop.setVisibility(View.VISIBLE);
            cBottom.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams layout = cTop.getLayoutParams();
            layout.height = coverHeight / 2;
            cTop.setLayoutParams(layout);

            layout = cBottom.getLayoutParams();
            layout.height = coverHeight / 2;
            cBottom.setLayoutParams(layout);
        }

        // Half the space is also used when it is negative, which moves the rectangle above the
        // screen top.
        Rect rect = new Rect(0, coverHeight / 2, width, width + coverHeight / 2);

        touchAutoFocus.setRect(rect);
    }

    /**
     * フラッシュモードを順に切り替える
     */
    private void cycleFlashMode() {
        // Cycles off → on/torch → auto → off, skipping modes the camera lacks, for at most three
        // passes or until back at the start mode. Example: current "off" with only off and auto
        // supported: on and torch fail, newMode becomes "on", the next pass sets auto and returns.
        final String curMode = UserInfoManager.getInstance(this).getCameraSettingFlash();
        String newMode = curMode;
        int passes = 0;
        do {
            switch (newMode) {
                case "off":
                    if (trySetFlashMode("on")
                            || trySetFlashMode("torch")) {
                        flashView.setImageResource(R.drawable.selector_btn_camera_flash_on);
                        EventTracker.trackEventWithOptions(getApplicationContext(), 4080,
                                EventCodes.ofType("1"));
                        return;
                    }
                    newMode = "on";

                    break;
                case "on":
                case "torch":
                    if (trySetFlashMode("auto")) {
                        flashView.setImageResource(R.drawable.selector_btn_camera_flash_auto);
                        EventTracker.trackEventWithOptions(getApplicationContext(), 4080,
                                EventCodes.ofType("2"));
                        return;
                    }
                    newMode = "auto";
                    break;
                default:
                    if (trySetFlashMode("off")) {
                        flashView.setImageResource(R.drawable.selector_btn_camera_flash_off);
                        EventTracker.trackEventWithOptions(getApplicationContext(), 4080,
                                EventCodes.ofType("0"));
                        return;
                    }
                    newMode = "off";
                    break;
            }
        } while (!newMode.equals(curMode) && ++passes < 3);
    }

    /**
     * Only stores the mode when the opened camera lists it; the camera itself receives it in
     * takePicture through CameraUtil.applyCameraSetting.
     */
    private boolean trySetFlashMode(String newMode2) {
        boolean r = false;

        if (flashModes != null && cameraOpened) {
            if (!flashModes.isEmpty()) {
                if (flashModes.contains(newMode2)) {
                    UserInfoManager.getInstance(this).setCameraSettingFlash(newMode2);
                    r = true;
                }
            }
        }
        return r;
    }

    /**
     * Needs a camera view, an opened camera and a finished preview start. On success further
     * captures are blocked until onPreviewStarted; on failure the flag is restored so the user can
     * try again.
     */
    private void takePicture(boolean autoFocus) {
        Logger.debug(TAG, "previewCapture camera_preview=%s mFlgOpenCamera=%s mSafeToTakePicture=%s",
                cameraView == null, cameraOpened, safeToTakePicture);
        if (cameraView != null && cameraOpened && safeToTakePicture) {
            capturedBitmap = null;
            try {
                final UserInfoManager manager = UserInfoManager.getInstance(getApplicationContext());
                CameraUtil.applyCameraSetting(cameraView, manager.getCameraSettingFlash());

                // 撮影する
                cameraView.takePicture(this, autoFocus);

                // 二重撮影を防ぐ
                safeToTakePicture = false;

            } catch (calvizo.core.exception.CoreException | RuntimeException e) {
                Logger.logException(e);
                safeToTakePicture = true;
            }
        }
    }

    /**
     * When enabling, registers the first gyroscope, accelerometer and magnetic sensor at UI rate.
     * When disabling, only the shake icon is hidden.
     */
    private void registerSensors(boolean enable) {
        if (enable) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

            List<Sensor> gyroSensorList = sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
            if (gyroSensorList.size() > 0) {
                Sensor s = gyroSensorList.get(0);
                sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_UI);
            }

            List<Sensor> accelSensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (accelSensorList.size() > 0) {
                Sensor s = accelSensorList.get(0);
                sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_UI);
            } else {
                // 加速度センサが無い場合はオフにする
                antiShakeEnabled = false;
                sensorManager = null;
            }

            if (sensorManager != null) {
                List<Sensor> geomagneticSensorList = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
                if (geomagneticSensorList != null && geomagneticSensorList.size() > 0) {
                    Sensor s = geomagneticSensorList.get(0);
                    sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_UI);
                }
            }

        } else {
            // 手ブレ表示を消す
            View ashake = findViewById(R.id.camera_anti_shake_imageview);
            if (ashake != null) {
                ashake.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent se) {
        float len;

        // Low-pass filter with weight 0.1: the first event (0, 0, 9.8) gives gravity z = 0.98,
        // linear z = 8.82 and squared length ≈ 77.8, above the threshold. As gravity converges, a
        // phone held still falls below it.
        if (se.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            // ローパスフィルタで重力成分を求める
            gravity[0] = se.values[0] * 0.1f + gravity[0] * 0.9f;
            gravity[1] = se.values[1] * 0.1f + gravity[1] * 0.9f;
            gravity[2] = se.values[2] * 0.1f + gravity[2] * 0.9f;
            linearAcceleration[0] = se.values[0] - gravity[0];
            linearAcceleration[1] = se.values[1] - gravity[1];
            linearAcceleration[2] = se.values[2] - gravity[2];

            // 長さを計算
            len = linearAcceleration[0] * linearAcceleration[0] + linearAcceleration[1] * linearAcceleration[1]
                    + linearAcceleration[2] * linearAcceleration[2];

            // Copied so that later events cannot change the stored values.
            accelerometerValues = se.values.clone();

        } else if (se.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // 長さを計算
            len = se.values[0] * se.values[0] + se.values[1] * se.values[1] + se.values[2] * se.values[2];
        } else if (se.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // Magnetic readings count as no movement (length 0), so they can hide the shake icon.
            geomagneticValues = se.values.clone();
            len = 0;
        } else {
            return;
        }

        final View v = findViewById(R.id.camera_anti_shake_imageview);
        // 長さを評価
        if (len > SHAKE_THRESHOLD) {

            shakeCount = 0;
            if (v != null) {
                if (antiShakeEnabled) {
                    v.setVisibility(View.VISIBLE);
                    lastShakeTime = System.currentTimeMillis();
                } else {
                    v.setVisibility(View.GONE);
                }
            }

        } else {
            // After more than 10 ms without movement the shake icon is hidden.
            shakeCount++;
            // 10msec以上反応が無い場合は表示を消す
            if (v != null && System.currentTimeMillis() - lastShakeTime > 10) {
                v.setVisibility(View.GONE);
            }

        }

        // Once both accelerometer and magnetic readings exist, each event refreshes the
        // orientation angles with the axes remapped to X and Z.
        if (accelerometerValues != null && geomagneticValues != null) {
            SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerometerValues,
                    geomagneticValues);

            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z,
                    remappedMatrix);

            SensorManager.getOrientation(remappedMatrix, orientationAngles);

        }

    }

    @Override
    public void onAccuracyChanged(Sensor s, int i) {
    }

    /**
     * In each button pair the disabled button marks the current choice: grid on disables the "on"
     * button and enables "off".
     */
    private void updateGridButtons(boolean flgGrid) {
        if (menuPopup != null) {
            final View emptyOn = menuPopup.getContentView().findViewById(R.id.camera_menu_grid_on_btn);
            final View emptyOff = menuPopup.getContentView().findViewById(R.id.camera_menu_grid_off_btn);

            if (flgGrid) {
                emptyOn.setEnabled(false);
                emptyOff.setEnabled(true);
            } else {
                emptyOn.setEnabled(true);
                emptyOff.setEnabled(false);
            }
        }
    }

    /**
     * Silent mode (true) disables the "sound off" button and enables "sound on", the same rule as
     * the other pairs.
     */
    private void updateShutterSoundButtons(boolean flgShutter) {
        if (menuPopup != null) {
            final View emptyOn = menuPopup.getContentView().findViewById(R.id.camera_menu_shutter_sound_on_btn);
            final View emptyOff = menuPopup.getContentView().findViewById(R.id.camera_menu_shutter_sound_off_btn);

            if (flgShutter) {
                emptyOn.setEnabled(true);
                emptyOff.setEnabled(false);
            } else {
                emptyOn.setEnabled(false);
                emptyOff.setEnabled(true);

            }
        }
    }

    /**
     * Anti-shake on disables the "on" button, as in the grid pair.
     */
    private void updateShakeButtons(boolean flg) {
        if (menuPopup != null) {
            final View emptyOn = menuPopup.getContentView().findViewById(R.id.camera_menu_shake_on_btn);
            final View emptyOff = menuPopup.getContentView().findViewById(R.id.camera_menu_shake_off_btn);

            if (flg) {
                emptyOn.setEnabled(false);
                emptyOff.setEnabled(true);
            } else {
                emptyOn.setEnabled(true);
                emptyOff.setEnabled(false);
            }
        }
    }

    /**
     * Saving on disables the "on" button, as in the grid pair.
     */
    private void updateSavePhotoButtons(boolean flg) {
        if (menuPopup != null) {
            final View emptyOn = menuPopup.getContentView().findViewById(R.id.camera_menu_save_photo_on_btn);
            final View emptyOff = menuPopup.getContentView().findViewById(R.id.camera_menu_save_photo_off_btn);

            if (flg) {
                emptyOn.setEnabled(false);
                emptyOff.setEnabled(true);
            } else {
                emptyOn.setEnabled(true);
                emptyOff.setEnabled(false);
            }
        }
    }

    /**
     * Disables the button of the current timer and enables the other three; any other value
     * changes nothing.
     */
    void updateTimerButtons(int mode) {
        if (menuPopup != null) {
            final View off = menuPopup.getContentView().findViewById(R.id.camera_menu_timer_off_btn);
            final View s2 = menuPopup.getContentView().findViewById(R.id.camera_menu_timer01_btn);
            final View s5 = menuPopup.getContentView().findViewById(R.id.camera_menu_timer02_btn);
            final View s10 = menuPopup.getContentView().findViewById(R.id.camera_menu_timer03_btn);

            switch (mode) {
                case TIMER_0:
                    off.setEnabled(false);
                    s2.setEnabled(true);
                    s5.setEnabled(true);
                    s10.setEnabled(true);

                    break;
                case TIMER_2:
                    off.setEnabled(true);
                    s2.setEnabled(false);
                    s5.setEnabled(true);
                    s10.setEnabled(true);

                    break;
                case TIMER_5:
                    off.setEnabled(true);
                    s2.setEnabled(true);
                    s5.setEnabled(false);
                    s10.setEnabled(true);

                    break;
                case TIMER_10:
                    off.setEnabled(true);
                    s2.setEnabled(true);
                    s5.setEnabled(true);
                    s10.setEnabled(false);

                    break;
                default:
                    break;
            }
        }

    }

    /**
     * One switch for all capture controls. captureBusy is always set to the opposite, and the
     * camera-switch and flash buttons need more than one camera or an available flash to be
     * enabled.
     */
    void setControlsEnabled(boolean enable) {

        // カメラに関するコントロールの有効・無効を切り替える
        if (backHomeView != null) {
            backHomeView.setEnabled(enable);
        }

        if (changeCameraView != null) {
            changeCameraView.setEnabled(cameraCount > 1 && enable);
        }

        findViewById(R.id.camera_flash_imageview).setEnabled(flashAvailable && enable);
        findViewById(R.id.camera_menu_imageview).setEnabled(enable);
        findViewById(R.id.camera_btn_shutter).setEnabled(enable);
        findViewById(R.id.camera_library_imageview).setEnabled(enable);
        findViewById(R.id.camera_other_menu_btn).setEnabled(enable);
        captureBusy = !enable;
        if (touchAutoFocus != null) {
            touchAutoFocus.setTouchable(enable);
        }
    }

    /**
     * Runs LatestThumbnailLoader off the main thread with a main-thread Handler.
     */
    private void scheduleDelayedTask() {
        Handler handler = new Handler();
        Thread thread = new Thread(new LatestThumbnailLoader(this, handler));
        thread.start();
    }

    /**
     * Always false, so updateOtherMenu always hides the other-menu button.
     */
    private boolean isOtherMenuVisible() {
        return false;
    }

    /**
     * Shows the settings menu button again (the photo-source choice hides it).
     */
    public void setMenuBtn() {
        // The photo-source menu hides the menu button; this shows it again.
        findViewById(R.id.camera_menu_imageview).setVisibility(View.VISIBLE);
        updateOtherMenu();
    }

    /**
     * Shows the count of unread notices on the menu button's badge; no badge when there is none.
     */
    public void setBudgeCnt() {
        final TextView badge = (TextView) findViewById(R.id.badge_textview);
        final int count = UserInfoManager.getInstance(this).getNoticeCount();
        if (count > 0) {
            badge.setText(String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setText("");
            badge.setVisibility(View.INVISIBLE);
        }
    }

    public void updateOtherMenu() {
        findViewById(R.id.camera_other_menu_btn).setVisibility(isOtherMenuVisible() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The bubble's base width is a third of the screen width, the same width showGuidePopup uses
     * for the arrow position.
     */
    private void setupGuidePopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.camera_menu_guide_popup, null, false);

        view.requestFocus();
        View base = view.findViewById(R.id.camera_menu_guide_base);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) base.getLayoutParams();
        params.width = calvizo.core.http.DisplayUtils.getScreenWidth(getApplicationContext()) / 3;
        base.setLayoutParams(params);

        guidePopup = new PopupWindow(view);
        guidePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        guidePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 背景をセット
        final Drawable dr = getApplicationContext().getResources().getDrawable(android.R.color.transparent);
        guidePopup.setBackgroundDrawable(dr);
        guidePopup.setOutsideTouchable(true);

        // AutoHideRunnable for the guide popup is created here and kept in guideRunnable.
        guideRunnable = new AutoHideRunnable(this);

    }

    /**
     * Places the arrow at half the popup width for CENTER or three quarters for END (360 px wide
     * on a 1080 px screen gives 180 or 270). The popup is shown with its content invisible, and
     * PopupShowRunnable, posted 10 ms later, receives the anchor, its screen location and the
     * arrow settings.
     */
    private void showGuidePopup(View anchor, int gravity, String message) {

        final View contentView = guidePopup.getContentView();

        // アンカーの位置をスクリーン座標で取得
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        Logger.debug(TAG, "window location : " + location[0] + ", " + location[1]);

        int width = calvizo.core.http.DisplayUtils.getScreenWidth(getApplicationContext()) / 3;
        View arrow = contentView.findViewById(R.id.guide_popup_arrow);
        LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
        if (gravity == Gravity.CENTER) {
            arrowParams.leftMargin = width / 2;
        } else if (gravity == Gravity.END) {
            arrowParams.leftMargin = width * 3 / 4;
        }

        arrow.setLayoutParams(arrowParams);

        TextView tv = (TextView) contentView.findViewById(R.id.guide_popup_text);
        tv.setText(message);

        contentView.setVisibility(View.INVISIBLE);
        guidePopup.showAtLocation((View) this.findViewById(R.id.camera_menu_bar), 0, 0, 0);

        final Handler popupHandler = new Handler();
        popupHandler.postDelayed(new PopupShowRunnable(this, popupHandler, contentView, location, arrowParams, anchor, tv), 10);

    }

    /**
     * Closes only the guide popup, and only while it is showing.
     */
    final void dismissGuidePopup() {
        if (guidePopup != null && guidePopup.isShowing()) {
            dismissWindow(guidePopup);
        }
    }

    /**
     * Null windows are skipped and a NullPointerException from dismiss is only logged.
     */
    private void dismissWindow(PopupWindow window) {
        if (window != null) {
            try {
                window.dismiss();
            } catch (NullPointerException e) {
                Logger.logException(e);
            }

        }
    }

    /**
     * Styles the cell, attaches an IconLayoutListener for layout changes and adds the cell to the
     * ad loader; a missing cell is skipped.
     */
    private void setupAdCell(IconCell adCell) {
        if (adCell != null) {
            adCell.setTitleColor(0xff3f3f47);
            adCell.setTitleTextSize(calvizo.core.http.DisplayUtils.spToPx(getApplicationContext(), 11));

            final ViewTreeObserver oadVto = adCell.getViewTreeObserver();
            oadVto.addOnGlobalLayoutListener(new IconLayoutListener(this, adCell));

            adCell.addToIconLoader(adView);
        }
    }

    /**
     * モードに応じてカメラのフラッシュ表示を切り替える
     * 
     * @param newMode
     */
    private void updateFlashIcon(String newMode) {
        // "on" and "torch" share the flash-on icon, "off" gets the off icon, any other non-empty
        // mode the auto icon; an empty mode leaves the icon unchanged.
        ImageView icon = (ImageView) findViewById(R.id.camera_flash_imageview);
        if (!TextUtils.isEmpty(newMode)) {
            switch (newMode) {
                case "on":
                    icon.setImageResource(R.drawable.selector_btn_camera_flash_on);
                    break;
                case "torch":
                    icon.setImageResource(R.drawable.selector_btn_camera_flash_on);
                    break;
                case "off":
                    icon.setImageResource(R.drawable.selector_btn_camera_flash_off);
                    break;
                default:
                    icon.setImageResource(R.drawable.selector_btn_camera_flash_auto);
                    break;
            }
        }
    }

    /**
     * The grid image is created once, between the top and bottom covers, and later only shown or
     * hidden; a missing root view is only logged.
     */
    void toggleGrid(boolean visible) {
        try {
            RelativeLayout layout = (RelativeLayout) ViewUtils.findViewOrThrow(this, R.id.root_view);
            if (visible) {
                if (gridView == null) {
                    gridView = new ImageView(getApplicationContext());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    params.addRule(RelativeLayout.ABOVE, R.id.camera_cover_bottom_linearlayout);
                    params.addRule(RelativeLayout.BELOW, R.id.camera_cover_top_linearlayout);
                    gridView.setLayoutParams(params);
                    gridView.setScaleType(ImageView.ScaleType.FIT_XY);
                    gridView.setImageResource(R.drawable.camera_grid);
                    layout.addView(gridView);
                }
                gridView.setVisibility(View.VISIBLE);
            } else if (gridView != null) {
                gridView.setVisibility(View.GONE);
            }
        } catch (calvizo.core.exception.CoreException e) {
            Logger.logException(e);
        }

    }

    /**
     * カメラを切り替える．
     * 
     * @param changeFaceCamera
     * @param firstCall
     * @throws calvizo.core.exception.CoreException
     */
    private void switchCamera(boolean changeFaceCamera, boolean firstCall) throws calvizo.core.exception.CoreException {

        // Opens the other camera only when the requested side differs from the current one, and
        // stores the choice. A first call from setupCamera does not track an event; a request for
        // the side already open does nothing.
        Logger.debug(TAG, "cameraChange isFaceCamera=%s changeFaceFamera=%s isFirstCall=%s",
                cameraView.getCameraHelper().isFrontCamera(), changeFaceCamera, firstCall);

        final UserInfoManager manager = UserInfoManager.getInstance(this);

        if (cameraView.getCameraHelper().isFrontCamera() && changeFaceCamera == false) {
            // 前面カメラから背面カメラへ切替
            openCameraById(backCameraId);

            manager.setCameraSettingIn(false);
            if (!firstCall) {
                EventTracker.trackEventWithOptions(getApplicationContext(), 4060,
                        EventCodes.ofType("1"));
            }
        } else if (!cameraView.getCameraHelper().isFrontCamera() && changeFaceCamera == true) {
            // 背面カメラから前面カメラへ切替
            openCameraById(frontCameraId);

            manager.setCameraSettingIn(true);

            focusRangeView.setVisibility(View.GONE);

            if (!firstCall) {
                EventTracker.trackEventWithOptions(getApplicationContext(), 4060,
                        EventCodes.ofType("2"));
            }
        }
    }

    /**
     * Open errors become CoreException, so callers such as onResume restart the activity.
     */
    private void openCameraById(int cameraId) throws calvizo.core.exception.CoreException {
        if (cameraView != null) {
            try {
                cameraView.openCamera(cameraId);
            } catch (IllegalStateException e) {
                throw new calvizo.core.exception.CoreException(e.getMessage());
            } catch (NullPointerException e) {
                throw new calvizo.core.exception.CoreException(e.getMessage());
            }
        }
    }

    /**
     * Camera Intentを起動する．
     */
    private void launchCameraIntent() {
        // Deletes cached jpg files and creates the output file's folder if needed. The first
        // file-name flag is true only on phones with saving off. The external camera app then
        // writes its photo to photoUri. Any exception is only logged.
        try {
            StorageUtil.deleteJpgCacheFiles(getApplicationContext());

            boolean isTablet = DeviceInfo.isTablet();

            // 出力先ファイル
            File photoFile = new File(StorageUtil.buildTimestampFileName(
                    !isTablet && !UserInfoManager.getInstance(this).isSettingMenuSave(), false));

            if (!photoFile.getParentFile().exists()) {
                photoFile.getParentFile().mkdirs();
            }

            photoUri = Uri.fromFile(photoFile);

            // カメラを起動する
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            startActivityForResultSafely(this, intent, REQUEST_TAKE_PHOTO);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * フィルター処理アクティビティを起動する．
     *
     * @param uri
     * @param type
     */
    private void openFilter(Uri uri, int type) {
        // Opens the filter screen without a transition animation.
        startActivityQuietly(this, FilterActivity.createIntent(this, type, uri));
        overridePendingTransition(0, 0);

    }

    /**
     * API 19 and above uses ACTION_OPEN_DOCUMENT, whose URI onActivityResult can make persistable;
     * older versions use ACTION_GET_CONTENT. Both return with REQUEST_PHOTO_LIBRARY.
     */
    @TargetApi(19)
    public void openGallery() throws calvizo.core.exception.CoreException {

        if (Build.VERSION.SDK_INT >= 19) {
            // KitKat
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResultSafely(this, intent, REQUEST_PHOTO_LIBRARY);
        } else {
            // KitKat未満
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResultSafely(this, intent, REQUEST_PHOTO_LIBRARY);
        }
    }

    /**
     * Builds the start intent; allowBackHome reaches initLayout as an extra.
     */
    public static Intent createIntent(Activity activity, boolean allowBackHome) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(INTENT_KEY_ALLOW_BACK_HOME, allowBackHome);
        return intent;
    }

    /**
     * Crops the capture to a square the width of the screen, gives it to the filter screen through
     * SourceBitmapHolder and starts SaveImageTask. A null bitmap, running out of memory or a crop
     * failure restarts the camera instead.
     */
    void editCapturedImage(Bitmap bitmap) {
        Logger.debug(TAG, "editCaptureImage");

        SourceBitmapHolder.clear();

        boolean success = false;

        if (bitmap != null) {
            try {
                bitmap = cropSquareBitmap(bitmap, CameranApp.screenWidth);
                // 切り抜いた画像をフィルター画面に渡す
                SourceBitmapHolder.setBitmap(bitmap);

                // Open FilterActivity
                openFilter(null, 0);
                new SaveImageTask(this, getApplicationContext()).execute();

                success = true;
            } catch (OutOfMemoryError e) {
                Logger.logException(e);
            } catch (WrappedException e) {
                Logger.logException(e);
            }
        }

        if (!success) {
            restartActivity();
        }

    }

    /**
     * Shows the digit image for the timer length (1 to 10 are valid indexes); 0 hides the view.
     */
    private void updateCountdownImage(int second) {
        if (countdownView != null) {
            if (second != 0) {
                countdownView.setImageResource(countdownDrawables[second]);
                countdownView.setVisibility(View.VISIBLE);
            } else {
                countdownView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The silent flag is set on touchAutoFocus while the preview is stopped; if the preview fails
     * to restart, the activity restarts.
     */
    private void resumePreview(boolean silent) {
        cameraView.stopPreview();

        touchAutoFocus.setSilent(silent);

        try {
            cameraView.startPreview();
        } catch (RuntimeException e) {
            Logger.logException(e);
            restartActivity();
        }

    }

    /**
     * Closes both shutter halves; what follows the capture happens in the two animation listeners.
     */
    private void closeShutterAnimation() {
        Logger.debug(TAG, "startShutterCloseAnime");
        Animation open1 = AnimationUtils.loadAnimation(this, R.anim.shutter_view_top_close_anim);
        open1.setAnimationListener(new ShutterAnimationListener(this));

        Animation open2 = AnimationUtils.loadAnimation(this, R.anim.shutter_view_bottom_close_anim);
        open2.setAnimationListener(new ShutterBottomCloseListener(this));

        findViewById(R.id.camera_shutter_top_image).startAnimation(open1);
        findViewById(R.id.camera_shutter_bottom_image).startAnimation(open2);
    }

    /**
     * Hides the grid and animates both shutter halves open; HideViewListener receives the top half
     * and ItemAnimationListener the bottom half.
     */
    private void openShutterAnimation() {
        final ImageView top = (ImageView) findViewById(R.id.camera_shutter_top_image);
        final ImageView bottom = (ImageView) findViewById(R.id.camera_shutter_bottom_image);

        UserInfoManager manager = new UserInfoManager(this);

        toggleGrid(false);

        // シャッターを開く
        Animation open1 = AnimationUtils.loadAnimation(this, R.anim.shutter_view_top_open_anim);
        open1.setAnimationListener(new HideViewListener(this, top));

        top.startAnimation(open1);

        Animation open2 = AnimationUtils.loadAnimation(this, R.anim.shutter_view_bottom_open_anim);
        open2.setAnimationListener(new ItemAnimationListener(this, manager, bottom));

        bottom.startAnimation(open2);

    }

}
