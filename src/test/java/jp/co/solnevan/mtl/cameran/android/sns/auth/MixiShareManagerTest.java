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

import java.io.File;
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
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        MixiShareManager manager = new MixiShareManager(activity);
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("com.f.mixiauth.AuthDialog", dialog.getClass().getName());
        WebView page = findWebView(dialog.getWindow().getDecorView());
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://redirect.example/?code=c0de", null);
        LoopbackServer.waitFor(() -> !results.isEmpty());
        assertEquals("ok " + SnsConstants.mixiName, results.get(0));
        assertTrue(mixi.requests.get(0).contains("code=c0de"));
        assertTrue(manager.isAuthorized());
        assertEquals("at1", manager.getAccessToken());

        // Link: the profile's id and name are kept.
        final List<Boolean> fetched = new ArrayList<>();
        manager.fetchProfile(fetched::add);
        LoopbackServer.waitFor(() -> !fetched.isEmpty());
        assertTrue(fetched.get(0));
        SyncStore store = SyncStore.getInstance(activity);
        assertEquals("mx42", store.getLastSync());
        assertEquals("Hanako", store.getPending());

        // A photo with words goes to mixi voice with the token.
        File photo = File.createTempFile("mixi", ".jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        SnsRequestShareDto request = new SnsRequestShareDto();
        request.message = "hello";
        SnsResponseShareDto response = manager.share(request, photo.getPath());
        assertEquals(1, response.status);
        assertTrue(mixi.requests.get(mixi.requests.size() - 1).startsWith("POST /2/voice/statuses/update"));

        manager.logout();
        assertFalse(manager.isAuthorized());
        assertEquals(null, store.getLastSync());
    }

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
