/*
 * Abstract activity base that reads the user's token and name, then hands screen building to the
 * subclass's initLayout; if that fails, it logs and restarts the app through SnsHomeActivity. It
 * keeps a list of registered AsyncTasks and cancels the running ones on destroy, after stripping
 * drawables and text from the root_view tree. API errors are mapped from the last three digits of
 * their code to a message layout, and then the onErrorHandled hook runs. isInBackground stores its
 * answer in inBackground and handleEnterForeground consumes it, so resumeFromBackground only fires
 * its startup logging and update check after a background entry has been recorded.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.filters.StartupLogger;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.settings.ReviewDialog;
import jp.co.solnevan.mtl.cameran.android.update.UpdateChecker;
import jp.co.solnevan.mtl.cameran.android.update.UpdateCheckType;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseNoticeDto;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseErrorDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

public abstract class BaseActivity extends LeanplumActivity implements  DialogInterface.OnClickListener {

	protected String userToken;
	protected String userName;

	/**
	 * Created lazily by addTask and null until the first task is registered, which is why
	 * onDestroy checks it.
	 */
	private List<AsyncTask> runningTasks;
	/**
	 * Set by isInBackground and cleared by handleEnterForeground; true means a background entry
	 * was seen and has not yet been matched by a return.
	 */
	private boolean inBackground;

	// trueなら戻るキーで画面を閉じる
	protected boolean finishOnBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each caught failure, including OutOfMemoryError, is logged and the app restarted rather
		// than leaving a half-built screen; any other exception propagates.
		try {
			super.onCreate(savedInstanceState);

			// ユーザのトークンを取得
			UserInfoManager uiManager = UserInfoManager.getInstance(this);
			// Read once at creation; getUserToken reads the same setting again on each call, so
			// the two can differ if the setting changes later.
			userToken = uiManager.getDeviceSettingA();
			userName = uiManager.getUniqueId();

			// Runs after super.onCreate and after the user fields are set, so subclasses can use
			// userToken and userName inside initLayout.
			initLayout(savedInstanceState);
		} catch (OutOfMemoryError e) {
			Logger.error(e);
			SnsHomeActivity.restartApp(this);
		} catch (CoreException e) {
			Logger.error(e);
			SnsHomeActivity.restartApp(this);
		} catch (InflateException e) {
			Logger.error(e);
			SnsHomeActivity.restartApp(this);
		} catch (WrappedException e) {
			Logger.error(e);
			SnsHomeActivity.restartApp(this);
		} catch (Resources.NotFoundException e) {
			Logger.error(e);
			SnsHomeActivity.restartApp(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Only views under R.id.root_view are cleaned; a layout without that id skips cleanup and
		// just logs a warning.
		View v = findViewById(R.id.root_view);
		if (v != null) {
			cleanupView(v);
			Logger.info("exec cleanupView");
		} else {
			Logger.warn("Not found root_view... not exec cleanupView");
		}

		if (runningTasks != null) {
			for (AsyncTask task : runningTasks) {
				// Only tasks still running and not already cancelled get cancel(true), which may
				// interrupt their worker thread; all entries are then dropped by the clear below.
				if (task.getStatus() == AsyncTask.Status.RUNNING
						&& !task.isCancelled()) {
					task.cancel(true);
				}
			}
			runningTasks.clear();
		}

		// The superclass runs last, after views and tasks have been released.
		super.onDestroy();
	}

	protected boolean hideKeyboard(){
		boolean hide = hideSoftInput(this);
		Logger.debug("hideSoftInput", "hideSoftInput:" + hide);
		return hide;
	}


	/**
	 * buttonType selects which single header button is shown: 1 back, 2 left close, 3 right close;
	 * any other value hides all three. The same listener is attached to every one of these buttons
	 * that exists, visible or not.
	 */
	protected void setupTopButtons(View.OnClickListener listener, int buttonType) {
		View back = findViewById(R.id.back_btn_imageview);
		if (back != null) {
			back.setVisibility((buttonType == 1) ? View.VISIBLE : View.GONE);
			back.setOnClickListener(listener);
		}

		View leftClose = findViewById(R.id.left_close_btn_imageview);
		if (leftClose != null) {
			leftClose.setVisibility((buttonType == 2) ? View.VISIBLE : View.GONE);
			leftClose.setOnClickListener(listener);
		}

		View rightClose = findViewById(R.id.right_close_btn_imageview);
		if (rightClose != null) {
			rightClose.setVisibility((buttonType == 3) ? View.VISIBLE : View.GONE);
			rightClose.setOnClickListener(listener);
		}
	}

	/**
	 * If the code cannot be parsed, the CoreException is only logged: no message is shown and
	 * onErrorHandled is not called.
	 */
	public void showApiError(ApiResponseErrorDto errorDto) {
		try {
			String message = getErrorMessage(errorDto);
			LayoutUtil.setContentLayoutByName(this, message);
			onErrorHandled();
		} catch (CoreException e) {
			Logger.error(e);
		}
	}

	/**
	 * API返却エラーに応じたメッセージを用意する
	 *
	 * @throws CoreException
	 */
	private String getErrorMessage(ApiResponseErrorDto ed) throws CoreException {
		String message;

		// Known codes map to fixed strings, and 50 and 51 share one message. Example: a code
		// ending in "012" parses to 12 and selects msg_sns_server_err_012.
		int errorCode = parseErrorCode(ed);
		switch (errorCode) {
			case 3:
				message = getString(R.string.msg_sns_server_err_003);
				break;
			case 4:
				message = getString(R.string.msg_sns_server_err_004);
				break;
			case 5:
				message = getString(R.string.msg_sns_server_err_005);
				break;
			case 12:
				message = getString(R.string.msg_sns_server_err_012);
				break;
			case 28:
				message = getString(R.string.msg_sns_server_err_028);
				break;
			case 42:
				message = getString(R.string.msg_sns_server_err_042);
				break;
			case 50:
			case 51:
				message = getString(R.string.msg_err_050_051);
				break;
			case 57:
				message = getString(R.string.msg_sns_server_err_057);
				break;
			case 58:
				message = getString(R.string.msg_err_058);
				break;
			case 60:
				message = getString(R.string.msg_err_060);
				break;
			case 61:
				message = getString(R.string.msg_err_061);
				break;
			case 64:
				message = getString(R.string.msg_err_064);
				break;
			case 65:
				message = getString(R.string.msg_err_065);
				break;
			case 105:
				message = getString(R.string.msg_err_105);
				break;
			default:
				// Unlisted codes fall back to a formatted message that embeds the full original
				// code string, not the parsed number.
				message = getString(R.string.msg_sns_server_err_default, ed.code);
				break;
		}

		return message;
	}

	private int parseErrorCode(ApiResponseErrorDto ed) throws CoreException {
		try {
			// 下3桁
			String codeStr = ed.code.substring(ed.code.length() - 3);
			return Integer.parseInt(codeStr);
		} catch(Exception e) {
			throw new CoreException("bad Dto");
		}
	}

	/**
	 * エラーハンドルされた後に呼ばれる
	 */
	protected void onErrorHandled() {
		// nothing
	}

	/**
	 * 再試行を促すメッセージを表示する
	 */
	public void showRetryMessage() {
		LayoutUtil.setContentLayout(this, R.string.msg_try_again);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		try {
			// Only the release of the back key goes to onBackKey, whose answer is returned
			// directly; the press and all other keys take the normal dispatch.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					return onBackKey(event);
				}
			}
			ret = super.dispatchKeyEvent(event);
		} catch (IllegalStateException e) {
			// An IllegalStateException during dispatch is logged and the event is reported as not
			// handled.
			Logger.error(e);
		}
		return ret;
	}

	/**
	 * フルスクリーンにする
	 */
	public void enableFullscreen() {
		Window wd = getWindow();
		wd.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before any content is set, so this has to be called
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	protected boolean dispatchKeyEventSuper(KeyEvent event) {
		// Lets subclasses reach the default key dispatch, bypassing this class's back-key routing.
		return super.dispatchKeyEvent(event);
	}

	public boolean onBackKey(KeyEvent event) {
		// With finishOnBack set, back closes the screen with the fade and slide-down transition;
		// otherwise the event goes to the superclass dispatch directly, so it does not loop back
		// through dispatchKeyEvent here.
		if (finishOnBack) {
			finish();
			playCloseAnimation();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	protected void playCloseAnimation() {
		overridePendingTransition(R.anim.alpha_fadein, R.anim.translate_to_bottom);
	}

	//
	// utils
	//

	public FragmentManager requireFragmentManager() throws CoreException {
		// Turns a null manager into a checked CoreException, so callers handle it on their usual
		// error path.
		FragmentManager fm = getSupportFragmentManager();
		if (fm == null) {
			throw new CoreException("FragmentManager is null");
		}
		return fm;
	}

	public String getUserToken() {
		return UserInfoManager.getInstance(this).getDeviceSettingA();
	}

	public void showProgress() {
		View v = findViewById(R.id.progress_area);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
	}

	public void hideProgress() {
		View v = findViewById(R.id.progress_area);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	public boolean checkIdsId(String idsIdCurrent, String idsIdServer) {
		// An empty or null id on either side counts as a match; only two non-empty, different ids
		// fail. Example: ("a", "") passes, ("a", "a") passes, ("a", "b") fails.
		if ((TextUtils.isEmpty(idsIdCurrent)) || (TextUtils.isEmpty(idsIdServer))) {
			// どちらかが空ならばスルーする
			Logger.debug(String.format("idsIdCheck OK current=%s server=%s", idsIdCurrent, idsIdServer));
			return true;
		}
		if ((!TextUtils.isEmpty(idsIdCurrent))
				&& (!TextUtils.isEmpty(idsIdServer))
				&& (idsIdCurrent.equals(idsIdServer))) {
			Logger.debug(String.format("idsIdCheck OK current=%s server=%s", idsIdCurrent, idsIdServer));
			return true;
		}
		Logger.warn(String.format("idsIdCheck NG current=%s server=%s", idsIdCurrent, idsIdServer));
		return false;
	}

	/**
	 * Turns a null activity, a missing target activity or a bad parcelable in the intent into a
	 * CoreException carrying the original message.
	 */
	public static void startActivitySafely(Activity activity, Intent intent) throws CoreException {
		try {
			if (activity == null) {
				throw new CoreException("activity is null");
			}
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			throw new CoreException(e.getMessage());
		} catch (BadParcelableException e) {
			throw new CoreException(e.getMessage());
		}
	}

	/**
	 * Unlike startActivitySafely, a BadParcelableException is not converted here and propagates
	 * unchecked.
	 */
	public static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) throws CoreException {
		try {
			if (activity == null) {
				throw new CoreException("activity is null");
			}
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			throw new CoreException(e.getMessage());
		}
	}

	/**
	 * Every failure that startActivitySafely converts is swallowed, so the caller gets no sign
	 * that nothing started.
	 */
	public static void startActivityQuietly(Activity activity, Intent intent) {
		try {
			startActivitySafely(activity, intent);
		} catch (CoreException e) {
			// 静かに無視する
		}
	}


	protected void finishWithResult(int result) {
		// The result is set before finish so that it is delivered to the calling activity.
		setResult(result);
		finish();
	}

	protected void startIntent(Intent intent) throws CoreException {
		startActivitySafely(this, intent);
	}

	/**
	 * バックグランドタスクを登録する
	 * @param task 登録する{@link AsyncTask}クラス
	 */
	public void addTask(AsyncTask task) {
		// Tasks are only appended and stay listed until onDestroy clears them; a task added twice
		// is cancelled at most once because of the isCancelled check.
		if (runningTasks == null) {
			runningTasks = new ArrayList<AsyncTask>();
		}
		runningTasks.add(task);
	}

	/**
	 * Builds the screen; it is called from onCreate inside its error handling, so throwing either
	 * declared exception restarts the app.
	 */
	protected abstract void initLayout(Bundle savedInstanceState) throws WrappedException, CoreException;

	/**
	 * viewsをNULLにしていく
	 */
	public static void cleanupView(View view) {
		// Null children are skipped here, so the recursion below needs no check of its own.
		if (view == null) {
			return;
		}

		// ImageButton is tested before ImageView because it is a subclass of it; each view gets at
		// most one type-specific reset.
		if (view instanceof ImageButton) {
			((ImageButton)view).setImageDrawable(null);
		} else if (view instanceof ImageView) {
			((ImageView)view).setImageDrawable(null);
		} else if (view instanceof SeekBar) {
			((SeekBar)view).setProgressDrawable(null);
			((SeekBar)view).setThumb(null);
		} else if (view instanceof TextView) {
			((TextView)view).setText(null);
		}

		view.setBackgroundDrawable(null);
		view.destroyDrawingCache();
		view.removeCallbacks(null);

		// Children are cleared after their parent, depth first, covering the whole tree.
		if (view instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) view;
			int count = parent.getChildCount();
			for (int i = 0; i < count; i++) {
				cleanupView(parent.getChildAt(i));
			}
		}
	}

	/**
	 * Empty default for dialog button clicks; subclasses override it to react.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	protected int saveNoticeCount(ApiResponseNoticeDto ndto) {
		int count = 0;
		// A null dto, a null count or a non-numeric count returns 0 and leaves the stored count
		// untouched; only a parsed value is saved. Example: "7" is stored and returned as 7, "x"
		// returns 0.
		if ((ndto != null) && (ndto.count != null)) {
			try {
				count = Integer.valueOf(ndto.count);
				UserInfoManager.getInstance(BaseActivity.this).setNoticeCount(count);
			} catch (NumberFormatException e) {
				// ゼロにしとく
			}
		}
		return count;

	}


	public static boolean hideSoftInput(Activity activity) {
		boolean ret = false;

		// キーボードを隠す
		View view = activity.getCurrentFocus();
		// Without a focused view there is no window token to hide the keyboard from, so false is
		// returned.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			ret = imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		return ret;
	}

	protected void scheduleBackgroundCheck() {
		// On KITKAT and later the check runs 500 ms later on this thread's looper through
		// BackgroundCheckTask; earlier versions check at once. Both paths log the same event when
		// in the background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// KitKat以降は少し待ってから判定する
			new Handler().postDelayed(new BackgroundCheckTask(this), 500L);
		} else {
			if (isInBackground()) {
				new StartupLogger(this).logEventThree();
			}
		}
	}

	protected boolean isInBackground() {
		ActivityManager am = (ActivityManager) this.getSystemService(Activity.ACTIVITY_SERVICE);
		// Only the single top task is read, and its top activity decides the result.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		ComponentName top = tasks.get(0).topActivity;
		String className = top.getShortClassName();
		String classPackage = top.getPackageName();
		String pkgName = this.getPackageName();

		// Reset on every call, so the stored flag always reflects the latest check.
		inBackground = false;

		// A top activity from another package means background. On KITKAT and later, when its
		// class name contains "Activity", background holds only if that name is exactly
		// FeelUxActivity; e.g. a top class named "SomeActivity" gives false.
		if (!pkgName.equals(classPackage)) {
			// 異なるpkgのアクティビティが起動されてたらもれなくバックグラウンドへ
			inBackground = true;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && className.contains("Activity")) {
				// KitKat以降はトップのクラス名で判定する
				inBackground = (className.equals("FeelUxActivity") );
			}
		}

		if (inBackground) {
			Logger.info("enterBackground top=" + top);
		}

		return inBackground;
	}

	protected boolean handleEnterForeground(){
		boolean result = false;
		// Consumes the flag: returns true once per recorded background entry, then false until
		// isInBackground sets it again.
		if (inBackground) {
			// foreground
			inBackground = false;
			Logger.info("enterForeground");
			result = true;
		}
		return result;
	}

	protected boolean resumeFromBackground(){
		boolean result =  handleEnterForeground();
		// Runs only on a real return from background: calls ReviewDialog.incrementBootTime, logs
		// the second startup event, schedules the start log and the meta-info request, and runs a
		// normal update check.
		if(result){
			ReviewDialog.incrementBootTime(this);
			StartupLogger logger = new StartupLogger(this);
			logger.logEventTwo();
			logger.scheduleStartLog( 0, 3000);
			logger.requestSnsMetaInfo(3000);
			UpdateChecker.check(this, UpdateCheckType.normal, false);
		}

		return result;
	}
}
