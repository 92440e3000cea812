/*
 * Sets up an ApiServer, points the API client at it through the API_BASE_URL metadata, signs up an
 * account and stores its token. It also writes a 40x30 JPEG to a temp file that each test shares.
 * Most tests open SnsShareActivity on that file, pass text through ShareWordsInputActivity by
 * handing back its result intent, press share, and read what the server received with lastRequest.
 * Others reach the Facebook upload by reflection, the mail option of a post's menu on the home
 * timeline, and a combined Twitter, Facebook and mixi share whose endpoints are routed by system
 * properties to a LoopbackServer. The static waitFor polls while idling the main looper, because
 * results arrive asynchronously.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import calvizo.LoopbackServer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.activity.sns.RealTabShadows;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.api.CameranApi;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestShareSnsPhotoDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsUserTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.filters.SnsLoginManager;
import jp.co.solnevan.mtl.cameran.android.filters.TokenStore;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookLoginListener;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.MixiShareManager;
import jp.co.solnevan.mtl.cameran.common.android.prefs.UserStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.ProfileStore;
import stub.api.ApiServer;

/** Sharing a saved photo with words: to the app's network through the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnsShareActivityTest {

    /**
     * Started with argument 0; its address is read back with getBaseUrl, so no test hard-codes a
     * host or port.
     */
    private ApiServer server;
    private Application app;
    /**
     * The saved photo every test shares; tearDown deletes it.
     */
    private File photo;
    /**
     * Signup response whose token authorises the requests and whose identifier names the user in
     * timeline lookups.
     */
    private ApiResponseSnsSignupDto account;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // The metadata has to be written before CameranApiClient.init so that the client is set up
        // with this server's address.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("API_BASE_URL", server.getBaseUrl());
        CameranApiClient.init(app);
        ApiRequestSnsSignupDto request = new ApiRequestSnsSignupDto();
        request.cameranId = "sharer";
        request.displayName = "sharer";
        account = CameranApiClient.signupSns(request);
        // The token goes into both ProfileStore and TokenStore; tearDown sets both back to null so
        // a later test does not start signed in.
        ProfileStore.getInstance(app).setProfileName(account.token);
        TokenStore.getInstance(app).setToken(account.token);
        photo = File.createTempFile("share", ".jpg");
        // Width 40 is the value the first test expects as the photoWidth parameter of the upload.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        ProfileStore.getInstance(app).setProfileName(null);
        TokenStore.getInstance(app).setToken(null);
        photo.delete();
    }

    /**
     * Runs at most 500 rounds of idle plus 20 ms sleep, about 10 s in all; the final assert fails
     * the test if the condition is still false, rather than returning quietly.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The plain Activity is only the context used to build the intent and is never started.
     */
    private SnsShareActivity open() {
        Activity filter = Robolectric.buildActivity(Activity.class).get();
        return Robolectric.buildActivity(SnsShareActivity.class,
                SnsShareActivity.newIntent(filter, photo.getPath(), false)).setup().get();
    }

    /** Words written on the words screen come back to the share screen and go out with the photo. */
    @Test
    public void photoAndWordsArriveOnTheNetwork() throws Exception {
        SnsShareActivity share = open();
        // Tapping the text field does not edit in place; it starts the words screen, as the next
        // started intent shows.
        share.findViewById(R.id.share_edittext).performClick();
        Intent toWords = shadowOf(share).getNextStartedActivity();
        assertEquals(ShareWordsInputActivity.class.getName(), toWords.getComponent().getClassName());

        ShareWordsInputActivity words = Robolectric.buildActivity(ShareWordsInputActivity.class, toWords).setup().get();
        ((EditText) words.findViewById(R.id.share_edittext)).setText("sunset #tokyo");
        words.findViewById(R.id.share_share_button).performClick();
        assertTrue(words.isFinishing());
        // The two activities are built separately, so the words screen's result intent is handed
        // to the share screen by hand, as RESULT_OK.
        shadowOf(share).receiveResult(toWords, Activity.RESULT_OK, shadowOf(words).getResultIntent());
        assertEquals("sunset #tokyo", ((TextView) share.findViewById(R.id.share_edittext)).getText().toString());

        share.findViewById(R.id.share_share_button).performClick();
        waitFor(() -> share.isFinishing());
        ApiServer.Request post = server.lastRequest("/timelines/post/v2");
        assertEquals("sunset #tokyo", post.param("text"));
        assertEquals("40", post.param("photoWidth"));
        // The uploaded part must equal the file's bytes, so the saved JPEG is sent as it is, not
        // re-encoded.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), post.files.get("photo"));
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(SnsHomeActivity.class.getName(), home.getComponent().getClassName());
        // The user's timeline (the feed the timeline screen reads) shows the post.
        ApiRequestSnsUserTimelinesDto feed = new ApiRequestSnsUserTimelinesDto();
        feed.token = account.token;
        feed.id = account.identifier;
        feed.identifier = "0";
        // Reading the feed back through the client shows the server stored the post, not just
        // received it.
        assertEquals("sunset #tokyo", CameranApiClient.getUserTimelines(app, feed).userFeed.get(0).text);
    }

    /** A photo uploaded for Facebook (after its login) carries the words and the photo it was given. */
    @Test
    public void snsUploadSendsTheGivenWordsAndPhoto() throws Exception {
        SnsShareActivity share = open();
        // uploadPhoto is private, so it is called by reflection on the activity's snsManager
        // without going through a login screen.
        Method upload = SnsLoginManager.class.getDeclaredMethod("uploadPhoto", String.class, String.class, String.class);
        upload.setAccessible(true);
        upload.invoke(share.snsManager, SnsConstants.facebookName, "sunset #tokyo", photo.getPath());
        // The upload finishes asynchronously, so the request is awaited before it is read.
        waitFor(() -> server.lastRequest("/posts/image/v1") != null);
        ApiServer.Request post = server.lastRequest("/posts/image/v1");
        assertEquals("sunset #tokyo", post.param("comment"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), post.files.get("photo"));
    }

    /** A post's menu on the home timeline hands its link to a mail app (ACTION_SEND). */
    @Test
    @Config(application = CameranApp.class, shadows = {RealTabShadows.Tabs.class, RealTabShadows.Group.class,
            RealTabShadows.Host.class, RealTabShadows.Spec.class, RealTabShadows.Local.class})
    public void postMenuHandsTheLinkToAMailApp() throws Exception {
        // The post is created directly through CameranApi so the timeline has a row; the returned
        // url is what the mail intent must carry.
        ApiRequestShareSnsPhotoDto post = new ApiRequestShareSnsPhotoDto();
        post.token = account.token;
        post.text = "mail me";
        post.photo = photo.getAbsolutePath();
        String url = CameranApi.shareSnsPhoto(post).url;
        UserInfoManager user = UserInfoManager.getInstance(app);
        // The account's token, identifier and id are put into device settings E, B and C; the
        // finally block clears them so other tests see no signed-in user.
        user.setDeviceSettingE(account.token);
        user.setDeviceSettingB(account.identifier);
        user.setDeviceSettingC("sharer");
        try {
            SnsHomeActivity home = Robolectric.buildActivity(SnsHomeActivity.class).setup().get();
            // Rows are searched in the current tab's window, not in the home activity's own
            // window.
            View tab = home.getCurrentActivity().getWindow().getDecorView();
            waitFor(() -> tab.findViewById(R.id.sns_timelines_posts_row_other_imageview) != null);
            tab.findViewById(R.id.sns_timelines_posts_row_other_imageview).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.sns_photo_option_dialog_mail) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.sns_photo_option_dialog_mail).performClick();
            Intent mail;
            // Other activities may be started before the mail one, so started intents are drained
            // until an ACTION_SEND intent appears or none remain.
            do {
                mail = shadowOf(app).getNextStartedActivity();
            } while (mail != null && !Intent.ACTION_SEND.equals(mail.getAction()));
            // message/rfc822 is the MIME type of an email message, so the intent goes to mail
            // apps.
            assertEquals("message/rfc822", mail.getType());
            assertEquals(url, mail.getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            user.setDeviceSettingE(null);
            user.setDeviceSettingB(null);
            user.setDeviceSettingC(null);
        }
    }

    /** The words screen: Twitter's 120-character limit with the count left, an empty text, cancel. */
    @Test
    public void wordsScreenRules() throws Exception {
        Intent intent = new Intent(app, ShareWordsInputActivity.class);
        // A 20-character message with Twitter leaves 120 - 20 = 100, shown as the remaining count.
        intent.putExtra("message", "12345678901234567890");
        intent.putExtra("snsName", SnsConstants.twitterName);
        ShareWordsInputActivity words = Robolectric.buildActivity(ShareWordsInputActivity.class, intent).setup().get();
        TextView remain = (TextView) words.findViewById(R.id.share_remain_textview);
        assertEquals("100", remain.getText().toString());
        EditText text = (EditText) words.findViewById(R.id.share_edittext);
        // new char[130] holds 130 NUL characters, and replace turns them into 130 letters;
        // Twitter's limit keeps only 120, leaving 0.
        text.setText(new String(new char[130]).replace('\0', 'a'));
        assertEquals(120, text.length());
        assertEquals("0", remain.getText().toString());
        words.findViewById(R.id.share_cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(words).getResultCode());

        // Other networks have no limit; an empty text is sent as it is.
        intent.putExtra("snsName", SnsConstants.appName);
        // Without the message extra, this words screen starts empty.
        intent.removeExtra("message");
        words = Robolectric.buildActivity(ShareWordsInputActivity.class, intent).setup().get();
        text = (EditText) words.findViewById(R.id.share_edittext);
        text.setText(new String(new char[130]).replace('\0', 'a'));
        // With the app's own network there is no limit, so all 130 characters stay.
        assertEquals(130, text.length());
        text.setText("");
        words.findViewById(R.id.share_share_button).performClick();
        // An emptied field comes back as the empty string, not null.
        assertEquals("", shadowOf(words).getResultIntent().getStringExtra("message"));

        // No text is returned to this share screen, so the post that follows carries only the
        // photo.
        SnsShareActivity share = open();
        share.findViewById(R.id.share_share_button).performClick();
        waitFor(() -> share.isFinishing());
        // The client leaves an empty field out: the post has the photo and no words.
        ApiServer.Request post = server.lastRequest("/timelines/post/v2");
        assertTrue(post.files.containsKey("photo"));
        assertTrue(post.param("text") == null || post.param("text").isEmpty());
    }
    /** With Twitter, Facebook and mixi linked and their toggles kept on, one share posts to all three. */
    @Test
    public void sharesToFacebookTwitterAndMixiAtOnce() throws Exception {
        // Each path gets canned JSON: Facebook's /me and /me/photos, Twitter's update and
        // verify_credentials endpoints, and mixi's token and voice update.
        LoopbackServer sns = new LoopbackServer()
                .answer("/me", 200, "application/json", "{\"id\":\"fb77\",\"name\":\"Taro\"}".getBytes(StandardCharsets.UTF_8))
                .answer("/me/photos", 200, "application/json", "{\"id\":\"ph1\"}".getBytes(StandardCharsets.UTF_8))
                .answer("/1.1/statuses/update_with_media.json", 200, "application/json", TWEET.getBytes(StandardCharsets.UTF_8))
                .answer("/1.1/account/verify_credentials.json", 200, "application/json", USER.getBytes(StandardCharsets.UTF_8))
                .answer("/1.1/statuses/update.json", 200, "application/json", TWEET.getBytes(StandardCharsets.UTF_8))
                .answer("/2/token", 200, "application/json", "{\"access_token\":\"at1\",\"refresh_token\":\"rt1\",\"expires_in\":900}".getBytes(StandardCharsets.UTF_8))
                .answer("/2/voice/statuses/update", 200, "application/json", "{\"id\":\"v1\"}".getBytes(StandardCharsets.UTF_8));
        String base = sns.url("");
        System.setProperty("facebook.graph.url", base);
        System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
        System.setProperty("mixi.token.host", base.substring("http://".length()));
        System.setProperty("mixi.api.url", base + "/2");
        try {
            // Linked accounts: Twitter tokens, a Facebook session that may publish, mixi tokens.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
            // Twitter is linked by storing a token and secret directly, with no login request.
            UserStore twitter = UserStore.getInstance(host);
            twitter.setToken("4242-token");
            twitter.setSecret("secret");
            FacebookManager facebook = new FacebookManager(host);
            facebook.setRequestedPermission("publish_actions");
            final List<String> linked = new ArrayList<>();
            // The Facebook login reaches /me on the loopback, and LinkListener records its result;
            // the wait ends once one result is in.
            facebook.login(-1, new LinkListener(linked));
            waitFor(() -> linked.size() == 1);
            MixiShareManager mixi = new MixiShareManager(host);
            mixi.authorize(0, new LinkListener(linked));
            shadowOf(Looper.getMainLooper()).idle();
            // mixi authorization shows a dialog holding a WebView, and reporting a page start at a
            // redirect URL with a code parameter completes the authorization.
            WebView page = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            shadowOf(page).getWebViewClient().onPageStarted(page, "http://redirect.example/?code=c0de", null);
            waitFor(() -> linked.size() == 2);
            // Exactly "[ok, ok]" means both links succeeded, with no cancel or error callback.
            assertEquals("[ok, ok]", linked.toString());
            // The stored list of networks, each name ending in a slash, is what preselects the
            // three toggles on the share screen.
            UserInfoManager.getInstance(app).setSnsLatestToPost("twitter/facebook/mixi/");

            SnsShareActivity share = open();
            ImageButton tw = (ImageButton) share.findViewById(R.id.share_tw_togglebutton);
            assertTrue(tw.isSelected());
            assertTrue(share.findViewById(R.id.share_fb_togglebutton).isSelected());
            assertTrue(share.findViewById(R.id.share_mixi_togglebutton).isSelected());
            // Off and on again: the selection is kept, turning on checks the Twitter token.
            tw.performClick();
            assertFalse(tw.isSelected());
            // Turning Twitter off rewrites the stored list without it: twitter/facebook/mixi/
            // becomes facebook/mixi/.
            assertEquals("facebook/mixi/", UserInfoManager.getInstance(app).getSnsLatestToPost());
            tw.performClick();
            // Turning it back on completes asynchronously, so the selection is awaited.
            waitFor(() -> tw.isSelected());

            share.findViewById(R.id.share_edittext).performClick();
            // The started words screen is answered directly with a result carrying "hello",
            // without being built.
            shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("message", "hello"));
            share.findViewById(R.id.share_share_button).performClick();
            waitFor(() -> share.isFinishing());
            // After the share the stored list again holds all three networks in their earlier
            // order.
            assertEquals("twitter/facebook/mixi/", UserInfoManager.getInstance(app).getSnsLatestToPost());
            // Each network's post is found by method and path prefix in the loopback's request
            // log; the app's own timeline post must carry the same text.
            assertTrue(sns.requests.stream().anyMatch(r -> r.startsWith("POST /1.1/statuses/update")));
            assertTrue(sns.requests.stream().anyMatch(r -> r.startsWith("POST /me/photos")));
            assertTrue(sns.requests.stream().anyMatch(r -> r.startsWith("POST /2/voice/statuses/update")));
            assertEquals("hello", server.lastRequest("/timelines/post/v2").param("text"));
        } finally {
            sns.close();
            // The properties are cleared in finally so later tests in the same JVM do not keep the
            // loopback routes.
            System.clearProperty("facebook.graph.url");
            System.clearProperty("twitter4j.restBaseURL");
            System.clearProperty("mixi.token.host");
            System.clearProperty("mixi.api.url");
        }
    }

    /**
     * Canned user and status bodies returned by the loopback's Twitter endpoints.
     */
    private static final String USER = "{\"id\":4242,\"screen_name\":\"hanako\",\"name\":\"Hanako Y\"}";
    private static final String TWEET = "{\"id\":1,\"text\":\"hello\",\"created_at\":\"Sat Dec 12 23:00:00 +0000 2026\",\"user\":{\"id\":4242,\"screen_name\":\"hanako\"}}";

    /**
     * Turns each callback into an entry in a shared list, so waitFor can count finished links and
     * the assert can check what kind they were.
     */
    static class LinkListener implements FacebookLoginListener {
        final List<String> results;
        LinkListener(List<String> results) { this.results = results; }
        @Override public void onSuccess(String values) { results.add("ok"); }
        @Override public void onCancel() { results.add("cancel"); }
        @Override public void onError(String error) { results.add("error " + error); }
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null.
     */
    static WebView findWebView(View view) {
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
