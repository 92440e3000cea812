/*
 * Lets the user edit their account ID and whether it can be found by search, then posts both along
 * with the unchanged push settings. createContentView builds the ID cell and search switch, then
 * onLoginSuccess loads settings. SnsSettingsIdLoadListener fills the views through
 * applySettingsToViews, which then starts a delayed focus-and-input-type sequence. The completion
 * button and the keyboard's send action both save through saveSettings, and
 * SnsSettingsIdSaveListener reports the outcome. The helper classes reach directly into
 * package-private fields such as cameranIdEditText, settingsResponse and the two task fields.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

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
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSettingsDto;
import jp.co.solnevan.mtl.cameran.android.gcm.GcmRegistrationHelper;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsPostSettingsTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsSettingsTask;
import jp.co.solnevan.mtl.cameran.android.util.DisplayUtil;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.android.view.MenuTableView;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

import calvizo.core.exception.CoreException;
import calvizo.core.view.SlideButton;

@SuppressLint("InflateParams")
public class SnsSettingsIdManagementFragment extends CommonFragment implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = SnsSettingsIdManagementFragment.class.getSimpleName();

    SlideButton allowedSearchSwitch;

    /**
     * 0 when the switch is on and 1 when it is off, as set by onCheckedChanged. It is loaded from
     * openCameranIdType and sent as the last argument of the save.
     */
    private int allowedSearchFlag;

    ApiResponseSnsSettingsDto settingsResponse = null;

    private Callback<ApiResponseSnsSettingsDto> settingsLoadListener = new SnsSettingsIdLoadListener(this);

    SnsSettingsTask getSettingsTask;

    private Callback<ApiResponseDto> saveListener = new SnsSettingsIdSaveListener(this);

    /**
     * Non-null while a save is running. saveSettings returns early until SnsSettingsIdSaveListener
     * clears it.
     */
    SnsPostSettingsTask saveSettingsTask;

    Button completionButton;

    EditText cameranIdEditText;

    /**
     * Set in onInitView and subtracted from the field's bottom edge to place error toasts.
     */
    int topOffset;

    /**
     * Inflates a custom toast layout placed by gravity and offsets. A null or empty message shows
     * "no message" instead.
     */
    void showToast(Context context, String message, int gravity, int xOffset, int yOffset) {
        Toast toast = new Toast(context);
        toast.setGravity(gravity, xOffset, yOffset);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_toast_layout, null);
        toast.setView(view);

        if (message == null || message.isEmpty()) {
            message = "no message"; //$NON-NLS-1$
        }
        TextView textview = (TextView) view.findViewById(R.id.custom_toast_layout_message_textview);
        textview.setText(message);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private View createCameranIdCell(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.sns_settings_id_management_table_view_cell, null);
        TextView codeTitleTextView = (TextView) view.findViewById(R.id.sns_settings_id_management_table_view_cell_textview);
        codeTitleTextView.setText(getStringSafe(R.string.label_sns_settings_id_management_id));
        this.cameranIdEditText = (EditText) view.findViewById(R.id.sns_settings_id_management_table_view_cell_edittext);
        cameranIdEditText.setText(null);
        cameranIdEditText.setHint(R.string.label_sns_settings_id_management_id_hint);
        // Starts as a visible-password text field; the focus runnable later switches it to the
        // email-address variation.
        cameranIdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // Filters run in order: the character-set check first, then a 15-character cap.
        InputFilter[] FILTERS = new InputFilter[2];
        FILTERS[0] = new CameranIdInputFilter(this);
        FILTERS[1] = new InputFilter.LengthFilter(15);
        this.cameranIdEditText.setFilters(FILTERS);

        this.cameranIdEditText.setOnFocusChangeListener(new CameranIdFocusListener(this));
        this.cameranIdEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        this.cameranIdEditText.setOnEditorActionListener(new CameranIdEditorActionListener(this));
        return view;
    }

    /**
     * Needs a settingsResponse that has settings, which the load listener ensures before calling.
     * The switch is on unless the flag is 1, matching the 0/1 mapping in onCheckedChanged.
     */
    void applySettingsToViews() {
        cameranIdEditText.setText(settingsResponse.settings.cameranId);

        // allowed search
        this.allowedSearchFlag = settingsResponse.settings.openCameranIdType;
        this.allowedSearchSwitch.setChecked(allowedSearchFlag != 1);

        // Focus is requested 200 ms later, and the input type is switched 100 ms after that.
        new Handler().postDelayed(new CameranIdFocusRunnable(this), 200);
    }

    /**
     * Does nothing while a save is running or before settings have loaded.
     */
    final void saveSettings() throws CoreException {
        if (SnsSettingsIdManagementFragment.this.saveSettingsTask != null) {
            return;
        }
        if (this.settingsResponse == null) {
            return;
        }
        if (this.settingsResponse.settings == null) {
            return;
        }

        String cameranId = getCameranIdText();
        // An ID shorter than three characters shows the rules toast just below the field. If the
        // rules string is null, the save goes ahead anyway.
        if (cameranId == null || cameranId.length() < 3) {
            Rect rectangle = new Rect();
            this.cameranIdEditText.getGlobalVisibleRect(rectangle);
            this.cameranIdEditText.requestFocus();
            String message = getStringSafe(R.string.msg_sns_id_input_rules);
            if (message != null) {
                Context applicationContext = requireActivity().getApplicationContext();
                this.showToast(applicationContext, message, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                        rectangle.bottom - this.topOffset);
                return;
            }
        }

        hideKeyboard();
        showProgress();

        // cameranId is reused as the value to send: null when the text equals the stored ID,
        // otherwise the new text. Example: with "abc" stored, typing "abc" sends null and typing
        // "abcd" sends "abcd".
        cameranId = null;
        boolean saveIdChanged = false;
        if (this.settingsResponse.settings.cameranId != null
                && this.getCameranIdText().equals(this.settingsResponse.settings.cameranId)) {
            saveIdChanged = true;
        } else {
            saveIdChanged = false;
            cameranId = getCameranIdText();
        }
        // If neither the ID nor the search flag changed, the screen closes without sending a
        // request.
        if (saveIdChanged && this.allowedSearchFlag == this.settingsResponse.settings.openCameranIdType) {
            this.showErrorAndClose();
        } else {
            saveSettingsTask = new SnsPostSettingsTask(requireActivity(), saveListener);
            // The three push types and the friend type are resent as loaded, so only the ID and
            // search visibility change.
            saveSettingsTask.updateSettings(getAccountId(), GcmRegistrationHelper.getRegistrationId(requireActivity()),
                    this.settingsResponse.settings.pushLikeType, this.settingsResponse.settings.pushCommentType,
                    this.settingsResponse.settings.pushFollowType, this.settingsResponse.settings.pushFriendType, cameranId,
                    null, this.allowedSearchFlag);
            addAsyncTask(saveSettingsTask);
        }
    }

    /**
     * Sets up the back and completion buttons and a two-row menu: the ID cell and the search
     * switch. The switch starts checked and is tagged so onCheckedChanged can recognise it.
     */
    private void setupViews(View view, LayoutInflater inflater) throws CoreException {
        Context applicationContext = requireActivity().getApplicationContext();
        View backButton = view.findViewById(R.id.sns_settings_id_management_fragment_layout_back_button);
        backButton.setOnClickListener(this);

        this.completionButton = (Button) view.findViewById(R.id.sns_settings_id_management_fragment_layout_completion_button);
        this.completionButton.setOnClickListener(this);

        ArrayList<View> views = new ArrayList<View>();
        views.add(createCameranIdCell(inflater));

        View view5 = inflater.inflate(R.layout.menu_table_view_cell_sliderswitch, null);
        TextView title5 = (TextView) view5.findViewById(R.id.title);
        title5.setText(R.string.label_sns_settings_id_management_allowed_search_id);
        title5.setTextSize(TypedValue.COMPLEX_UNIT_PX, applicationContext.getResources().getDimensionPixelSize(R.dimen.text_size_32px));
        allowedSearchSwitch = (SlideButton) view5.findViewById(R.id.slide_button);
        allowedSearchSwitch.setChecked(true);
        allowedSearchSwitch.setOnCheckedChangeListener(this);
        allowedSearchSwitch.setTag("allowed_search"); //$NON-NLS-1$
        views.add(view5);

        LinearLayout menuViewParent = (LinearLayout) view
                .findViewById(R.id.sns_settings_id_management_fragment_layout_linerlayout);
        ViewUtils.removeAllChildViews(menuViewParent);

        // With a null listener, row taps are not handled, only the widgets inside the rows.
        MenuTableView menuView = new MenuTableView(applicationContext, views,
        null, 10, 0L);
        menuViewParent.addView(menuView);
    }

    final String getCameranIdText() {
        return this.cameranIdEditText.getText().toString();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            throws CoreException {
        View view = inflater.inflate(R.layout.sns_settings_id_management_fragment_layout, container, false);
        setupViews(view, inflater);
        // Loading starts as soon as the view exists.
        this.onLoginSuccess();
        return view;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) throws CoreException {
        this.topOffset = DisplayUtil.getDensityScaledSize(requireActivity().getApplicationContext());
    }

    @Override
    protected void onViewReady(View view) throws CoreException {
        switch (view.getId()) {
        // Back closes the screen through showErrorAndClose and logs an event.
        case R.id.sns_settings_id_management_fragment_layout_back_button: {
            this.showErrorAndClose();
            // イベントトラッキング
            EventTracker.trackEventWithOptions(getActivity(), 3540,
                    null);
            break;
        }
        case R.id.sns_settings_id_management_fragment_layout_completion_button:
            // イベントトラッキング
            String regId = getCameranIdText();
            LinkedHashMap<LogParam, String> logParams = null;
            // The ID is attached to the tracked event only when it has at least three characters,
            // the same minimum saveSettings enforces.
            if (regId != null && regId.length() >= 3) {
                logParams = new LinkedHashMap<LogParam, String>();
                logParams.put(LogParam.cameran_id, regId);
            }
            EventTracker.trackEventWithOptions(getActivity(), 3550,
                    logParams);

            this.saveSettings();
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Untagged buttons are ignored. Any other tag logs the current flag without changing it.
        if (buttonView.getTag() == null) {
            return;
        }

        // イベントトラッキング
        LinkedHashMap<LogParam, String> logParams = null;
        if ("allowed_search".equals((String) buttonView.getTag())) {
            this.allowedSearchFlag = isChecked ? 0 : 1;
        }

        logParams = new LinkedHashMap<LogParam, String>();
        logParams.put(LogParam.flg, String.valueOf(this.allowedSearchFlag));
        EventTracker.trackEventWithOptions(getActivity(), 3530,
                logParams);
    }

    /**
     * Starts the settings load; the result arrives in SnsSettingsIdLoadListener.
     */
    private void onLoginSuccess() throws CoreException {
        this.showProgress();

        // 設定を読み込む
        this.getSettingsTask = new SnsSettingsTask(requireActivity(), this.settingsLoadListener);
        this.getSettingsTask.requestSnsSettings(getAccountId());
        addAsyncTask(this.getSettingsTask);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The tab bar is hidden while this screen is resumed and restored when it pauses.
        showTabBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideTabBar();
    }
}
