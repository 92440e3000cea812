package jp.co.solnevan.mtl.cameran.android.api;

import android.app.Application;

import java.io.IOException;

import calvizo.LoopbackServer;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import stub.api.ApiServer;

/** The tests' API stand-in: started on a free port with the app pointed at it, and users signed up on it. */
public final class StandInApi {

    private StandInApi() {
    }

    /** Starts the stand-in and points the app's API base URL and client at it. */
    public static ApiServer start(Application app) throws IOException {
        // Port 0 lets the system pick a free port, so runs never clash over a fixed one.
        ApiServer server = ApiServer.start(0);
        // The base URL goes into the meta-data before the client is initialised, so the client is
        // pointed at this server.
        LoopbackServer.setMetaData(app, "API_BASE_URL", server.getBaseUrl());
        CameranApiClient.init(app);
        return server;
    }

    /** Signs a user up with the password "pass1234". */
    public static ApiResponseSnsSignupDto signup(String cameranId, String displayName) {
        // Every user signed up here has the same password.
        ApiRequestSnsSignupDto signup = new ApiRequestSnsSignupDto();
        signup.cameranId = cameranId;
        signup.cameranPassword = "pass1234";
        signup.displayName = displayName;
        return CameranApiClient.signupSns(signup);
    }
}
