package jp.co.solnevan.mtl.cameran.android.task.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSettingsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.common.android.prefs.ProfileStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import stub.api.ApiServer;

/**
 * The token handling of the API tasks (ApiBaseTask on ApiAsyncTask) through a settings request to
 * the stand-in: an expired token ("err.037") is renewed, an auth error ("err.032") gets a
 * redistributed token, an unactivated account ("err.045") is activated, each followed by one
 * retry; an HTTP error shows the server error.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiBaseTaskTest {

    private ApiServer server;
    private Application app;
    private Delivered result;

    /** What the task's callback got. */
    static class Delivered {
        ApiResponseSnsSettingsDto reply;
        boolean called;
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, so the base URL is read back from the server.
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("API_BASE_URL", server.getBaseUrl());
        CameranApiClient.init(app);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // the stores are the app's singletons and outlive a test: signed out again
        ProfileStore.getInstance(app).setProfileBio(null);
        ProfileStore.getInstance(app).setProfileName(null);
        TokenStore store = TokenStore.loadFromPrefs(app);
        // Slots 1 and 2 are the ones signup() fills; both are emptied so the next test starts with
        // no tokens.
        store.setValue(1, null);
        store.setValue(2, null);
    }

    /** Signs up and keeps the account on the device as the app does. */
    private ApiResponseSnsSignupDto signup(String cameranId) throws Exception {
        ApiRequestSnsSignupDto request = new ApiRequestSnsSignupDto();
        request.cameranId = cameranId;
        request.displayName = cameranId;
        ApiResponseSnsSignupDto account = CameranApiClient.signupSns(request);
        // The identifier is kept in the bio field and the token in the name field; savedToken()
        // reads the token back from the name.
        ProfileStore.getInstance(app).setProfileBio(account.identifier);
        ProfileStore.getInstance(app).setProfileName(account.token);
        TokenStore store = TokenStore.loadFromPrefs(app);
        // Slot 1 gets a fixed value, slot 2 the account's ids token.
        store.setValue(1, "0123456789abcdef-e-token");
        store.setValue(2, account.idsToken);
        return account;
    }

    private ApiResponseSnsSettingsDto requestSettings(String token) throws Exception {
        // A new record per request, so a reply left by an earlier request is never read as this
        // one's.
        result = new Delivered();
        SnsSettingsTask task = new SnsSettingsTask(app, reply -> {
            result.reply = (ApiResponseSnsSettingsDto) reply;
            result.called = true;
        });
        task.requestSnsSettings(token);
        // The task's own work is done on a background thread; waiting here caps it at 10 s.
        task.get(10, TimeUnit.SECONDS);
        // The callback is delivered on the main looper, so it only runs once the looper is idled
        // after the task ends.
        shadowOf(Looper.getMainLooper()).idle();
        // The callback is called even on an HTTP error, where the reply it gets is null.
        assertTrue(result.called);
        return result.reply;
    }

    private String savedToken() {
        return ProfileStore.getInstance(app).getProfileName();
    }

    @Test
    public void expiredTokenIsRenewedAndRequestRetried() throws Exception {
        ApiResponseSnsSignupDto account = signup("carol");
        // Expired only on the server, so the first settings request gets "err.037" while the
        // device still holds the old token.
        server.expireToken(account.token);

        ApiResponseSnsSettingsDto reply = requestSettings(account.token);

        assertTrue(reply.isSuccess());
        assertEquals("carol", reply.settings.cameranId);
        // The renewed token replaces the old one on the device, is sent on the retry and is the
        // one confirmed to the server.
        assertNotEquals(account.token, savedToken());
        assertEquals(server.tokenOf(account.identifier), savedToken());
        assertEquals(savedToken(), server.lastRequest("/settings/get/v1").param("token"));
        assertEquals(savedToken(), server.lastRequest("/apptoken/complete/v1").param("appToken"));
    }

    @Test
    public void authErrorUnactivatedAndServerError() throws Exception {
        ApiResponseSnsSignupDto account = signup("dave");

        // err.032: an unknown token; the account's valid token is redistributed and saved
        ProfileStore.getInstance(app).setProfileName("stale");
        assertTrue(requestSettings("no-such-token").isSuccess());
        assertEquals(account.token, savedToken());
        assertEquals(account.token, server.lastRequest("/settings/get/v1").param("token"));

        // err.045: the account is activated again, then the request is retried
        server.deactivate(account.identifier);
        assertTrue(requestSettings(account.token).isSuccess());
        assertEquals(account.token, server.lastRequest("/accounts/activate/v1").param("token"));

        // an HTTP error: no reply, and the server error is shown
        server.failNext("/settings/get/v1", 503, 1);
        assertNull(requestSettings(account.token));
        assertEquals("Server error default: 503", ShadowToast.getTextOfLatestToast());
    }
}
