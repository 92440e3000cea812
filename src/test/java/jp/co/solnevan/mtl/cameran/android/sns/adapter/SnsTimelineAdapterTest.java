/*
 * Checks how the timeline and comment adapters bind posts to rows. Posts are built by parsing JSON
 * shaped as the API sends it, so the adapters receive the same DTO type as they do from the API.
 * Rows are inflated with getView into a plain FrameLayout parent, with no ListView, and their text
 * views are read directly. The image loader singleton is inited first if it is not inited yet.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import calvizo.lib.json.parser.JsonParser;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;

/** The timeline's rows: each post shows its user, words, likes, comment and view counts. */
@RunWith(RobolectricTestRunner.class)
public class SnsTimelineAdapterTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    /** A post as the API sends it. */
    private static ApiResponseSnsTimelinesPostsDto post(String id, String user, String text, int likes, int comments) {
        // The user identifier is "u" plus the post id, so id "2" gives user "u2". Text and user
        // name are spliced in unescaped, so they must hold no quote or backslash. viewCount is
        // fixed at 1200 for every post.
        String json = "{\"identifier\":\"" + id + "\",\"user\":{\"identifier\":\"u" + id + "\",\"displayName\":\"" + user
                + "\"},\"text\":\"" + text + "\",\"likeCount\":" + likes + ",\"commentsCount\":" + comments
                + ",\"viewCount\":1200,\"created\":\"2026-12-12 10:00:00\",\"postWidth\":100,\"postHeight\":75,"
                + "\"photos\":[\"http://127.0.0.1:1/s.jpg\",\"http://127.0.0.1:1/m.jpg\"]}";
        return new JsonParser().fromJson(json, ApiResponseSnsTimelinesPostsDto.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void postsAreListedWithUserWordsAndCounts() throws Exception {
        // The two nulls are passed as they are, since only getView is exercised.
        SnsTimelineAdapter adapter = new SnsTimelineAdapter(context, null, null);
        List<ApiResponseSnsTimelinesPostsDto> posts = new ArrayList<ApiResponseSnsTimelinesPostsDto>();
        posts.add(post("2", "Hanako", "Sunset at the sea", 3, 2));
        posts.add(post("1", "Taro", "", 0, 0));
        adapter.setTimelinePosts(posts);
        assertEquals(2, adapter.getTimelinePosts().size());

        FrameLayout parent = new FrameLayout(context);
        // Position 0 binds the first list entry, so the adapter puts no header row in front of it.
        View first = adapter.getView(0, null, parent);
        assertEquals("Hanako", text(first, R.id.sns_timelines_posts_row_header_displayname_textview));
        assertEquals("Sunset at the sea", text(first, R.id.sns_timelines_posts_row_text_textview));
        // The like line comes from a format string filled with the count, 3 here, rather than from
        // a fixed text.
        assertEquals(context.getString(R.string.label_sns_timelines_like_message, 3),
                text(first, R.id.sns_timelines_posts_row_like_count_textview));
        // The comment line is the count, a space and the label. For example, 2 comments give "2 "
        // followed by the label.
        assertEquals("2 " + context.getString(R.string.label_sns_timelines_comment),
                text(first, R.id.sns_timelines_posts_row_comments_textview));
        // A viewCount of 1200 is shown with a thousands separator, as "1,200", under the test's
        // default locale.
        assertEquals("1,200", text(first, R.id.sns_timelines_posts_row_view_textview_count));

        // a post without words hides its text; without likes the like line is hidden
        View second = adapter.getView(1, null, parent);
        assertEquals("Taro", text(second, R.id.sns_timelines_posts_row_header_displayname_textview));
        // Empty text hides the text view with GONE, while zero likes hide the like line with
        // INVISIBLE, which keeps its space, so each visibility is asserted on its own.
        assertEquals(View.GONE, second.findViewById(R.id.sns_timelines_posts_row_text_textview).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.sns_timelines_posts_row_like_count_textview).getVisibility());
        // Zero comments still show "0 " followed by the label.
        assertEquals("0 " + context.getString(R.string.label_sns_timelines_comment),
                text(second, R.id.sns_timelines_posts_row_comments_textview));
    }

    /** The comment screen's post header: a post without photos still shows its user. */
    @Test
    public void postWithoutPhotosIsShownAtopItsComments() throws Exception {
        ApiResponseSnsTimelinesPostsDto post = post("3", "Hanako", "No photo yet", 0, 0);
        // The case checked is photos set to null, not to an empty list, and the header must still
        // be built.
        post.photos = null;
        SnsCommentAdapter adapter = new SnsCommentAdapter(context, 0, false, post, null, null);
        // Position 0 of the comment adapter is the post's header row.
        View header = adapter.getView(0, null, new FrameLayout(context));
        assertEquals("Hanako", text(header, R.id.sns_timelines_posts_row_header_displayname_textview));
    }
}
