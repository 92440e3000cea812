/*
 * Drives NoticeActivity against an ApiServer started by StandInApi and waits for the notice list
 * to load. It then checks that reading a notice changes its newNotice flag to OLD_NOTICE and
 * records it in UserInfoManager's notice state list. One test reads the notice through a cell
 * click routed to onClick, the other through the adapter's markAsRead. The second opening in the
 * first test shows that this stored list outlives the activity and is applied again when the list
 * reloads.
 */
package jp.co.solnevan.mtl.cameran.android.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import calvizo.LoopbackServer;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.NoticeItemDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.NoticeListAdapter;
import jp.co.solnevan.mtl.cameran.android.api.StandInApi;
import stub.api.ApiServer;

/** Notices from the API stand-in's data file ("Maintenance" and "Welcome", both new). */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    /**
     * Started before each test and stopped after it, so every test reads the same notice data.
     */
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInApi.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listLoadsGroupExpandsUnreadMarkClears() throws Exception {
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.notice_activity_listview);
        // The adapter is set only when the load has finished, so this idles the main looper
        // repeatedly until queued callbacks have run and the adapter exists.
        LoopbackServer.waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return list.getExpandableListAdapter() != null;
        });
        NoticeListAdapter adapter = (NoticeListAdapter) list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Maintenance", adapter.getNoticeAt(0).title);
        assertEquals(NoticeItemDto.NEW_NOTICE, adapter.getNoticeAt(0).newNotice);

        // a tap on the unread notice opens it and marks it read, and the read state is kept
        View cell = new View(activity);
        // onClick is given a bare View carrying the cell's id and tag 0, which is the position of
        // the first notice, instead of a view from the list.
        cell.setId(R.id.notice_cell_back_framelayout);
        cell.setTag(0);
        activity.onClick(cell);
        // Idling lets any work queued by the click run before the expansion and read state are
        // checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isGroupExpanded(0));
        assertEquals(NoticeItemDto.OLD_NOTICE, adapter.getNoticeAt(0).newNotice);
        assertTrue(UserInfoManager.getInstance(app).getNoticeStateList().contains("en2"));

        // on the next opening the kept read state is applied to the loaded list
        NoticeActivity again = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ExpandableListView list2 = (ExpandableListView) again.findViewById(R.id.notice_activity_listview);
        LoopbackServer.waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return list2.getExpandableListAdapter() != null;
        });
        // This notice was loaded as NEW_NOTICE on the first opening, so OLD_NOTICE here can only
        // come from the stored read state.
        assertEquals(NoticeItemDto.OLD_NOTICE, ((NoticeListAdapter) list2.getExpandableListAdapter()).getNoticeAt(0).newNotice);
    }

    @Test
    public void adapterMarkAsReadKeepsTheNoticeRead() throws Exception {
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.notice_activity_listview);
        LoopbackServer.waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return list.getExpandableListAdapter() != null;
        });
        NoticeListAdapter adapter = (NoticeListAdapter) list.getExpandableListAdapter();
        // Position 1 is the second notice, so its flag and the other stored key are checked.
        adapter.markAsRead(1);
        assertEquals(NoticeItemDto.OLD_NOTICE, adapter.getNoticeAt(1).newNotice);
        assertTrue(UserInfoManager.getInstance(app).getNoticeStateList().contains("en1"));
    }
}
