/*
 * Robolectric tests for the filter order and visibility settings screen. The screen is started,
 * its drag-sort list is read from the fragment tagged "dslvTag", and items are moved or switched
 * off before save is pressed. FilterManager then reloads filters from the application, showing
 * that the order and hidden state were stored. The second test recreates the screen first,
 * checking that the restored fragment still saves.
 */
package jp.co.solnevan.mtl.cameran.android.activity.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import calvizo.core.view.SlideButton;
import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.android.settings.FilterSortFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = CameranApp.class)
public class FilterSettingActivityTest {

    @Test
    public void reorderAndHideAreStoredAndTheFilterScreenFollows() {
        Activity filterScreen = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(filterScreen, FilterSettingActivity.class);
        // Extras set as the filter screen would pass them; none of their effects are asserted
        // here.
        intent.putExtra("closebutton", true);
        intent.putExtra("pattern", 1);
        FilterSettingActivity activity = Robolectric.buildActivity(FilterSettingActivity.class, intent).setup().get();
        // Drains the looper so the fragment's list is filled before it is read.
        ShadowLooper.idleMainLooper();

        FilterSortFragment fragment = (FilterSortFragment) activity.getSupportFragmentManager().findFragmentByTag("dslvTag");
        DragSortListView list = (DragSortListView) fragment.getListView();
        // All 13 filters are listed, including ones that may be hidden later.
        assertEquals(13, list.getCount());
        assertEquals("Green", fragment.getAdapter().getItem(1).name);

        // drag "Green" to the end of the list
        list.startDrag(1);
        // Dropping at Integer.MAX_VALUE puts the item past the end, so Green lands at the last
        // index, 12.
        list.stopDrag(Integer.MAX_VALUE);
        assertEquals("Green", fragment.getAdapter().getItem(12).name);

        // switch "Cool" (now second) off
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Cool", ((TextView) row.findViewById(R.id.filter_list_name_textview)).getText().toString());
        ((SlideButton) row.findViewById(R.id.filter_list_slide_button)).setChecked(true);

        activity.findViewById(R.id.filter_setting_save_button).performClick();
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());

        FilterManager manager = FilterManager.getInstance();
        // Reloads from stored settings, so the checks below reflect what save wrote.
        manager.loadFilters(RuntimeEnvironment.getApplication(), null);
        // 12 items: the 13 filters minus the one switched off.
        assertEquals(12, manager.getItems().length);
        // Items are checked by key, not title; Green is now last, at index 11 of 12.
        assertEquals("hefe", manager.getItem(1).filterDto.keyStr);
        assertEquals("green", manager.getItem(11).filterDto.keyStr);
    }

    /** After the screen is recreated (a rotation), a dragged order is still saved and the screen reports OK. */
    @Test
    public void orderIsSavedAfterTheScreenIsRecreated() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterSettingActivity.class);
        org.robolectric.android.controller.ActivityController<FilterSettingActivity> controller =
                Robolectric.buildActivity(FilterSettingActivity.class, intent).setup();
        // Recreating rebuilds the activity and its fragment before any drag happens.
        controller.recreate();
        FilterSettingActivity activity = controller.get();
        ShadowLooper.idleMainLooper();

        FilterSortFragment fragment = (FilterSortFragment) activity.getSupportFragmentManager().findFragmentByTag("dslvTag");
        DragSortListView list = (DragSortListView) fragment.getListView();
        list.startDrag(1);
        list.stopDrag(Integer.MAX_VALUE);
        activity.findViewById(R.id.filter_setting_save_button).performClick();
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());

        FilterManager manager = FilterManager.getInstance();
        manager.loadFilters(RuntimeEnvironment.getApplication(), null);
        // Green is checked at the last index, wherever the end falls.
        assertEquals("green", manager.getItem(manager.getItems().length - 1).filterDto.keyStr);
    }
}
