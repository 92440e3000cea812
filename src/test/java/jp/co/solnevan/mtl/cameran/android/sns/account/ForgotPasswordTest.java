/*
 * Checks the forgot-password screen against a local API server that each test starts before it
 * runs and stops after it. The test types addresses into the screen's mail field and presses send.
 * It then reads the server's record of the last reset-password request to see whether the screen
 * called the API, and with which address.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calvizo.LoopbackServer;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.SnsForgetLoginPasswordFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.api.StandInApi;
import stub.api.ApiServer;

/** Forgotten password from the mail login: the address is checked, then the reset mail is asked for. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each test gets its own server bound to the application, and tearDown stops it after the
        // test.
        server = StandInApi.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void resetMailIsAskedForAValidAddressOnly() throws Exception {
        SnsForgetLoginPasswordFragmentActivity activity =
                Robolectric.buildActivity(SnsForgetLoginPasswordFragmentActivity.class).setup().get();
        EditText mail = (EditText) activity.findViewById(R.id.sns_settings_mail_address_edit);

        // empty and malformed addresses are refused on the device
        for (String refused : new String[] {"", "hanako.example.com"}) {
            mail.setText(refused);
            activity.findViewById(R.id.sns_settings_send_mail_button).performClick();
        }
        // The check runs once after both clicks, so null means that neither the empty text nor the
        // address without an at sign reached the server.
        assertNull(server.lastRequest("/verifyEmails/resetPassword/v1"));

        mail.setText("hanako@example.com");
        activity.findViewById(R.id.sns_settings_send_mail_button).performClick();
        // The send completes later. Waiting for the sent-message view puts the asserts below after
        // the reply has been handled, so the request has been recorded by then.
        LoopbackServer.waitFor(() -> activity.findViewById(R.id.account_mail_sent_message) != null);
        assertEquals("hanako@example.com", server.lastRequest("/verifyEmails/resetPassword/v1").param("email"));
        assertNotNull(activity.findViewById(R.id.account_mail_sent_close_button));
    }
}
