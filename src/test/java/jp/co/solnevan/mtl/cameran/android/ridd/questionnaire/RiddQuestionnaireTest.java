/*
 * Covers the RIDD screens. RIDDRegistFragmentActivity picks its first fragment from the user
 * status and mail data in its intent, and each test drives input and clicks, then waits for the
 * next fragment or for finish. Along the way the tests check the parameters the local ApiServer
 * received. setUp signs up one account against a fresh server and stores its token in
 * UserInfoManager, and tearDown clears that token. Some tests change process-wide state such as
 * the default locale, the token store and the user type; the locale test restores its value in a
 * finally block.
 */
package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.Locale;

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
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.ridd.RIDDRegistFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDUserStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.ridd.RIDDEmailDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.account.SnsSettingsAccountMenuFragment;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.android.api.StandInApi;
import stub.api.ApiServer;

/** RIDD: registration (mail, or password for a saved address), the questionnaire and subscription, the mail magazine status. */
@RunWith(RobolectricTestRunner.class)
public class RiddQuestionnaireTest {

    private ApiServer server;
    private Application app;
    /**
     * Kept for tests that need the reply's identifier and its emergency and ids tokens, not just
     * the token stored in setUp.
     */
    private ApiResponseSnsSignupDto account;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInApi.start(app);
        ApiRequestSnsSignupDto signup = new ApiRequestSnsSignupDto();
        signup.cameranId = "saburo";
        signup.cameranPassword = "pass1234";
        signup.displayName = "Saburo";
        // The signup carries this device's uuid; the saved-address test later stores the tokens
        // under the same id.
        signup.uuid = UserInfoManager.getInstance(app).getOrCreateUuid();
        account = CameranApiClient.signupSns(signup);
        // Stores the token, so every screen below acts as this signed-in account.
        UserInfoManager.getInstance(app).setDeviceSettingE(account.token);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        UserInfoManager.getInstance(app).setDeviceSettingE(null);
    }

    private static Fragment shown(RIDDRegistFragmentActivity activity) {
        // Idles first so pending fragment transactions are executed before the container is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    @Test
    public void questionnaireSubmittedAndProductSubscribed() throws Exception {
        ApiResponseRIDDUserStatusDto status = new ApiResponseRIDDUserStatusDto();
        // userStatus 1 with emailStatus 1 opens the questionnaire straight away; without
        // emailStatus, as in the mail registration test, the mail registration screen opens
        // instead.
        status.userStatus = 1;
        status.emailStatus = 1;
        RIDDEmailDto email = new RIDDEmailDto();
        email.shopUserIdentifier = "shop-1";
        email.productIdentifier = "p1";
        RIDDRegistFragmentActivity activity = Robolectric.buildActivity(RIDDRegistFragmentActivity.class,
                RIDDRegistFragmentActivity.createIntent(app, status, email)).setup().get();
        assertTrue(shown(activity) instanceof RiddQuestionnaireFragment);

        ((EditText) activity.findViewById(R.id.sns_ridd_questionnaire_input_last_name_edittext)).setText("Yamada  ");
        ((EditText) activity.findViewById(R.id.sns_ridd_questionnaire_input_first_name_edittext)).setText("Saburo");
        ((RadioButton) activity.findViewById(R.id.sns_ridd_questionnaire_input_gender_male_radiobutton)).setChecked(true);
        activity.findViewById(R.id.sns_ridd_questionnaire_input_next_button).performClick();
        // The reconfirm screen appears only after the validate reply, so the wait polls with an
        // idle each time.
        LoopbackServer.waitFor(() -> shown(activity) instanceof QuestionnaireReconfirmFragment);
        assertEquals("Yamada", server.lastRequest("/ridd/questionnaire/validate/v1").param("lastName"));

        activity.findViewById(R.id.sns_ridd_questionnaire_reconfirm_next_button).performClick();
        // By the time the finish screen shows, both the add and the subscribe requests have been
        // sent; both are checked below.
        LoopbackServer.waitFor(() -> shown(activity) instanceof RiddSubscriptionFinishFragment);
        ApiServer.Request sent = server.lastRequest("/ridd/questionnaire/add/v1");
        assertEquals("Saburo", sent.param("firstName"));
        // Checking the male radio button is sent as gender "M".
        assertEquals("M", sent.param("gender"));
        // The intent's productIdentifier "p1" reaches the subscribe request as productId.
        assertEquals("p1", server.lastRequest("/ridd/subscribe/v1").param("productId"));
        // the server now knows the questionnaire as answered
        ApiRequestDto request = new ApiRequestDto();
        // The token is read back from UserInfoManager for a direct client call;
        // questionnaireStatus 1 shows the server recorded the answers.
        request.token = UserInfoManager.getInstance(app).getDeviceSettingA();
        assertEquals(1, CameranApiClient.getRiddUserStatus(request).questionnaireStatus);
    }

    @Test
    public void recreatedScreenShowsOneQuestionnaire() throws Exception {
        ApiResponseRIDDUserStatusDto status = new ApiResponseRIDDUserStatusDto();
        status.userStatus = 1;
        status.emailStatus = 1;
        RIDDRegistFragmentActivity activity = Robolectric.buildActivity(RIDDRegistFragmentActivity.class,
                RIDDRegistFragmentActivity.createIntent(app, status, new RIDDEmailDto())).setup().recreate().get();
        // after a rotation the restored questionnaire is the only one in the container
        assertTrue(shown(activity) instanceof RiddQuestionnaireFragment);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_layout)).getChildCount());
    }

    @Test
    public void birthdaySentInAsciiDigitsUnderArabicLocale() throws Exception {
        Locale saved = Locale.getDefault();
        // Arabic with an Egyptian region is a locale whose number formatting can use non-ASCII
        // digits, so a birthday formatted with the default locale could fail the pattern.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            ApiResponseRIDDUserStatusDto status = new ApiResponseRIDDUserStatusDto();
            status.userStatus = 1;
            status.emailStatus = 1;
            RIDDEmailDto email = new RIDDEmailDto();
            email.shopUserIdentifier = "shop-1";
            RIDDRegistFragmentActivity activity = Robolectric.buildActivity(RIDDRegistFragmentActivity.class,
                    RIDDRegistFragmentActivity.createIntent(app, status, email)).setup().get();
            assertTrue(shown(activity) instanceof RiddQuestionnaireFragment);
            ((EditText) activity.findViewById(R.id.sns_ridd_questionnaire_input_last_name_edittext)).setText("Yamada");
            ((EditText) activity.findViewById(R.id.sns_ridd_questionnaire_input_first_name_edittext)).setText("Saburo");
            activity.findViewById(R.id.sns_ridd_questionnaire_input_next_button).performClick();
            // Only the validate request is needed here, so the wait does not depend on which
            // screen comes next.
            LoopbackServer.waitFor(() -> server.lastRequest("/ridd/questionnaire/validate/v1") != null);
            String birthday = server.lastRequest("/ridd/questionnaire/validate/v1").param("birthday");
            // Pattern yyyy-MM-dd with ASCII digits only; the value itself is the failure message,
            // so a failing run shows what was sent.
            assertTrue(birthday, birthday.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}"));
        } finally {
            // Restores the locale even when an assert fails, because the default is shared by
            // later tests in the same JVM.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void registrationOpensMailToGeneratedAddress() throws Exception {
        ApiResponseRIDDUserStatusDto status = new ApiResponseRIDDUserStatusDto();
        status.userStatus = 1;
        RIDDEmailDto email = new RIDDEmailDto();
        email.shopUserIdentifier = "shop-1";
        email.productIdentifier = "p1";
        RIDDRegistFragmentActivity activity = Robolectric.buildActivity(RIDDRegistFragmentActivity.class,
                RIDDRegistFragmentActivity.createIntent(app, status, email)).setup().get();
        // no mail address registered yet: the registration screen asks for one
        assertTrue(shown(activity) instanceof RiddEmailRegistFragment);
        activity.findViewById(R.id.sns_ridd_regist_mail_button).performClick();
        // The mail intent is started only after the generate request returns, so the test polls
        // for it.
        LoopbackServer.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent mail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The recipient is the part of the mailto URI after the scheme, the address the generate
        // request returned.
        assertEquals("user@example.invalid", mail.getData().getSchemeSpecificPart());
        assertEquals("shop-1", server.lastRequest("/ridd/email/generate/v1").param("shopUserIdentifier"));
    }

    @Test
    public void savedAddressRegisteredWithPassword() throws Exception {
        // signed up as the app does: its tokens kept, its id as the device's
        TokenStore.loadFromPrefs(app).setTokens(UserInfoManager.getInstance(app).getOrCreateUuid(),
                account.emergencyToken, account.idsToken);
        UserInfoManager.getInstance(app).setDeviceSettingB(account.identifier);
        ApiResponseRIDDUserStatusDto status = new ApiResponseRIDDUserStatusDto();
        status.userStatus = 1;
        RIDDEmailDto email = new RIDDEmailDto();
        email.token = "mail-token";
        email.userIdentifier = account.identifier;
        email.shopUserIdentifier = "shop-2";
        email.productIdentifier = "p2";
        RIDDRegistFragmentActivity activity = Robolectric.buildActivity(RIDDRegistFragmentActivity.class,
                RIDDRegistFragmentActivity.createIntent(app, status, email)).setup().get();
        // the address was saved by this account: only a password is asked
        assertTrue(shown(activity) instanceof PasswordInputFragment);
        ((EditText) activity.findViewById(R.id.sns_ridd_password_input_password_edittext)).setText("pass5678");
        ((EditText) activity.findViewById(R.id.sns_ridd_password_input_password_reconfirm_edittext)).setText("pass5678");
        // Both password fields hold the same value before next is pressed.
        activity.findViewById(R.id.sns_ridd_password_input_next_button).performClick();
        // shown() idles on each poll, so the finish posted after the register reply reaches the
        // activity.
        LoopbackServer.waitFor(() -> {
            shown(activity);
            return activity.isFinishing();
        });
        assertEquals("mail-token", server.lastRequest("/ridd/email/register/v1").param("emailToken"));
        // RESULT_OK tells the caller the registration succeeded.
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        // After success the shop user id from the intent, "shop-2", is kept in UserInfoManager.
        assertEquals("shop-2", UserInfoManager.getInstance(app).getRiddSubscriptionShopUserIdentifier());
    }

    @Test
    public void mailMagazineStatusSentAndShown() throws Exception {
        UserInfoManager.getInstance(app).setUserType("2");
        FragmentActivity activity = Robolectric.buildActivity(SupportFragmentActivity.class).setup().get();
        // commit() is asynchronous; the idle on the next line runs the transaction and creates the
        // menu's views.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_layout, new SnsSettingsAccountMenuFragment()).commit();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // no status yet: the switch stands on (the row shows the status reversed), switched off it asks for the magazine
        CompoundButton magazine = (CompoundButton) ((ViewGroup) activity
                .findViewById(R.id.sns_settings_fragment_layout_linerlayout_06)).findViewById(R.id.slide_button);
        // With no status stored the switch starts checked, since the row shows the status
        // reversed.
        assertTrue(magazine.isChecked());
        // Unchecking sends status "H"; the wait ends once UserInfoManager reports that status
        // stored.
        magazine.setChecked(false);
        LoopbackServer.waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return UserInfoManager.getInstance(app).isMailMagazineH();
        });
        // cameranMmKbn carries the new status "H" in the request.
        assertEquals("H", server.lastRequest("/ridd/mailMagazineStatus/v1").param("cameranMmKbn"));
        // After the reply the switch stays unchecked, matching the stored "H".
        assertTrue(!magazine.isChecked());
    }
}
