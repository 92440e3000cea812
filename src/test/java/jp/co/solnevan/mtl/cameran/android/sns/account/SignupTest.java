/*
 * Drives the sign-up and ID settings screens under Robolectric against a local API server and
 * checks what the screens show and which requests reach the server. setUp starts a new server for
 * the application before each test, and tearDown stops it and clears the two UserInfoManager
 * settings the tests write, because that store is an app-wide singleton. Background work is
 * awaited through waitFor, which idles the main looper on each poll so that work posted back to
 * the UI thread runs before its condition is checked. Assertions read the server's lastRequest for
 * a path to see whether a call was made and with which parameters.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import calvizo.LoopbackServer;
import jp.co.solnevan.mtl.cameran.android.activity.SupportFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.RealTabShadows;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseErrorDto;
import jp.co.solnevan.mtl.cameran.android.api.StandInApi;
import stub.api.ApiServer;

/** Sign-up from the home tab of a signed-out app, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CameranApp.class, shadows = {RealTabShadows.Tabs.class, RealTabShadows.Group.class, RealTabShadows.Host.class, RealTabShadows.Spec.class, RealTabShadows.Local.class})
public class SignupTest {

    // lastRequest(path) gives the most recent request to that path, or null when none arrived,
    // which the tests use both to wait for a call and to prove that none was made.
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started for each test and stopped in tearDown, so lastRequest only sees requests from
        // the running test.
        server = StandInApi.start(app);
    }

    @After
    public void tearDown() throws Exception {
        // @After runs even when an assertion failed, so no server is left running into the next
        // test.
        server.stop();
        // the stores are the app's singletons and outlive a test: signed out again
        UserInfoManager.getInstance(app).setDeviceSettingE(null);
        // Setting E holds a sign-up token and B its account identifier, as the ID tests write them
        // from a sign-up response.
        UserInfoManager.getInstance(app).setDeviceSettingB(null);
    }

    // The looper is idled inside every poll because, under Robolectric, callbacks posted to the
    // main thread by background tasks do not run unless the looper is idled, so a condition set by
    // such a callback could never turn true.
    private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        LoopbackServer.waitFor(() -> { shadowOf(Looper.getMainLooper()).idle(); return condition.getAsBoolean(); });
    }

    @Test
    public void nicknameSignupCreatesTheAccountAndHoldsItsToken() throws Exception {
        // setup() takes the activity through create, start and resume, so the tab's layout is
        // inflated before its views are looked up.
        SnsHomeActivity home = Robolectric.buildActivity(SnsHomeActivity.class).setup().get();
        // The sign-up views belong to the current tab's own activity window, so they are found
        // from that window's decor view rather than from the home activity.
        View tab = home.getCurrentActivity().getWindow().getDecorView();
        EditText nickname = (EditText) tab.findViewById(R.id.signup_nickname_edittext);

        // an empty nickname is refused on the device with the attention under the field
        tab.findViewById(R.id.signup_cameran_btn).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.signup_attention_view).getVisibility());
        // No sign-up request was recorded, which shows the empty check ran before any network
        // call.
        assertNull(server.lastRequest("/accounts/signup/v1"));

        nickname.setText("Hanako");
        tab.findViewById(R.id.signup_cameran_btn).performClick();
        // Activate follows sign-up in the flow, so once it is recorded both requests can be read.
        waitFor(() -> server.lastRequest("/accounts/activate/v1") != null);
        assertEquals("Hanako", server.lastRequest("/accounts/signup/v1").param("displayName"));
        // Being logged in comes after the activate reply is handled, so it is awaited on its own
        // rather than assumed at once.
        waitFor(() -> UserInfoManager.getInstance(app).isLoggedIn());
        // the app holds the new account's token, the one the stand-in activated
        assertEquals(server.lastRequest("/accounts/activate/v1").param("token"), UserInfoManager.getInstance(app).getDeviceSettingA());
    }

    @Test
    public void popupSignupCanBeTriedAgainAfterTheDeviceIdCouldNotBeRead() throws Exception {
        SnsHomeActivity home = Robolectric.buildActivity(SnsHomeActivity.class).setup().get();
        home.showPopup("5", "3", 0, null);
        // The popup and its PopupWindow are private fields, so they are reached by reflection to
        // find the nickname field and button inside the popup's content view.
        Object popup = ReflectionHelpers.getField(home, "popup");
        View window = ((PopupWindow) ReflectionHelpers.getField(popup, "popupWindow")).getContentView();
        ((EditText) window.findViewById(R.id.signup_nickname_edittext)).setText("Hanako");
        // the device id is not cached and its file on the storage is empty: the request can't be made
        Context account = ReflectionHelpers.getField(UserInfoManager.getInstance(app), "context"); // the store outlives a test
        // commit() writes synchronously, so the cached id is gone before the tap below tries to
        // read it.
        account.getSharedPreferences("account", Context.MODE_PRIVATE).edit().remove("uuid").commit();
        // The id file sits at the external storage root under a folder named after the app, with
        // the name conf.
        File conf = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/conf");
        conf.getParentFile().mkdirs();
        // mkdirs creates that folder on the fresh storage; writing zero bytes leaves the file
        // present but empty.
        Files.write(conf.toPath(), new byte[0]);
        window.findViewById(R.id.signup_cameran_btn).performClick();
        // A single idle instead of waitFor, since no request should arrive; anything the tap
        // posted has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.lastRequest("/accounts/signup/v1"));

        // once the id can be read, the next tap sends the sign-up
        Files.write(conf.toPath(), "0f8fad5b-d9cb-469f-a165-70867728950e".getBytes("UTF-8"));
        // The same popup and button as before: the refused attempt left the popup open and usable.
        window.findViewById(R.id.signup_cameran_btn).performClick();
        waitFor(() -> server.lastRequest("/accounts/signup/v1") != null);
        // The uuid sent matches the text just written to the file, showing the id is read again on
        // this tap and not kept from the failed one.
        assertEquals("0f8fad5b-d9cb-469f-a165-70867728950e", server.lastRequest("/accounts/signup/v1").param("uuid"));
    }

    @Test
    public void idIsSetOnlyWhenLongEnoughAndFree() throws Exception {
        // A first account claims the id that is later refused as taken; isSuccess shows the server
        // accepted it.
        ApiRequestSnsSignupDto taro = new ApiRequestSnsSignupDto();
        taro.cameranId = "taro";
        taro.displayName = "Taro";
        assertTrue(CameranApiClient.signupSns(taro).isSuccess());
        // A second account without an id; its token and identifier become settings E and B, so the
        // settings screen's requests are made as that account.
        ApiRequestSnsSignupDto signup = new ApiRequestSnsSignupDto();
        signup.displayName = "Hanako";
        ApiResponseSnsSignupDto hanako = CameranApiClient.signupSns(signup);
        UserInfoManager.getInstance(app).setDeviceSettingE(hanako.token);
        UserInfoManager.getInstance(app).setDeviceSettingB(hanako.identifier);

        FragmentActivity activity = Robolectric.buildActivity(SupportFragmentActivity.class).setup().get();
        // The fragment replaces whatever is in R.id.fragment_layout of the hosting activity.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, new SnsSettingsIdManagementFragment()).commit();
        // The fragment asks for the current settings when it starts; the second wait covers the
        // gap between that request arriving and the reply being stored in settingsResponse.
        waitFor(() -> server.lastRequest("/settings/get/v1") != null);
        // Taken from the fragment manager so the test works with the instance attached to the
        // container.
        SnsSettingsIdManagementFragment ids = (SnsSettingsIdManagementFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        waitFor(() -> ids.settingsResponse != null);
        // too short: refused on the device; taken: refused by the server (err.005); free: saved
        String[][] refused = {{"ha", app.getString(R.string.msg_sns_id_input_rules)},
                {"taro", app.getString(R.string.msg_sns_server_err_005, "taro")}};
        // Each row pairs an id with the toast text it must produce: the first is too short, the
        // second is the id claimed by the first account.
        for (String[] id : refused) {
            setId(activity, ids, id[0]);
            // The message is read from the text view inside the custom toast layout, not from the
            // toast's own text.
            TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_layout_message_textview);
            assertEquals(id[1], toast.getText().toString());
        }
        // An id that is long enough and free is sent through settings/update/v2, and the screen
        // then finishes itself.
        setId(activity, ids, "hanako");
        assertEquals("hanako", server.lastRequest("/settings/update/v2").param("cameranId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenWithApiErrorDialogComesBackWhenRecreated() throws Exception {
        ApiRequestSnsSignupDto signup = new ApiRequestSnsSignupDto();
        signup.displayName = "Hanako";
        ApiResponseSnsSignupDto hanako = CameranApiClient.signupSns(signup);
        UserInfoManager.getInstance(app).setDeviceSettingE(hanako.token);
        UserInfoManager.getInstance(app).setDeviceSettingB(hanako.identifier);
        // The controller is kept so the same activity can be recreated later in the test.
        ActivityController<SupportFragmentActivity> controller = Robolectric.buildActivity(SupportFragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, new SnsSettingsIdManagementFragment()).commit();
        waitFor(() -> server.lastRequest("/settings/get/v1") != null);
        // the server answers err.003: the error is shown in a dialog
        ApiResponseDto reply = new ApiResponseDto();
        // Status "0" carrying an error code is the failing reply that checkResponse turns into an
        // error dialog.
        reply.status = "0";
        reply.error = new ApiResponseErrorDto();
        reply.error.code = "err.003";
        ((CommonFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_layout)).checkResponse(reply);
        // Idled so anything checkResponse posted has run before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // recreated (rotation, or the process restored) with the dialog up: the screen comes back without it,
        // the app is not restarted
        FragmentActivity restored = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(restored.isFinishing());
        // After recreation there is no fragment under the error dialog's tag, nothing on the back
        // stack, and the ID screen is still in the container.
        assertNull(restored.getSupportFragmentManager().findFragmentByTag("ApiErrDialogFragment"));
        assertEquals(0, restored.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(restored.getSupportFragmentManager().findFragmentById(R.id.fragment_layout) instanceof SnsSettingsIdManagementFragment);
    }

    // Types the id, taps the completion button, then waits until no save task is pending, so the
    // toast or request checked afterwards belongs to this attempt.
    private void setId(FragmentActivity activity, SnsSettingsIdManagementFragment ids, String id) throws Exception {
        ids.cameranIdEditText.setText(id);
        activity.findViewById(R.id.sns_settings_id_management_fragment_layout_completion_button).performClick();
        waitFor(() -> ids.saveSettingsTask == null);
    }
}
