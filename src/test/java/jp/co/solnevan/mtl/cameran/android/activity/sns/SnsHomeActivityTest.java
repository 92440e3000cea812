package jp.co.solnevan.mtl.cameran.android.activity.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.setting.NoticeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.TimeLineFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.api.CameranApi;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestShareSnsPhotoDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostFollowDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostCommentDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.filters.TokenStore;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.OfficialPostAdapter;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import stub.api.ApiServer;

/** The SNS home and its timelines against the API stand-in: alice follows bob, who posted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CameranApp.class, shadows = {RealTabShadows.Tabs.class, RealTabShadows.Group.class, RealTabShadows.Host.class, RealTabShadows.Spec.class, RealTabShadows.Local.class})
public class SnsHomeActivityTest {

    ApiServer server;
    Application app;
    // The signup replies. Their token and identifier fields are reused in requests and to check
    // what the server received.
    ApiResponseSnsSignupDto alice;
    ApiResponseSnsSignupDto bob;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("API_BASE_URL", server.getBaseUrl());
        CameranApiClient.init(app);
        alice = signup("alice");
        bob = signup("bob");
        ApiRequestSnsPostFollowDto follow = new ApiRequestSnsPostFollowDto();
        follow.token = alice.token;
        follow.userIdentifier = bob.identifier;
        // A value of 1 makes the request a follow. Because alice follows bob, bob's posts reach
        // alice's home timeline.
        follow.follow = 1;
        CameranApiClient.followUser(follow);
        UserInfoManager user = UserInfoManager.getInstance(app);
        // The app runs as alice: her token goes into TokenStore and setDeviceSettingE, her
        // identifier into setDeviceSettingB and her name into setDeviceSettingC.
        TokenStore.getInstance(app).setToken(alice.token);
        user.setDeviceSettingE(alice.token);
        user.setDeviceSettingB(alice.identifier);
        user.setDeviceSettingC("alice");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        UserInfoManager user = UserInfoManager.getInstance(app);
        // Each value that setUp stored is reset to null, so a later test does not start signed in
        // as alice.
        user.setDeviceSettingE(null);
        user.setDeviceSettingB(null);
        user.setDeviceSettingC(null);
        TokenStore.getInstance(app).setToken(null);
    }

    // Every account gets the same password, and the id also serves as the display name, so texts
    // such as "bob" on screen come from here.
    static ApiResponseSnsSignupDto signup(String id) {
        ApiRequestSnsSignupDto request = new ApiRequestSnsSignupDto();
        request.cameranId = id;
        request.cameranPassword = "secret";
        request.displayName = id;
        return CameranApiClient.signupSns(request);
    }

    // Builds a timeline request with the given user's token. Tests use it to read a feed straight
    // through the API client, without the UI.
    static ApiRequestSnsTimelinesDto timelineOf(ApiResponseSnsSignupDto who) {
        ApiRequestSnsTimelinesDto feed = new ApiRequestSnsTimelinesDto();
        feed.token = who.token;
        feed.identifier = "0";
        return feed;
    }

    // Writes an 8×8 JPEG to a temp file and shares it with the given text as the given user. A
    // failed upload fails the test at this call, before any UI runs.
    static void post(ApiResponseSnsSignupDto who, String text) throws Exception {
        File photo = File.createTempFile("post", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ApiRequestShareSnsPhotoDto share = new ApiRequestShareSnsPhotoDto();
        share.token = who.token;
        share.text = text;
        share.photo = photo.getAbsolutePath();
        assertTrue(CameranApi.shareSnsPhoto(share).isSuccess());
    }

    // Polls up to 500 times, idling the main looper and sleeping 20 ms each round, so it waits
    // about 10 seconds at most. The final assert fails the test if the condition never becomes
    // true.
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static List<String> texts(View view) {
        return texts(view, true);
    }

    /** The words of every row that the shown list's adapter makes (rows past the screen too). */
    static List<String> rows(View tab) {
        List<String> out = new ArrayList<>();
        for (android.widget.Adapter adapter : adapters(tab)) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convertView makes the adapter build a fresh row each time. The rows are
                // not attached, so they are read with shownOnly false, because such views never
                // count as shown.
                out.addAll(texts(adapter.getView(i, null, (ViewGroup) tab), false));
            }
        }
        return out;
    }

    // Depth first in child order, so the list's order follows the layout. Hidden TextViews are
    // dropped when shownOnly is true, and views that are neither a TextView nor a ViewGroup add
    // nothing.
    static List<String> texts(View view, boolean shownOnly) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && (!shownOnly || view.isShown())) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i), shownOnly));
            }
        }
        return out;
    }

    // Collects every item of each shown AdapterView, including items whose rows are off screen. It
    // does not descend into an AdapterView's children, and a null adapter adds nothing.
    static List<Object> items(View view) {
        List<Object> out = new ArrayList<>();
        if (view instanceof android.widget.AdapterView && view.isShown()) {
            android.widget.Adapter a = ((android.widget.AdapterView<?>) view).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                out.add(a.getItem(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(items(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void homeShowsTabsAndTimeline() throws Exception {
        post(bob, "first #tokyo");
        post(bob, "second");
        SnsHomeActivity home = Robolectric.buildActivity(SnsHomeActivity.class).setup().get();
        // Five children in the tab widget means five tabs, and the first tab's activity is the
        // timeline.
        assertEquals(5, home.getTabWidget().getChildCount());
        assertEquals(TimeLineFragmentActivity.class, home.getCurrentActivity().getClass());
        // the newest of the followed user's posts comes first, with its user, likes and comment count
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("second"));
        List<String> shown = texts(home.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("Tab home", "Tab pop", "Tab notification", "Tab others", "bob", "0 Timelines comment")));
        // If "first #tokyo" is not shown, for example scrolled off, the bound becomes the list
        // size. The check then only needs "second" to be present, since a found index is always
        // below the size.
        assertTrue(shown.indexOf("second") < (shown.contains("first #tokyo") ? shown.indexOf("first #tokyo") : shown.size()));
    }

    static List<android.widget.Adapter> adapters(View view) {
        List<android.widget.Adapter> out = new ArrayList<>();
        if (view instanceof android.widget.AdapterView && view.isShown()) {
            android.widget.Adapter a = ((android.widget.AdapterView<?>) view).getAdapter();
            // A ListView with headers or footers hands out a HeaderViewListAdapter, so it is
            // unwrapped to the app's own adapter. Otherwise a check such as instanceof
            // OfficialPostAdapter would fail.
            out.add(a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(adapters(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    // Joins the text of each post item, with a '|' after each one, and skips items of any other
    // type. Two posts "a" and "b" give "a|b|", and no posts give "", so an equals check also pins
    // the count and order.
    static String postTexts(List<Object> items) {
        StringBuilder out = new StringBuilder();
        for (Object item : items) {
            if (item instanceof ApiResponseSnsTimelinesPostsDto) {
                out.append(((ApiResponseSnsTimelinesPostsDto) item).text).append('|');
            }
        }
        return out.toString();
    }

    /** The popular tab's three lists: popular, new and the official ranking (its accounts from the stand-in's data). */
    @Test
    public void popularNewAndOfficialTabsListPosts() throws Exception {
        post(bob, "popular one");
        server.setDataJson("/trends/getOfficialRanking/v1", "rankingCelebrityDto",
                "[{\"user\":{\"identifier\":\"" + bob.identifier + "\",\"displayName\":\"bob\"},\"posts\":[]}]");
        SnsHomeActivity home = Robolectric.buildActivity(SnsHomeActivity.class).setup().get();
        // Index 1 is the popular tab. Its lists are switched by the category buttons inside the
        // tab's own window.
        home.getTabHost().setCurrentTab(1);
        View tab = home.getCurrentActivity().getWindow().getDecorView();
        tab.findViewById(R.id.category_tab_bar_pop_btn).performClick();
        waitFor(() -> postTexts(items(tab)).equals("popular one|"));
        tab.findViewById(R.id.category_tab_bar_latest_btn).performClick();
        waitFor(() -> postTexts(items(tab)).equals("popular one|"));
        tab.findViewById(R.id.category_tab_bar_famous_btn).performClick();
        // the ranking's title row and its one account
        waitFor(() -> adapters(tab).size() == 1 && adapters(tab).get(0) instanceof OfficialPostAdapter
                && adapters(tab).get(0).getCount() == 2);
    }

    // Depth first, the view itself is tested before its children, and the first shown match wins.
    // With the newest post on top, that is the control of the top row. It returns null when
    // nothing matches.
    static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens bob's post from the timeline: the detail shows it with its comments; an empty comment is not sent. */
    @Test
    public void photoDetailShowsPostWithComments() throws Exception {
        post(bob, "with comments");
        ApiRequestSnsPostCommentDto comment = new ApiRequestSnsPostCommentDto();
        comment.token = bob.token;
        // Bob has posted only once, so the first post of his own timeline is the one just shared.
        comment.postIdentifier = CameranApiClient.getTimelines(app, timelineOf(bob)).posts.get(0).identifier;
        comment.comment = "nice shot";
        assertTrue(CameranApiClient.postComment(comment).isSuccess());
        SnsHomeActivity home = Robolectric.buildActivity(SnsHomeActivity.class).setup().get();
        View tab = home.getCurrentActivity().getWindow().getDecorView();
        waitFor(() -> shown(tab, R.id.sns_timelines_posts_row_photo_imageview) != null);
        shown(tab, R.id.sns_timelines_posts_row_photo_imageview).performClick();
        waitFor(() -> rows(tab).contains("nice shot"));
        assertTrue(rows(tab).containsAll(Arrays.asList("with comments", "bob")));
        // The send click below happens with an empty comment box. The same object comes back from
        // lastRequest only if no newer request reached that path, which shows that nothing was
        // sent.
        ApiServer.Request bobs = server.lastRequest("/comments/add/v2");
        View send = shown(tab, R.id.sns_comment_send_btn);
        send.performClick();
        // The click's work posted to the main looper runs here, so a request that was sent would
        // already be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bobs == server.lastRequest("/comments/add/v2"));
    }

    /** Like on the timeline: the count goes up at once and the like reaches the stand-in; a second tap, once it is done, unlikes. */
    @Test
    public void likeAndUnlikeFromTheTimeline() throws Exception {
        post(bob, "like me");
        SnsHomeActivity home = Robolectric.buildActivity(SnsHomeActivity.class).setup().get();
        View tab = home.getCurrentActivity().getWindow().getDecorView();
        waitFor(() -> shown(tab, R.id.sns_timelines_posts_row_like_textview) != null);
        // The like view's tag is the post object the row shows. Reading likeCount from it checks
        // the app's own model, not the server.
        ApiResponseSnsTimelinesPostsDto shownPost = (ApiResponseSnsTimelinesPostsDto) shown(tab, R.id.sns_timelines_posts_row_like_textview).getTag();
        shown(tab, R.id.sns_timelines_posts_row_like_textview).performClick();
        // This is checked right after the click, without idling, so the count must change
        // synchronously, before any reply arrives.
        assertEquals(Integer.valueOf(1), shownPost.likeCount);
        waitFor(() -> server.lastRequest("/likes/add/v1") != null);
        assertEquals(shownPost.identifier, server.lastRequest("/likes/add/v1").param("postIdentifier"));
        // The server-side count, read through a fresh timeline fetch, confirms that the like was
        // stored and not only shown.
        assertEquals(1, CameranApiClient.getTimelines(app, timelineOf(alice)).posts.get(0).likeCount.intValue());

        // a second tap is ignored while the like is pending: wait for its reply
        Object timeline = ((android.support.v4.app.FragmentActivity) home.getCurrentActivity())
                .getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        // This reads the private field mPendingLikes by reflection. Renaming that field breaks
        // this test.
        java.lang.reflect.Field pending = jp.co.solnevan.mtl.cameran.android.sns.account.TimelineFragment.class.getDeclaredField("mPendingLikes");
        pending.setAccessible(true);
        waitFor(() -> { try { return ((java.util.Map<?, ?>) pending.get(timeline)).isEmpty(); } catch (IllegalAccessException e) { throw new AssertionError(e); } });
        shown(tab, R.id.sns_timelines_posts_row_like_textview).performClick();
        assertEquals(Integer.valueOf(0), shownPost.likeCount);
        waitFor(() -> server.lastRequest("/likes/delete/v1") != null);
        // The Integer likeCount unboxes for this comparison, so a null count would throw instead
        // of failing quietly.
        waitFor(() -> CameranApiClient.getTimelines(app, timelineOf(alice)).posts.get(0).likeCount == 0);
    }

    /** Both notices read from the others tab's menu: the tab's unread count and the menu's are gone when it shows again. */
    @Test
    public void readingTheNoticesClearsTheOthersBadge() throws Exception {
        // The controller is kept so the home can be paused and resumed around the notice screen.
        ActivityController<SnsHomeActivity> controller = Robolectric.buildActivity(SnsHomeActivity.class).setup();
        SnsHomeActivity home = controller.get();
        // Index 4 is the others tab, whose tab-widget child carries the unread badge.
        home.getTabHost().setCurrentTab(4);
        TextView badge = (TextView) home.getTabWidget().getChildAt(4).findViewById(R.id.badge_textview);
        // Advances the main looper's clock by three seconds, so work posted with a delay up to
        // that runs before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> "2".equals(badge.getText().toString()));
        View menu = home.getCurrentActivity().getWindow().getDecorView();
        menu.findViewById(R.id.sns_more_menu_cell_news).performClick();
        // The home is paused as it would be when the notice screen covers it. Its resume at the
        // end is what the badge assertions follow.
        controller.pause();
        // The notice screen is built from the intent that the menu click recorded as started, so
        // it gets the same extras the app sent.
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ExpandableListView list = (ExpandableListView) notices.findViewById(R.id.notice_activity_listview);
        waitFor(() -> list.getExpandableListAdapter() != null);
        // Each notice is read through a view that carries the cell's id and, as its tag, the
        // notice's position 0 or 1. This covers both unread notices without inflating list cells.
        for (int i = 0; i < 2; i++) {
            View cell = new View(notices);
            cell.setId(R.id.notice_cell_back_framelayout);
            cell.setTag(i);
            notices.onClick(cell);
        }
        // Resuming the home, after both notices are read, is what must hide both the tab's badge
        // and the menu's count.
        controller.resume();
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.sns_more_menu_news_count_text_view).getVisibility());
    }

    // Waits until the newest dialog is showing and contains the id, then clicks and idles. Two
    // calls in a row therefore wait for the confirmation dialog that the first click opens.
    static void pressInLatestDialog(int id) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The post's menu: another's post is reported, one's own is deleted (after its confirmation). */
    @Test
    public void reportAnothersPostAndDeleteOnesOwn() throws Exception {
        post(bob, "report me");
        post(alice, "delete me");
        SnsHomeActivity home = Robolectric.buildActivity(SnsHomeActivity.class).setup().get();
        View tab = home.getCurrentActivity().getWindow().getDecorView();
        waitFor(() -> texts(tab).contains("delete me"));
        // Alice posted last, so the first shown menu button belongs to her own post, and this
        // round deletes it.
        shown(tab, R.id.sns_timelines_posts_row_other_imageview).performClick();
        pressInLatestDialog(R.id.sns_photo_option_dialog_top);
        pressInLatestDialog(R.id.dialog_positive_btn);
        waitFor(() -> !texts(tab).contains("delete me") && texts(tab).contains("report me"));
        // After the deletion, alice's timeline holds only bob's post.
        assertEquals(1, CameranApiClient.getTimelines(app, timelineOf(alice)).posts.size());

        // With alice's post gone, the first shown menu button is now on bob's post, so the same
        // two presses report it.
        shown(tab, R.id.sns_timelines_posts_row_other_imageview).performClick();
        pressInLatestDialog(R.id.sns_photo_option_dialog_top);
        pressInLatestDialog(R.id.dialog_positive_btn);
        waitFor(() -> server.lastRequest("/report/v1") != null);
        assertEquals(alice.token, server.lastRequest("/report/v1").param("token"));
    }
}
