/*
 * Tests tweeting a post's URL and sharing it to Facebook, with a loopback server standing in for
 * both services. setUp gives the server canned replies and writes its URLs into system properties,
 * and tearDown clears them. Each test stores or obtains credentials, builds the sharing activity
 * with its extras, sends, waits for the activity to finish, and inspects the raw text of the last
 * request the server received.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import calvizo.LoopbackServer;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookLoginListener;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.common.android.prefs.UserStore;

/** A post's URL tweeted (SnsTwitterTweetActivity) and shared to Facebook (SnsFacebookShareUrlActivity) through stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SnsUrlShareTest {

    /**
     * The canned reply to a status update. Its user id 4242 matches the number before the dash in
     * the token the tweet test stores.
     */
    private static final String TWEET = "{\"id\":1,\"text\":\"t\",\"created_at\":\"Sat Dec 12 23:00:00 +0000 2026\",\"user\":{\"id\":4242,\"screen_name\":\"hanako\"}}";
    private LoopbackServer sns;

    @Before
    public void setUp() throws Exception {
        sns = new LoopbackServer()
                .answer("/1.1/statuses/update.json", 200, "application/json", TWEET.getBytes(StandardCharsets.UTF_8))
                .answer("/me/feed", 200, "application/json", "{\"id\":\"f1\"}".getBytes(StandardCharsets.UTF_8))
                .answer("/me", 200, "application/json", "{\"id\":\"fb77\",\"name\":\"Taro\"}".getBytes(StandardCharsets.UTF_8));
        // twitter4j reads its REST base URL from this property. Both properties are cleared in
        // tearDown, so later tests get the defaults again.
        System.setProperty("twitter4j.restBaseURL", sns.url("/1.1/"));
        System.setProperty("facebook.graph.url", sns.url(""));
    }

    @After
    public void tearDown() {
        sns.close();
        System.clearProperty("twitter4j.restBaseURL");
        System.clearProperty("facebook.graph.url");
    }

    /**
     * The same poll as SnsHomeActivityTest.waitFor: at most 500 rounds of idling and a 20 ms
     * sleep.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void tweetsTheWordsWithTheUrl() throws Exception {
        // The plain host activity only serves as the Context for the stores and the intents.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserStore twitter = UserStore.getInstance(host);
        // A stored token and secret let the tweet screen send without a sign-in step.
        twitter.setToken("4242-token");
        twitter.setSecret("secret");
        Intent intent = new Intent(host, SnsTwitterTweetActivity.class);
        intent.putExtra("message", "Look at this");
        intent.putExtra("url", "http://127.0.0.1/p/1");
        intent.putExtra("image_url", "http://127.0.0.1/photos/none.jpg");
        SnsTwitterTweetActivity tweet = Robolectric.buildActivity(SnsTwitterTweetActivity.class, intent).setup().get();
        // 140 less the URL with its space, less the words
        TextView count = (TextView) tweet.findViewById(R.id.sns_twitter_tweet_activity_layout_count_textview);
        assertEquals(String.valueOf(140 - 21 - 12), count.getText().toString());
        EditText text = (EditText) tweet.findViewById(R.id.sns_twitter_tweet_activity_layout_edittext);
        // 120 characters plus the 21 for the URL make 141, one over 140, so send must be disabled.
        text.setText(new String(new char[120]).replace('\0', 'a'));
        assertFalse(tweet.findViewById(R.id.sns_twitter_tweet_activity_layout_send_button).isEnabled());
        text.setText("Look at this");
        assertTrue(tweet.findViewById(R.id.sns_twitter_tweet_activity_layout_send_button).isEnabled());

        tweet.findViewById(R.id.sns_twitter_tweet_activity_layout_send_button).performClick();
        waitFor(() -> tweet.isFinishing());
        String request = sns.requests.get(sns.requests.size() - 1);
        assertTrue(request.startsWith("POST /1.1/statuses/update.json"));
        // Each '+' is turned into %2B before decoding, so it stays a literal plus. The phrase with
        // spaces matches only if the spaces arrived percent-encoded, not as '+'.
        assertTrue(URLDecoder.decode(request.replace("+", "%2B"), "UTF-8").contains("Look at this http://127.0.0.1/p/1"));
    }

    @Test
    public void sharesTheUrlToFacebook() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookManager facebook = new FacebookManager(host);
        facebook.setRequestedPermission("publish_actions");
        final List<String> linked = new ArrayList<>();
        // Any of the three callbacks ends the wait below. The test does not check which outcome
        // the login had, only that the share afterwards is sent.
        facebook.login(-1, new FacebookLoginListener() {
            @Override public void onSuccess(String values) { linked.add("ok"); }
            @Override public void onCancel() { linked.add("cancel"); }
            @Override public void onError(String error) { linked.add("error"); }
        });
        waitFor(() -> !linked.isEmpty());

        Intent intent = new Intent(host, SnsFacebookShareUrlActivity.class);
        intent.putExtra("title", "A photo");
        intent.putExtra("share_url", "http://127.0.0.1/p/1");
        intent.putExtra("photo_url", "http://127.0.0.1/photos/1.jpg");
        SnsFacebookShareUrlActivity share = Robolectric.buildActivity(SnsFacebookShareUrlActivity.class, intent).setup().get();
        ((EditText) share.findViewById(R.id.sns_facebook_share_url_activity_layout_edittext)).setText("nice");
        share.findViewById(R.id.sns_facebook_share_url_activity_layout_send_button).performClick();
        waitFor(() -> share.isFinishing());
        String request = sns.requests.get(sns.requests.size() - 1);
        assertTrue(request.startsWith("POST /me/feed"));
        // The decoded body must carry both the share URL as the link and the typed words as the
        // message.
        String decoded = URLDecoder.decode(request, "UTF-8");
        assertTrue(decoded.contains("link=http://127.0.0.1/p/1"));
        assertTrue(decoded.contains("message=nice"));
    }
}
