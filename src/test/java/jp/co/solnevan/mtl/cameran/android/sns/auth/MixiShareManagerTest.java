/*
 * Checks MixiShareManager's sign-in, profile fetch, voice posting and logout against loopback
 * servers. The constructor starts one server that answers the token, profile and voice paths. It
 * points two system properties at that server: mixi.token.host gets the host and port without the
 * scheme, and mixi.api.url gets the base plus "/2". Sign-in opens the library's auth dialog, and
 * the test finds the dialog's WebView and calls onPageStarted with a redirect that carries a code,
 * so the manager exchanges the code for tokens. The second test swaps in HttpServer instances that
 * always answer 401 with a WWW-Authenticate error, to check the status codes share returns.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import calvizo.LoopbackServer;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsRequestShareDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsResponseShareDto;
import jp.co.solnevan.mtl.cameran.common.android.prefs.SyncStore;

/** mixi sign-in, link (profile), voice post and logout through MixiShareManager against a mixi stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MixiShareManagerTest {

    private final LoopbackServer mixi;

    public MixiShareManagerTest() throws Exception {
        mixi = new LoopbackServer()
                .answer("/2/token", 200, "application/json", ("{\"access_token\":\"at1\",\"refresh_token\":\"rt1\",\"expires_in\":900}").getBytes(StandardCharsets.UTF_8))
                .answer("/2/people/@me/@self", 200, "application/json", ("{\"entry\":{\"id\":\"mx42\",\"displayName\":\"Hanako\"}}").getBytes(StandardCharsets.UTF_8))
                .answer("/2/voice/statuses/update", 200, "application/json", "{\"id\":\"v1\"}".getBytes(StandardCharsets.UTF_8));
        String base = mixi.url("");
        System.setProperty("mixi.token.host", base.substring("http://".length()));
        System.setProperty("mixi.api.url", base + "/2");
    }

    @After
    public void tearDown() {
        mixi.close();
        System.clearProperty("mixi.token.host");
        System.clearProperty("mixi.api.url");
    }

    @Test
    public void logInLinkPostAndLogOut() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The INTERNET permission is granted on the application's shadow before authorize is
        // called, and MixiAuthForTest.signIn does the same.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        MixiShareManager manager = new MixiShareManager(activity);
        // logout first makes the starting state unauthorized, whatever is stored.
        manager.logout();
        assertFalse(manager.isAuthorized());

        final List<String> results = new ArrayList<>();
        manager.authorize(0, new FacebookLoginListener() {
            @Override public void onSuccess(String values) { results.add("ok " + values); }
            @Override public void onCancel() { results.add("cancel"); }
            @Override public void onError(String error) { results.add("error " + error); }
        });
        // The sign-in page redirects with a code: the dialog's page client takes it and fetches the tokens.
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper is idled, the dialog has been shown, so getLatestDialog returns it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("com.f.mixiauth.AuthDialog", dialog.getClass().getName());
        WebView page = findWebView(dialog.getWindow().getDecorView());
        // Only onPageStarted is called by hand. The code "c0de" from the redirect query is then
        // sent in the first request to the server, as the assert below shows.
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://redirect.example/?code=c0de", null);
        LoopbackServer.waitFor(() -> !results.isEmpty());
        // Success reports the service name from SnsConstants, not the token.
        assertEquals("ok " + SnsConstants.mixiName, results.get(0));
        assertTrue(mixi.requests.get(0).contains("code=c0de"));
        assertTrue(manager.isAuthorized());
        // The access token is the one from the token reply, "at1".
        assertEquals("at1", manager.getAccessToken());

        // Link: the profile's id and name are kept.
        final List<Boolean> fetched = new ArrayList<>();
        manager.fetchProfile(fetched::add);
        LoopbackServer.waitFor(() -> !fetched.isEmpty());
        assertTrue(fetched.get(0));
        SyncStore store = SyncStore.getInstance(activity);
        // The profile's id and display name are kept in SyncStore and read back with getLastSync
        // and getPending.
        assertEquals("mx42", store.getLastSync());
        assertEquals("Hanako", store.getPending());

        // A photo with words goes to mixi voice with the token.
        File photo = File.createTempFile("mixi", ".jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        SnsRequestShareDto request = new SnsRequestShareDto();
        request.message = "hello";
        SnsResponseShareDto response = manager.share(request, photo.getPath());
        // share returns its status directly, and 1 is the success case.
        assertEquals(1, response.status);
        // The voice POST is the last request recorded, so it came after the token and profile
        // calls.
        assertTrue(mixi.requests.get(mixi.requests.size() - 1).startsWith("POST /2/voice/statuses/update"));

        manager.logout();
        assertFalse(manager.isAuthorized());
        // logout also clears what fetchProfile stored.
        assertEquals(null, store.getLastSync());
    }

    /** Voice posts: a refused token refresh posts nothing (3); the voice API's "expired_token" gives 2, "invalid_token" 3. */
    @Test
    public void postRefusedByTokenRules() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MixiShareManager manager = new MixiShareManager(activity);
        // The test starts signed out, with no access or refresh token stored.
        manager.logout();
        File photo = File.createTempFile("mixi", ".jpg");
        SnsRequestShareDto request = new SnsRequestShareDto();
        request.message = "hello";

        // no token stored: the refresh is refused by the token endpoint (no refresh token), nothing is posted
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> asked = new ArrayList<>();
        // Each request's path is recorded and answered with 401 and no body. The first request
        // gets expired_token, and any later one gets invalid_token.
        refusing.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            ex.getResponseHeaders().add("WWW-Authenticate", asked.size() == 1 ? "OAuth error='expired_token'" : "OAuth error='invalid_token'");
            ex.sendResponseHeaders(401, -1);
            ex.close();
        });
        refusing.start();
        try {
            System.setProperty("mixi.token.host", "127.0.0.1:" + refusing.getAddress().getPort());
            // With no token stored, share tries a refresh first, and the refusal ends the call
            // with status 3 and no voice post.
            assertEquals(3, manager.share(request, photo.getPath()).status);
            // Exactly one request is made, to /2/token, so share makes no further call after the
            // refusal.
            assertEquals("[/2/token]", asked.toString());
        } finally {
            refusing.stop(0);
        }

        // a fresh token: the voice API decides
        HttpServer voice = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final List<String> posted = new ArrayList<>();
        // Records the Authorization header of each voice post. The first post is answered with
        // expired_token, and later ones with invalid_token.
        voice.createContext("/2/voice/statuses/update", ex -> {
            posted.add(ex.getRequestHeaders().getFirst("Authorization"));
            ex.getResponseHeaders().add("WWW-Authenticate", posted.size() == 1 ? "OAuth error='expired_token'" : "OAuth error='invalid_token'");
            ex.sendResponseHeaders(401, -1);
            ex.close();
        });
        voice.start();
        try {
            // The token host goes back to the main server so sign-in gets "at1", while voice posts
            // go to the refusing server.
            System.setProperty("mixi.token.host", mixi.url("").substring("http://".length()));
            System.setProperty("mixi.api.url", "http://127.0.0.1:" + voice.getAddress().getPort() + "/2");
            MixiAuthForTest.signIn(manager, activity);
            // expired_token gives status 2 and invalid_token gives 3. The two shares run in this
            // order because the handler switches its answer after the first post.
            assertEquals(2, manager.share(request, photo.getPath()).status);
            assertEquals(3, manager.share(request, photo.getPath()).status);
            // The access token is sent as a Bearer header.
            assertEquals("Bearer at1", posted.get(0));
        } finally {
            voice.stop(0);
        }
    }

    /** Signs in the way the auth dialog does when mixi redirects with a code. */
    static final class MixiAuthForTest {
        /**
         * Repeats the first test's sign-in steps without its asserts. It waits for any listener
         * result, so a failed sign-in shows up only in later asserts.
         */
        static void signIn(MixiShareManager manager, Activity activity) throws Exception {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
            final List<String> results = new ArrayList<>();
            manager.authorize(0, new FacebookLoginListener() {
                @Override public void onSuccess(String values) { results.add(values); }
                @Override public void onCancel() { results.add("cancel"); }
                @Override public void onError(String error) { results.add(error); }
            });
            shadowOf(Looper.getMainLooper()).idle();
            WebView page = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            shadowOf(page).getWebViewClient().onPageStarted(page, "http://redirect.example/?code=c0de", null);
            LoopbackServer.waitFor(() -> !results.isEmpty());
        }
    }

    /**
     * Searches the view tree depth-first and returns the first WebView it meets, or null when
     * there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
