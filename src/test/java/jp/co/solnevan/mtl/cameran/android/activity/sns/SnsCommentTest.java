/*
 * Reuses SnsHomeActivityTest's setup and static helpers through an instance held in a field. setUp
 * makes bob post once and looks up that post's identifier; comment adds comments through the API
 * client. openDetail opens the home timeline and taps the post's photo to reach the comment
 * screen, and inRow finds views inside comment rows built by the list's adapter. The tests drive
 * mention suggestions, deleting and reporting, and comment likes, checking the server's recorded
 * requests with lastRequest. One test instead builds an InputSuggestAdapter on its own list to see
 * how a row is drawn after the data switches from a hashtag to a user.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

import static jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivityTest.pressInLatestDialog;
import static jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivityTest.rows;
import static jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivityTest.shown;
import static jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivityTest.texts;
import static jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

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
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostCommentDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseInputSuggestDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.InputSuggestAdapter;
import jp.co.solnevan.mtl.cameran.android.view.PartialEffectEditText;

/** The comments of a post's detail, opened from alice's timeline (she follows bob). */
@RunWith(RobolectricTestRunner.class)
@Config(application = CameranApp.class, shadows = {RealTabShadows.Tabs.class, RealTabShadows.Group.class, RealTabShadows.Host.class, RealTabShadows.Spec.class, RealTabShadows.Local.class})
public class SnsCommentTest {

    // JUnit does not run the @Before and @After methods of an object held in a field, so setUp and
    // tearDown call them explicitly.
    final SnsHomeActivityTest base = new SnsHomeActivityTest();
    String postId;
    View tab;

    @Before
    public void setUp() throws Exception {
        base.setUp();
        SnsHomeActivityTest.post(base.bob, "the post");
        // The first entry of bob's timeline is taken as the post just made; comments and the
        // detail screen refer to it.
        postId = CameranApiClient.getTimelines(base.app, SnsHomeActivityTest.timelineOf(base.bob)).posts.get(0).identifier;
    }

    @After
    public void tearDown() throws Exception {
        base.tearDown();
    }

    void comment(ApiResponseSnsSignupDto who, String text) {
        ApiRequestSnsPostCommentDto comment = new ApiRequestSnsPostCommentDto();
        comment.token = who.token;
        comment.postIdentifier = postId;
        comment.comment = text;
        // Asserting success makes a failed preparatory comment stop the test at once instead of
        // failing later.
        assertTrue(CameranApiClient.postComment(comment).isSuccess());
    }

    void openDetail() throws Exception {
        SnsHomeActivity home = Robolectric.buildActivity(SnsHomeActivity.class).setup().get();
        tab = home.getCurrentActivity().getWindow().getDecorView();
        // The timeline and then the detail screen load asynchronously, so each step waits for its
        // view.
        waitFor(() -> shown(tab, R.id.sns_timelines_posts_row_photo_imageview) != null);
        shown(tab, R.id.sns_timelines_posts_row_photo_imageview).performClick();
        waitFor(() -> shown(tab, R.id.sns_comment_edit_edittext) != null);
    }

    /** The view of the given id in the comment list's row that shows the given words (made by the list's adapter). */
    static View inRow(View tab, String words, int id) {
        // Rows are built fresh with getView and no recycled view, so the search sees every item in
        // the adapter, including rows not on screen.
        for (android.widget.Adapter adapter : SnsHomeActivityTest.adapters(tab)) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, (ViewGroup) tab);
                if (SnsHomeActivityTest.texts(row, false).contains(words)) {
                    return row.findViewById(id);
                }
            }
        }
        // Returning null lets callers poll with waitFor until the row appears.
        return null;
    }

    /** "@bo" offers bob; choosing him and sending posts the comment with his mention tag, shown by his name. */
    @Test
    public void postCommentWithMention() throws Exception {
        openDetail();
        PartialEffectEditText edit = (PartialEffectEditText) shown(tab, R.id.sns_comment_edit_edittext);
        edit.requestFocus();
        // Typing "@bo" brings up the suggestion list, which must offer exactly one user.
        edit.getText().append("@bo");
        waitFor(() -> shown(tab, R.id.replylistView) != null);
        ListView suggestions = (ListView) shown(tab, R.id.replylistView);
        assertEquals(1, suggestions.getAdapter().getCount());
        // Choosing the suggestion turns "@bo" into "bob " with a trailing space, so appending "hi"
        // gives "bob hi".
        suggestions.performItemClick(null, 0, 0);
        edit.getText().append("hi");
        assertEquals("bob hi", edit.getText().toString());
        shown(tab, R.id.sns_comment_send_btn).performClick();
        waitFor(() -> base.server.lastRequest("/comments/add/v2") != null);
        // The name shown is sent as the tag instead, so with identifier 7 the comment would read
        // "<-{{->id7<-}}-> hi"; mentionUserIds lists the same identifier as JSON.
        assertEquals("<-{{->id" + base.bob.identifier + "<-}}-> hi", base.server.lastRequest("/comments/add/v2").param("comment"));
        assertEquals("{\"mentionUsers\":[{\"identifier\":" + base.bob.identifier + "}]}",
                base.server.lastRequest("/comments/add/v2").param("mentionUserIds"));
        // the reloaded list shows the comment with bob's name in place of his tag
        waitFor(() -> inRow(tab, "bob hi", R.id.sns_comment_row_comment_textview) != null);
    }

    /** A suggestion list that showed a hashtag and then offers a user draws the user in a user row (icon and id). */
    @Test
    public void userSuggestedAfterHashtagShowsIconAndId() throws Exception {
        // ImageLoader is a shared singleton that another test may already have initialised, so it
        // is set up only if needed.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(base.app));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        InputSuggestAdapter adapter = new InputSuggestAdapter(activity, 0, false, null);
        list.setAdapter(adapter);
        adapter.add(ApiResponseInputSuggestDto.newInstanceForHashtag("#cat"));
        // Idling draws the hashtag row first; after clear and add, the first child must be a user
        // row holding the icon view and the "@bob" text.
        shadowOf(Looper.getMainLooper()).idle();
        ApiResponseInputSuggestDto bob = new ApiResponseInputSuggestDto();
        bob.displayName = "bob";
        bob.cameranId = "bob";
        bob.iconFile = "http://localhost/bob.jpg";
        adapter.clear();
        adapter.add(bob);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(list.getChildAt(0).findViewById(R.id.reply_user_icon_imageview));
        assertTrue(texts(list.getChildAt(0)).contains("@bob"));
    }

    /** One's own comment is deleted after its confirmation; another's is reported. */
    @Test
    public void deleteOwnCommentAndReportAnothers() throws Exception {
        // The detail is opened as alice, so her comment is her own and bob's is another user's.
        comment(base.bob, "bobs words");
        comment(base.alice, "alices words");
        openDetail();
        waitFor(() -> inRow(tab, "alices words", R.id.sns_comment_row_comment_textview) != null);
        inRow(tab, "alices words", R.id.sns_comment_row_comment_textview).performClick();
        // The same dialog button is pressed on both comments; the result differs by owner: a
        // delete for alice's comment, a report for bob's.
        pressInLatestDialog(R.id.sns_comment_option_dialog_button2);
        pressInLatestDialog(R.id.dialog_positive_btn);
        // The reloaded list must lose alice's comment and keep bob's.
        waitFor(() -> !rows(tab).contains("alices words") && rows(tab).contains("bobs words"));

        inRow(tab, "bobs words", R.id.sns_comment_row_comment_textview).performClick();
        pressInLatestDialog(R.id.sns_comment_option_dialog_button2);
        pressInLatestDialog(R.id.dialog_positive_btn);
        // For another user's comment the confirmation leads to a report request, not a delete.
        waitFor(() -> base.server.lastRequest("/report/comment/v1") != null);
    }

    /** A comment's like reaches the stand-in; its like count lists the likers. */
    @Test
    public void likeCommentAndListLikers() throws Exception {
        comment(base.bob, "like this");
        openDetail();
        waitFor(() -> inRow(tab, "like this", R.id.sns_comment_like_btn) != null);
        inRow(tab, "like this", R.id.sns_comment_like_btn).performClick();
        // The like is sent asynchronously; the like count view is awaited only after the request
        // arrives.
        waitFor(() -> base.server.lastRequest("/likes/add/v1") != null);
        waitFor(() -> inRow(tab, "like this", R.id.sns_comment_likecount_txt) != null);
        inRow(tab, "like this", R.id.sns_comment_likecount_txt).performClick();
        // Tapping the count opens the likers list, which must name alice, the user who liked the
        // comment.
        waitFor(() -> texts(tab).contains("alice"));
        assertTrue(base.server.lastRequest("/likes/getCommentLikes/v1") != null);
    }
}
