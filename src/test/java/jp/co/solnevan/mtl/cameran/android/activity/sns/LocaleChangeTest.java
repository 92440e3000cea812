/*
 * Checks that a system locale broadcast makes the SNS home finish and clears the stored locale.
 * Each test starts a local API server and writes its base URL into the app's manifest metadata
 * before the API client is initialised, and tearDown clears the user info that the test wrote.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import stub.api.ApiServer;

/** The system's locale change closes the home (its receiver) and makes the app send the locale again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CameranApp.class, shadows = {RealTabShadows.Tabs.class, RealTabShadows.Group.class, RealTabShadows.Host.class, RealTabShadows.Spec.class, RealTabShadows.Local.class})
public class LocaleChangeTest {

    ApiServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // The URL is written under API_BASE_URL before CameranApiClient.init runs, so the client
        // that init sets up can pick up this test's server rather than another address.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("API_BASE_URL", server.getBaseUrl());
        CameranApiClient.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
        // UserInfoManager is reached through getInstance for the same application, so the locale
        // set by a test would otherwise still be there when the next test starts.
        UserInfoManager.getInstance(app).clearAll();
    }

    @Test
    public void localeChangeClosesHome() {
        // A locale is stored before the broadcast, so the closing assertNull shows that the
        // broadcast removed it and not that it was never set.
        UserInfoManager.getInstance(app).setLocale("ja_JP");
        SnsHomeActivity home = Robolectric.buildActivity(SnsHomeActivity.class).setup().get();
        assertFalse(home.isFinishing());

        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // The broadcast only reaches the receiver when the main looper runs, so without this idle
        // both assertions would see the state from before the broadcast.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(home.isFinishing());
        assertNull(UserInfoManager.getInstance(app).getLocale());
    }
}
