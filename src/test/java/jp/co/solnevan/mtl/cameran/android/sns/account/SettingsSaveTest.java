package jp.co.solnevan.mtl.cameran.android.sns.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import calvizo.LoopbackServer;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.SupportFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsWelcomeActivity;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.settings.SupportFragment;
import jp.co.solnevan.mtl.cameran.android.api.StandInApi;
import stub.api.ApiServer;

/** Notification settings and the profile saved to the API stand-in, signed in as hanako through the mail login. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSaveTest {

    private ApiServer server;
    private Application app;
    /**
     * The token stored by the login in setUp; every settings update must send this same value.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInApi.start(app);
        assertTrue(StandInApi.signup("hanako", "Hanako").isSuccess());
        // signed in through the mail login, which keeps the account's tokens
        Intent intent = new Intent(app, SnsWelcomeActivity.class).putExtra("KEY_START", 2);
        SnsWelcomeActivity login = Robolectric.buildActivity(SnsWelcomeActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.sns_mail_address_edit)).setText("hanako");
        ((EditText) login.findViewById(R.id.sns_mail_password_edit)).setText("pass1234");
        login.findViewById(R.id.sns_login_button).performClick();
        // The login activity finishing marks a handled login, and the assertion below confirms
        // that it signed in.
        LoopbackServer.waitFor(login::isFinishing);
        assertTrue(UserInfoManager.getInstance(app).isLoggedIn());
        token = UserInfoManager.getInstance(app).getDeviceSettingA();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Shows a fragment in a settings host (a BaseSnsActivity with its fragment_layout). */
    private static FragmentActivity host(Fragment fragment) {
        // Builds the host through setup, replaces fragment_layout with the fragment, and runs the
        // transaction at once. The idle then lets posted work run, so the fragment's view exists
        // when host returns.
        FragmentActivity activity = Robolectric.buildActivity(SupportFragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(FragmentActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    @Test
    public void notificationSettingsAreSavedToTheServer() throws Exception {
        FragmentActivity activity = host(new SnsNotificationSettingsFragment());
        // The fragment asks the server for its settings by itself once it is shown.
        LoopbackServer.waitFor(() -> server.lastRequest("/settings/get/v1") != null);
        SnsNotificationSettingsFragment fragment = (SnsNotificationSettingsFragment) shown(activity);
        // Done when the task is cleared or the response has arrived. The assertion then demands
        // the response, so a cleared task with no response fails the test.
        LoopbackServer.waitFor(() -> { Shadows.shadowOf(Looper.getMainLooper()).idle(); return fragment.getSettingsTask == null || fragment.settingsResponse != null; });
        assertNotNull(fragment.settingsResponse);
        // a tap on another option of the first group sends the whole set
        fragment.likeOptionViews.get(fragment.likeOption == 0 ? 1 : 0).performClick();
        LoopbackServer.waitFor(() -> server.lastRequest("/settings/update/v2") != null);
        // The update must carry the token from the login in setUp.
        assertEquals(token, server.lastRequest("/settings/update/v2").param("token"));
    }

    @Test
    public void failedSaveOfOneGroupKeepsAnotherGroupsEarlierSavedOption() throws Exception {
        FragmentActivity activity = host(new SnsNotificationSettingsFragment());
        LoopbackServer.waitFor(() -> server.lastRequest("/settings/get/v1") != null);
        SnsNotificationSettingsFragment fragment = (SnsNotificationSettingsFragment) shown(activity);
        // Waits for both the cleared task and the response, because the options picked below
        // depend on the loaded values.
        LoopbackServer.waitFor(() -> fragment.getSettingsTask == null && fragment.settingsResponse != null);
        // For example, a loaded likeOption of 0 gives 1, and 2 gives 0; the comment option is
        // picked the same way.
        int like = fragment.likeOption == 0 ? 1 : 0;
        int comment = fragment.commentOption == 0 ? 1 : 0;
        // the like option is saved
        fragment.likeOptionViews.get(like).performClick();
        // Waiting for saveSettingsTask to clear keeps the failing save below from overlapping this
        // one.
        LoopbackServer.waitFor(() -> fragment.saveSettingsTask == null);
        // a change of the comment option then fails on the network
        server.failNext("/settings/update/v2", 500, 1);
        fragment.commentOptionViews.get(comment).performClick();
        LoopbackServer.waitFor(() -> fragment.saveSettingsTask == null);
        // the saved like option stays as it is on the server
        assertEquals(like, fragment.likeOption);
    }

    @Test
    public void profileEditIsSavedToTheServer() throws Exception {
        FragmentActivity activity = host(new SnsProfileFragment());
        SnsProfileFragment fragment = (SnsProfileFragment) shown(activity);
        // Waits for the account read, then idles so its reply fills the fields first. Otherwise
        // the loaded values could overwrite the text typed below.
        LoopbackServer.waitFor(() -> server.lastRequest("/accounts/get/v2") != null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        fragment.nicknameEdit.setText("Hanako Y");
        fragment.profileEdit.setText("I take photos.");
        // With both fields filled, the completion button must be enabled before it is clicked.
        assertTrue(activity.findViewById(R.id.sns_settings_profile_completion_button).isEnabled());
        activity.findViewById(R.id.sns_settings_profile_completion_button).performClick();
        LoopbackServer.waitFor(() -> server.lastRequest("/accounts/modify/v1") != null);
        ApiServer.Request sent = server.lastRequest("/accounts/modify/v1");
        // The nickname goes out as displayName and the profile text as description.
        assertEquals("Hanako Y", sent.param("displayName"));
        assertEquals("I take photos.", sent.param("description"));
    }
}
