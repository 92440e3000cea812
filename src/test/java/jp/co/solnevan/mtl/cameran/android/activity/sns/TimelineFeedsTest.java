package jp.co.solnevan.mtl.cameran.android.activity.sns;

import static jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivityTest.items;
import static jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivityTest.post;
import static jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivityTest.postTexts;
import static jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivityTest.shown;
import static jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivityTest.texts;
import static jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostLikesAddDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.sns.account.CommonFragment;

/** The home timeline's feeds, alice's (she follows bob), against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CameranApp.class, shadows = {RealTabShadows.Tabs.class, RealTabShadows.Group.class, RealTabShadows.Host.class, RealTabShadows.Spec.class, RealTabShadows.Local.class})
public class TimelineFeedsTest {

    // Its setUp and tearDown run from this class's own, and its server, app, alice and bob fields
    // are used throughout.
    final SnsHomeActivityTest base = new SnsHomeActivityTest();
    SnsHomeActivity home;
    View tab;

    @Before
    public void setUp() throws Exception {
        base.setUp();
    }

    @After
    public void tearDown() throws Exception {
        base.tearDown();
    }

    // Waits until the given text is on screen, so the lookups that follow find a loaded timeline
    // and not an empty list.
    void openHome(String shows) throws Exception {
        home = Robolectric.buildActivity(SnsHomeActivity.class).setup().get();
        tab = home.getCurrentActivity().getWindow().getDecorView();
        waitFor(() -> texts(tab).contains(shows));
    }

    /** A hashtag tapped in a post lists the tag's photos. */
    @Test
    public void hashtagPhotos() throws Exception {
        post(base.bob, "sky #tokyo");
        post(base.alice, "mine #tokyo");
        openHome("mine #tokyo");
        CommonFragment timeline = (CommonFragment) ((FragmentActivity) home.getCurrentActivity())
                .getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        // The fragment's hashtag handler is called directly, with a null view, instead of tapping
        // a link in the text.
        timeline.onHashtagClicked(null, "tokyo");
        // a grid: its first row begins with the newest of the tag's photos
        waitFor(() -> postTexts(items(tab)).equals("mine #tokyo|"));
        assertEquals("tokyo", base.server.lastRequest("/hashtags/getPosts/v1").param("hashtag"));
    }

    /** bob's name in a post opens his profile, whose feed lists his posts. */
    @Test
    public void userFeedListsTheirPosts() throws Exception {
        post(base.bob, "bobs one");
        post(base.alice, "alices one");
        openHome("alices one");
        SnsCommentTest.inRow(tab, "bobs one", R.id.sns_timelines_posts_row_header_displayname_textview).performClick();
        waitFor(() -> base.server.lastRequest("/timelines/getUserFeed/v2") != null);
        // The profile's feed is requested with bob's identifier as the id parameter.
        assertEquals(base.bob.identifier, base.server.lastRequest("/timelines/getUserFeed/v2").param("id"));
        waitFor(() -> SnsHomeActivityTest.rows(tab).contains("bobs one"));
        assertTrue(!SnsHomeActivityTest.rows(tab).contains("alices one"));
    }

    /** One's own profile switched to the grid shows one's photos three a row, the feed's ad cell left empty. */
    @Test
    public void ownFeedAsAGrid() throws Exception {
        post(base.alice, "mine");
        // The same priming fetch as in postLikersList, so the home has a page to show at once.
        CameranApiClient.getTimelines(base.app, SnsHomeActivityTest.timelineOf(base.alice));
        openHome("mine");
        SnsCommentTest.inRow(tab, "mine", R.id.sns_timelines_posts_row_header_displayname_textview).performClick();
        waitFor(() -> shown(tab, R.id.sns_timelines_fragment_layout_grid_imageview) != null && SnsHomeActivityTest.rows(tab).contains("mine"));
        shown(tab, R.id.sns_timelines_fragment_layout_grid_imageview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) shown(tab, android.R.id.list);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("mine", ((ApiResponseSnsTimelinesPostsDto) row.findViewById(R.id.sns_image_grid_item_imageview_01).getTag()).text);
        // With only one photo, the grid row's second slot is INVISIBLE rather than GONE, so the
        // empty cell keeps its width.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.sns_image_grid_item_imageview_02).getVisibility());
    }

    /** A post's like count lists who liked it. */
    @Test
    public void postLikersList() throws Exception {
        post(base.bob, "liked");
        ApiRequestSnsPostLikesAddDto like = new ApiRequestSnsPostLikesAddDto();
        like.token = base.alice.token;
        like.postIdentifier = CameranApiClient.getTimelines(base.app, SnsHomeActivityTest.timelineOf(base.bob)).posts.get(0).identifier;
        assertTrue(CameranApiClient.addLike(like).isSuccess());
        CameranApiClient.getTimelines(base.app, SnsHomeActivityTest.timelineOf(base.alice)); // the home shows its cached page first
        openHome("liked");
        waitFor(() -> shown(tab, R.id.sns_timelines_posts_row_like_count_textview) != null);
        shown(tab, R.id.sns_timelines_posts_row_like_count_textview).performClick();
        // Both conditions are needed: the likers request was made, and its result, alice's name,
        // is on screen.
        waitFor(() -> base.server.lastRequest("/likes/get/v1") != null && texts(tab).contains("alice"));
    }

    /** One's own profile lists the photos one liked. */
    @Test
    public void likedPhotosOfOnesOwnProfile() throws Exception {
        post(base.bob, "liked");
        ApiRequestSnsPostLikesAddDto like = new ApiRequestSnsPostLikesAddDto();
        like.token = base.alice.token;
        like.postIdentifier = CameranApiClient.getTimelines(base.app, SnsHomeActivityTest.timelineOf(base.bob)).posts.get(0).identifier;
        assertTrue(CameranApiClient.addLike(like).isSuccess());
        post(base.alice, "mine");
        CameranApiClient.getTimelines(base.app, SnsHomeActivityTest.timelineOf(base.alice));
        openHome("mine");
        SnsCommentTest.inRow(tab, "mine", R.id.sns_timelines_posts_row_header_displayname_textview).performClick();
        // Waits for alice's account row, which holds the liked-photos count, and then taps that
        // count.
        waitFor(() -> SnsCommentTest.inRow(tab, "alice", R.id.sns_account_row_like_photos_count_linearlayout) != null);
        SnsCommentTest.inRow(tab, "alice", R.id.sns_account_row_like_photos_count_linearlayout).performClick();
        waitFor(() -> postTexts(items(tab)).equals("liked|"));
        assertTrue(base.server.lastRequest("/likes/getLikePosts/v2") != null);
    }

    // From 10 to 600 this sends a down at 10, moves every 40 px from 10 to 570 (15 moves; the
    // next, 610, is past the end) and an up at 600. The idle then runs whatever the gesture
    // posted.
    static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (float y = fromY; y <= toY; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulled down, the timeline shows a newer post; scrolled to its end, it loads the next page. */
    @Test
    public void pullToRefreshAndLoadMore() throws Exception {
        for (int i = 1; i <= 11; i++) {
            post(base.bob, "post " + i);
        }
        openHome("post 11");
        ListView list = (ListView) shown(tab, android.R.id.list);
        // "post 11|" does not contain "post 1|", because a '1' follows "post 1" there. The check
        // therefore shows that the oldest post is not on the first page.
        assertTrue(!postTexts(items(tab)).contains("post 1|"));
        // Scrolls in 200 px steps, at most 50 of them, until the last row shows, which should
        // start the next page's load.
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(200);
        }
        waitFor(() -> postTexts(items(tab)).contains("post 1|"));

        post(base.bob, "newer");
        // Back to the top first, so the drag below is tried with the first row showing.
        for (int i = 0; i < 50 && list.getFirstVisiblePosition() > 0; i++) {
            list.scrollListBy(-200);
        }
        drag(shown(tab, R.id.listView), 10, 600);
        waitFor(() -> postTexts(items(tab)).startsWith("newer|"));
        // The post appearing alone does not show that the refresh finished, so the refreshing
        // state must also have ended.
        assertTrue(!((PullToRefreshListView) shown(tab, R.id.listView)).isRefreshing());
    }
}
