/*
 * Tests the version check against a loopback server that serves the application JSON listing
 * version entries. checkForUpdates posts the installed package name and version 1.0, then shows an
 * AlertDialog carrying the message of the newer entry. A second call within the check interval
 * returns false without a request. The last test fixes the sign convention of compareVersions: 1
 * when the second version is newer, -1 when the first is, 0 when equal.
 */
package calvizo.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import calvizo.LoopbackServer;

/** The version check compares the installed version (1.0) with the server's and shows the update notice. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateCheckerTest {

    @Test
    public void newerServerVersionShowsUpdateNotice() throws Exception {
        // Two entries: one for the installed 1.0 with message "same", and 1.2.1 with the message
        // the dialog must show.
        String json = "{\"results\":{\"status\":\"\",\"results_returned\":1,\"application\":{\"version\":["
                + "{\"app_version\":\"1.0\",\"versionup_cd\":\"2\",\"versionup_message\":\"same\"},"
                + "{\"app_version\":\"1.2.1\",\"versionup_cd\":\"1\",\"versionup_message\":\"Version 1.2.1 is out\"}]}}}";
        try (LoopbackServer server = new LoopbackServer().answer("/sds-api/application/", 200, "application/json",
                json.getBytes(StandardCharsets.UTF_8))) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LoopbackServer.setMetaData(activity, "R2_SDS_SERVER_URL", server.url("/sds-api"));
            // Clears the stored time of the last check so the interval does not block this first
            // call.
            AppUpdateChecker.resetLastCheckTime();
            assertTrue(AppUpdateChecker.checkForUpdates(activity));
            // The dialog appears after the response arrives, so the test polls for it.
            LoopbackServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Version 1.2.1 is out", shadowOf(dialog).getMessage().toString());
            // The notice must offer a negative button, such as one to dismiss it.
            assertNotNull(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
            String sent = URLDecoder.decode(server.requests.get(0), "UTF-8");
            assertTrue(sent.contains("appIdText=" + activity.getPackageName()));
            assertTrue(sent.contains("versionName=1.0"));

            // a second check within the interval sends nothing
            assertFalse(AppUpdateChecker.checkForUpdates(activity));
        }
    }

    @Test
    public void versionComparison() {
        // Segments compare as numbers: 2 < 10, so 1.10.0 is newer and the result is 1; a plain
        // string comparison would order them the other way.
        assertEquals(1, VersionComparator.compareVersions("1.2.9", "1.10.0"));
        assertEquals(-1, VersionComparator.compareVersions("2.0", "1.9.9"));
        // With equal leading segments, the longer version is newer.
        assertEquals(1, VersionComparator.compareVersions("1.2", "1.2.1"));
        // A missing segment counts as 0, so 1.2.0 equals 1.2.
        assertEquals(0, VersionComparator.compareVersions("1.2.0", "1.2"));
        assertEquals(0, VersionComparator.compareVersions("1.2", "1.2"));
        // The suffix does not stop comparison: 2 < 3 gives 1.
        assertEquals(1, VersionComparator.compareVersions("1.2b", "1.3"));
        // A null first version counts as older.
        assertEquals(-1, VersionComparator.compareVersions(null, "1.0"));
    }
}
