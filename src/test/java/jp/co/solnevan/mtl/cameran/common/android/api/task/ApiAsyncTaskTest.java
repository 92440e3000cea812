package jp.co.solnevan.mtl.cameran.common.android.api.task;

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

import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestAppTokenCompleteDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestAppTokenRenewDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRedistributionDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsActivateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import stub.api.ApiServer;

/**
 * ApiAsyncTask's token handling through the real client and the stand-in: an expired token is
 * renewed, an auth error gets a redistributed token, an unactivated account is activated, each
 * followed by one retry; an HTTP error shows the server error.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiAsyncTaskTest {

    /** The timeline task with the app's token hooks (as ApiBaseTask has them). */
    static class TimelineTask extends ApiAsyncTask<ApiRequestSnsTimelinesDto, ApiResponseSnsTimelinesDto> {
        final Application context;
        final ApiResponseSnsSignupDto account;
        String savedToken;
        ApiResponseSnsTimelinesDto delivered;

        TimelineTask(Application context, ApiResponseSnsSignupDto account) {
            super(null);
            this.context = context;
            this.account = account;
            this.savedToken = account.token;
        }

        @Override
        protected ApiResponseSnsTimelinesDto doRequest(ApiRequestSnsTimelinesDto... params) {
            return CameranApiClient.getTimelines(context, params[0]);
        }

        @Override
        protected String requestToken() {
            ApiRequestAppTokenRenewDto renew = new ApiRequestAppTokenRenewDto();
            renew.idsToken = account.idsToken;
            renew.userIdentifier = account.identifier;
            try {
                return CameranApiClient.renewAppToken(renew).newAppToken;
            } catch (CoreException e) {
                return null;
            }
        }

        @Override
        protected String getSavedToken() {
            ApiRequestRedistributionDto redist = new ApiRequestRedistributionDto();
            redist.userIdentifier = account.identifier;
            try {
                return CameranApiClient.redistributeAppToken(redist).token;
            } catch (CoreException e) {
                return null;
            }
        }

        @Override
        protected void saveToken(String token) {
            savedToken = token;
        }

        @Override
        protected void clearToken() {
            ApiRequestAppTokenCompleteDto complete = new ApiRequestAppTokenCompleteDto();
            complete.appToken = savedToken;
            try {
                CameranApiClient.completeAppToken(complete);
            } catch (CoreException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        protected boolean shouldRetry() {
            ApiRequestSnsActivateDto activate = new ApiRequestSnsActivateDto();
            activate.token = savedToken;
            return isSuccess(CameranApiClient.activateAccount(activate));
        }

        @Override
        protected boolean isAuthError(ApiResponseDto response) {
            return isErrorCode(response, "err.032");
        }

        @Override
        protected boolean isTokenExpired(ApiResponseDto response) {
            return isErrorCode(response, "err.037");
        }

        @Override
        protected boolean isRetryable(ApiResponseDto response) {
            return isErrorCode(response, "err.045");
        }

        @Override
        protected void onBeforeRequest(ApiRequestSnsTimelinesDto... params) {
        }

        @Override
        protected void onProgress(int values) {
            CameranApiClient.showServerError(context, values);
        }

        @Override
        protected void notifyResult(ApiResponseSnsTimelinesDto result) {
            delivered = result;
        }

        ApiResponseSnsTimelinesDto run(String token) throws Exception {
            ApiRequestSnsTimelinesDto request = new ApiRequestSnsTimelinesDto();
            request.token = token;
            request.identifier = "0";
            executeSafety(request);
            get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            return delivered;
        }
    }

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("API_BASE_URL", server.getBaseUrl());
        CameranApiClient.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ApiResponseSnsSignupDto signup(String cameranId) {
        ApiRequestSnsSignupDto request = new ApiRequestSnsSignupDto();
        request.cameranId = cameranId;
        request.displayName = cameranId;
        return CameranApiClient.signupSns(request);
    }

    @Test
    public void expiredTokenIsRenewedAndRequestRetried() throws Exception {
        ApiResponseSnsSignupDto account = signup("carol");
        server.expireToken(account.token);

        TimelineTask task = new TimelineTask(app, account);
        ApiResponseSnsTimelinesDto result = task.run(account.token);

        assertTrue(result.isSuccess());
        assertNotEquals(account.token, task.savedToken);
        assertEquals(server.tokenOf(account.identifier), task.savedToken);
        assertEquals(task.savedToken, server.lastRequest("/timelines/feeds/v2").param("token"));
        assertEquals(task.savedToken, server.lastRequest("/apptoken/complete/v1").param("appToken"));
    }

    @Test
    public void authErrorUnactivatedAndServerError() throws Exception {
        ApiResponseSnsSignupDto account = signup("dave");

        // err.032: an unknown token; the account's valid token is redistributed
        TimelineTask redistributed = new TimelineTask(app, account);
        assertTrue(redistributed.run("no-such-token").isSuccess());
        assertEquals(account.token, redistributed.savedToken);
        assertEquals(account.token, server.lastRequest("/timelines/feeds/v2").param("token"));

        // err.045: the account is activated again, then the request is retried
        server.deactivate(account.identifier);
        assertTrue(new TimelineTask(app, account).run(account.token).isSuccess());
        assertEquals(account.token, server.lastRequest("/accounts/activate/v1").param("token"));

        // an HTTP error: no reply, and the server error is shown
        server.failNext("/timelines/feeds/v2", 503, 1);
        assertNull(new TimelineTask(app, account).run(account.token));
        assertEquals("Server error default: 503", ShadowToast.getTextOfLatestToast());
    }
}
