/*
 * Drives the account screens under Robolectric against the API server that StandInApi starts, with
 * hanako signed up and her token and identifier written into UserInfoManager before each test.
 * Tests build real activities, tap views by id or tag, and poll with waitFor, which idles the main
 * looper before every check so that results posted back from background work reach the UI. Flows
 * end by reading what the server last received through lastRequest, or by logging in again through
 * CameranApiClient. tearDown stops the server and clears the shared user settings and the
 * TokenStore singleton so that tests do not see each other's state.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import calvizo.LoopbackServer;
import com.twitter.oauth.standin.TwitterOAuthStandIn;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsWelcomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.SnsMailAddressSettingFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.RealTabShadows;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.activity.SupportFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.api.StandInApi;
import stub.api.ApiServer;

/** Phone authentication, password and mail address changes and logout, signed in as hanako on the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CameranApp.class, shadows = {RealTabShadows.Tabs.class, RealTabShadows.Group.class, RealTabShadows.Host.class, RealTabShadows.Spec.class, RealTabShadows.Local.class})
public class AccountSettingsTest {

    // Started in setUp and stopped in tearDown; lastRequest(path) gives the latest call to a path,
    // which the tests compare with null until it arrives.
    private ApiServer server;
    private Application app;
    // Shared instance from UserInfoManager.getInstance; tearDown clears the settings the tests
    // write to it.
    private UserInfoManager user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInApi.start(app);
        // hanako is created on the server and her token and identifier go into the user settings,
        // so screens act as her without a login; tests that need the mail screens still call
        // logIn.
        ApiResponseSnsSignupDto hanako = StandInApi.signup("hanako", "Hanako");
        user = UserInfoManager.getInstance(app);
        user.setDeviceSettingE(hanako.token);
        user.setDeviceSettingB(hanako.identifier);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Resets each setting a test may change: the account's token and identifier, the
        // phone-verified flag set by the phone tests, and the carrier chosen by the au test.
        user.setDeviceSettingE(null);
        user.setDeviceSettingB(null);
        user.setSnsAuthPhoneNo(false);
        user.setCarrierNameSelect(null);
        // the token store is a singleton on the first test's context: the next test's login makes its own
        ReflectionHelpers.setStaticField(jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore.class, "instance", null);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Each poll first runs everything queued on the main looper, so callbacks posted by
        // background tasks land before the condition is read.
        LoopbackServer.waitFor(() -> { shadowOf(Looper.getMainLooper()).idle(); return condition.getAsBoolean(); });
    }

    private static FragmentActivity host(Fragment fragment, Bundle args) {
        // Arguments are set before the commit because Android refuses setArguments on a fragment
        // that is already active; shown then flushes the transaction so the fragment's views exist
        // on return.
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(SupportFragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragment).commit();
        shown(activity);
        return activity;
    }

    private static Fragment shown(FragmentActivity activity) {
        // Flushes pending fragment transactions and idles the main looper, then returns the
        // fragment now in fragment_layout; callers use it both to advance the UI and, inside
        // waitFor, to see which screen is current.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /** Finding friends by the address book asks for the phone first: the number, then the SMS's code. */
    @Test
    public void phoneIsVerifiedByTheSmsCode() throws Exception {
        Bundle args = new Bundle();
        // tag 3 is the contacts kind; because hanako's phone is not yet verified, the friends
        // screen hands over to SnsAuthSmsFragment first.
        args.putInt("tag", 3);
        FragmentActivity activity = host(new SnsFindFriendsFragment(), args);
        waitFor(() -> shown(activity) instanceof SnsAuthSmsFragment);
        ((EditText) activity.findViewById(R.id.edit_text)).setText("09055556666");
        activity.findViewById(R.id.sns_auth_sms_auth_button).performClick();
        waitFor(() -> shown(activity) instanceof SmsAuthFragment);
        // The number is sent in international form: 09055556666 loses its leading 0 and gains +81,
        // giving +819055556666.
        assertEquals("+819055556666", server.lastRequest("/sms/send").param("number"));

        SmsAuthFragment code = (SmsAuthFragment) shown(activity);
        // A code with an extra leading x cannot match the one the server sent; the wait below
        // takes the sent request plus an emptied input as the rejection.
        code.codeInput.setText("x" + server.lastSmsCode());
        activity.findViewById(R.id.sns_account_auth_cert_send_button).performClick();
        waitFor(() -> server.lastRequest("/sms/auth") != null && code.codeInput.getText().length() == 0);
        // A wrong code leaves the phone unverified.
        assertFalse(user.hasSnsAuthPhoneNo());

        // The same fragment and input are reused for the right code without reopening the screen.
        code.codeInput.setText(server.lastSmsCode());
        activity.findViewById(R.id.sns_account_auth_cert_send_button).performClick();
        waitFor(user::hasSnsAuthPhoneNo);
        // verified: back through the phone screen to the friends search, which now runs
        waitFor(() -> shown(activity) instanceof SnsFindFriendsFragment);
    }

    /** With au chosen as the carrier, the phone is verified by a call to the stand-in's line (IVR). */
    @Test
    public void auPhoneIsVerifiedByACall() throws Exception {
        // With au selected, the screen after the number is PhoneAuthFragment instead of
        // SmsAuthFragment.
        user.setCarrierNameSelect("au");
        Bundle args = new Bundle();
        args.putInt("tag", 3);
        FragmentActivity activity = host(new SnsFindFriendsFragment(), args);
        waitFor(() -> shown(activity) instanceof SnsAuthSmsFragment);
        ((EditText) activity.findViewById(R.id.edit_text)).setText("09055556666");
        activity.findViewById(R.id.sns_auth_sms_auth_button).performClick();
        waitFor(() -> shown(activity) instanceof PhoneAuthFragment);

        activity.findViewById(R.id.sns_account_auth_phone_send_button).performClick();
        // The call is started for a result, which the shadow records rather than running; the wait
        // ends once it is queued.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent call = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0000000000", call.getDataString());
        // The number reaches /ivr/number in the same +81 form as in the SMS flow.
        assertEquals("+819055556666", server.lastRequest("/ivr/number").param("number"));
        // back from the call: the stand-in took it from the number
        shadowOf(activity).receiveResult(call, Activity.RESULT_OK, null);
        waitFor(user::hasSnsAuthPhoneNo);
        waitFor(() -> shown(activity) instanceof SnsFindFriendsFragment);
    }

    /** Taps OK on the app's confirmation dialog once it is shown. */
    private static void confirm(FragmentActivity activity) throws Exception {
        // Both the fragment and its Dialog must exist: getDialog stays null until the dialog
        // fragment has created its dialog, so checking the tag alone could click too early.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(CameranDialogFragment.TAG) != null
                && ((CameranDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(CameranDialogFragment.TAG)).getDialog() != null);
        ((CameranDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(CameranDialogFragment.TAG))
                .getDialog().findViewById(R.id.dialog_positive_btn).performClick();
    }

    /** Signs in through the mail login, which keeps the account's tokens (the mail screens encrypt with them). */
    private void logIn() throws Exception {
        Intent intent = new Intent(app, SnsWelcomeActivity.class).putExtra("KEY_START", 2);
        SnsWelcomeActivity login = Robolectric.buildActivity(SnsWelcomeActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.sns_mail_address_edit)).setText("hanako");
        ((EditText) login.findViewById(R.id.sns_mail_password_edit)).setText("pass1234");
        login.findViewById(R.id.sns_login_button).performClick();
        // The wait ends when the welcome activity finishes, which the tests take as the login
        // done.
        waitFor(login::isFinishing);
    }

    /** From the mail address settings, a change after the password is asked again (a wrong one first). */
    private FragmentActivity reconfirm(MailAddressMenuItem change, String address, String current) throws Exception {
        Intent intent = new Intent(app, SnsMailAddressSettingFragmentActivity.class).putExtra("user_mail_status_user_name", address);
        FragmentActivity activity = Robolectric.buildActivity(SnsMailAddressSettingFragmentActivity.class, intent).setup().get();
        // Menu items carry the MailAddressMenuItem value itself as their tag.
        activity.findViewById(R.id.fragment_layout).findViewWithTag(change).performClick();
        ReconfirmMailFragment again = (ReconfirmMailFragment) shown(activity);
        EditText password = (EditText) activity.findViewById(R.id.sns_settings_user_mail_reconfirm_mail_password_edit);
        // The wrong password goes first: on the second pass assertSame checks that the reconfirm
        // screen is still shown, so a wrong password must not move on. Nothing is checked after
        // the right one; callers wait for the next screen themselves.
        for (String typed : new String[] {"wrong999", current}) {
            assertSame(again, shown(activity));
            password.setText(typed);
            activity.findViewById(R.id.sns_settings_user_mail_confirm_button).performClick();
            // reconfirmTask going back to null is taken as the end of one password check, so the
            // next password is typed only after the previous one is answered.
            waitFor(() -> again.reconfirmTask == null);
        }
        return activity;
    }

    @Test
    public void passwordAndMailAddressAreChangedAfterThePasswordIsAskedAgain() throws Exception {
        logIn();
        // The mail address is put on file straight through the API, with the token the login
        // stored, before any mail screen opens.
        ApiRequestVerifyEmailCheckMailDto mail = new ApiRequestVerifyEmailCheckMailDto();
        mail.token = user.getDeviceSettingA();
        mail.email = "hanako@example.com";
        CameranApiClient.checkYourMail(mail);

        FragmentActivity activity = reconfirm(MailAddressMenuItem.change_password, "hanako@example.com", "pass1234");
        waitFor(() -> shown(activity) instanceof ChangePasswordFragment);
        EditText password = (EditText) activity.findViewById(R.id.sns_settings_password_edit);
        EditText again = (EditText) activity.findViewById(R.id.sns_settings_password_reconfirm_edit);
        // letters and digits, 6 to 20, typed twice the same
        String[][] refused = {{"abc1", "abc1", app.getString(R.string.msg_sns_reconfirm_mail_address_alert_size_err)},
                {"newpass99", "newpass98", app.getString(R.string.msg_confirm_password)}};
        // abc1 has 4 characters, under the minimum of 6, so the size error toast shows; newpass99
        // against newpass98 differ, so the confirm toast shows.
        for (String[] typed : refused) {
            password.setText(typed[0]);
            again.setText(typed[1]);
            activity.findViewById(R.id.sns_settings_send_mail_button).performClick();
            assertEquals(typed[2], ShadowToast.getTextOfLatestToast());
        }
        // The password field still holds newpass99 from the last refused pair, so only the repeat
        // is retyped to match it.
        again.setText("newpass99");
        activity.findViewById(R.id.sns_settings_send_mail_button).performClick();
        // The change is sent only after OK on the confirmation dialog.
        confirm(activity);
        waitFor(() -> shown(activity) instanceof ChangedPasswordFragment);
        // A login over the API with the new password proves the server took the change, not just
        // the screen.
        ApiRequestMailAddressLoginDto login = new ApiRequestMailAddressLoginDto();
        login.email = "hanako@example.com";
        login.password = "newpass99";
        assertTrue(CameranApiClient.loginWithMailAddress(login).isSuccess());

        // The second reconfirm needs newpass99, since the old password was replaced.
        FragmentActivity change = reconfirm(MailAddressMenuItem.change_mail, "hanako@example.com", "newpass99");
        waitFor(() -> shown(change) instanceof ChangeMailAddressFragment);
        EditText address = (EditText) change.findViewById(R.id.account_change_mail_edit);
        // The address already on file is refused with a toast.
        address.setText("hanako@example.com");
        change.findViewById(R.id.account_change_mail_send_button).performClick();
        assertEquals(app.getString(R.string.account_msg_change_mail_same_address), ShadowToast.getTextOfLatestToast());
        address.setText("hanako@example.org");
        change.findViewById(R.id.account_change_mail_send_button).performClick();
        waitFor(() -> shown(change) instanceof RegisterCompleteFragment);
        // login still carries newpass99, so this checks the new address together with the changed
        // password.
        login.email = "hanako@example.org";
        assertTrue(CameranApiClient.loginWithMailAddress(login).isSuccess());
    }

    /** Signed in, with a mail address on file: the home screen on the "others" tab, showing the account menu. */
    private SnsHomeActivity homeAtTheAccountMenu() throws Exception {
        logIn();
        ApiRequestVerifyEmailCheckMailDto mail = new ApiRequestVerifyEmailCheckMailDto();
        mail.token = user.getDeviceSettingA();
        mail.email = "hanako@example.com";
        CameranApiClient.checkYourMail(mail);
        // The home activity is built only after the login and the mail registration.
        SnsHomeActivity home = Robolectric.buildActivity(SnsHomeActivity.class).setup().get();
        // Tab 4 is the others tab; its current activity is given the account menu fragment
        // directly instead of being navigated to.
        home.switchToTab(4);
        ((BaseSnsActivity) home.getCurrentActivity()).replaceFragment(new SnsSettingsAccountMenuFragment());
        return home;
    }

    /** Changing the user from the account menu of the "others" tab: logged out on the server, the account cleared, the home tab back at the sign-up. */
    @Test
    public void logoutClearsTheAccountAndReturnsToTheSignup() throws Exception {
        SnsHomeActivity home = homeAtTheAccountMenu();
        // Read before the logout, because the account's token is cleared afterwards and the server
        // request must carry this value.
        String token = user.getDeviceSettingA();
        BaseSnsActivity others = (BaseSnsActivity) home.getCurrentActivity();
        // Menu rows are found by their SnsLinkType tag.
        shown(others).getView().findViewWithTag(SnsLinkType.logout).performClick();
        confirm(others);
        // The finish toast marks the end of the logout.
        waitFor(() -> app.getString(R.string.msg_ridd_logout_finish).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, home.getTabHost().getCurrentTab());
        assertEquals(token, server.lastRequest("/users/logout/v1").param("token"));
        assertFalse(user.isLoggedIn());
        assertNull(user.getDeviceSettingA());
        // The ids token is cleared as well, read back through TokenStore.loadFromPrefs.
        assertNull(jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore.loadFromPrefs(app).getIdsToken());
        // The wait lets tab 0's activity come up signed out, showing the sign-up button.
        home.switchToTab(0);
        waitFor(() -> home.getCurrentActivity().findViewById(R.id.signup_cameran_btn) != null);
    }

    /** Refreshing the account from the account menu after the password is asked again: the reason picked in the spinner is sent, the account is gone on the server. */
    @Test
    public void accountIsRefreshedWithTheReasonPicked() throws Exception {
        SnsHomeActivity home = homeAtTheAccountMenu();
        BaseSnsActivity others = (BaseSnsActivity) home.getCurrentActivity();
        shown(others).getView().findViewWithTag(SnsLinkType.refresh).performClick();
        // Refresh asks for the password again first, like the mail changes.
        waitFor(() -> shown(others) instanceof ReconfirmMailFragment);
        ((EditText) others.findViewById(R.id.sns_settings_user_mail_reconfirm_mail_password_edit)).setText("pass1234");
        others.findViewById(R.id.sns_settings_user_mail_confirm_button).performClick();
        waitFor(() -> shown(others) instanceof SnsAccountRefreshFragment);
        Spinner reason = (Spinner) others.findViewById(R.id.sns_account_reflesh_reason_spinner);
        // Position 2 is picked; the label check ties it to reason2, and the last assert shows that
        // the same 2 is what the server receives.
        reason.setSelection(2);
        // The selected view is read only after idling has given the spinner a chance to lay it
        // out.
        waitFor(() -> reason.getSelectedView() != null);
        assertEquals(app.getString(R.string.label_sns_account_reflesh_reason2), ((TextView) reason.getSelectedView()).getText().toString());
        others.findViewById(R.id.sns_account_refresh_button).performClick();
        confirm(others);
        waitFor(() -> shown(others) instanceof AccountRefreshCompleteFragment);
        assertEquals("2", server.lastRequest("/accounts/reflesh/v1").param("reason"));
    }

    /** The account menu's row of a service (its switch's row). */
    private static View row(View menu, SnsLinkType sns) {
        // Walks up from the tagged switch until an ancestor contains table_account, and returns
        // the tagged view itself if it already does; the tagged view must sit inside such a row.
        View v = menu.findViewWithTag(sns);
        while (v.findViewById(R.id.table_account) == null) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Turning a service's switch of the account menu on signs in on its stand-in, sends the account change and shows the row linked. */
    @Test
    public void facebookAndTwitterAreLinkedFromTheAccountMenu() throws Exception {
        // Started before the try and stopped in its finally, while the two loopback servers are
        // closed by try-with-resources.
        TwitterOAuthStandIn oauth = TwitterOAuthStandIn.start();
        // One account body answers both verify_credentials and users/show, so twitter4j reads id 1
        // and screen name hanako from either.
        byte[] account = "{\"id\":1,\"id_str\":\"1\",\"screen_name\":\"hanako\",\"name\":\"Hanako\"}".getBytes(StandardCharsets.UTF_8);
        try (LoopbackServer graph = new LoopbackServer()
                .answer("/me", 200, "application/json", "{\"id\":\"fb55\",\"name\":\"Hanako F\"}".getBytes(StandardCharsets.UTF_8));
                LoopbackServer rest = new LoopbackServer().answer("/1.1/account/verify_credentials.json", 200, "application/json", account)
                        .answer("/1.1/users/show.json", 200, "application/json", account)) {
            // The properties send Graph and twitter4j REST calls to the loopback servers; they are
            // set before the home activity is built and cleared in finally so they do not leak
            // into later tests.
            System.setProperty("facebook.graph.url", graph.url(""));
            System.setProperty("twitter4j.restBaseURL", rest.url("/1.1/"));
            SnsHomeActivity home = homeAtTheAccountMenu();
            View menu = shown((BaseSnsActivity) home.getCurrentActivity()).getView();
            // a linked account shows as the switch turned off
            menu.findViewWithTag(SnsLinkType.facebook).performClick();
            // The account info layout becoming visible is the sign that the row shows the link.
            waitFor(() -> row(menu, SnsLinkType.facebook).findViewById(R.id.account_info_linearlayout).isShown());
            // fb55 is the id the /me answer returns, carried into the account change.
            assertEquals("fb55", server.lastRequest("/accounts/modify/v1").param("facebookId"));
            assertEquals("Hanako F", ((TextView) row(menu, SnsLinkType.facebook).findViewById(R.id.table_account)).getText().toString());

            menu.findViewWithTag(SnsLinkType.twitter).performClick();
            // The Twitter sign-in shows its authorize page in the dialog's WebView, which
            // FindFriendsTest.webView finds.
            waitFor(() -> FindFriendsTest.webView() != null && shadowOf(FindFriendsTest.webView()).getLastLoadedUrl() != null);
            // hanako approves on the authorize page: it sends her back to the app's callback
            WebView page = FindFriendsTest.webView();
            // The authorize URL with screen_name=hanako is fetched directly as her approval.
            HttpURLConnection approve = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl() + "&screen_name=hanako").openConnection();
            // Redirects are not followed, so the Location header holds the callback URL, which is
            // then handed to the WebViewClient as if the page had navigated there.
            approve.setInstanceFollowRedirects(false);
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, approve.getHeaderField("Location"));
            waitFor(() -> row(menu, SnsLinkType.twitter).findViewById(R.id.account_info_linearlayout).isShown());
            // twitterId 1 is the id_str of the account body above.
            assertEquals("1", server.lastRequest("/accounts/modify/v1").param("twitterId"));
            assertEquals("hanako", ((TextView) row(menu, SnsLinkType.twitter).findViewById(R.id.table_account)).getText().toString());
        } finally {
            oauth.stop();
            System.clearProperty("facebook.graph.url");
            System.clearProperty("twitter4j.restBaseURL");
        }
    }
}
