/*
 * Abstract base activity that handles screen setup, teardown, key routing and shared helpers for
 * its subclasses. onCreate builds the analytics helper, reads the app token and signup id from
 * UserInfoManager, fetches the user logger and then hands off to the subclass's onCreateExec. If
 * one of the listed error types escapes, the error is logged and the app restarts from
 * SnsHomeActivity. On destroy, drawables and text are stripped from the view tree under the root
 * view, and then tasks registered through addTask are cancelled. Key events are dispatched only
 * while mAllowCtrl is true. Other members turn server error codes into toast text, build analytics
 * labels and start activities so that launch failures surface as CoreException.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseNoticeDto;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.DialogUtil;
import jp.co.solnevan.mtl.cameran.android.util.MTLUserLogger;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsResponseShareDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseErrorDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.GoogleAnalyticsUtil;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

/**
 * 処理の共通化を目的としたActivity
 */
public abstract class CommonActivity extends LocalyticsLeanplumFragmentActivity
        implements DialogInterface.OnClickListener {

    /**
     * Rebuilt from the application context in both onCreate and onStart, so it holds the instance
     * made at the latest start.
     */
    public GoogleAnalyticsUtil gaUtil;

    /**
     * Values for init's left argument; each one picks the single header button to show.
     */
    protected static final int BACK_BUTTON = 1;
    protected static final int LEFT_CLOSE_BUTTON = 2;
    protected static final int RIGHT_CLOSE_BUTTON = 3;

    /**
     * Layout ids exposed as constants; ROOT_VIEW is the subtree that onDestroy cleans.
     */
    public static final int ROOT_VIEW_CONTAINER = R.id.root_view_container;
    public static final int ROOT_VIEW = R.id.root_view;
    public static final int ROOT_VIEW_LISTVIEW = R.id.root_view_listview;

    /**
     * When true, the header buttons and the back key close the screen with the fixed finish
     * transition; when false, the back key goes through normal superclass dispatch.
     */
    protected boolean mDefaultAnimFinishActivity = false;

    /** ユーザーログ */
    private MTLUserLogger mLogger;

    /** タスクリスト */
    private List<AsyncTask> mTaskList;

    /**
     * Assigned in onCreate only within this class, so it is a snapshot taken at creation;
     * getAppToken reads UserInfoManager again instead.
     */
    protected String token;

    /**
     * Signup id captured in onCreate alongside the token.
     */
    protected String identifier;

    /**
     * Gate for dispatchKeyEvent: while false, every key event is reported as handled and never
     * reaches the superclass.
     */
    private boolean mAllowCtrl = true;

    /**
     * Does nothing here; a subclass must override it to act on dialog buttons.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Errors from the superclass setup and from onCreateExec are handled the same way;
        // exception types not listed propagate unchanged.
        try {
            super.onCreate(savedInstanceState);
            gaUtil = new GoogleAnalyticsUtil(getApplicationContext());

            // Token and identifier are read before onCreateExec so that subclass setup can use
            // them.
            UserInfoManager uim = UserInfoManager.getInstance(this);
            token = uim.getAppToken();
            identifier = uim.getSignupId();
            mLogger = MTLUserLogger.getInstance(getApplicationContext());
            // Subclass setup runs last, after gaUtil, token, identifier and the logger are all
            // set.
            onCreateExec(savedInstanceState);
            // Returning here keeps a successful start from reaching the restart call after the
            // catch blocks.
            return;

        } catch (OutOfMemoryError e) {
            Logger.logException(e);

        } catch (calvizo.core.exception.CoreException e) {
            Logger.logException(e);

        } catch (InflateException e) {
            Logger.logException(e);

        } catch (WrappedException e) {
            Logger.logException(e);

        } catch (Resources.NotFoundException e) {
            Logger.logException(e);

        }
        // 初期化に失敗した場合はホームからやり直す
        SnsHomeActivity.restartActivity(this);
    }

    /**
     * onCreate() の中身。
     * onCreate()にてスーパークラスの処理に続いて、このメソッドの中身が実行される
     * @param savedInstanceState 保存されたインスタンスの値
     * @throws WrappedException 何らかのエラーが発生した場合
     * @throws calvizo.core.exception.CoreException 例外処理で何らかの異常が発生した場合
     */
    protected abstract void onCreateExec(Bundle savedInstanceState)
            throws WrappedException, calvizo.core.exception.CoreException;

    /**
     * Views are cleaned before tasks are cancelled and before the superclass teardown; a layout
     * without the root_view id skips cleanup and only logs.
     */
    @Override
    protected void onDestroy() {
        View v = findViewById(ROOT_VIEW);
        if (v != null) {
            cleanupView(v);
            Logger.verbose("exec cleanupView");
        } else {
            Logger.info("Not found root_view... not exec cleanupView");
        }

        if (mTaskList != null) {
            for (final AsyncTask task : mTaskList) {
                // Only tasks in the RUNNING state are cancelled, with interruption allowed;
                // pending or finished tasks are simply dropped from the list.
                if (task.getStatus() == AsyncTask.Status.RUNNING) {
                    if (!task.isCancelled()) {
                        task.cancel(true);
                    }
                }
            }
            // Clearing drops the references so the destroyed activity no longer holds its tasks.
            mTaskList.clear();
        }

        super.onDestroy();
    }

    /**
     * Recursively strips a view and, for a ViewGroup, every descendant depth first; null is
     * ignored. Each view is handled only by the first type check it matches, and then its
     * background and drawing cache are cleared as well.
     */
    public static void cleanupView(View v) {
        if (v == null) {
            return;
        }

        if (v instanceof ImageButton) {
            ((ImageButton) v).setImageDrawable(null);
        } else if (v instanceof ImageView) {
            ((ImageView) v).setImageDrawable(null);
        } else if (v instanceof SeekBar) {
            ((SeekBar) v).setProgressDrawable(null);
            ((SeekBar) v).setThumb(null);
        } else if (v instanceof TextView) {
            ((TextView) v).setText(null);
        }

        v.setBackgroundDrawable(null);
        v.destroyDrawingCache();
        v.removeCallbacks(null);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            // The child count is read once before the loop; cleanup neither adds nor removes
            // children, so the count stays valid.
            for (int idx = 0, max = vg.getChildCount(); idx < max; idx++) {
                cleanupView(vg.getChildAt(idx));
            }
        }
    }

    /**
     * Replaces the helper made in onCreate with a fresh one on every start, including the first.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gaUtil = new GoogleAnalyticsUtil(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * ProgressBarの表示
     */
    public void showProgress() {
        // Looks up the progressbar id on each call; layouts without that view are silently
        // ignored.
        final View v = findViewById(R.id.progressbar);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ProgressBarの非表示
     */
    public void dismissProgress() {
        // GONE rather than INVISIBLE, so the bar also gives up its layout space.
        final View v = findViewById(R.id.progressbar);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the header button that matches left and hides the others, yet every button present
     * gets the listener. For example, left = 3 shows only right_close_button, and a value outside
     * 1 to 3 hides all three. Buttons missing from the layout are skipped.
     */
    protected void init(View.OnClickListener listener, int left) {

        View backButton = findViewById(R.id.back_button);
        if (backButton != null) {
            backButton.setVisibility(left == BACK_BUTTON ? View.VISIBLE : View.GONE);
            backButton.setOnClickListener(listener);
        }

        View leftCloseButton = findViewById(R.id.left_close_button);
        if (leftCloseButton != null) {
            leftCloseButton.setVisibility(left == LEFT_CLOSE_BUTTON ? View.VISIBLE : View.GONE);
            leftCloseButton.setOnClickListener(listener);
        }

        View rightCloseButton = findViewById(R.id.right_close_button);
        if (rightCloseButton != null) {
            rightCloseButton
                    .setVisibility(left == RIGHT_CLOSE_BUTTON ? View.VISIBLE : View.GONE);
            rightCloseButton.setOnClickListener(listener);
        }
    }

    /**
     * Handles clicks from the three header buttons; any other id has no effect. finish comes
     * before overridePendingTransition, the order the platform needs for the closing transition to
     * apply.
     */
    protected void onBackOrCloseButtonClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
            case R.id.left_close_button:
            case R.id.right_close_button:
                finish();
                if (mDefaultAnimFinishActivity) {
                    setDefaultAnimFinishActivity();
                }
                break;
        }
    }

    /**
     * Enter and exit animations for opening a screen, passed as raw resource ids.
     */
    protected void setDefaultAnimStartActivity() {
        overridePendingTransition(2130968602, 2130968577);
    }

    /**
     * Closing counterpart, always called right after finish by the back and close paths.
     */
    protected void setDefaultAnimFinishActivity() {
        overridePendingTransition(2130968576, 2130968604);
    }

    /**
     * Called by dispatchKeyEvent when the back key is released. If mDefaultAnimFinishActivity is
     * set, it closes the screen itself and reports the key as handled. Otherwise the event goes to
     * the superclass dispatch, bypassing this class's own override.
     */
    public boolean dispatchBackKeyEvent(KeyEvent event) {
        if (mDefaultAnimFinishActivity) {
            finish();
            setDefaultAnimFinishActivity();
            return true;
        }

        return super.dispatchKeyEvent(event);

    }

    /**
     * Sends only the back key's ACTION_UP to dispatchBackKeyEvent; the back key's ACTION_DOWN and
     * every other key go straight to the superclass. An IllegalStateException during dispatch is
     * logged and the event is reported unhandled (false). While mAllowCtrl is false, nothing is
     * dispatched and true is returned.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean retValue = true;

        if (mAllowCtrl) {
            try {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_UP:

                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_BACK:
                                retValue = dispatchBackKeyEvent(event);
                                break;
                            default:
                                retValue = super.dispatchKeyEvent(event);
                                break;
                        }

                        break;
                    default:
                        retValue = super.dispatchKeyEvent(event);
                        break;
                }
            } catch (IllegalStateException e) {
                Logger.logException(e);
                retValue = false;
            }
        }

        return retValue;
    }

    /**
     * Gives subclasses the superclass dispatch directly, skipping the mAllowCtrl gate and the
     * back-key handling above.
     */
    protected boolean dispatchKeyEventParent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Delegates to the static form for this activity and logs whether the keyboard was hidden.
     */
    protected boolean hideSoftInput() {
        boolean result = hideSoftInput(this);
        Logger.debug("hideSoftInput", "hideSoftInput:" + result);
        return result;
    }

    /**
     * SHOW_FORCED asks the input method to show the keyboard even without an explicit user
     * request.
     */
    protected void showSoftInput(View editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * キーボードを閉じる.
     * @param activity
     * @return softInput を閉じたらtrueを返す
     */
    public static boolean hideSoftInput(Activity activity) {
        // A focused view is needed only for its window token; with no current focus, the method
        // returns false without asking the input method.
        View v = activity.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } else {
            return false;
        }
    }

    /**
     * Same as hideSoftInput(Activity) but with HIDE_IMPLICIT_ONLY, so a keyboard the user opened
     * explicitly is left up.
     */
    public static boolean hideImplicitOnly(Activity activity) {
        View v = activity.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            return false;
        }
    }

    /**
     * Parses the dto's count string, stores it in UserInfoManager and returns it. A null dto or
     * count returns 0 and leaves the stored value alone. A non-numeric count such as "abc" prints
     * the stack trace and also returns 0 without storing anything.
     */
    protected int setNoticeCount(ApiResponseNoticeDto dto) {
        int count = 0;
        if (dto != null && dto.count != null) {
            try {
                count = Integer.valueOf(dto.count);
                UserInfoManager.getInstance(this).setNoticeCount(count);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return count;
    }

    /**
     * Only action 16 does anything. It builds a title-less dialog with a transparent background on
     * the parent activity from a fixed layout, hides the view with the height id, fills the text
     * and button from fixed string resources and shows it. Any other action is ignored.
     */
    protected void showCameranDialog(int action) {
        if (16 == action) {
            final Dialog dialog = new Dialog(getParent());
            // requestFeature has to run before setContentView, or the platform throws.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(2130903048);
            dialog.findViewById(R.id.height).setVisibility(View.GONE);
            final TextView mainTextView = (TextView) dialog.findViewById(R.id.text);
            mainTextView.setText(getString(2131493736));
            final Button okButton = (Button) dialog.findViewById(R.id.btn1);
            okButton.setText(2131493020);
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The guard makes a tap after the dialog is gone do nothing.
                    if (dialog.isShowing()) {
                        DialogUtil.dismiss(dialog);
                    }
                }
            });
            DialogUtil.show(dialog);
        }
    }

    /**
     * Uses the same string resource as the action-16 dialog message.
     */
    public void showToastCommonError() {
        ToastUtil.showToast(this, 2131493736);
    }

    /**
     * Toasts the text chosen by getErrMsgResId and then runs the onFinishShowError hook. If the
     * dto's code cannot be read, the CoreException is logged and neither the toast nor the hook
     * runs.
     */
    public void showErrorToast(ApiResponseErrorDto dto) {
        try {
            ToastUtil.showToast(this, getErrMsgResId(dto));

            // エラーポップアップだしたあとの処理
            onFinishShowError();
        } catch (calvizo.core.exception.CoreException e) {
            Logger.logException(e);
        }
    }

    /**
     * Hook that runs only after an error toast was actually shown; it is empty here.
     */
    protected void onFinishShowError() {
    }

    /**
     * Reads UserInfoManager on every call instead of returning the token field set in onCreate.
     */
    public String getAppToken() {
        return UserInfoManager.getInstance(this).getAppToken();
    }

    /**
     * 共通エラーの場合、用意されているエラーメッセージ文言を取得する
     * @param dto
     * @return
     * @throws calvizo.core.exception.CoreException
     */
    private String getErrMsgResId(ApiResponseErrorDto dto) throws calvizo.core.exception.CoreException {
        String result = null;
        // The switch uses the code's last three digits, so code "E0028" gives "028" and then 28.
        // Numbers without a case fall to the default, which formats a generic message with the
        // full code.
        switch (getErrorNo(dto)) {
            case 3:
                result = getString(2131493699);
                break;

            case 4:
                result = getString(2131493700);
                break;

            case 5:
                result = getString(2131493701);
                break;

            case 12:
                result = getString(2131493702);
                break;

            case 28:
                result = getString(2131493703);
                break;

            case 42:
                result = getString(2131493704);
                break;

            // Error numbers 50 and 51 share one message.
            case 50:
            case 51:
                result = getString(2131493432);
                break;

            case 57:
                result = getString(2131493705);
                break;

            case 58:
                result = getString(2131493434);
                break;

            case 60:
                result = getString(2131493436);
                break;

            case 61:
                result = getString(2131493437);
                break;

            case 64:
                result = getString(2131493438);
                break;

            case 65:
                result = getString(2131493439);
                break;

            case 105:
                result = getString(2131493443);
                break;

            default:
                // dto.code cannot be null here, because getErrorNo would already have thrown.
                result = getString(2131493708, dto.code);
                break;
        }

        return result;
    }

    /** エラーコード末尾3桁をエラー番号として取得する */
    private int getErrorNo(ApiResponseErrorDto dto) throws calvizo.core.exception.CoreException {
        int result = -1;
        try {
            // Any failure here becomes CoreException("bad Dto"): a null dto or code, a code
            // shorter than three characters, or a tail that is not numeric. For example, "AB105"
            // yields 105, while "12" throws.
            result = Integer.parseInt(dto.code.substring(dto.code.length() - 3));
        } catch (Exception e) {
            throw new calvizo.core.exception.CoreException("bad Dto");
        }

        return result;
    }

    /**
     * The label has the form message:MODEL:SDK_INT:versionName; the message and its colon are left
     * out when the dto or its message is null.
     */
    protected String getErrorGALogMessage(SnsResponseShareDto dto) {
        StringBuffer label = new StringBuffer();
        if (dto != null) {
            if (dto.message != null) {
                label.append(dto.message).append(":");
            }
        }
        label.append(getBuildInfo());

        return label.toString();
    }

    /**
     * Same layout as the share overload, but it takes error.desc; a null error or desc leaves only
     * the build info.
     */
    protected String getErrorGALogMessage(ApiResponseDto dto) {
        StringBuffer label = new StringBuffer();
        if (dto != null) {
            if (dto.error != null && dto.error.desc != null) {
                label.append(dto.error.desc).append(":");
            }
        }
        label.append(getBuildInfo());

        return label.toString();
    }

    /**
     * Joins device model, SDK level and versionName with colons; versionName is "" if the package
     * lookup fails.
     */
    protected String getBuildInfo() {
        StringBuffer data = new StringBuffer();
        data.append(Build.MODEL).append(":")
                .append(Build.VERSION.SDK_INT).append(":")
                .append(getVersionName());

        return data.toString();
    }

    protected String getVersionName() {
        String retVal = "";

        try {
            // Looks up this app's own package; on NameNotFoundException the stack trace is printed
            // and "" is returned.
            retVal = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * Instance shortcut for the static form, using this activity.
     */
    protected void startActivitySafety(Intent intent) throws calvizo.core.exception.CoreException {
        startActivitySafety(this, intent);
    }

    /**
     * Activityの表示処理
     * @param activity
     * @param intent  遷移先Activityを制御するIntent
     */
    public static void startActivitySafety(Activity activity, Intent intent) throws calvizo.core.exception.CoreException {
        // A null activity, BadParcelableException and ActivityNotFoundException all become
        // CoreException, so callers handle one checked type; other runtime failures pass through.
        try {
            if (activity == null) {
                throw new calvizo.core.exception.CoreException("activity is null");
            }
            activity.startActivity(intent);
        } catch (BadParcelableException e) {
            throw new calvizo.core.exception.CoreException(e.getMessage());
        } catch (ActivityNotFoundException e) {
            throw new calvizo.core.exception.CoreException(e.getMessage());
        }
    }

    protected void startActivityForResultSafety(Intent intent, int requestCode)
            throws calvizo.core.exception.CoreException {
        startActivityForResultSafety(this, intent, requestCode);
    }

    /**
     * Unlike startActivitySafety, this form does not convert BadParcelableException, which
     * propagates unchanged.
     */
    public static void startActivityForResultSafety(Activity activity, Intent intent,
            int requestCode) throws calvizo.core.exception.CoreException {
        try {
            if (activity == null) {
                throw new calvizo.core.exception.CoreException("activity is null");
            }
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            throw new calvizo.core.exception.CoreException(e.getMessage());
        }
    }

    /**
     * FragmentManagerを取得(取得できない場合は例外発出)
     * @return FragmentManager
     */
    public android.support.v4.app.FragmentManager getSupportFragmentManagerNotNull() throws calvizo.core.exception.CoreException {
        // Turns a null FragmentManager into a checked CoreException.
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            throw new calvizo.core.exception.CoreException("FragmentManager is null");
        }
        return fm;
    }

    /**
     * Returns false only when both ids are non-empty and differ; if either one is empty, the check
     * passes. For example, ("a","") and ("a","a") give true, while ("a","b") gives false and is
     * logged at info level.
     */
    public boolean idsIdCheck(String currentId, String responseId) {
        boolean result = true;
        if (calvizo.core.http.StringUtils.isEmpty(currentId) || calvizo.core.http.StringUtils.isEmpty(responseId)) {
            Logger.debug(
                    String.format("idsIdCheck OK current=%s server=%s", currentId, responseId));
        } else if (calvizo.core.http.StringUtils.isNotEmpty(currentId) && calvizo.core.http.StringUtils.isNotEmpty(responseId)
                && currentId.equals(responseId)) {
            Logger.debug(
                    String.format("idsIdCheck OK current=%s server=%s", currentId, responseId));
        } else {
            Logger.info(
                    String.format("idsIdCheck NG current=%s server=%s", currentId, responseId));
            result = false;
        }

        return result;
    }

    public boolean isAllowCtrl() {
        return mAllowCtrl;
    }

    /**
     * Setting false makes dispatchKeyEvent swallow every key event, including back.
     */
    public void setAllowCtrl(boolean mAllowCtrl) {
        this.mAllowCtrl = mAllowCtrl;
    }

    /**
     * The list is created on first use and does not remove duplicates; every registered task is
     * looked at in onDestroy.
     */
    public void addTask(AsyncTask task) {
        if (null == mTaskList) {
            mTaskList = new ArrayList<AsyncTask>();
        }
        mTaskList.add(task);
    }

    /**
     * A call made before any addTask is ignored; remove takes out only the first matching entry.
     */
    protected void removeTask(AsyncTask task) {
        if (null == mTaskList) {
            return;
        }

        mTaskList.remove(task);
    }

    /**
     * Set in onCreate, so it is null until that step has run.
     */
    public MTLUserLogger getMtlLogger() {
        return mLogger;
    }

    /**
     * Forwards to the logger with this activity as context.
     */
    public void stampScreen(jp.co.solnevan.mtl.cameran.android.constants.k id) {
        mLogger.stampScreen(this, id);
    }

    /**
     * Overloads without isHit pass false to the logger.
     */
    public void stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k id) {
        mLogger.stampAsync(this, id, false);
    }

    public void stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k id, boolean isHit) {
        mLogger.stampAsync(this, id, isHit);
    }

    public void stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k id,
            Map<jp.co.solnevan.mtl.cameran.android.constants.l, String> customValues) {
        mLogger.stampAsync(this, id, customValues, false);
    }

    public void stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k id,
            Map<jp.co.solnevan.mtl.cameran.android.constants.l, String> customValues, boolean isHit) {
        mLogger.stampAsync(this, id, customValues, isHit);
    }

}
