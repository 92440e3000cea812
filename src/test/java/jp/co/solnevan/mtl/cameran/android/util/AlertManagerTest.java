/*
 * Exercises the popular-alert flow against a local ApiServer fed from a JSON file written in
 * setUp. fetch() runs ApplicationJsonTask, after which AlertManager gives the running alert, its
 * texts and the path of its downloaded image. Opening OfficialPostsFragment then shows the alert
 * in a CameranDialogFragment. The data file's path is handed over in the api.server.data system
 * property, which is set before the server starts and cleared in tearDown. UserInfoManager's
 * singleton is reset by reflection so each test starts without state left by an earlier one.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.SupportFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.sns.account.CameranDialogFragment;
import jp.co.solnevan.mtl.cameran.android.sns.account.OfficialPostsFragment;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto.ApiResponseApplicationJsonAlertPopularDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApplicationJsonTask;
import stub.api.ApiServer;

/**
 * Alerts: the application JSON fetched at start (ApplicationJsonTask, as the splash starts it)
 * brings a popular alert whose image is downloaded; the alert shows until it is read, and its image
 * goes at the next fetch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CameranApp.class)
public class AlertManagerTest {

    /**
     * Gives each test a folder that JUnit deletes afterwards, so the data file does not outlive
     * the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFile("data.json");
        // Two popular alerts. a7 runs from 2000 to 2999, has Japanese and English texts and a 390
        // by 390 image. a8 ended on 2000-01-02 and has no messages, so only a7 should be offered.
        Files.write(data.toPath(), ("{\"/app/application.json\": {\"status\": \"1\", \"alerts\": {"
                + "\"popularsAlerts\": ["
                + "{\"alertId\": \"a7\", \"imageurl\": \"enc:{base}/static/alert_a7.png\", \"imageWidth\": 390, \"imageHeight\": 390,"
                + " \"fromVer\": \"0.0.0\", \"startDate\": \"2000-01-01 00:00:00\", \"endDate\": \"2999-01-01 00:00:00\","
                + " \"messages\": [{\"locale\": \"ja\", \"title\": \"新着\", \"message\": \"…\"},"
                + " {\"locale\": \"en\", \"title\": \"New filters\", \"message\": \"New filters are here.\"}]},"
                + "{\"alertId\": \"a8\", \"imageurl\": \"enc:{base}/static/alert_a8.png\", \"fromVer\": \"0.0.0\","
                + " \"startDate\": \"2000-01-01 00:00:00\", \"endDate\": \"2000-01-02 00:00:00\", \"messages\": []}]}}}")
                .getBytes(StandardCharsets.UTF_8));
        // Set before ApiServer.start, and cleared in tearDown so later tests do not pick up this
        // file.
        System.setProperty("api.server.data", data.getPath());
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // The base URL goes into the meta-data before CameranApiClient.init, so the client is set
        // up after the value is in place.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("API_BASE_URL", server.getBaseUrl());
        CameranApiClient.init(app);
        // Clears the static instance so the next getInstance builds a fresh UserInfoManager.
        Field f = UserInfoManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void tearDown() {
        System.clearProperty("api.server.data");
        server.stop();
    }

    /** Runs the task as the splash does and waits for its reply. */
    private ApiResponseApplicationJsonDto fetch() throws Exception {
        // A one-element array lets the lambda store the reply, since a captured local cannot be
        // reassigned.
        final ApiResponseApplicationJsonDto[] got = new ApiResponseApplicationJsonDto[1];
        new ApplicationJsonTask(app, reply -> got[0] = reply).start();
        // Waits up to 500 passes of 10 ms, about 5 seconds, idling the main looper so the reply
        // callback can run; returns null if no reply came.
        for (int i = 0; i < 500 && got[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got[0];
    }

    @Test
    public void popularAlertShowsOnce() throws Exception {
        // Nothing has been fetched yet, so no alert is stored.
        assertNull(AlertManager.getPopularAlert(app));
        assertEquals("a7", fetch().alerts.popularsAlerts.get(0).alertId);

        // the running alert, with its downloaded image and the device language's words; the ended one is not shown
        ApiResponseApplicationJsonAlertPopularDto alert = AlertManager.getPopularAlert(app);
        assertEquals("a7", alert.alertId);
        // The array holds title, message and image path; with the device language English, the
        // "en" texts are chosen.
        String[] words = AlertManager.getAlertMessages(app, alert);
        File image = new File(words[2]);
        assertArrayEquals(new String[] {"New filters", "New filters are here.", image.getPath()}, words);
        assertTrue(image.length() > 0);

        // shown once by the popular posts screen, in a dialog with its image: marked read, not again, and its image goes at the next fetch
        FragmentActivity activity = Robolectric.buildActivity(SupportFragmentActivity.class).setup().get();
        // Committing and executing pending transactions, then idling the looper, lets the fragment
        // start and show its alert dialog before it is looked up.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, new OfficialPostsFragment()).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is found by the tag "CameranDialogFragment", and its dialog_photo
        // view must hold a drawable.
        CameranDialogFragment dialog = (CameranDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CameranDialogFragment");
        assertTrue(((ImageView) dialog.getDialog().findViewById(R.id.dialog_photo)).getDrawable() != null);
        // Showing the alert marks it read, so it is no longer offered.
        assertNull(AlertManager.getPopularAlert(app));
        // The next fetch deletes the read alert's image file, and the alert stays unavailable.
        fetch();
        assertFalse(image.exists());
        assertNull(AlertManager.getPopularAlert(app));
    }
}
