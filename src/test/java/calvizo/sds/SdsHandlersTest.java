/*
 * Exercises the SDS client against a loopback server whose base URL is injected as manifest
 * meta-data under the SDS server key. The first test installs the crash handler, lets it write its
 * report file, then sends that file and reads the decoded form body the server received. The
 * second test starts an A/B test fetch, waits for the listener, then checks the chosen case, the
 * copy kept in shared preferences and the request fields. It also checks that a second init within
 * the check interval makes no request.
 */
package calvizo.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calvizo.LoopbackServer;

/** Crash reports go to the SDS server named in the manifest meta-data; A/B test patterns are fetched and stored. */
@RunWith(RobolectricTestRunner.class)
public class SdsHandlersTest {
    /**
     * The Robolectric application supplies the manifest meta-data, the private report file and the
     * shared preferences used below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void uncaughtExceptionIsReportedToSdsServer() throws Exception {
        // The previous global handler is saved and cleared so that init installs
        // R2ExceptionHandler; it is restored in finally so later tests keep their handler.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        try (LoopbackServer server = new LoopbackServer().answer("/sds-api/report/", 200, "text/plain", new byte[0])) {
            // The report path /sds-api/report/ answered above is this base URL plus "/report/".
            LoopbackServer.setMetaData(app, R2SDSConstants.META_SDS_SERVER_URL_KEY, server.url("/sds-api"));
            R2ExceptionHandler.init(app);
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof R2ExceptionHandler);

            // the crash is written to the report file ...
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            File report = app.getFileStreamPath("R2EXCEPTION.txt");
            assertTrue(report.exists());

            // ... and sent on the next start, which then deletes the file
            R2ExceptionHandler.sendReport(app, report);
            // The file is deleted only after sending, so its disappearance signals that the
            // request has completed.
            LoopbackServer.waitFor(() -> !report.exists());
            // Recorded requests start with "METHOD path" and a newline; the form body is
            // URL-encoded, so it is decoded before matching.
            String sent = URLDecoder.decode(server.requests.get(0), "UTF-8");
            assertTrue(sent.startsWith("POST /sds-api/report/\n"));
            assertTrue(sent.contains("appIdText=" + app.getPackageName()));
            assertTrue(sent.contains("errorName=java.lang.IllegalStateException"));
            assertTrue(sent.contains("exceptionType=0"));
            // versionName comes from the test manifest, which declares 1.0.
            assertTrue(sent.contains("versionName=1.0"));
            assertTrue(sent.contains("stackTrace=java.lang.IllegalStateException: boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void abtestPatternIsFetchedAndStored() throws Exception {
        // A successful answer (status OK, write_flg 1) assigning test t1 the case "B".
        String json = "{\"results\":{\"status\":\"OK\",\"write_flg\":\"1\",\"abtests\":"
                + "[{\"test_id\":\"t1\",\"abtest_version_id\":\"v1\",\"testcase_name\":\"B\"}]}}";
        try (LoopbackServer server = new LoopbackServer().answer("/sds-api/abtest/", 200, "application/json",
                json.getBytes(StandardCharsets.UTF_8))) {
            LoopbackServer.setMetaData(app, R2SDSConstants.META_SDS_SERVER_URL_KEY, server.url("/sds-api"));
            // Before any fetch, no case is known for t1.
            assertNull(R2AbtestHandler.getTestcase("t1"));
            AtomicBoolean done = new AtomicBoolean();
            // init returns true when it starts a fetch; onError throws so a failed fetch fails the
            // test instead of hanging the wait.
            assertTrue(R2AbtestHandler.init(app, new R2AbtestHandler.AbtestListener() {
                @Override
                public void onInitialized() {
                    done.set(true);
                }

                @Override
                public void onError(Exception e) {
                    throw new AssertionError(e);
                }
            }));
            LoopbackServer.waitFor(done::get);

            assertEquals("B", R2AbtestHandler.getTestcase("t1"));
            // The fetched pattern is stored as raw JSON under the "abtests" key of the
            // "sds-abtest" preferences.
            String stored = app.getSharedPreferences("sds-abtest", Context.MODE_PRIVATE).getString("abtests", null);
            assertTrue(stored.contains("\"testcase_name\":\"B\""));
            String sent = URLDecoder.decode(server.requests.get(0), "UTF-8");
            assertTrue(sent.contains("appIdText=" + app.getPackageName()));
            assertTrue(sent.contains("deviceId="));

            // a known pattern is not fetched again within the check interval
            assertFalse(R2AbtestHandler.init(app));
            assertSame(1, server.requests.size());
        }
    }
}
