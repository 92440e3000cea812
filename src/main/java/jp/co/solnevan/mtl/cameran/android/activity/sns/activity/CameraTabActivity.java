/*
 * Runs the camera tab as an activity group that swaps child screens (camera, filter, crop, share,
 * agreement) inside one container. Each transition records the new screen in mState and posts a
 * runnable to the handler to show the next screen. It also destroys the screens being left, by
 * prefix-plus-counter ID, and increments those counters. Key events, activity results and welcome
 * results go to whichever child is current. Static flags set from outside decide in onResume
 * whether the tab resets to a fresh camera, reshows the camera or is left as it is. Measurement
 * stamps are handed to the parent SnsHomeActivity.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import java.io.File;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.LocalyticsLeanplumActivityGroup;
import jp.co.solnevan.mtl.cameran.android.activity.camera.CameraActivity;
import jp.co.solnevan.mtl.cameran.android.activity.filter.FilterActivity;
import jp.co.solnevan.mtl.cameran.android.activity.share.SnsShareActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsWelcomeActivity.SnsWelcomeInterface;
import jp.co.solnevan.mtl.cameran.android.constants.StampName;
import jp.co.solnevan.mtl.cameran.android.constants.StampParam;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * カメラタブ内の画面遷移(カメラ・フィルタ・シェア・クロップ)を管理するActivityGroup。
 */
public class CameraTabActivity extends LocalyticsLeanplumActivityGroup implements SnsWelcomeInterface {
	static final String TAG = CameraTabActivity.class.getSimpleName();
	/**
	 * Every show step posts to this handler, so the next screen starts only after the current call
	 * has returned.
	 */
	private Handler handler = new Handler();
	// アクティビティID
	private static final String ID_CAMERA_ACTIVITY = "CameraActivity";
	private static final String ID_FILTER_ACTIVITY = "FilterActivity";
	private static final String ID_SHARE_ACTIVITY = "ShareActivity";
	private static final String ID_CROP_ACTIVITY = "CropActivity";
	private static final String ID_AGREEMENT_ACTIVITY = "AgreementActivity";

	// 　状態
	private static final int STATE_CAMERA = 0;
	private static final int STATE_FILTER = 1;
	private static final int STATE_SHARE = 2;
	private static final int STATE_CROP = 3;
	/**
	 * Static, so the screen state is shared by all instances and outlives recreation of this
	 * group; onCreate resets it to STATE_CAMERA.
	 */
	private static int mState;

	private boolean mAllowCtrl = true;	//キー操作のコントロールを許可するか

	/**
	 * Set through setTabStart; onResume consumes it to reset the tab to a fresh camera screen and
	 * then clears it.
	 */
	private static boolean mTabStart = false;
	/**
	 * When true, the next onResume skips all screen handling once and clears the flag.
	 */
	private static boolean throughOnResume = false;

	/**
	 * ID suffix counters: each destroy uses prefix plus counter and then increments it, so after
	 * "FilterActivity0" is destroyed the counter is 1 and the next destroy targets
	 * "FilterActivity1".
	 */
	int mCameraActivityId = 0;
	int mFilterActivityId = 0;
	int mShareActivityId = 0;
	int mCropActivityId = 0;

	FrameLayout container;

	SnsHomeActivity parent;

	/** フィルタ画面を開き直す際に使用するuri */
	private Uri mFileUri;
	
	/** クロップ画面に渡すuri */
	private Uri mCropUri;
	/**
	 * Saved together with mCropUri so filterActivityToCropActivity can reopen the crop screen with
	 * the same size.
	 */
	private int mCropSize;


	/**
	 * ウェルカム画面の結果を現在の子Activityへ渡す。
	 * 失敗した場合はSnsHomeActivityを再起動する。
	 */
	@Override
	public void onResultWelcome(int result) {
		// A null current child, or one that does not implement SnsWelcomeInterface, fails the cast
		// below and lands in the catch.
		try {
			Logger.debug(TAG, "onResultWelcome resultCode=%d currentActivity=%s", result, getCurrentActivity());
			((SnsWelcomeInterface)getCurrentActivity()).onResultWelcome(result);
		} catch (Throwable t) {
			Logger.logException(t);
			SnsHomeActivity.restartActivity(this);
		}
	}


	/**
	 * タブをフラグアップ。
	 */
	public static void setTabStart(){
		mTabStart = true;
	}


	public static void setThroughOnResume(boolean flag){
		throughOnResume = flag;
	}

	private void showCameraActivity() {
		// -1 is passed when no request code applies.
		showCameraActivity(-1);
	}
	/**
	 * CameraActivityを表示する。
	 */
	private void showCameraActivity(int requestCode) {
		Logger.debug(TAG, "showCameraActivity2");
		setTabState(STATE_CAMERA);
		
		// Two posts: a delayed runnable fires 2000 ms later, and the launch runnable runs on a
		// later pass of the message loop, after the stamp below is sent.
		handler.postDelayed(new CameraDelayRunnable(this), 2000L);
		
		stampScreen(StampName.CAMERA_2_START);
		handler.post(new CameraPostRunnable(this, requestCode));
	}
	
	/**
	 * CropActivity(クロップ画面)を表示する。
	 */
	private void showCropActivity(Uri uri, File file, int cropSize) {
		Logger.debug(TAG, "showCropActivity");
		setTabState(STATE_CROP);
		handler.post(new CropPostRunnable(this, uri, file, cropSize));
	}

	/**
	 * FilterActivityを表示する。
	 */
	private void showFilterActivity(Uri file, int requestCode) {
		Logger.debug(TAG, "showFilterActivity");
		setTabState(STATE_FILTER);

		// Kept so ShareActivityToFilterActivity and invalidateFilterActivity can reopen the filter
		// with the same image.
		mFileUri = file;
		handler.post(new FilterPostRunnable(this, requestCode, file));
	}
	
	/**
	 * 計測データを非同期に送信する。
	 * @param stampName 計測ポイント
	 * @param extraParams パラメータ
	 * @param isIccu 生涯IDの有無
	 */
	final void stampAsync(final StampName stampName, final Map<StampParam,String> extraParams, final boolean isIccu){
		//SnsHomeActivityに権限委譲
		((SnsHomeActivity)getParent()).stampAsync(stampName, extraParams, isIccu);
	}
	
	/**
	 * 画面計測を行う。
	 * @param stampName 計測ポイント
	 */
	private void stampScreen(StampName stampName){
		((SnsHomeActivity)getParent()).stampScreen(stampName);
	}
	
	/**
	 * CameraActivityからAgreementActivityに変化する際に呼び出される。
	 */
	public void CameraActivityToAgreementActivity() {
		Logger.debug(TAG, "CameraActivityToAgreementActivity");
		setTabState(STATE_CAMERA);   //目的画面と同じ状態に
		handler.post(new AgreementPostRunnable(this));
	}

	/**
	 * CameraActivityからFilterActivityに変化する際に呼び出される。
	 */
	public void CameraActivityToFilterActivity(Uri file, int requestCode) {
		showFilterActivity(file, requestCode);
		// Edit start is stamped twice: once as an async event with the lifetime-ID flag set, once
		// as a screen view.
		stampAsync(StampName.EDIT_START,null,true);
		stampScreen(StampName.EDIT_START);
	}

	/**
	 * ShareActivityからCameraActivityに変化する際に呼び出される。
	 */
	public void ShareActivityToCameraActivity() {
		Logger.debug(TAG, "ShareActivityToCameraActivity");
		// Cleared so a later filter reopen does not pick up the image just shared.
		mFileUri = null;

		showCameraActivity();

		// showCameraActivity only posts its launch, so these three are destroyed before the new
		// camera actually starts; all three counters are then incremented.
		getLocalActivityManager().destroyActivity(ID_SHARE_ACTIVITY+mShareActivityId, true);
		getLocalActivityManager().destroyActivity(ID_FILTER_ACTIVITY+mFilterActivityId, true);
		getLocalActivityManager().destroyActivity(ID_CROP_ACTIVITY+mCropActivityId, true);

		Logger.debug(TAG, "destroy FilterActivity" + mFilterActivityId);
		Logger.debug(TAG, "destroy ShareActivity" + mShareActivityId);
		Logger.debug(TAG, "destroy CropActivity" + mCropActivityId);

		mShareActivityId++;
		mFilterActivityId++;
		mCropActivityId++;
		
	}

	/**
	 * ShareActivityからFilterActivityに変化する際に呼び出される。
	 */
	public void ShareActivityToFilterActivity() {
		// Reopens the filter with the URI saved by the last showFilterActivity; -1 means no
		// request code.
		showFilterActivity(mFileUri, -1);
		stampAsync(StampName.EDIT_START,null,true);
		stampScreen(StampName.EDIT_START);

		getLocalActivityManager().destroyActivity(ID_SHARE_ACTIVITY+mShareActivityId, true);

		Logger.debug(TAG, "destroy ShareActivity" + mShareActivityId);

		mShareActivityId++;
	}
	
	/**
	 * カメラ画面からクロップ画面に変化させる。
	 */
	public void cameraActivityToCropActivity(Uri uri, File file , int cropSize){
		Logger.debug(TAG, "cameraActivityToCropActivity");
		// State is set here and again inside showCropActivity.
		setTabState(STATE_CROP);
		this.mCropUri = uri;
		this.mCropSize =  cropSize;
		showCropActivity(this.mCropUri, file ,this.mCropSize);
	}
	
	/**
	 * クロップ画面からカメラ画面に変化させる。
	 */
	public void cropActivityToCameraActivity(int requestCode){
		Logger.debug(TAG, "cropActivityToCameraActivity");
		setTabState(STATE_CAMERA);
		
		// Request code 1 from the crop screen becomes 19 for the camera. Anything else, such as
		// RESULT_CANCELED (0) from startCameraMode, becomes -1.
		showCameraActivity((requestCode == 1 ? 19 : -1));

		getLocalActivityManager().destroyActivity(ID_CROP_ACTIVITY+mCropActivityId, true);
		Logger.debug(TAG, "destroy CropActivity" + mCropActivityId);
		mCropActivityId++;
	}
	
	/**
	 * クロップ画面からフィルタ画面を呼び出す。
	 */
	public void cropActivityToFilterActivity(Uri uri){
		Logger.debug(TAG, "cropActivityToFilterActivity");
		setTabState(STATE_FILTER);
		// The filter is opened with request code 1, marking that it came from the crop screen.
		showFilterActivity(uri, 1);
		getLocalActivityManager().destroyActivity(ID_CROP_ACTIVITY+mCropActivityId, true);
		Logger.debug(TAG, "destroy CropActivity" + mCropActivityId);
		mCropActivityId++;
		
	}
	
	/**
	 * CameraActivityを閉じる。
	 */
	public void destroyCameraActivity() {
		// The container's views are detached before the child is destroyed.
		ViewUtil.removeAllViews(container);
		getLocalActivityManager().destroyActivity(ID_CAMERA_ACTIVITY+mCameraActivityId, true);
		mCameraActivityId++;
		
		// State returns to camera although no camera is shown here; a later onResume then shows a
		// new camera screen.
		setTabState(STATE_CAMERA);
	}

	/**
	 * CropActivityを閉じる。
	 */
	public void destroyCropActivity() {
		container.removeAllViews();
		getLocalActivityManager().destroyActivity(ID_CROP_ACTIVITY+mCropActivityId, true);
		mCropActivityId++;
	}

	/**
	 * FilterActivityを閉じる。
	 */
	public void destroyFilterActivity() {
		ViewUtil.removeAllViews(container);
		getLocalActivityManager().destroyActivity(ID_FILTER_ACTIVITY+mFilterActivityId, true);
		mFilterActivityId++;
	}

	/**
	 * ShareActivityを閉じる。
	 */
	public void destroyShareActivity() {
		container.removeAllViews();
		getLocalActivityManager().destroyActivity(ID_SHARE_ACTIVITY+mShareActivityId, true);
		mShareActivityId++;
	}
	

	 @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.debug(TAG, "dispatchKeyEvent");

		 //操作が許可されていない間はキーを無視する
		if (!mAllowCtrl) {
			return true;
		}

		// Only BACK on ACTION_UP is intercepted; ACTION_DOWN and other keys go to the default
		// dispatch below.
		if (event.getAction() == KeyEvent.ACTION_UP) {

			Logger.debug(TAG, "dispatchKeyEvent ACTION_UP");
			Logger.debug("mode:" + mState);

			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: //backボタンは現在の子Activityへ渡す

				// If there is no current child, the NullPointerException is swallowed and the
				// event falls through to the default dispatch.
				try {
					// In camera state the child decides whether BACK is consumed; in every other
					// state BACK is consumed here whatever the child returns.
					if (mState == STATE_CAMERA) {
						Activity activity = getLocalActivityManager().getCurrentActivity();
						return activity.dispatchKeyEvent(event);
					}

					else {

						getLocalActivityManager().getCurrentActivity().dispatchKeyEvent(event);
						return true;
					}
				} catch (NullPointerException e) {

				}
			}
		}
		// Starts as true, so if the default dispatch throws IllegalStateException the event is
		// still reported as handled.
		boolean dispatch=true;
		try{
			dispatch = super.dispatchKeyEvent(event);
		}catch (java.lang.IllegalStateException e) {
			Logger.logException(e);
		}

		return dispatch;
	}

	/**
	 * FilterActivityからCameraActivityに変化する際に呼び出される。
	 */
	public void filterActivityToCameraActivity() {


		showCameraActivity();

		// The camera launch is only posted, so the filter is destroyed here first.
		getLocalActivityManager().destroyActivity(ID_FILTER_ACTIVITY+mFilterActivityId, true);

		Logger.debug(TAG, "destroy FilterActivity" + mFilterActivityId);

		mFilterActivityId++;
	}

	/**
	 * FilterActivityからCropActivity(クロップ画面)に変化する際に呼び出される。
	 */
	public void filterActivityToCropActivity() {
		Logger.debug(TAG, "filterActivityToCropActivity");
		setTabState(STATE_CROP);
		// Reuses the URI and size saved by cameraActivityToCropActivity and passes no file. If the
		// crop screen was never opened, these are still null and 0.
		showCropActivity(mCropUri, null, mCropSize);
		getLocalActivityManager().destroyActivity(ID_FILTER_ACTIVITY+mFilterActivityId, true);

		Logger.debug(TAG, "destroy FilterActivity" + mFilterActivityId);

		mFilterActivityId++;
	}


    /**
     * バージョン取得
     */
    protected String getVersionName()
    {
    // The empty string is returned when the package lookup fails.
    String version = "";
    try {

    	//バージョン情報
    	PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    	version = packageInfo.versionName;

    } catch (PackageManager.NameNotFoundException e) {
    	e.printStackTrace();
    }
    return version;
  }

	/**
	 * フィルター画面を破棄して、同じファイルで開き直す。
	 */
	public void invalidateFilterActivity()
	{
		// Destroys first and then shows again with the saved mFileUri, so the filter is rebuilt
		// under the next ID.
		getLocalActivityManager().destroyActivity(ID_FILTER_ACTIVITY+mFilterActivityId, true);

		Logger.debug(TAG, "destroy FilterActivity" + mFilterActivityId);

		mFilterActivityId++;

		showFilterActivity(mFileUri, -1);

	}

	/**
	 * キー操作のコントロールを許可しているかを返す。
	 */
	public boolean isAllowCtrl() {
		return mAllowCtrl;
	}
	 /**
	 * 結果を現在の子Activityへ渡す。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(TAG, "onActivityResult requestCode=%d resultCode=%d", requestCode, resultCode);

		Activity currentActivity = getLocalActivityManager().getCurrentActivity();

		Logger.debug(TAG, "onActivityResult currentActivity=%s", currentActivity);

		// Only camera, share and filter children receive results; a crop or agreement child, or no
		// child, gets nothing.
		if (currentActivity instanceof CameraActivity) {
			((CameraActivity)currentActivity).onActivityResult(requestCode, resultCode, data);
		} else if (currentActivity instanceof SnsShareActivity) {
			((SnsShareActivity)currentActivity).onActivityResult(requestCode, resultCode, data);
		} else if (currentActivity instanceof FilterActivity) {
			((FilterActivity)currentActivity).onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onCloseFromSignupPopup()
	{
		// The camera's menu button and badge count are refreshed only when the camera screen is
		// current; otherwise the call does nothing.
		if (mState == STATE_CAMERA) {
			if (getLocalActivityManager().getCurrentActivity() instanceof CameraActivity) {
				CameraActivity activity = (CameraActivity)getLocalActivityManager().getCurrentActivity();
				activity.setMenuBtn();
				activity.setBudgeCnt();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tab_camera);

		container = (FrameLayout) findViewById(R.id.container);

		// This cast requires the host activity to be SnsHomeActivity; the stamp methods rely on
		// the same parent.
		parent = (SnsHomeActivity)getParent();

		// Because mState is static, this also resets the state seen by any other instance.
		setTabState(STATE_CAMERA);

		mFileUri = null;

	}

	@Override
	public void onResume() {
		Logger.debug(TAG, "onResume mTabStart=%s mState=%d", mTabStart, mState);

		super.onResume();

		// Three outcomes: skip once when throughOnResume is set, reset everything when the tab was
		// just started, or reshow the camera when it is the current state.
		if (throughOnResume) {
			throughOnResume =false;

		}

		else{
			 if (mTabStart) {
				 // A tab start resets the tab: share, filter and crop are destroyed and a new
				 // camera is shown.
				 ShareActivityToCameraActivity();
			}
		    else {
		    	if (mState == STATE_CAMERA) {
		    		showCameraActivity();
				}
			}

			// Cleared only on the non-skipped path, so a tab start made while throughOnResume was
			// set is kept for the next resume.
			mTabStart = false;
		}
	}
  /**
   * false makes dispatchKeyEvent consume every key until this is set back to true.
   */
  public void setAllowCtrl(boolean allow){
	  mAllowCtrl = allow;
  }

  /**
	 * 現在の画面状態を設定する。
	 */
	public void setTabState(int state){
		Logger.debug(TAG, "setTabState=%d", state);
		mState = state;
	}

	/**
	 * ShareActivityを表示する。
	 */
	public void showShareActivity(String text, boolean changed) {
		setTabState(STATE_SHARE);
		
		stampAsync(StampName.SHARE_START, null, true);
		stampScreen(StampName.SHARE_START);
		// Unlike the other transitions, no screen is destroyed here, so the filter stays under its
		// current ID until a later transition destroys it.
		handler.post(new SharePostRunnable(this, text, changed));
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	public void startCameraMode()
	{
		// Nothing happens in camera state; crop is left with RESULT_CANCELED, which becomes
		// request code -1.
		if (mState == STATE_SHARE) {
			ShareActivityToCameraActivity();
		}
		else if (mState == STATE_FILTER) {
			filterActivityToCameraActivity();
		}
		else if(mState == STATE_CROP){
			cropActivityToCameraActivity(RESULT_CANCELED);
		}

	}

}
