package jp.co.solnevan.mtl.cameran.android.point.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Looper;
import android.view.View;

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
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.reward.RewardGetPointFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import stub.api.ApiServer;

/** Point screens against the API stand-in's rewards data ("Try the camera", 10 points). */
@RunWith(RobolectricTestRunner.class)
public class RewardPointsTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        LoopbackServer.setMetaData(app, "API_BASE_URL", server.getBaseUrl());
        CameranApiClient.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pointItemListLoadsFromServer() throws Exception {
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
        LoopbackServer.waitFor(() -> {
            idle();
            Object f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
            return f instanceof RewardGetPointFragment2 && ((RewardGetPointFragment2) f).adapter != null;
        });
        RewardGetPointFragment2 second = (RewardGetPointFragment2) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_layout);
        // row 0 is the header row, then the server's items
        assertEquals(2, second.adapter.getCount());
        assertEquals("Try the camera", second.adapter.getItem(1).name);
        assertEquals(10, second.adapter.getItem(1).getPoint);
    }
}
