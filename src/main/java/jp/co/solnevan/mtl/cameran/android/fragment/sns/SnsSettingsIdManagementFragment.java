/*
 * Edits the user's ID and whether it can be found by search, loading the current values from the
 * server and posting changes back. onCreateViewExec builds a two-row table with the ID field and
 * the search switch, then starts ApiRequestSnsSettingsTask. setValues fills the field and switch
 * from the settings response held in mSnsSettingsDto. The completion button checks the ID length,
 * then either just goes back when nothing changed or starts ApiRequestSnsPostSettingsTask with the
 * stored push settings and the new values. mIdSearchValue is the state shared by the switch, the
 * loaded settings and the post request. The tab widget stays hidden while the fragment is resumed.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.constants.StampKey;
import jp.co.solnevan.mtl.cameran.android.constants.StampParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSettingsDto;
import jp.co.solnevan.mtl.cameran.android.manager.gcm.GCMManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostSettingsTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsSettingsTask;
import jp.co.solnevan.mtl.cameran.android.util.CameranDisplayUtil;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtil;
import jp.co.solnevan.mtl.cameran.android.view.RoundTableView;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

import calvizo.core.view.SlideButton;

@SuppressLint("InflateParams")
public class SnsSettingsIdManagementFragment extends CommonFragment implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = SnsSettingsIdManagementFragment.class.getSimpleName();
    /**
     * The ID must have at least this many characters to be posted or included in the commit stamp;
     * the input field caps it at MAX_LENGTH_CAMERAN_ID.
     */
    private final static int MIN_LENGTH_CAMERAN_ID = 3;
    private final static int MAX_LENGTH_CAMERAN_ID = 15;
    /**
     * Tag on the search switch that onCheckedChanged uses to recognise it.
     */
    private final static String TAG_ALLOWED_SEARCH = "allowed_search";

    private final int TABLE_VIEW_MARGIN = 10;
    EditText mIdEditText;
    SlideButton mIdSearchSlideButton;

    // 1 when the ID is hidden from search, 0 when it is searchable
    private int mIdSearchValue;

    ApiRequestSnsSettingsTask mSettingsTask;
    ApiResponseSnsSettingsDto mSnsSettingsDto = null;
    int mStatusBarHeight;

    Button mCompletionButton;

    ApiRequestSnsPostSettingsTask mPostSettingsTask;

    /**
     * Each callback is created once per fragment instance with a reference to this fragment, and
     * is handed to the matching API task.
     */
    private Callback<ApiResponseSnsSettingsDto> mSettingsCallback = new SettingsCallback(this);
    private Callback<ApiResponseDto> mPostSettingsCallback = new PostSettingsCallback(this);

    @Override
    protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sns_settings_id_account, container, false);
        init(v, inflater);
        // The settings request starts as soon as the view exists, behind a progress indicator.
        startSnsSettingsApiTask();
        return v;
    }

    @Override
    protected void onCreateExec(Bundle savedInstanceState) {
        // Measured once here and later subtracted when positioning the validation toast.
        mStatusBarHeight = CameranDisplayUtil.getStatusBarHeight(getActivityNotNull().getApplicationContext());
    }

    /**
     * The tab widget is restored when leaving and hidden again in onResume, so it is hidden only
     * while this screen is active.
     */
    @Override
    public void onPause() {
        super.onPause();
        showTabWidget();
    }

    private void init(View v, LayoutInflater inflater) {
        Context context = getActivityNotNull().getApplicationContext();

        v.findViewById(R.id.sns_settings_back_button).setOnClickListener(this);
        mCompletionButton = (Button) v.findViewById(R.id.sns_settings_completion_button);
        mCompletionButton.setOnClickListener(this);

        ArrayList<View> cellViewList = new ArrayList<View>();
        cellViewList.add(getCameranIdView(inflater));
        {
            @SuppressLint("InflateParams")
            View cell = inflater.inflate(R.layout.sns_settings_list_promotion, null);
            TextView text = (TextView) cell.findViewById(R.id.sns_settings_list_main_text);
            text.setText(R.string.sns_settings_id_search);
            float size = context.getResources().getDimensionPixelSize(R.dimen.textsize_formitem);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            mIdSearchSlideButton = (SlideButton) cell.findViewById(R.id.sns_settings_list_main_slidebutton);
            // The switch starts checked, meaning searchable, before its listener is attached, so
            // this initial state cannot reach onCheckedChanged; mIdSearchValue keeps its default
            // 0, which matches checked.
            mIdSearchSlideButton.setChecked(true);
            mIdSearchSlideButton.setOnCheckedChangeListener(this);
            mIdSearchSlideButton.setTag(TAG_ALLOWED_SEARCH);
            cellViewList.add(cell);
        }

        LinearLayout id_management_tableViewLayout = (LinearLayout) v.findViewById(R.id.sns_settings_id_management_tableViewLayout);
        ViewUtil.removeAllViews(id_management_tableViewLayout);
        // No cell click listener is passed, so the rows respond only through their own field and
        // switch.
        RoundTableView roundTableView = new RoundTableView(context, cellViewList, null, TABLE_VIEW_MARGIN, 0L);
        id_management_tableViewLayout.addView(roundTableView);
    }

    private View getCameranIdView(LayoutInflater inflater) {
        View cell = inflater.inflate(R.layout.sns_settings_list_cameran_id, null);

        TextView cameran_id_title = (TextView) cell.findViewById(R.id.sns_settings_list_main_title);
        cameran_id_title.setText(getStringSafety(R.string.sns_settings_id_text));
        mIdEditText = (EditText) cell.findViewById(R.id.sns_settings_list_main_edit_text);
        // Starts empty; the real ID arrives through setValues once the settings are loaded.
        mIdEditText.setText(null);
        mIdEditText.setHint(R.string.sns_settings_id_hint);
        mIdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Filters run in array order: CameranIdInputFilter first, then the length cap of 15
        // characters.
        InputFilter[] filters = new InputFilter[] { new CameranIdInputFilter(this), new InputFilter.LengthFilter(MAX_LENGTH_CAMERAN_ID) };
        mIdEditText.setFilters(filters);
        mIdEditText.setOnFocusChangeListener(new CameranIdFocusListener(this));
        mIdEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mIdEditText.setOnEditorActionListener(new CameranIdEditorActionListener(this));

        return cell;
    }

    final String getCameranID() {
        return mIdEditText.getText().toString();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getTag() != null) {
            String tag = (String) buttonView.getTag();
            if (TAG_ALLOWED_SEARCH.equals(tag)) {
                // Inverts the switch: checked gives 0 (searchable) and unchecked gives 1 (hidden).
                mIdSearchValue = !isChecked ? 1 : 0;
            }
            // The stamp is sent for any tagged button and carries the current mIdSearchValue.
            LinkedHashMap<StampParam, String> params = new LinkedHashMap<StampParam, String>();
            params.put(StampParam.flg, String.valueOf(mIdSearchValue));
            stampAsync(StampKey.OTHER_SETTING_ID_FRIEND, params, true);
        }
    }

    @Override
    protected void onClickExec(View view) {
        switch (view.getId()) {
            case R.id.sns_settings_back_button:
                prevFragment();
                stampAsync(StampKey.OTHER_SETTING_ID_BACK, true);
                break;

            case R.id.sns_settings_completion_button:
                String id = getCameranID();
                LinkedHashMap<StampParam, String> params = null;
                // The ID goes into the stamp only with 3 or more characters, and shorter input
                // stamps with null params. The stamp is sent even when the post below is refused.
                if (id != null && MIN_LENGTH_CAMERAN_ID <= id.length()) {
                    params = new LinkedHashMap<StampParam, String>();
                    params.put(StampParam.cameran_id, id);
                }
                stampAsync(StampKey.OTHER_SETTING_ID_COMMIT, params, true);
                startSnsPostSettingsApiTask();
                break;
            default:
                break;
        }
    }

    /**
     * Requires mSnsSettingsDto and its settings to be non-null. The switch is checked unless the
     * loaded type is 1, mirroring the mapping in onCheckedChanged.
     */
    final void setValues() {
        mIdEditText.setText(mSnsSettingsDto.settings.cameranId);
        mIdSearchValue = mSnsSettingsDto.settings.openCameranIdType;
        mIdSearchSlideButton.setChecked((mIdSearchValue != 1));

        Handler handler = new Handler();
        // The keyboard task runs 200 ms later on the Handler of the thread that called setValues.
        handler.postDelayed(new ShowKeyboardTask(this), 200);
    }

    /**
     * Builds a short toast from toast_layout at the given gravity and offsets; a null or empty
     * message is shown as "no message".
     */
    final void showCustomToast(Context context, String message, int gravity, int left, int top) {
        final Toast toast = new Toast(context);
        toast.setGravity(gravity, left, top);
        final View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        toast.setView(view);
        String msg = (message == null || message.isEmpty()) ? "no message" : message;
        final TextView textView = (TextView) view.findViewById(R.id.toast_text);
        textView.setText(msg);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    final void startSnsPostSettingsApiTask() {

        // While a post task is held in mPostSettingsTask, further completion taps do nothing.
        if (mPostSettingsTask != null) {
            return;
        }

        // Nothing can be posted before the settings load, because the request reuses their push
        // values.
        if (mSnsSettingsDto == null || mSnsSettingsDto.settings == null) {
            return;
        }

        String id = getCameranID();
        // For example, "ab" (2 characters) is too short, so the field takes focus and the toast
        // appears near it. A field bottom of 400 with a status bar of 50 gives a top offset of
        // 350.
        if ((id == null || id.length() < MIN_LENGTH_CAMERAN_ID)) {
            Rect rect = new Rect();
            mIdEditText.getGlobalVisibleRect(rect);
            mIdEditText.requestFocus();
            String message = getStringSafety(R.string.sns_settings_id_confrim_pattern);
            if (message != null) {
                showCustomToast(getActivityNotNull().getApplicationContext(), message, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, rect.bottom - mStatusBarHeight);
                return;
            }
        }

        hideSoftInput();
        showProgress();

        // the ID is only sent when it differs from the current one
        String cameranId = null;
        boolean isCameranIdChanged = true;
        // Example: a stored "abc" with a typed "abc" leaves cameranId null, while a typed "abcd"
        // sends "abcd". A null stored ID always counts as changed.
        if (mSnsSettingsDto.settings.cameranId != null && getCameranID().equals(mSnsSettingsDto.settings.cameranId)) {
            isCameranIdChanged = false;
        } else {
            cameranId = getCameranID();
        }

        // With the same ID and the same search value there is nothing to send, so the screen just
        // steps back.
        if (!isCameranIdChanged && mIdSearchValue == mSnsSettingsDto.settings.openCameranIdType) {
            prevFragment();
        } else {
            mPostSettingsTask = new ApiRequestSnsPostSettingsTask(getActivityNotNull(), mPostSettingsCallback);
            // The push settings are resent as loaded. Only the ID, which is null when unchanged,
            // and the search value come from this screen.
            mPostSettingsTask.execute(getAppToken(), GCMManager.getRegistrationId(getActivityNotNull()), mSnsSettingsDto.settings.pushLikeType, mSnsSettingsDto
                    .settings.pushCommentType, mSnsSettingsDto.settings.pushFollowType, mSnsSettingsDto.settings.pushFriendType, cameranId, null,
                    mIdSearchValue);
            addTask(mPostSettingsTask);
        }
    }

    private void startSnsSettingsApiTask() {
        showProgress();

        // Each call creates a new settings task and replaces the reference in mSettingsTask.
        mSettingsTask = new ApiRequestSnsSettingsTask(getActivityNotNull(), mSettingsCallback);
        mSettingsTask.execute(getAppToken());
        addTask(mSettingsTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        dismissTabWidget();
    }
}
