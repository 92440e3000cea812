package jp.co.solnevan.mtl.cameran.android.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import calvizo.LoopbackServer;
import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.pref.AppPref;
import jp.co.solnevan.mtl.cameran.android.api.StandInApi;
import stub.api.ApiServer;

/** The wallpaper list from the API stand-in's data file ("Sky" released, "Aurora" not yet) and its detail; then "Aurora" released. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperScreensTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the release count is read through the settings singleton: start each test on this test's application
        org.robolectric.util.ReflectionHelpers.setStaticField(jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager.class, "instance", null);
        server = StandInApi.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the cell of the list's adapter at that position. */
    private static void tap(WallpaperListActivity activity, GridView grid, int position) {
        // A null convertView builds a new cell bound to that position. Clicking its frame image
        // runs the same handler as a tap in the grid.
        View cell = grid.getAdapter().getView(position, null, grid);
        cell.findViewById(R.id.settingWallpaperSelectFrameImage).performClick();
    }

    @Test
    public void listLoadsLockedOneHintsReleasedOneOpensDetailThatSaves() throws Exception {
        WallpaperListActivity list = Robolectric.buildActivity(WallpaperListActivity.class).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.wallpaper_thum_gridview);
        LoopbackServer.waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Sky", ((TextView) first.findViewById(R.id.settingWallpaperTextView)).getText().toString());
        // the second one's thumbnail is downloaded into the screen's folder, the list kept for the detail
        assertTrue(new File(app.getFilesDir(), "wallpaper_image/wallpaper_w2_s.png").exists());
        assertTrue(new AppPref(app).getWallpaperList().contains("Aurora"));

        // one wallpaper is released: the second shows the hint, the first opens its detail
        tap(list, grid, 1);
        // The list screen's mDialog is read directly to check the hint.
        assertTrue(list.mDialog.isShowing());
        assertEquals(app.getString(R.string.wallpaper_list_hint_reference),
                ((TextView) list.mDialog.findViewById(R.id.dlg_oneview_message)).getText().toString());
        // The hint is dismissed before the next tap.
        list.mDialog.findViewById(R.id.dlg_oneview_button).performClick();
        tap(list, grid, 0);
        Intent detail = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(WallpaperDetailActivity.class.getName(), detail.getComponent().getClassName());

        WallpaperDetailActivity activity = Robolectric.buildActivity(WallpaperDetailActivity.class, detail).setup().get();
        // Only one wallpaper is released at the start, so the pager has a single page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.wallpaper_datail_viewpager)).getAdapter().getCount());
        activity.findViewById(R.id.wallpaper_detail_save_button).performClick();
        // The file is saved in the app-name folder on external storage, named by the wallpaper's
        // title.
        File saved = new File(Environment.getExternalStorageDirectory(), CameranApp.appName + "/Sky.jpg");
        assertTrue(saved.exists());
        assertEquals(app.getString(R.string.wallpaper_save_completion),
                ((TextView) activity.mDialog.findViewById(R.id.dlg_oneview_message)).getText().toString());

        // with two released, the second's page downloads its image into the folder, and then it saves
        app.getSharedPreferences("account", 0).edit().putInt("wallpapers_count", 2).commit();
        WallpaperDetailActivity second = Robolectric.buildActivity(WallpaperDetailActivity.class,
                detail.putExtra(WallpaperDetailActivity.INDEX, 1)).setup().get();
        // The full image is fetched only when its page is shown, so the save waits for the file.
        LoopbackServer.waitFor(() -> new File(app.getFilesDir(), "wallpaper_image/wallpaper_w2.png").exists());
        second.findViewById(R.id.wallpaper_detail_save_button).performClick();
        assertTrue(new File(Environment.getExternalStorageDirectory(), CameranApp.appName + "/Aurora.jpg").exists());
    }

    /** A release count above the stored wallpapers (3 released, 2 in the list) opens the detail with the two it has. */
    @Test
    public void detailOpensWhenMoreAreReleasedThanStored() throws Exception {
        WallpaperListActivity list = Robolectric.buildActivity(WallpaperListActivity.class).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.wallpaper_thum_gridview);
        LoopbackServer.waitFor(() -> grid.getAdapter() != null);
        // The count is raised above the two stored wallpapers. The pager must still show two
        // pages, not three.
        app.getSharedPreferences("account", 0).edit().putInt("wallpapers_count", 3).commit();
        WallpaperDetailActivity activity = Robolectric.buildActivity(WallpaperDetailActivity.class,
                new Intent(list, WallpaperDetailActivity.class).putExtra(WallpaperDetailActivity.INDEX, 0)).setup().get();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.wallpaper_datail_viewpager)).getAdapter().getCount());
    }
}
