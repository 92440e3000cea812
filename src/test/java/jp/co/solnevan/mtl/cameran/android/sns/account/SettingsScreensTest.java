/*
 * Checks the SNS settings screens inside a host activity. setUp signs up an account on the local
 * API server through the app's own client and stores its token and identifier in UserInfoManager,
 * so the screens run signed in; tearDown stops the server. host() puts a fragment into the
 * activity's fragment_layout and flushes the commit, and shown() flushes again after a click and
 * returns whatever fragment is there now. The tests click menu entries found by tag, drive the
 * terms page's WebView client by hand, and read back the saved open-screen setting.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.os.Looper;
import android.webkit.WebView;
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

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.SupportFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.activity.setting.FilterSettingActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsWelcomeActivity;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.settings.SupportFragment;
import jp.co.solnevan.mtl.cameran.android.settings.TermsFragment;
import jp.co.solnevan.mtl.cameran.android.api.StandInApi;
import stub.api.ApiServer;

/** The SNS settings menu and the open-screen setting, signed in as hanako. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInApi.start(app);
        ApiRequestSnsSignupDto signup = new ApiRequestSnsSignupDto();
        signup.cameranId = "hanako";
        signup.cameranPassword = "pass1234";
        signup.displayName = "Hanako";
        // signed in as the account (the screens here send no request that needs its ids token)
        jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto account = CameranApiClient.signupSns(signup);
        UserInfoManager.getInstance(app).setDeviceSettingE(account.token);
        UserInfoManager.getInstance(app).setDeviceSettingC(account.identifier);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Shows a fragment in a settings host (a BaseSnsActivity with its fragment_layout). */
    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(SupportFragmentActivity.class).setup().get();
        // executePendingTransactions makes the commit take effect at once, and idling the looper
        // runs the fragment's posted work before the caller clicks.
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
    public void settingsMenuOpensEachEntry() throws Exception {
        Object[][] entries = {
            {SettingsMenuItem.open_screen, SnsOpenScreenFragment.class},
            {SettingsMenuItem.notification, SnsNotificationSettingsFragment.class},
            {SettingsMenuItem.id_account, SnsSettingsAccountMenuFragment.class},
            {SettingsMenuItem.support, SupportFragment.class},
        };
        // A click replaces the menu with the chosen screen, so each entry gets a fresh host with
        // the menu showing.
        for (Object[] entry : entries) {
            FragmentActivity activity = host(new SnsSettingsFragment());
            // Rows are found by a tag equal to the enum constant's name(), and the search is
            // limited to the fragment container.
            activity.findViewById(R.id.fragment_layout).findViewWithTag(((SettingsMenuItem) entry[0]).name()).performClick();
            assertEquals(entry[1], shown(activity).getClass());
        }
        // the filter entry opens its own screen, with the transition of the tab group that hosts the menu in the app
        FragmentActivity activity = host(new SnsSettingsFragment());
        // The started activity is read from the application's shadow rather than from the child
        // activity.
        Shadows.shadowOf(activity).setParent(Robolectric.buildActivity(SupportFragmentActivity.class).setup().get());
        activity.findViewById(R.id.fragment_layout).findViewWithTag(SettingsMenuItem.filter.name()).performClick();
        assertEquals(FilterSettingActivity.class.getName(),
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyMarkLinkOpensInBrowserOnly() throws Exception {
        // Only the page's WebViewClient is exercised. The URL goes straight to
        // shouldOverrideUrlLoading, and nothing is loaded first.
        FragmentActivity activity = host(TermsFragment.newInstance(0));
        WebView page = (WebView) activity.findViewById(R.id.rules_webview);
        String url = "http://privacymark.example/";
        // handed to another app, and the terms page does not navigate there as well
        assertTrue(Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        // The client hands the link over as an ACTION_VIEW intent that carries the exact URL as
        // its data.
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
    }

    @Test
    public void openScreenIsSavedAndReadBack() throws Exception {
        FragmentActivity activity = host(new SnsOpenScreenFragment());
        activity.findViewById(R.id.sns_settings_open_screen_fragment_layout_camera_textview).performClick();
        // Each tap saves at once, with no confirm step: the camera entry stores 1 and the home
        // entry stores 2, and both are read back through the same UserInfoManager singleton.
        assertEquals(1, UserInfoManager.getInstance(app).getSettingStartActivity());
        activity.findViewById(R.id.sns_settings_open_screen_fragment_layout_home_textview).performClick();
        assertEquals(2, UserInfoManager.getInstance(app).getSettingStartActivity());
    }

}
