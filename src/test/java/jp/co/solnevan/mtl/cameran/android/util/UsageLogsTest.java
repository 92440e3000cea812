/*
 * Checks two senders against a local ApiServer. CameranLogger.addLog sends events in batches, and
 * PushLogSender.sendLog reports push opens to /pushes/delivered/v1. The server's getLogs lists
 * what reached it of both kinds; a batch is an object holding a logdata array. Failures are
 * injected with failNext, and what was kept unsent is read from the CameranLoggerPref preferences.
 * Sending happens off the test thread, so every step polls with waitFor and idle(). idle() waits
 * until both static busy flags clear, and tearDown does the same before stopping the server.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestOpenPushNotificationDto;
import stub.api.ApiServer;

/**
 * Usage logs (CameranLogger) go in batches to the log path; push opens (PushLogSender, as the
 * start screen reports a tapped notification) go one by one; both keep what could not be sent.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageLogsTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("API_BASE_URL", server.getBaseUrl());
        CameranApiClient.init(app);
    }

    @After
    public void tearDown() throws Exception {
        idle();
        server.stop();
    }

    /**
     * A small callback type so waitFor can take a lambda.
     */
    private interface Condition {
        boolean holds();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 seconds, and then asserts the condition, so
     * a timeout fails the test instead of passing silently.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.holds());
    }

    /**
     * Waits until neither CameranLogger nor PushLogSender reports a send in progress.
     */
    private static void idle() throws InterruptedException {
        waitFor(() -> !CameranLogger.sending && !PushLogSender.sendInProgress);
    }

    /** What is kept on the device to send later. */
    private String unsent(String key) {
        // String.valueOf turns a missing key's null into the text "null", so callers can call
        // contains() without a null check.
        return String.valueOf(app.getSharedPreferences("CameranLoggerPref", Context.MODE_PRIVATE).getString(key, null));
    }

    /**
     * The logdata array of the i-th request the server recorded.
     */
    private JsonArray batch(int i) {
        return server.getLogs().get(i).getAsJsonObject().getAsJsonArray("logdata");
    }

    @Test
    public void eventsAreSentInBatches() throws Exception {
        CameranLogger.getInstance().addLog(app, "camera_start");
        waitFor(() -> server.getLogs().size() == 1);
        idle();
        assertEquals("camera_start", batch(0).get(0).getAsJsonObject().get("action").getAsString());
        // The first event goes out alone, with action camera_start and userType "0".
        assertEquals("0", batch(0).get(0).getAsJsonObject().get("userType").getAsString());

        // the server fails: the event is kept and goes with the next one
        server.failNext("/stamps/v1", 500, 1);
        CameranLogger.getInstance().addLog(app, "filter_open");
        waitFor(() -> unsent("PREF_KEY_UNSENTLOG").contains("filter_open"));
        idle();
        // The failed batch never reached the server, so still only one log is recorded.
        assertEquals(1, server.getLogs().size());
        CameranLogger.getInstance().addLog(app, "share_done");
        waitFor(() -> server.getLogs().size() == 2);
        idle();
        // The kept event is sent together with the new one, in order: filter_open, then
        // share_done.
        assertEquals(2, batch(1).size());
        assertEquals("filter_open", batch(1).get(0).getAsJsonObject().get("action").getAsString());
        assertEquals("share_done", batch(1).get(1).getAsJsonObject().get("action").getAsString());
    }

    @Test
    public void pushOpenIsReportedAndRetried() throws Exception {
        ApiRequestOpenPushNotificationDto open = new ApiRequestOpenPushNotificationDto();
        open.pushIdentifier = "seg-1";
        open.locale = "en";
        PushLogSender.getInstance().sendLog(app, open);
        // Waits until the server has recorded a request on the push path; its pushIdentifier param
        // is then checked.
        waitFor(() -> server.lastRequest("/pushes/delivered/v1") != null);
        idle();
        assertEquals("seg-1", server.lastRequest("/pushes/delivered/v1").param("pushIdentifier"));

        // not delivered: kept, and sent when the app starts next
        server.failNext("/pushes/delivered/v1", 500, 1);
        ApiRequestOpenPushNotificationDto second = new ApiRequestOpenPushNotificationDto();
        second.pushIdentifier = "seg-2";
        PushLogSender.getInstance().sendLog(app, second);
        waitFor(() -> unsent("PREF_KEY_OPEN_PUSH_NOTIFICATION_UNSENT").contains("seg-2"));
        idle();
        List<JsonElement> logs = server.getLogs();
        // The failed open was not recorded, so the server still holds one log.
        assertEquals(1, logs.size());
        // Sending the kept opens delivers seg-2, bringing the server's count to 2.
        PushLogSender.getInstance().sendUnsentLogs(app);
        waitFor(() -> server.getLogs().size() == 2);
        idle();
        assertEquals("seg-2", server.lastRequest("/pushes/delivered/v1").param("pushIdentifier"));
    }
}
