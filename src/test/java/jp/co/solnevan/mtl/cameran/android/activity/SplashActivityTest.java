package jp.co.solnevan.mtl.cameran.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.camera.CameraActivity;
import jp.co.solnevan.mtl.cameran.android.activity.camera.CameraCropperActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.constants.ApiConstants;
import jp.co.solnevan.mtl.cameran.android.filters.TokenStore;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.prefs.AppStatePrefs;
import jp.co.solnevan.mtl.cameran.android.sns.account.SnsAuthSmsFragment;
import jp.co.solnevan.mtl.cameran.android.sns.account.SnsFindAddFriendFragment;
import jp.co.solnevan.mtl.cameran.android.start.AppRunner;
import jp.co.solnevan.mtl.cameran.common.android.prefs.AppPrefs;
import jp.co.solnevan.mtl.cameran.common.android.prefs.ProfileStore;

/**
 * The app's start: CameranApp, the splash's refusal of an app without an accepted certificate, and
 * (started directly, behind that check) the terms on first run and the route to the first screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CameranApp.class, qualifiers = AppRunner.PHONE)
public class SplashActivityTest {

    Application app;
    AppRunner runner;
    AutoCloseable server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The runner's log output is discarded.
        runner = new AppRunner(app, new PrintStream(OutputStream.nullOutputStream()));
        // This is the API server the app talks to during the test; tearDown closes it.
        server = runner.startApiServer(0);
        // the app's stores are singletons that outlive a test: start signed out
        AppPrefs.loadFromPrefs(app).clearProfile();
        UserInfoManager.getInstance(app).clearAll();
        TokenStore.getInstance(app).setToken(null);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    Intent launcher() throws Exception {
        return AppRunner.parseIntent(app, null);
    }

    /**
     * The splash from the intent: without an accepted certificate it refuses the app (and closes
     * 2 s later); the tests start the parts that run after its check directly, as the splash hands on.
     */
    SplashActivity splash(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void firstRunShowsTermsAndAgreeingRoutesOn() throws Exception {
        SplashActivity splash = splash(launcher());
        // the start work: the version check goes to the server
        splash.initAfterPermissions();
        // Pending work and the request run before the check below.
        runner.settle();
        assertTrue(runner.apiRequested(ApiConstants.Url.GET_APPLICATION_JSON));

        // A new splash is needed because each one stops at the certificate check and does not
        // reach the start step on its own.
        splash = splash(launcher());
        // The first-run flag is set directly because the splash's own check never got this far.
        splash.isFirstRun = true;
        // Running the start step synchronously lets the started intent be read at once.
        new SplashStartRunnable(splash).run();
        Intent terms = runner.nextStarted();
        assertEquals(AgreementActivity.class.getName(), terms.getComponent().getClassName());
        Activity shown = runner.launch(terms, false);
        assertTrue(runner.report(shown).toString().contains(app.getString(R.string.label_support_menu_terms)));

        // back from the terms (agreed): on to the first screen
        shadowOf(splash).receiveResult(terms, Activity.RESULT_CANCELED, null);
        assertEquals(SnsHomeActivity.class.getName(), runner.nextStarted().getComponent().getClassName());
        // The splash finishes once it has handed on.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunSkipsTermsAndRoutesByIntent() throws Exception {
        new SplashStartRunnable(splash(launcher())).run();
        assertEquals(SnsHomeActivity.class.getName(), runner.nextStarted().getComponent().getClassName());

        // an image shared to the app opens the cropper on it
        File photo = new File(app.getCacheDir(), "shared.jpg");
        // The file must exist for the share to route to the cropper.
        photo.createNewFile();
        // With the "share:" form, the runner builds an intent that shares this file to the app.
        new SplashStartRunnable(splash(AppRunner.parseIntent(app, "share:" + photo))).run();
        Intent crop = runner.nextStarted();
        assertEquals(CameraCropperActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), crop.getData());

        // a signed-in user's start: the token goes to the server, then the user and mail magazine status
        ProfileStore.getInstance(app).setProfileBio("user-1");
        TokenStore.getInstance(app).setToken("token-1");
        UserInfoManager.getInstance(app).setUserType("2");
        SplashActivity splash = splash(launcher());
        // The push token registration starts the signed-in calls checked below.
        splash.registerPushToken("token-1");
        runner.settle();
        assertTrue(runner.apiRequested(ApiConstants.Url.GET_SNS_STARTUP));
        assertTrue(runner.apiRequested(ApiConstants.Url.GET_RIDD_MAIL_MAGAZINE_STATUS));

        // the camera key of some devices opens the camera
        new SplashStartRunnable(splash(AppRunner.parseIntent(app, "intent:#Intent;action=jp.co.sharp.android.ACTION_MODE_CAMERA;end"))).run();
        assertEquals(CameraActivity.class.getName(), runner.nextStarted().getComponent().getClassName());
    }

    @Test
    public void openScreenSettingChoosesTheCamera() throws Exception {
        // Settings › open screen › camera (SnsOpenScreenFragment writes 1)
        UserInfoManager.getInstance(app).setSettingStartActivity(1);
        // The route step alone reads the open screen setting and skips the terms check.
        new SplashRouteRunnable(splash(launcher())).run();
        assertEquals(CameraActivity.class.getName(), runner.nextStarted().getComponent().getClassName());
    }

    @Test
    public void smsStatusAtStartShowsTheAddressBookSearch() throws Exception {
        // A stored profile makes the start ask for the SMS status.
        ProfileStore.getInstance(app).setProfileBio("user-1");
        splash(launcher()).initAfterPermissions();
        runner.settle();
        assertTrue(runner.apiRequested(ApiConstants.Url.GET_SMS_STATUS));
        // Find friends offers the address book; it opens the phone number check first
        FragmentActivity host = Robolectric.buildActivity(SupportFragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, new SnsFindAddFriendFragment()).commit();
        // Pending transactions are run now so the fragment's views exist before the tag lookup.
        host.getSupportFragmentManager().executePendingTransactions();
        host.findViewById(R.id.fragment_layout).findViewWithTag("contact_notebook").performClick();
        runner.settle();
        assertEquals(SnsAuthSmsFragment.class, host.getSupportFragmentManager().findFragmentById(R.id.fragment_layout).getClass());
    }

    @Test
    public void unauthorizedAppStops() throws Exception {
        // Here the splash runs unaided, so its certificate check decides and refuses the app.
        Activity splash = runner.launch(launcher(), false);
        assertEquals(app.getString(R.string.msg_unauthorized_application), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // A refused app starts no other screen.
        assertNull(runner.nextStarted());
        // A refused start does not count as a boot.
        assertEquals(0, new AppStatePrefs(app).getBootTimes());
    }
}
