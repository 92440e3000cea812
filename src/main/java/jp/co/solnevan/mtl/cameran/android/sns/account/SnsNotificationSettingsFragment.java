/*
 * Shows three groups of notification options (like, comment and follow), each a MenuTableView of
 * three cells, and posts the full set to the server whenever one group changes. createContentView
 * builds the groups and starts loading the current settings. Taps arrive in onOptionSelected,
 * which updates the in-memory option and checkmarks, logs an event and starts a save through
 * onLoginSuccess. SnsNotificationSaveCallback handles the save result by reading and writing this
 * fragment's option, pending and task fields directly. Taps are ignored while a load or save task
 * is outstanding.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSettingsDto;
import jp.co.solnevan.mtl.cameran.android.gcm.GcmRegistrationHelper;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsPostSettingsTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsSettingsTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.android.view.MenuTableView;
import jp.co.solnevan.mtl.cameran.android.view.OnOptionSelectedListener;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

@SuppressLint("InflateParams")
public class SnsNotificationSettingsFragment extends CommonFragment implements OnOptionSelectedListener {
    public static final String TAG = SnsNotificationSettingsFragment.class.getSimpleName();

    /**
     * Text colors are read in onInitView. updateOptionCell gives unselectedColor to the cell whose
     * checkmark is shown and selectedColor to the others.
     */
    private int selectedColor;

    private int unselectedColor;

    /**
     * Current index (0 to 2) of the chosen cell in each group. It is -1 until set, and
     * onOptionSelected ignores taps while any of the three is negative.
     */
    int likeOption = -1;

    int commentOption = -1;

    int followOption = -1;

    /**
     * Cell lists for each group, in the order of the off, from-users-follow and from-all-users
     * labels. A cell's position in its list equals its option index.
     */
    ArrayList<View> likeOptionViews;

    MenuTableView likeOptionView;

    ArrayList<View> commentOptionViews;

    MenuTableView commentOptionView;

    ArrayList<View> followOptionViews;

    MenuTableView followOptionView;

    /**
     * Holds each group's value as last loaded or saved, so the save callback can restore it after a
     * failed save.
     */
    int pendingLikeOption = 0;

    int pendingCommentOption = 0;

    int pendingFollowOption = 0;

    /**
     * One callback serves every save. It restores or commits the pending values and then clears
     * saveSettingsTask.
     */
    private Callback<ApiResponseDto> saveListener = new SnsNotificationSaveCallback(this);

    /**
     * Non-null while a save is in flight. onOptionSelected refuses new taps until the save
     * callback sets it back to null.
     */
    SnsPostSettingsTask saveSettingsTask;

    /**
     * Last loaded settings. selectOption draws nothing while this is null, and onLoginSuccess
     * reads the friend type and search visibility from it.
     */
    ApiResponseSnsSettingsDto settingsResponse = null;

    private Callback<ApiResponseSnsSettingsDto> settingsLoadListener = new PushSettingsCallback(this);

    /**
     * Non-null while a load is outstanding, which also blocks option taps.
     */
    SnsSettingsTask getSettingsTask;

    /**
     * Maps 0 and 1 to themselves and every other value, negatives included, to 2, so the result is
     * always a valid cell index.
     */
    int toOptionIndex(int option) {
        switch (option) {
        case 0:
            return 0;
        case 1:
            return 1;
        default:
            return 2;
        }
    }

    /**
     * Same mapping as toOptionIndex, applied to indices before they are sent; for example 1 stays
     * 1 and 5 becomes 2.
     */
    private int fromOptionIndex(int option) {
        switch (option) {
        case 0:
            return 0;
        case 1:
            return 1;
        default:
            return 2;
        }
    }

    /**
     * Inflates one cell with no parent, sets its title and tags it with an Integer that
     * onOptionSelected decodes into a group and an index.
     */
    private View createOptionCell(LayoutInflater inflater, int stringId, int tag) {
        View view = inflater.inflate(R.layout.sns_settings_notification_table_view_cell, null);
        TextView title1 = (TextView) view.findViewById(R.id.title);
        title1.setText(getStringSafe(stringId));
        view.setTag(tag);
        return view;
    }

    /**
     * Shows progress and starts loading the account's settings; the result goes to
     * settingsLoadListener.
     */
    private void fetchSettings() throws CoreException {
        showProgress();
        getSettingsTask = new SnsSettingsTask(requireActivity(), settingsLoadListener);
        addAsyncTask(getSettingsTask);
        getSettingsTask.requestSnsSettings(getAccountId());
    }

    /**
     * imageVisibility is View.VISIBLE for the chosen cell and View.INVISIBLE for the others.
     */
    private void updateOptionCell(View cell, int imageVisibility) {
        ImageView imageView = (ImageView) cell.findViewById(R.id.sns_settings_notification_teble_view_cell_imageview);
        imageView.setVisibility(imageVisibility);
        int color = imageVisibility == View.VISIBLE ? this.unselectedColor : this.selectedColor;
        ((TextView) cell.findViewById(R.id.title)).setTextColor(color);
    }

    /**
     * Builds the three groups the same way, each in its own container. Each container is emptied
     * first, so rebuilding never leaves duplicate menus.
     */
    private void setupViews(View view, LayoutInflater inflater) throws CoreException {
        Context applicationContext = requireActivity().getApplicationContext();
        View backButton = view.findViewById(R.id.sns_settings_notification_fragment_layout_back_button);
        backButton.setOnClickListener(this);

        {
            this.likeOptionViews = new ArrayList<>();
            // Tags 1-3 belong to the like group, 4-6 to comment and 7-9 to follow.
            // onOptionSelected subtracts 1, 4 or 7 to get the index.
            this.likeOptionViews.add(createOptionCell(inflater, R.string.label_sns_settings_notification_off, 1));
            this.likeOptionViews.add(createOptionCell(inflater, R.string.label_sns_settings_notification_from_users_follow, 2));
            this.likeOptionViews.add(createOptionCell(inflater, R.string.label_sns_settings_notification_from_all_users, 3));

            LinearLayout menuViewParent = (LinearLayout) view.findViewById(R.id.sns_settings_notification_fragment_layout_linerlayout_01);
            ViewUtils.removeAllChildViews(menuViewParent);
            this.likeOptionView = new MenuTableView(applicationContext, this.likeOptionViews, this, 10, 0L);
            menuViewParent.addView(this.likeOptionView);
        }
        {
            this.commentOptionViews = new ArrayList<>();
            this.commentOptionViews.add(createOptionCell(inflater, R.string.label_sns_settings_notification_off, 4));
            this.commentOptionViews.add(createOptionCell(inflater, R.string.label_sns_settings_notification_from_users_follow, 5));
            this.commentOptionViews.add(createOptionCell(inflater, R.string.label_sns_settings_notification_from_all_users, 6));

            LinearLayout menuViewParent = (LinearLayout) view.findViewById(R.id.sns_settings_notification_fragment_layout_linerlayout_02);
            ViewUtils.removeAllChildViews(menuViewParent);
            this.commentOptionView = new MenuTableView(applicationContext, this.commentOptionViews, this, 10, 0L);
            menuViewParent.addView(this.commentOptionView);
        }
        {
            this.followOptionViews = new ArrayList<>();
            this.followOptionViews.add(createOptionCell(inflater, R.string.label_sns_settings_notification_off, 7));
            this.followOptionViews.add(createOptionCell(inflater, R.string.label_sns_settings_notification_from_users_follow, 8));
            this.followOptionViews.add(createOptionCell(inflater, R.string.label_sns_settings_notification_from_all_users, 9));

            LinearLayout menuViewParent = (LinearLayout) view.findViewById(R.id.sns_settings_notification_fragment_layout_linerlayout_03);
            ViewUtils.removeAllChildViews(menuViewParent);
            this.followOptionView = new MenuTableView(applicationContext, this.followOptionViews, this, 10, 0L);
            menuViewParent.addView(this.followOptionView);
        }
    }

    /**
     * index must lie within the list (0 to 2 here), or list.get throws IndexOutOfBoundsException.
     * Every checkmark is hidden first, so exactly one stays visible.
     */
    void selectOption(ArrayList<View> list, int index) {
        // Until settings have loaded, no checkmarks are drawn.
        if (this.settingsResponse == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            View cell = list.get(i);
            updateOptionCell(cell, View.INVISIBLE);
        }
        View cell = list.get(index);
        updateOptionCell(cell, View.VISIBLE);
    }

    /**
     * Posts all three options through fromOptionIndex, along with the friend type and search
     * visibility from the loaded response and null for both ID arguments. It dereferences
     * settingsResponse.settings, so a response must already be loaded.
     */
    private void onLoginSuccess() throws CoreException {
        this.showProgress();

        this.saveSettingsTask = new SnsPostSettingsTask(requireActivity(), saveListener);
        this.addAsyncTask(this.saveSettingsTask);
        this.saveSettingsTask.updateSettings(this.getAccountId(), GcmRegistrationHelper.getRegistrationId(requireActivity()), this.fromOptionIndex(this.likeOption),
                this.fromOptionIndex(this.commentOption), this.fromOptionIndex(this.followOption), this.settingsResponse.settings.pushFriendType, null, null,
                this.settingsResponse.settings.openCameranIdType);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            throws CoreException {
        Logger.logDebug(TAG, "onCreateView()");//$NON-NLS-1$

        GcmRegistrationHelper.reregister(this.getAppContext());

        View view = inflater.inflate(R.layout.sns_settings_notification_fragment_layout, container, false);
        this.setupViews(view, inflater);

        this.fetchSettings();
        return view;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        this.selectedColor = getResources().getColor(R.color.sns_lightgray);
        this.unselectedColor = getResources().getColor(R.color.sns_black);
    }

    @Override
    protected void onViewReady(View view) throws CoreException {
        // Only the back button is handled here: it logs an event and pops the back stack.
        switch (view.getId()) {
        case R.id.sns_settings_notification_fragment_layout_back_button: {
            // イベントトラッキング
            EventTracker.trackEventWithOptions(getActivity(), 3510,
                    null);
            ((BaseSnsActivity) requireActivity()).popBackStackSafely();
            break;
        }
        }
    }

    @Override
    public void onOptionSelected(ViewGroup parent, View selectedView, int position, long id) {
        try {
            Object optionObject = selectedView.getTag();
            if (optionObject == null) {
                return;
            }
            if (!(optionObject instanceof Integer)) {
                return;
            }
            // Ignores taps until all three options are known and while any load or save is
            // running, so two saves never overlap.
            if (this.likeOption < 0 || this.commentOption < 0 || this.followOption < 0) {
                return;
            }
            if (this.getSettingsTask != null || this.saveSettingsTask != null) {
                return;
            }

            // Example: tag 5 sets commentOption to 1, checks that group's second cell and logs
            // type 2.
            Integer option = (Integer) optionObject;
            int newOption = 0;
            switch (option) {
            case 1:
            case 2:
            case 3: {
                // Keeps the previous value so a failed save can restore it.
                this.pendingLikeOption = this.likeOption;
                this.likeOption = option - 1;
                selectOption(this.likeOptionViews, this.likeOption);

                // The logged type swaps indices 1 and 2 and keeps 0 as 0.
                switch (this.likeOption) {
                case 1:
                    newOption = 2;
                    break;
                case 2:
                    newOption = 1;
                    break;
                default:
                    break;
                }
                // イベントトラッキング
                LinkedHashMap<LogParam, String> logParams1 = new LinkedHashMap<LogParam, String>();
                logParams1.put(LogParam.type, String.valueOf(newOption));
                EventTracker.trackEventWithOptions(getActivity(),
                        3480, logParams1);
                // Tapping the already chosen cell logs the event but sends nothing.
                if (this.pendingLikeOption == this.likeOption) {
                    return;
                }
                break;
            }
            case 4:
            case 5:
            case 6: {
                this.pendingCommentOption = this.commentOption;
                this.commentOption = option.intValue() - 4;
                selectOption(this.commentOptionViews, this.commentOption);

                switch (this.commentOption) {
                case 1:
                    newOption = 2;
                    break;
                case 2:
                    newOption = 1;
                    break;
                default:
                    break;
                }
                // イベントトラッキング
                LinkedHashMap<LogParam, String> logParams2 = new LinkedHashMap<LogParam, String>();
                logParams2.put(LogParam.type, String.valueOf(newOption));
                EventTracker.trackEventWithOptions(getActivity(),
                        3490, logParams2);
                if (this.pendingCommentOption == this.commentOption) {
                    return;
                }
                break;
            }
            case 7:
            case 8:
            case 9: {
                this.pendingFollowOption = this.followOption;
                this.followOption = option.intValue() - 7;
                selectOption(this.followOptionViews, this.followOption);

                switch (this.followOption) {
                case 1:
                    newOption = 2;
                    break;
                case 2:
                    newOption = 1;
                    break;
                default:
                    break;
                }
                // イベントトラッキング
                LinkedHashMap<LogParam, String> logParams3 = new LinkedHashMap<LogParam, String>();
                logParams3.put(LogParam.type, String.valueOf(newOption));
                EventTracker.trackEventWithOptions(getActivity(),
                        3500, logParams3);
                if (this.pendingFollowOption == this.followOption) {
                    return;
                }
                break;
            }
            }

            // Reached only when a group's value changed; this starts the save.
            this.onLoginSuccess();
        } catch (CoreException e) {
            // A CoreException from the save path is only logged.
            Logger.logError(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tab bar is shown each time this fragment resumes.
        this.showTabBar();
    }
}
