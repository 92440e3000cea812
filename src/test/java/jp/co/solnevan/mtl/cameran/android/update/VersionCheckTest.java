/*
 * Drives the update check end to end against a local ApiServer. Each test sets version fields of
 * the application JSON on the server and runs UpdateChecker.check with a Checker that records
 * finishCheck. It then looks for an UpdateDialogFragment whose AlertDialog is showing. setUp
 * writes the server's base URL into the app's API_BASE_URL meta-data before CameranApiClient.init
 * runs, so init sees it. The tests judge each outcome by reading the recorded finishCheck value
 * together with whether a dialog is showing.
 */
package jp.co.solnevan.mtl.cameran.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import stub.api.ApiServer;

/** The version check against the API stand-in's application JSON (installed version: the manifest's 1.0). */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /**
     * Path under which setDataField changes the fields the server returns for the application
     * JSON.
     */
    private static final String PATH = "/app/application.json";

    private ApiServer server;
    private Application app;
    private FragmentActivity activity;

    /** Records the end of a check (the app's own hook for subclasses). */
    static class Checker extends VersionChecker {
        /**
         * Stays null until finishCheck runs, so check() can poll it to learn when the asynchronous
         * check has ended; the boxed type keeps "not yet" apart from false.
         */
        Boolean resumed;

        Checker(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public void finishCheck(boolean resume) {
            resumed = resume;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // The base URL goes into the package meta-data before CameranApiClient.init below, so the
        // client is set up after the value is in place.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("API_BASE_URL", server.getBaseUrl());
        CameranApiClient.init(app);
        // setup() runs the activity through its lifecycle so it can host the checker and any
        // dialog fragment.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so this one is stopped here.
        server.stop();
    }

    /**
     * UpdateChecker.check must return true. The loop then waits up to 10000 ms, sleeping 20 ms and
     * idling the main looper on each pass, because Robolectric runs posted main-thread work only
     * when the looper is idled. A last idle lets work posted with the result, such as showing a
     * dialog, run before the check is asserted to have ended.
     */
    private Checker check(UpdateCheckType type) throws InterruptedException {
        Checker checker = new Checker(activity);
        assertTrue(UpdateChecker.check(activity, checker, type, false));
        long end = System.currentTimeMillis() + 10000;
        while (checker.resumed == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("check ended", checker.resumed);
        return checker;
    }

    /**
     * Returns the dialog of the last UpdateDialogFragment found whose dialog is showing, or null;
     * a null fragment list is treated as empty.
     */
    private AlertDialog shownDialog() {
        AlertDialog shown = null;
        java.util.List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment f : fragments == null ? new java.util.ArrayList<Fragment>() : fragments) {
            if (f instanceof UpdateDialogFragment && ((UpdateDialogFragment) f).getDialog() != null
                    && ((UpdateDialogFragment) f).getDialog().isShowing()) {
                shown = (AlertDialog) ((UpdateDialogFragment) f).getDialog();
            }
        }
        return shown;
    }

    private String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void olderVersionShowsUpdateNoticeSameVersionNone() throws Exception {
        // A recommend version equal to the installed 1.0 asks for nothing: finishCheck gets true
        // and no dialog appears.
        server.setDataField(PATH, "recommend", "1.0");
        assertTrue(check(UpdateCheckType.normal).resumed);
        assertNull(shownDialog());

        // 1.2 is newer than 1.0, so the recommend notice shows and finishCheck gets false.
        server.setDataField(PATH, "recommend", "1.2");
        assertFalse(check(UpdateCheckType.normal).resumed);
        AlertDialog dialog = shownDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.msg_new_feature_app_update), message(dialog));
    }

    @Test
    public void updateRules() throws Exception {
        // "later" on the recommend notice keeps it quiet for this installed version
        server.setDataField(PATH, "recommend", "2.0");
        check(UpdateCheckType.normal);
        // The idle lets the click's work run before the preference is read; the negative click
        // stores the installed version, 1.0, under "notified".
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.0", app.getSharedPreferences("cameran_version_checker", 0).getString("notified", null));
        // recommend is still 2.0, but the stored 1.0 keeps the notice from showing again, while
        // finishCheck still gets false.
        assertFalse(check(UpdateCheckType.normal).resumed);
        assertNull(shownDialog());

        // a critical version wins over the recommend one and cannot be put off
        server.setDataField(PATH, "critical", "1.1");
        // critical 1.1 is above 1.0, so a notice shows despite the earlier "later".
        check(UpdateCheckType.normal);
        AlertDialog force = shownDialog();
        assertEquals(app.getString(R.string.msg_unavailable_app_update), message(force));
        // The negative button is GONE, so the critical notice offers no way to put it off.
        assertEquals(android.view.View.GONE, force.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // the shop check reads only the shop version: no shop data, no notice
        assertTrue(check(UpdateCheckType.shop).resumed);
    }
}
