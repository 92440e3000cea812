/*
 * Checks that a usage-log stamp made while offline is kept in shared preferences as text, then
 * sent ahead of the next stamp once a network is up. The stored text is cleared after that send. A
 * local HTTP server plays the log endpoint and queues the raw query string of each request. The
 * test then parses that query into parameters and compares it with the stored text.
 */
package jp.co.solnevan.mtl.userlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Usage log: stamped events are kept while offline and sent with the next stamp. */
@RunWith(RobolectricTestRunner.class)
public class MTLUserLoggerTest {

    private HttpServer server;
    private final LinkedBlockingQueue<String> queries = new LinkedBlockingQueue<String>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/userlog", exchange -> {
            // The raw query is kept percent-encoded, and the test decodes each value itself later.
            queries.add(exchange.getRequestURI().getRawQuery());
            byte[] body = "OK".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        // The endpoint is written into the app's manifest metadata through the Robolectric
        // package-manager shadow. This points the logger at the local server instead of a real
        // host.
        Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("MTL_USER_LOG_ENDPOINT",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/userlog");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void offlineStampIsKeptAndSentWithTheNext() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the logger.
        shadowOf(cm).setActiveNetworkInfo(null);
        SharedPreferences prefs = app.getSharedPreferences("mtlapp", Context.MODE_PRIVATE);

        Map<String, String> option = new HashMap<String, String>();
        option.put("screen", "camera");
        MTLUserLogger.getInstance(app).stampAsync(MTLUserLogCode.RUN, option);
        String dump = waitForDump(prefs);
        // The kept text has the form seconds.millis-code-option. For example, "12.345-1-eyJ…"
        // means RUN was stamped with a Base64 option.
        assertTrue(dump, dump.matches("\\d+\\.\\d{3}-1-.+"));
        // Nothing reached the server while offline.
        assertTrue(queries.isEmpty());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MTLUserLogger.getInstance(app).stampAsync(MTLUserLogCode.ENTER_BACKGROUND, "");
        // The stamp is sent from another thread, so the test waits up to 10 seconds for a request.
        // A null result would mean nothing arrived.
        String query = queries.poll(10, TimeUnit.SECONDS);
        assertNotNull(query);
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            // A limit of 2 keeps any further '=' inside the value instead of splitting there.
            String[] kv = pair.split("=", 2);
            params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        // the stored item goes first, then the new one; the option is Base64 of its JSON
        String[] items = params.get("ts").split(",");
        assertEquals(2, items.length);
        assertEquals(dump, items[0]);
        // ENTER_BACKGROUND with an empty option leaves nothing after its code marker.
        assertTrue(items[1].endsWith("-3-"));
        // Adding 3 skips the "-1-" marker, leaving only the Base64 option to decode.
        String json = new String(Base64.decode(dump.substring(dump.indexOf("-1-") + 3), Base64.DEFAULT), "UTF-8");
        assertEquals("{\"screen\":\"camera\"}", json);
        assertEquals(app.getPackageName(), params.get("bid"));
        assertEquals(MTLUserLogger.getInstance(app).getSES(), params.get("ses"));

        // sent: the kept items are cleared
        long end = System.currentTimeMillis() + 10000;
        // Clearing stores an empty string rather than removing the key, so the loop waits for ""
        // and not for null.
        while (!"".equals(prefs.getString("MTLUserLogTimeStampsIdentifier", null)) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("", prefs.getString("MTLUserLogTimeStampsIdentifier", null));
    }

    /**
     * Polls every 20 ms for up to 10 seconds until the stamp text is stored. If it never appears,
     * the test fails with a null assertion.
     */
    private static String waitForDump(SharedPreferences prefs) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        String dump;
        while ((dump = prefs.getString("MTLUserLogTimeStampsIdentifier", null)) == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(dump);
        return dump;
    }
}
