package jp.co.solnevan.mtl.cameran.android.sns.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calvizo.LoopbackServer;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.SupportFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import stub.api.ApiServer;

/** Phone authentication, password and mail address changes and logout, signed in as hanako on the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    private ApiServer server;
    private Application app;
    private UserInfoManager user;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        LoopbackServer.setMetaData(app, "API_BASE_URL", server.getBaseUrl());
        CameranApiClient.init(app);
        ApiRequestSnsSignupDto signup = new ApiRequestSnsSignupDto();
        signup.cameranId = "hanako";
        signup.cameranPassword = "pass1234";
        signup.displayName = "Hanako";
        ApiResponseSnsSignupDto hanako = CameranApiClient.signupSns(signup);
        user = UserInfoManager.getInstance(app);
        user.setDeviceSettingE(hanako.token);
        user.setDeviceSettingB(hanako.identifier);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        user.setDeviceSettingE(null);
        user.setDeviceSettingB(null);
        user.setSnsAuthPhoneNo(false);
        user.setCarrierNameSelect(null);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        LoopbackServer.waitFor(() -> { shadowOf(Looper.getMainLooper()).idle(); return condition.getAsBoolean(); });
    }

    private static FragmentActivity host(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(SupportFragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragment).commit();
        shown(activity);
        return activity;
    }

    private static Fragment shown(FragmentActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /** Finding friends by the address book asks for the phone first: the number, then the SMS's code. */
    @Test
    public void phoneIsVerifiedByTheSmsCode() throws Exception {
        Bundle args = new Bundle();
        args.putInt("tag", 3);
        FragmentActivity activity = host(new SnsFindFriendsFragment(), args);
        waitFor(() -> shown(activity) instanceof SnsAuthSmsFragment);
        ((EditText) activity.findViewById(R.id.edit_text)).setText("09055556666");
        activity.findViewById(R.id.sns_auth_sms_auth_button).performClick();
        waitFor(() -> shown(activity) instanceof SmsAuthFragment);
        assertEquals("+819055556666", server.lastRequest("/sms/send").param("number"));

        SmsAuthFragment code = (SmsAuthFragment) shown(activity);
        code.codeInput.setText("x" + server.lastSmsCode());
        activity.findViewById(R.id.sns_account_auth_cert_send_button).performClick();
        waitFor(() -> server.lastRequest("/sms/auth") != null && code.codeInput.getText().length() == 0);
        assertFalse(user.hasSnsAuthPhoneNo());

        code.codeInput.setText(server.lastSmsCode());
        activity.findViewById(R.id.sns_account_auth_cert_send_button).performClick();
        waitFor(user::hasSnsAuthPhoneNo);
        // verified: back through the phone screen to the friends search, which now runs
        waitFor(() -> shown(activity) instanceof SnsFindFriendsFragment);
    }

    /** With au chosen as the carrier, the phone is verified by a call to the stand-in's line (IVR). */
    @Test
    public void auPhoneIsVerifiedByACall() throws Exception {
        user.setCarrierNameSelect("au");
        Bundle args = new Bundle();
        args.putInt("tag", 3);
        FragmentActivity activity = host(new SnsFindFriendsFragment(), args);
        waitFor(() -> shown(activity) instanceof SnsAuthSmsFragment);
        ((EditText) activity.findViewById(R.id.edit_text)).setText("09055556666");
        activity.findViewById(R.id.sns_auth_sms_auth_button).performClick();
        waitFor(() -> shown(activity) instanceof PhoneAuthFragment);

        activity.findViewById(R.id.sns_account_auth_phone_send_button).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent call = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0000000000", call.getDataString());
        assertEquals("+819055556666", server.lastRequest("/ivr/number").param("number"));
        // back from the call: the stand-in took it from the number
        shadowOf(activity).receiveResult(call, Activity.RESULT_OK, null);
        waitFor(user::hasSnsAuthPhoneNo);
        waitFor(() -> shown(activity) instanceof SnsFindFriendsFragment);
    }
}
