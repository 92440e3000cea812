/*
 * Runs TwitterAuthDialog's OAuth sign-in end to end under Robolectric: TwitterOAuthStandIn issues
 * the tokens, and a LoopbackServer answers the REST calls because the twitter4j.restBaseURL system
 * property points at it. Each test shows the dialog, waits for its web view to load the authorize
 * page, asks the OAuth server for that page itself without following the redirect, and hands the
 * Location it returns to the web view client as if the page had redirected. Listener callbacks are
 * recorded as strings in a list, so the outcome of the background work can be awaited and
 * compared. tearDown stops whichever servers were started and clears the property.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import calvizo.LoopbackServer;
import com.twitter.oauth.standin.TwitterOAuthStandIn;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookLoginListener;
import jp.co.solnevan.mtl.cameran.common.android.prefs.UserStore;

/** Twitter sign-in the way TwitterManager.authorize runs it: the OAuth stand-in, then the account read from a REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TwitterAuthDialogTest {

    /**
     * Returned by both REST paths; its id_str and screen_name are among the values the first test
     * reads back from UserStore.
     */
    private static final String USER = "{\"id\":4242,\"id_str\":\"4242\",\"screen_name\":\"hanako\",\"name\":\"Hanako Y\","
            + "\"profile_image_url_https\":\"https://img.example/hanako_normal.png\"}";

    /**
     * Fields rather than locals so tearDown can stop them even when a test fails; each stays null
     * when a test never starts it, as the last test does for the REST server.
     */
    private TwitterOAuthStandIn oauth;
    private LoopbackServer rest;

    @After
    public void tearDown() {
        if (oauth != null) oauth.stop();
        if (rest != null) rest.close();
        // The property is global to the JVM, so it is cleared to keep a later test from reaching
        // this closed server.
        System.clearProperty("twitter4j.restBaseURL");
    }

    @Test
    public void signInStoresTheTokensAndTheAccount() throws Exception {
        oauth = TwitterOAuthStandIn.start();
        rest = new LoopbackServer()
                .answer("/1.1/account/verify_credentials.json", 200, "application/json", USER.getBytes(StandardCharsets.UTF_8))
                .answer("/1.1/users/show.json", 200, "application/json", USER.getBytes(StandardCharsets.UTF_8));
        // url("/1.1/") gives this server's address with the path prefix that twitter4j puts before
        // each REST call, such as account/verify_credentials.json.
        System.setProperty("twitter4j.restBaseURL", rest.url("/1.1/"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<>();
        // onSuccess receives the service name here, as the expected "ok twitter" shows; the other
        // two callbacks record cancel and error.
        TwitterAuthDialog dialog = new TwitterAuthDialog(activity, "jp.co.solnevan.cameran://sns_share", new FacebookLoginListener() {
            @Override public void onSuccess(String values) { results.add("ok " + values); }
            @Override public void onCancel() { results.add("cancel"); }
            @Override public void onError(String error) { results.add("error " + error); }
        });
        dialog.show();
        // The request token is fetched in the background, then the authorize page is loaded.
        LoopbackServer.waitFor(() -> shadowOf(dialog.webView).getLastLoadedUrl() != null);
        // The loaded URL is the authorize page with the request token already in its query, which
        // is why a parameter is added with "&".
        String authorize = shadowOf(dialog.webView).getLastLoadedUrl();
        assertTrue(authorize.startsWith(oauth.baseUrl() + "/oauth/authorize"));

        // The user approves as "hanako": the page redirects to the app's callback with a verifier.
        HttpURLConnection approve = (HttpURLConnection) new URL(authorize + "&screen_name=hanako").openConnection();
        // Redirects are not followed: the Location header is itself the callback URL, and its app
        // scheme is not one HttpURLConnection could open.
        approve.setInstanceFollowRedirects(false);
        String callback = approve.getHeaderField("Location");
        approve.disconnect();
        assertTrue(callback.startsWith("jp.co.solnevan.cameran://sns_share"));
        // Passing the callback to shouldOverrideUrlLoading acts as the web view following the
        // redirect; the dialog takes the verifier from it and finishes the sign-in in the
        // background.
        shadowOf(dialog.webView).getWebViewClient().shouldOverrideUrlLoading(dialog.webView, callback);

        // Waits on the listener, since the token exchange and the account read run off the test
        // thread.
        LoopbackServer.waitFor(() -> !results.isEmpty());
        assertEquals("ok twitter", results.get(0));
        UserStore store = UserStore.getInstance(activity);
        // The granted tokens and the account read through verify_credentials are kept in
        // UserStore.
        assertTrue(store.hasCredentials());
        assertEquals("4242", store.getUserId());
        assertEquals("hanako", store.getName());
        assertEquals("Hanako Y", store.getEmail());
    }

    /** The account can't be read after the tokens were granted: an error, and the dialog closes. */
    @Test
    public void accountThatCannotBeReadIsAnError() throws Exception {
        oauth = TwitterOAuthStandIn.start();
        // Only verify_credentials is answered, with 503, so the token exchange succeeds and then
        // reading the account fails.
        rest = new LoopbackServer()
                .answer("/1.1/account/verify_credentials.json", 503, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        System.setProperty("twitter4j.restBaseURL", rest.url("/1.1/"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<>();
        TwitterAuthDialog dialog = new TwitterAuthDialog(activity, "jp.co.solnevan.cameran://sns_share", new FacebookLoginListener() {
            @Override public void onSuccess(String values) { results.add("ok " + values); }
            @Override public void onCancel() { results.add("cancel"); }
            @Override public void onError(String error) { results.add("error"); }
        });
        dialog.show();
        LoopbackServer.waitFor(() -> shadowOf(dialog.webView).getLastLoadedUrl() != null);
        // twitter4j keeps the authorize address of the first stand-in it saw: the page is asked of this one
        String authorize = shadowOf(dialog.webView).getLastLoadedUrl();
        // Keeps the path and query from /oauth/authorize on and puts this test's OAuth server
        // address before them.
        authorize = oauth.baseUrl() + authorize.substring(authorize.indexOf("/oauth/authorize"));
        HttpURLConnection approve = (HttpURLConnection) new URL(authorize + "&screen_name=hanako").openConnection();
        approve.setInstanceFollowRedirects(false);
        String callback = approve.getHeaderField("Location");
        approve.disconnect();
        shadowOf(dialog.webView).getWebViewClient().shouldOverrideUrlLoading(dialog.webView, callback);

        LoopbackServer.waitFor(() -> !results.isEmpty());
        assertEquals("error", results.get(0));
        // After the error the dialog has been dismissed as well.
        assertTrue(!dialog.isShowing());
    }

    /** A callback with a verifier the OAuth server doesn't know is an error with nothing stored; the close button cancels. */
    @Test
    public void refusedVerifierAndCloseButton() throws Exception {
        oauth = TwitterOAuthStandIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserStore.getInstance(activity).clear(); // the store is the app's singleton and outlives a test
        final List<String> results = new ArrayList<>();
        TwitterAuthDialog dialog = new TwitterAuthDialog(activity, "jp.co.solnevan.cameran://sns_share", new FacebookLoginListener() {
            @Override public void onSuccess(String values) { results.add("ok " + values); }
            @Override public void onCancel() { results.add("cancel"); }
            @Override public void onError(String error) { results.add("error"); }
        });
        dialog.show();
        LoopbackServer.waitFor(() -> shadowOf(dialog.webView).getLastLoadedUrl() != null);
        // The verifier was never issued by the OAuth server, so exchanging it for an access token
        // fails.
        shadowOf(dialog.webView).getWebViewClient().shouldOverrideUrlLoading(dialog.webView,
                "jp.co.solnevan.cameran://sns_share?oauth_token=x&oauth_verifier=forged");
        LoopbackServer.waitFor(() -> !results.isEmpty());
        assertEquals("error", results.get(0));
        // The clear at the start makes this check meaningful, since the singleton store could
        // still hold credentials from an earlier test.
        assertTrue(!UserStore.getInstance(activity).hasCredentials());

        // A new dialog, so the cancel recorded below comes from its close button alone.
        TwitterAuthDialog again = new TwitterAuthDialog(activity, "jp.co.solnevan.cameran://sns_share", new FacebookLoginListener() {
            @Override public void onSuccess(String values) { results.add("ok " + values); }
            @Override public void onCancel() { results.add("cancel"); }
            @Override public void onError(String error) { results.add("error"); }
        });
        again.show();
        again.closeButton.performClick();
        // Read from the end of the list because the earlier error is still in it.
        assertEquals("cancel", results.get(results.size() - 1));
    }
}
