package jp.co.solnevan.mtl.cameran.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calvizo.LoopbackServer;
import io.realm.Realm;
import jp.co.solnevan.mtl.cameran.android.db.realm.InstalledAppCheckList;
import jp.co.solnevan.mtl.cameran.android.util.RealmHelper;
import jp.co.solnevan.mtl.cameran.android.api.StandInApi;
import stub.api.ApiServer;

/** The application JSON's list of apps to check: matched against the installed packages, stored in Realm. */
@RunWith(RobolectricTestRunner.class)
public class InstalledAppCheckTest {

    private static final String PATH = "/app/application.json";

    private ApiServer server;
    private Application app;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInApi.start(app);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        RealmHelper.deleteRealmFile(app);
    }

    private void check() throws Exception {
        // A one-element array lets the anonymous checker set the flag; null means finishCheck has
        // not run yet, which is what the wait polls for.
        final Boolean[] resumed = new Boolean[1];
        VersionChecker checker = new VersionChecker(activity) {
            @Override
            public void finishCheck(boolean resume) {
                resumed[0] = resume;
            }
        };
        // The assertion requires UpdateChecker.check to report that it started a check for this
        // activity.
        assertTrue(UpdateChecker.check(activity, checker, UpdateCheckType.normal, false));
        // Waits until finishCheck has run, then idles the main looper so work posted to it is done
        // before Realm is read.
        LoopbackServer.waitFor(() -> resumed[0] != null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Only the package name is set, which is what the match against the list needs.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The stored check of an app as "installed/log sent" ("1/1"), or null. */
    private String stored(String scheme) {
        Realm realm = RealmHelper.openRealm(app);
        InstalledAppCheckList found = realm.where(InstalledAppCheckList.class).equalTo("urlscheme", scheme).findFirst();
        // Example: an installed app whose log was sent gives "1/1"; one not installed whose log
        // was sent gives "0/1".
        String state = found == null ? null : (found.isHaving() ? "1/" : "0/") + (found.isSendLog() ? "1" : "0");
        RealmHelper.closeRealm(realm);
        return state;
    }

    @Test
    public void checkListStoredAndMatchedAgainstInstalledPackages() throws Exception {
        server.setDataJson(PATH, "installedUrlschemes", "[\"com.example.camera\",\"com.example.other\"]");
        install("com.example.camera");
        // the first check only keeps the reply: apps are checked once a previous list is known
        check();
        assertNull(stored("com.example.camera"));

        // This second check compares against the kept list: camera is installed, so "1/1"; other
        // is not, so "0/1".
        check();
        assertEquals("1/1", stored("com.example.camera"));
        assertEquals("0/1", stored("com.example.other"));
    }

    @Test
    public void appAlreadyReportedIsNotCheckedAgain() throws Exception {
        server.setDataJson(PATH, "installedUrlschemes", "[\"com.example.other\"]");
        // Two checks are needed, as in the first test, before any result is stored.
        check();
        check();
        assertEquals("0/1", stored("com.example.other"));
        // installed later: the stored result of the reported app stays as it was
        install("com.example.other");
        check();
        assertEquals("0/1", stored("com.example.other"));
    }
}
