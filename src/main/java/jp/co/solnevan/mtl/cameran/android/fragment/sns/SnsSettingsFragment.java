/*
 * Builds the top-level settings menu as one rounded table of five entries and routes taps to the
 * screen behind each entry. init builds CellContent rows whose tag is the name of a SettingsItem
 * constant and lets RoundTableView create the cell views. It then restyles every cell label.
 * onCellClick matches a tapped cell's String tag against those names and opens the matching
 * fragment through startFragment, or an activity for the filter entry. An argument flag read in
 * onCreateExec makes onResume jump straight to the open-screen settings once.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.setting.FilterSettingActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.constants.StampKey;
import jp.co.solnevan.mtl.cameran.android.fragment.SupportFragment;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtil;
import jp.co.solnevan.mtl.cameran.android.view.RoundTableView;
import jp.co.solnevan.mtl.cameran.android.view.RoundTableView.CellContent;
import jp.co.solnevan.mtl.cameran.android.view.RoundTableView.OnCellClickListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;


public class SnsSettingsFragment extends CommonFragment implements OnCellClickListener {

    public static final String TAG = SnsSettingsFragment.class.getSimpleName();
    private final int TABLE_VIEW_MARGIN = 10;

    public static final String TO_SETTINGS_OPEN_SCREEN = "to_settings_open_screen";
    /**
     * Set from the TO_SETTINGS_OPEN_SCREEN argument and cleared the first time onResume acts on
     * it.
     */
    private boolean mToSettingsOpenScreen;


    @Override
    protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sns_settings, container, false);
        init(v);
        return v;
    }

    @Override
    protected void onCreateExec(Bundle savedInstanceState) {
        // Without arguments the flag keeps its default of false.
        if (getArguments() != null) {
            mToSettingsOpenScreen = getArguments().getBoolean(TO_SETTINGS_OPEN_SCREEN);
        }
    }

    private void init(View v) {
        Context context = getActivityNotNull().getApplicationContext();

        v.findViewById(R.id.settings_back_button).setOnClickListener(this);

        // The fourth CellContent value is the enum constant's name, which is the String
        // onCellClick compares against; a new entry here needs a matching branch there.
        ArrayList<CellContent> cellContentData = new ArrayList<CellContent>();
        cellContentData.add(new CellContent(getStringSafety(R.string.filter_name), null, true, SettingsItem.filter.name()));
        cellContentData.add(new CellContent(getStringSafety(R.string.trust_account_settings_title), null, true, SettingsItem.open_screen.name()));
        cellContentData.add(new CellContent(getStringSafety(R.string.settings_notification_title), null, true, SettingsItem.notification.name()));
        cellContentData.add(new CellContent(getStringSafety(R.string.settings_email_title), null, true, SettingsItem.id_account.name()));
        cellContentData.add(new CellContent(getStringSafety(R.string.settings_support_title), null, true, SettingsItem.support.name()));


        LinearLayout settings_tableViewLayout = (LinearLayout) v.findViewById(R.id.settings_tableViewLayout);
        ViewUtil.removeAllViews(settings_tableViewLayout);

        // RoundTableView creates the cell views from this data, so the label styling below can
        // only run after construction.
        RoundTableView roundTableView = new RoundTableView(context, cellContentData, this, TABLE_VIEW_MARGIN);
        settings_tableViewLayout.addView(roundTableView);

        // getViewList may be null, in which case the labels keep their layout styling.
        ArrayList<View> cellViewList = roundTableView.getViewList();
        if (cellViewList != null) {
            for (View cellView : cellViewList) {
                TextView main_text = (TextView) cellView.findViewById(R.id.sns_settings_list_main_text);
                // getDimensionPixelSize already yields pixels, so the size is applied with
                // COMPLEX_UNIT_PX to avoid scaling it a second time.
                float size = context.getResources().getDimensionPixelSize(R.dimen.textsize_formitem);
                main_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                main_text.setTypeface(null, Typeface.BOLD);
            }
        }
    }

    @Override
    protected void onClickExec(View view) {
        switch (view.getId()) {
            case R.id.settings_back_button:
                ((CommonFragmentActivity) getActivityNotNull()).prevFragment();
                break;
        }
    }

    @Override
    public void onCellClick(ViewGroup parent, View view, int position, long id) {
        Object tag;
        tag = view.getTag();
        // Cells with no tag are ignored, as are tags that are not Strings.
        if (tag == null) {
            return;
        }
        try {
            if (tag instanceof String) {
                String item = (String) tag;
                if (SettingsItem.filter.name().equals(item)) {
                    Intent intent = new Intent(getActivityNotNull().getApplicationContext(), FilterSettingActivity.class);
                    startActivitySafety(intent);
                    // The transition animation is applied through the parent activity, after the
                    // filter activity has been started.
                    getActivityNotNull().getParent().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                else if (SettingsItem.open_screen.name().equals(item)) {
                    startFragment(new SnsSettingsOpenScreenFragment(), null);
                }
                else if (SettingsItem.notification.name().equals(item)) {
                    // Only the notification and support entries stamp before navigating.
                    stampAsync(StampKey.OTHER_SETTING_NOTICE);
                    startFragment(new SnsSettingsNotificationFragment(), null);
                }
                else if (SettingsItem.id_account.name().equals(item)) {
                    startFragment(new SnsSettingsAccountMenuFragment(), null);
                }
                else if (SettingsItem.support.name().equals(item)) {
                    stampAsync(StampKey.OTHER_SETTING_SUPOORT);
                    startFragment(new SupportFragment(), null);
                }
                else if (SettingsItem.privacy.name().equals(item)) {
                }
                else if (SettingsItem.profile.equals(item)) {
                    startFragment(new SnsSettingsProfileFragment(), null);
                }
            }

        } catch (calvizo.core.exception.CoreException e) {
            Logger.logException(e);
        }
    }

    /**
     * Attaches arguments only when some are given, and every call in this file passes null. The
     * fragment is then handed to nextFragment with 1.
     */
    private void startFragment(Fragment fragment, Bundle data) {
        if (data != null) {
            fragment.setArguments(data);
        }
        nextFragment(fragment, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the page view on every resume, including returns from child screens.
        trackPageView("\u8a2d\u5b9a\u753b\u9762");
        // Clearing the flag right after opening the screen means later returns to this menu show
        // the menu instead of reopening the open-screen settings.
        if (mToSettingsOpenScreen) {
            startFragment(new SnsSettingsOpenScreenFragment(), null);
            mToSettingsOpenScreen = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
