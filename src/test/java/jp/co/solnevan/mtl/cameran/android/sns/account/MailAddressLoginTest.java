package jp.co.solnevan.mtl.cameran.android.sns.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import calvizo.LoopbackServer;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsWelcomeActivity;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.api.StandInApi;
import stub.api.ApiServer;

/** Log in with a mail address (or ID) and password from the welcome screen's login, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MailAddressLoginTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInApi.start(app);
        // Both tests log in as hanako, and the successful login with pass1234 depends on this
        // account existing, so a failed signup stops the test here.
        assertTrue(StandInApi.signup("hanako", "Hanako").isSuccess());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // the stores are the app's singletons and outlive a test: signed out again
        UserInfoManager.getInstance(app).clearAll();
        jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore tokens =
                jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore.loadFromPrefs(app);
        // Blanks the three token slots by index, so no token from this test's login is left for
        // the next test.
        tokens.setValue(0, null);
        tokens.setValue(1, null);
        tokens.setValue(2, null);
        jp.co.solnevan.mtl.cameran.common.android.prefs.ProfileStore.getInstance(app).setProfileName(null);
        jp.co.solnevan.mtl.cameran.common.android.prefs.ProfileStore.getInstance(app).setProfileBio(null);
        jp.co.solnevan.mtl.cameran.common.android.prefs.ProfileStore.getInstance(app).setProfileImage(null);
    }

    /**
     * setup runs the activity through create, start and resume. KEY_START 2 is the extra these
     * tests open the login form with.
     */
    private ActivityController<SnsWelcomeActivity> openLogin() {
        Intent intent = new Intent(app, SnsWelcomeActivity.class).putExtra("KEY_START", 2);
        return Robolectric.buildActivity(SnsWelcomeActivity.class, intent).setup();
    }

    /**
     * Only fills the fields and clicks. The login request the click starts ends later, so callers
     * must wait before they assert anything.
     */
    private static void logIn(SnsWelcomeActivity activity, String id, String password) {
        ((EditText) activity.findViewById(R.id.sns_mail_address_edit)).setText(id);
        ((EditText) activity.findViewById(R.id.sns_mail_password_edit)).setText(password);
        activity.findViewById(R.id.sns_login_button).performClick();
    }

    @Test
    public void wrongPasswordIsRefusedRightOneLogsIn() throws Exception {
        SnsWelcomeActivity activity = openLogin().get();

        logIn(activity, "hanako", "wrong999");
        LoopbackServer.waitFor(() -> server.lastRequest("/verifyEmails/emailLogin/v1") != null);
        LoopbackServer.waitFor(() -> activity.findViewById(R.id.sns_login_button).isEnabled());
        assertFalse(UserInfoManager.getInstance(app).isLoggedIn());
        assertFalse(activity.isFinishing());

        logIn(activity, "hanako", "pass1234");
        LoopbackServer.waitFor(activity::isFinishing);
        assertTrue(UserInfoManager.getInstance(app).isLoggedIn());
        // After the good login, the activity must have set result code 101 before finishing.
        assertEquals(101, shadowOf(activity).getResultCode());
    }

    @Test
    public void recreatedLoginScreenShowsOneForm() {
        // recreate destroys and rebuilds the activity as a configuration change would, so the
        // fragment state saved by the first instance is restored into the second.
        SnsWelcomeActivity activity = openLogin().recreate().get();
        // Runs the queued main-looper tasks, so that any fragment transaction posted during
        // recreation is applied before the children are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the restored login form only, no second one stacked on it
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.fragment_layout)).getChildCount());
    }
}
