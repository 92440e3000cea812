/*
 * Drives the reward point screens under Robolectric against a local ApiServer whose per-path JSON
 * fields each test overwrites with setDataJson before opening a screen. Requests run on
 * AsyncTask's shared thread pool and their results reach views through the main looper. Tests
 * therefore idle the looper and poll with LoopbackServer.waitFor until the pool is drained or the
 * expected view state appears. Signed-in tests put a signup token into UserInfoManager; tearDown
 * clears it and the test purchase so the next test starts signed out with no store data. Two paths
 * are covered: the list of points to earn, opened from the purchase list's header, and the paid
 * point packs, whose store details come from ActivityResultHandler's test purchase.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import calvizo.LoopbackServer;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.reward.RewardGetPointFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGetPointItemListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.billing.Purchase;
import jp.co.solnevan.mtl.cameran.android.util.iab.ActivityResultHandler;
import jp.co.solnevan.mtl.cameran.android.util.iab.IabSkuDetails;
import jp.co.solnevan.mtl.cameran.android.api.StandInApi;
import stub.api.ApiServer;

/** Point screens against the API stand-in's rewards data ("Try the camera", 10 points). */
@RunWith(RobolectricTestRunner.class)
public class RewardPointsTest {

    /**
     * The cast gives access to getActiveCount and getQueue, which the waits use to tell when every
     * background task has finished, both running and queued.
     */
    private static final ThreadPoolExecutor POOL = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh server per test, stopped in tearDown, so data set with setDataJson never leaks
        // into another test.
        server = StandInApi.start(app);
        // ImageLoader is a singleton that outlives each test, so it is configured only the first
        // time; later tests reuse that configuration.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Both purchase values are cleared so a later test sees no store details unless it sets
        // them itself.
        ActivityResultHandler.setTestPurchase(null, null);
        // the account's token is kept by a process-wide store: the next test starts signed out
        UserInfoManager.getInstance(app).setDeviceSettingE(null);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper; results posted from background threads only
        // reach the views after this.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the points screen and its list of points to earn, as the app's header tap does. */
    private RewardGetPointFragment2 openPointList() throws Exception {
        // setup() takes the activity through create, start and resume, so the first fragment and
        // its requests exist once it returns.
        RewardGetPointFragmentActivity activity = Robolectric.buildActivity(RewardGetPointFragmentActivity.class,
                RewardGetPointFragmentActivity.createIntent(app, 0, 30)).setup().get();
        idle();
        RewardGetPointFragment first = (RewardGetPointFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_layout);
        assertNotNull(first);
        // the header of the purchase list opens the list of points to earn
        View header = new View(activity);
        header.setId(R.id.sns_get_point_item_header_bg);
        first.onClick(header);
        idle();
        // Three things must hold together: the second fragment has replaced the first, its adapter
        // is built, and the pool has no running or queued task.
        LoopbackServer.waitFor(() -> {
            idle();
            Object f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
            return f instanceof RewardGetPointFragment2 && ((RewardGetPointFragment2) f).adapter != null
                    && POOL.getActiveCount() == 0 && POOL.getQueue().isEmpty();
        });
        // the screen asks for the list twice (fragment creation and view creation): both replies are in
        idle();
        // The fragment is looked up again rather than taken from the lambda, which cannot hand it
        // out.
        return (RewardGetPointFragment2) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    @Test
    public void pointItemListLoadsFromServer() throws Exception {
        RewardGetPointFragment2 second = openPointList();
        // row 0 is the header row, then the server's items
        assertEquals(2, second.adapter.getCount());
        assertEquals("Try the camera", second.adapter.getItem(1).name);
        assertEquals(10, second.adapter.getItem(1).getPoint);
    }

    @Test
    public void installedAppGrantsPointsAndBalanceShows() throws Exception {
        ApiResponseSnsSignupDto account = StandInApi.signup("taro", "Taro");
        UserInfoManager.getInstance(app).setDeviceSettingE(account.token);
        // the item asks for another app, which is installed on this device
        server.setDataJson("/rewards/pointItemState/v1", "pointItem",
                "{\"pointGrantId\":\"g1\",\"pointGrantType\":1,\"appPackageName\":\"com.example.camera\",\"url\":\"market://details?id=com.example.camera\"}");
        // grantedPoint "10" is what the success toast reports and point "40" is the new balance
        // shown; the different values let the asserts tell the two fields apart.
        server.setDataJson("/rewards/grantPoint/v1", "grantedPoint", "10");
        server.setDataJson("/rewards/grantPoint/v1", "point", "40");
        RewardGetPointFragment2 list = openPointList();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.camera";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // The package is installed after the list is open but before the click, so it is found
        // only at click time.
        Shadows.shadowOf(app.getPackageManager()).installPackage(game);
        ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto item = list.adapter.getItem(1);
        // A null convertView makes the adapter build a fresh row bound to item 1; the click goes
        // to that row's button.
        View row = list.adapter.getView(1, null, list.listView);
        row.findViewById(R.id.sns_rwd_get_point_item_button).performClick();
        TextView balance = (TextView) list.getView().findViewById(R.id.sns_timelines_fragment_layout_point_num);
        // The balance reaching "40" shows the grant reply was applied; the requests run in the
        // background, so the looper is idled on each poll.
        LoopbackServer.waitFor(() -> {
            idle();
            return "40".equals(balance.getText().toString());
        });
        assertEquals("g1", server.lastRequest("/rewards/grantPoint/v1").param("pointGrantId"));
        // item was fetched before the click and now reports granted, so the click updated the
        // adapter's own item object.
        assertTrue(item.isIsGrantedPoint());
        assertEquals(app.getString(R.string.msg_reward_point_get_success, "10"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void taskOpensItsPageUntilDoneThenGrants() throws Exception {
        UserInfoManager.getInstance(app).setDeviceSettingE(StandInApi.signup("goro", "Goro").token);
        // a questionnaire task not answered yet: its page opens, nothing is granted
        String task = "{\"pointGrantId\":\"q1\",\"pointGrantType\":2,\"url\":\"https://example.invalid/q1\",\"pointGetStatus\":";
        // State 0: the questionnaire has not been answered yet.
        server.setDataJson("/rewards/pointItemState/v1", "pointItem", task + "0}");
        server.setDataJson("/rewards/grantPoint/v1", "grantedPoint", "10");
        server.setDataJson("/rewards/grantPoint/v1", "point", "10");
        RewardGetPointFragment2 list = openPointList();
        // The same button is clicked twice; only the server's state changes between the clicks, so
        // each click reads the state from the server again.
        View button = list.adapter.getView(1, null, list.listView).findViewById(R.id.sns_rwd_get_point_item_button);
        button.performClick();
        LoopbackServer.waitFor(() -> {
            idle();
            // peek leaves the started intent in place; the assert below takes it with
            // getNextStartedActivity.
            return Shadows.shadowOf(list.getActivity()).peekNextStartedActivity() != null;
        });
        assertEquals("https://example.invalid/q1", Shadows.shadowOf(list.getActivity()).getNextStartedActivity().getDataString());
        // A null lastRequest means grantPoint was never called while the task was unanswered.
        assertNull(server.lastRequest("/rewards/grantPoint/v1"));

        // answered (state 4): the points are granted and the balance shows
        server.setDataJson("/rewards/pointItemState/v1", "pointItem", task + "4}");
        button.performClick();
        TextView balance = (TextView) list.getView().findViewById(R.id.sns_timelines_fragment_layout_point_num);
        LoopbackServer.waitFor(() -> {
            idle();
            return "10".equals(balance.getText().toString());
        });
        // The granted id must match the adapter's item, "q1" from the data above.
        assertEquals(list.adapter.getItem(1).pointGrantId, server.lastRequest("/rewards/grantPoint/v1").param("pointGrantId"));
    }

    @Test
    public void pointPacksStayUnboughtWithoutStore() throws Exception {
        // The server offers one product, but this test sets no test purchase, so the store has no
        // details for it.
        server.setDataJson("/iab/items/v1", "products", "[{\"productId\":\"points_100\",\"point\":100}]");
        RewardGetPointFragmentActivity activity = Robolectric.buildActivity(RewardGetPointFragmentActivity.class,
                RewardGetPointFragmentActivity.createIntent(app, 0, 0)).setup().get();
        // Waits for the items request first, then for the pool to drain, because the list only
        // fills after that request's reply.
        LoopbackServer.waitFor(() -> server.lastRequest("/iab/items/v1") != null
                && POOL.getActiveCount() == 0 && POOL.getQueue().isEmpty());
        idle();
        RewardGetPointFragment packs = (RewardGetPointFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_layout);
        // the billing stand-in knows no products: only the list's header and footer stay, nothing is granted
        assertEquals(2, packs.items.size());
        assertNull(server.lastRequest("/iab/grantPoint/v1"));
    }

    @Test
    public void pointPackWithOneLineDescriptionShowsItsRow() throws Exception {
        // the store's description has the points line only, no second line
        ListView list = pointPackList("100pt");
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("100pt", ((TextView) row.findViewById(R.id.sns_rwd_get_point_item_point_textview)).getText().toString());
        // INVISIBLE rather than GONE keeps the empty second line's space, so the row's layout
        // stays the same.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.sns_rwd_get_point_item_point_desc_textview).getVisibility());
    }

    @Test
    public void pointPackRowKeepsItsSpacingWhenBoundAgain() throws Exception {
        // the second line is Japanese, which the row sets off with a little space above it
        ListView list = pointPackList("100pt\nお得なパック");
        View row = list.getAdapter().getView(1, null, list);
        int top = row.findViewById(R.id.sns_rwd_get_point_item_point_desc_textview).getPaddingTop();
        // scrolling back hands the same row view in again
        row = list.getAdapter().getView(1, row, list);
        assertEquals(top, row.findViewById(R.id.sns_rwd_get_point_item_point_desc_textview).getPaddingTop());
    }

    @Test
    public void pointPackIsGrantedOnlyOncePaid() throws Exception {
        // Signing in first lets a paid purchase reach the grant request.
        UserInfoManager.getInstance(app).setDeviceSettingE(StandInApi.signup("hanako", "Hanako").token);
        server.setDataJson("/iab/grantPoint/v1", "grantedPoint", "100");
        server.setDataJson("/iab/grantPoint/v1", "point", "100");
        // the store knows the pack, but nothing is paid for it
        ListView list = pointPackList("100pt\nPoint pack");
        View buy = list.getAdapter().getView(1, null, list).findViewById(R.id.sns_rwd_get_point_item_button);
        buy.performClick();
        // The test purchase holds store details but a null Purchase, so the click must not send
        // any grant request.
        idle();
        assertNull(server.lastRequest("/iab/grantPoint/v1"));

        // paid: the purchase goes to the server, the points are granted and shown
        ActivityResultHandler.setTestPurchase(new IabSkuDetails("points_100", "100pt", "100pt\nPoint pack", "$1", 1000000L),
                new Purchase("points_100", "{\"orderId\":\"1\"}", "sig"));
        buy.performClick();
        // The balance view sits outside the ListView, so it is found from the window's root view.
        TextView balance = (TextView) list.getRootView().findViewById(R.id.sns_timelines_fragment_layout_point_num);
        LoopbackServer.waitFor(() -> {
            idle();
            return "100".equals(balance.getText().toString());
        });
        assertEquals("sig", server.lastRequest("/iab/grantPoint/v1").param("signature"));
        assertEquals(app.getString(R.string.msg_reward_point_get_success, "100"), ShadowToast.getTextOfLatestToast());
    }

    /** The points list showing one pack whose store description is the given text. */
    private ListView pointPackList(String description) throws Exception {
        // Store details for "points_100" with the given description but a null Purchase: the pack
        // can be shown but has not been paid for.
        ActivityResultHandler.setTestPurchase(new IabSkuDetails("points_100", "100pt", description, "$1", 1000000L), null);
        server.setDataJson("/iab/items/v1", "products", "[{\"productId\":\"points_100\"}]");
        RewardGetPointFragmentActivity activity = Robolectric.buildActivity(RewardGetPointFragmentActivity.class,
                RewardGetPointFragmentActivity.createIntent(app, 0, 0)).setup().get();
        RewardGetPointFragment packs = (RewardGetPointFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_layout);
        LoopbackServer.waitFor(() -> {
            idle();
            // Worked count: header + one pack + footer = 3, one more than when the store knows no
            // product.
            return packs.items.size() == 3;
        });
        // PullToRefreshListView wraps the actual ListView; getRefreshableView returns it together
        // with its adapter.
        ListView list = ((PullToRefreshListView) packs.getView().findViewById(R.id.sns_rwd_get_point_listview))
                .getRefreshableView();
        return list;
    }
}
