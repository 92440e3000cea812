/*
 * Checks the news list fragment end to end, and its adapter on its own. The first test builds real
 * history on the local API server over HTTP: one user posts a photo, and a second user sets an
 * icon, then follows, likes and comments. It then signs in as the first user through
 * UserInfoManager, shows the news fragment in a host activity, and checks the order of entries,
 * the row text and where taps lead. The helpers send query and multipart calls, drain the main
 * looper while polling, and flush fragment transactions before reading the fragment that is shown.
 * The second test gives the adapter a parsed notification directly, with no server.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.HttpURLConnection;
import java.net.URL;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import calvizo.LoopbackServer;
import calvizo.lib.json.parser.JsonParser;
import jp.co.solnevan.mtl.cameran.android.CameranBaseApplication;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.SupportFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsNotificationDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.SnsNewsAdapter;
import jp.co.solnevan.mtl.cameran.android.api.StandInApi;
import stub.api.ApiServer;

/** The news list: what others did to hanako's account and photo, and where a tap on it goes. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = StandInApi.start(app);
        // The static list is replaced with a new empty one before each test, so nothing an earlier
        // test left in it carries over.
        CameranBaseApplication.pendingObjects = new ArrayList<Object>();
        // The image loader is a process-wide singleton that stays inited across tests, so init is
        // called only when it is not inited yet.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A user's call on the stand-in; returns the reply. */
    private String call(ApiResponseSnsSignupDto user, String path, String query) throws Exception {
        // Token and query go in the URL of a bodiless POST. For example, the follow call opens
        // base + "follows/follow/v2?token=<token>&follow=1&userIdentifier=<id>". The query is
        // appended unencoded, so its values must already be URL-safe.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path + "?token=" + user.token + "&" + query).openConnection();
        c.setRequestMethod("POST");
        // Reading the input stream sends the request, and it throws on an HTTP error status, so a
        // refused call fails the test right here.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A photo sent as the app sends it (multipart, with the user's token): a post, or an icon. */
    private String upload(ApiResponseSnsSignupDto user, String path, String field) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        // The fixed boundary "b0" must match the delimiters written below: each part opens with
        // "--b0" and the body closes with "--b0--".
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        try (OutputStream out = c.getOutputStream()) {
            // There are two parts: the token as a plain form field, then the file under the
            // caller's field name ("photo" for a post, "iconFile" for an icon).
            out.write(("--b0\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + user.token + "\r\n"
                    + "--b0\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"p.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
            out.write("\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // A regex over the whole reply reduces it to the post id, and (?s) lets the dot cross
        // newlines. For example, a reply containing "/p/p12" gives "p12". When nothing matches,
        // replaceAll returns the reply unchanged.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?s).*/p/(p\\d+).*", "$1");
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // The main looper is idled on every poll, so work posted to the main thread, such as
        // filling the adapter, runs between checks. Without the idle that work would not run while
        // the condition is polled.
        LoopbackServer.waitFor(() -> { Shadows.shadowOf(Looper.getMainLooper()).idle(); return condition.getAsBoolean(); });
    }

    private static Fragment shown(FragmentActivity activity) {
        // Fragment commits are deferred. Executing pending transactions and idling the looper make
        // the container hold the fragment that a click has just put there.
        activity.getSupportFragmentManager().executePendingTransactions();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    @Test
    public void likesCommentsAndFollowsAreListedAndOpenTheirPostOrUser() throws Exception {
        ApiResponseSnsSignupDto hanako = StandInApi.signup("hanako", "Hanako");
        ApiResponseSnsSignupDto taro = StandInApi.signup("taro", "Taro Yamada");
        String photo = upload(hanako, "timelines/post/v2", "photo");
        upload(taro, "accounts/modify/v1", "iconFile");
        call(taro, "follows/follow/v2", "follow=1&userIdentifier=" + hanako.identifier);
        call(taro, "likes/add/v1", "postIdentifier=" + photo);
        call(taro, "comments/add/v2", "postIdentifier=" + photo + "&comment=nice");
        UserInfoManager um = UserInfoManager.getInstance(RuntimeEnvironment.getApplication());
        // Stores the first user's token and identifier through UserInfoManager, so the fragment
        // runs signed in as that user.
        um.setDeviceSettingE(hanako.token);
        um.setDeviceSettingB(hanako.identifier);

        SnsNewsFragment news = new SnsNewsFragment();
        Bundle args = new Bundle();
        args.putInt("view_type", 0);
        news.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(SupportFragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, news).commit();
        // Exactly three entries are expected: the follow, the like and the comment. The icon
        // upload adds no entry.
        waitFor(() -> news.adapter != null && news.adapter.getCount() == 3);
        // newest first: the comment, the like, the follow, each by taro
        assertEquals(13, (int) news.response.notifications.get(0).action);
        assertEquals(12, (int) news.response.notifications.get(1).action);
        assertEquals(0, (int) news.response.notifications.get(2).action);
        ListView list = news.listView;
        // each row names taro
        for (int i = 0; i < 3; i++) {
            // A null convertView makes getView inflate a fresh row each time, so these checks do
            // not depend on the ListView having laid out its children.
            TextView text = news.adapter.getView(i, null, list).findViewById(R.id.sns_news_row_textview);
            assertTrue(text.getText().toString(), text.getText().toString().contains("Taro Yamada"));
        }

        // the comment's photo opens the post with its comments
        news.adapter.getView(0, null, list).findViewById(R.id.sns_news_row_single_imageview).performClick();
        // The click replaces the fragment in the same container. shown() flushes that change
        // before the class and the post-id argument are read.
        Fragment post = shown(activity);
        assertEquals(SnsCommentFragment.class, post.getClass());
        assertEquals(photo, post.getArguments().getString(SnsCommentFragment.ARG_POST_ID));

        // the follower's icon opens his profile
        activity.getSupportFragmentManager().popBackStackImmediate();
        // Popping the back stack brings the news fragment back. Row 2 is the follow, the oldest of
        // the three entries.
        news.adapter.getView(2, null, list).findViewById(R.id.sns_news_row_icon_imageview).performClick();
        Fragment profile = shown(activity);
        assertEquals(TimelineFragment.class, profile.getClass());
        // The profile fragment receives the follower's identifier under the "id" key.
        assertEquals(taro.identifier, profile.getArguments().getString("id"));
    }

    /** An incentive notice (action 6) that comes without its incentive is still listed, without an icon. */
    @Test
    public void incentiveNoticeWithoutItsIncentiveIsListed() {
        Application app = RuntimeEnvironment.getApplication();
        // The trailing nulls are passed as they are, since this test only inflates a row and never
        // clicks it.
        SnsNewsAdapter adapter = new SnsNewsAdapter(app, 0, true, 0, null, null, null);
        // targetPosts is an empty array and the JSON has no user or incentive field, which is the
        // case under test.
        adapter.add(new JsonParser().fromJson("{\"notificationIdentifier\":\"n1\",\"action\":6,"
                + "\"created\":\"2026-12-12 10:00:00\",\"targetPosts\":[]}", ApiResponseSnsNotificationsNotificationDto.class));
        View row = adapter.getView(0, null, new ListView(app));
        // The icon is GONE, not INVISIBLE, so it takes no space in the row.
        assertEquals(View.GONE, row.findViewById(R.id.sns_news_row_icon_imageview).getVisibility());
    }
}
