/*
 * Hosts a filter-sorting list fragment with a back or close button and a save button. initLayout
 * reads the "closebutton" and "pattern" extras and picks a layout by pattern. On first creation it
 * adds a configured FilterSortFragment under the tag "dslvTag"; after recreation it looks that
 * fragment up again. It then wires the buttons. onClick dispatches on the view's string tag: save
 * asks the adapter to store the sort order and sets RESULT_OK, close sets RESULT_CANCELED, and
 * every click finishes the activity. When pattern is 1, a window flag is added on resume and
 * cleared on pause.
 */
package jp.co.solnevan.mtl.cameran.android.activity.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.BaseActivity;
import jp.co.solnevan.mtl.cameran.android.activity.setting.filtersort.FilterSortAdapter;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.settings.FilterSortFragment;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

public class FilterSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = FilterSettingActivity.class.getSimpleName();

    /**
     * Set from the "closebutton" extra; it chooses which of the two top buttons is shown and
     * wired.
     */
    private boolean closeButtonMode = false;

    /**
     * From the "pattern" extra. A value of 1 selects the alternate layout, the window flag
     * handling and the extra save event.
     */
    private int pattern = 0;

    /**
     * Kept so that save can reach the adapter; it is recovered by tag after recreation.
     */
    private FilterSortFragment filterFragment;

    private void setupButtons() {
        super.setupTopButtons(this, 1);

        // Only one of back or close is made visible and given this listener; this code does not
        // touch the other.
        if (!this.closeButtonMode) {
            ImageView back = (ImageView) findViewById(R.id.filter_setting_back_button);
            // The tags are the keys onClick switches on, so they must match its case labels
            // exactly.
            back.setTag("back");
            back.setOnClickListener(this);
            back.setVisibility(View.VISIBLE);
        } else {
            ImageView close = (ImageView) findViewById(R.id.filter_setting_close_button);
            close.setTag("close");
            close.setOnClickListener(this);
            close.setVisibility(View.VISIBLE);
        }

        Button save = (Button) findViewById(R.id.filter_setting_save_button);
        save.setTag("save");
        save.setOnClickListener(this);
    }

    private void playExitTransition() {
        overridePendingTransition(R.anim.fragment_slide_left_enter,
                R.anim.fragment_slide_right_exit);
    }

    private Fragment createFilterFragment() {
        // The drag, sort and remove options are set before the fragment is added in initLayout.
        this.filterFragment = new FilterSortFragment();
        filterFragment.dragStartMode = 1;
        filterFragment.sortEnabled = false;
        filterFragment.removeMode = 2;
        filterFragment.dragStartEnabled = true;
        filterFragment.dragEnabled = true;

        return filterFragment;
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) throws CoreException {
        Logger.debug("onCreateExec");

        UserInfoManager.getInstance(this);
        closeButtonMode = getIntent().getBooleanExtra("closebutton", false);
        this.pattern = getIntent().getIntExtra("pattern", 0);
        if (pattern == 1) {
            setContentView(R.layout.filter_setting_activity_layout2);
        } else {
            setContentView(R.layout.filter_setting_activity_layout);
        }

        // The fragment is added only when there is no saved state, because the fragment manager
        // restores the earlier one. The lookup by the same "dslvTag" then recovers it.
        if (savedInstanceState == null) {
            FragmentManager fm = requireFragmentManager();

            FragmentTransaction trans = fm.beginTransaction();

            trans.add(R.id.filter_sort_listview, createFilterFragment(), "dslvTag");

            trans.commit();
        } else {
            this.filterFragment = (FilterSortFragment) requireFragmentManager()
                    .findFragmentByTag("dslvTag");
        }

        setupButtons();
    }

    @Override
    public boolean onBackKey(final KeyEvent event) {
        finish();

        playExitTransition();
        return true;
    }

    @Override
    public void onClick(View view) {
        String tag = (String) view.getTag();

        Logger.debugFormat(logTag, "onClick tag=%s", new Object[] {
            tag
        });

        FilterSortAdapter adapter;
        boolean applyFilter = false;
        // A switch on a null String throws NullPointerException, so every view given this listener
        // needs a String tag.
        switch (tag) {
        case "back":
            EventTracker.trackEventWithOptions(getApplicationContext(), 3420,
                    null);
            break;
        case "save":
            // If there is no fragment or adapter, save still finishes the activity, but it stores
            // no order and sets no result.
            if ((filterFragment != null) && (adapter = filterFragment.getAdapter()) != null) {
                applyFilter = adapter.saveSortOrder();
                // The 6040 event is sent only when saveSortOrder returned true and the alternate
                // layout is in use.
                if (applyFilter && pattern == 1)
                    EventTracker.trackEventWithOptions(getApplicationContext(), 6040,
                        null);
                setResult(RESULT_OK);
            }
            // Sent on every save click, even when nothing was stored.
            EventTracker.trackEventWithOptions(getApplicationContext(), 3421, null);
            break;
        case "close":
            setResult(RESULT_CANCELED);
            break;
        default:
            break;
        }

        // Every click finishes the activity. The slide transition is applied for every tag except
        // "close", which gets no override.
        finish();
        if (!"close".equals(tag)) {
            playExitTransition();
        }
    }

    @Override
    protected void onPause() {
        // Clears the same flag that onResume adds, so the flag is set only while this screen is
        // resumed.
        if (this.pattern == 1) {
            getWindow().clearFlags(
                    1024);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.debug("onResume");

        super.onResume();
        if (this.pattern == 1)
            getWindow().addFlags(
                    1024);
    }
}
