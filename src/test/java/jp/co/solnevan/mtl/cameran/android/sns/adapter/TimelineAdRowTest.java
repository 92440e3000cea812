/*
 * Checks that the timeline adapter builds a banner row only for an ad entry. One ordinary post is
 * parsed from JSON, and createAdDto then appends an ad entry built from that list. Both rows are
 * bound with getView, and each is searched for the MoPub banner view.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import calvizo.lib.json.parser.JsonParser;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;

/** The timeline's ad row: a post marked as an ad shows the banner view (ad stand-in), other posts none. */
@RunWith(RobolectricTestRunner.class)
public class TimelineAdRowTest {

    @Test
    public void adRowLoadsBannerOtherRowsHaveNone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
        List<ApiResponseSnsTimelinesPostsDto> posts = new ArrayList<ApiResponseSnsTimelinesPostsDto>();
        posts.add(new JsonParser().fromJson("{\"identifier\":\"7\",\"user\":{\"identifier\":\"u7\",\"displayName\":\"Taro\"},"
                + "\"text\":\"\",\"likeCount\":0,\"commentsCount\":0,\"viewCount\":1,\"postWidth\":100,\"postHeight\":75,\"created\":\"2026-12-12 10:00:00\",\"photos\":[\"http://127.0.0.1:1/s.jpg\",\"http://127.0.0.1:1/m.jpg\"]}",
                ApiResponseSnsTimelinesPostsDto.class));
        // the timeline appends an ad entry after a loaded page
        posts.add(ApiResponseSnsTimelinesPostsDto.createAdDto(posts));
        // The ad entry takes the identifier of the post before it, "7" here, so it carries an id
        // like any other row.
        assertEquals("7", posts.get(1).identifier);

        SnsTimelineAdapter adapter = new SnsTimelineAdapter(context, null, null);
        adapter.setTimelinePosts(posts);
        FrameLayout parent = new FrameLayout(context);
        View postRow = adapter.getView(0, null, parent);
        // An ordinary post row has no view with the banner id at all, not just a hidden one.
        assertNull(postRow.findViewById(R.id.mopub_view));

        View adRow = adapter.getView(1, null, parent);
        MoPubView banner = (MoPubView) adRow.findViewById(R.id.mopub_view);
        assertNotNull(banner);
        // The banner gets an ad unit id when the row is built, before any ad arrives.
        assertNotNull(banner.getAdUnitId());
        // the ad service answers nothing here: the row stays, empty
        assertEquals(0, banner.getChildCount());
    }
}
