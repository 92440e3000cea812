/*
 * Exercises the app's API client end to end against a local ApiServer that each test starts and
 * stops. setUp points the app's API_BASE_URL meta-data at that server before CameranApiClient.init
 * is given the app. The round-trip test signs up two accounts and feeds their returned tokens and
 * identifiers into the share, follow, timeline and like calls. It then inspects what the server
 * received, the cached timeline and the decrypted application JSON. A second test checks the URL
 * encoding of one request DTO's query string on its own.
 */
package jp.co.solnevan.mtl.cameran.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calvizo.lib.json.parser.JsonParser;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestShareSnsPhotoDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostCommentDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostFollowDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostLikesAddDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFollowDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostLikeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesDto;
import jp.co.solnevan.mtl.cameran.common.android.api.header.AnalyticsHeaders;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.CipherUtils;
import stub.api.ApiServer;

/** The client against the API stand-in: requests carry the token and headers, replies come back as DTOs. */
@RunWith(RobolectricTestRunner.class)
public class CameranApiClientTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, so the base URL is only known after start and
        // is always read back from the server, never hard-coded.
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // The URL is written into the package's application meta-data before init runs, so the
        // client is initialised with this test's server rather than any other address.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("API_BASE_URL", server.getBaseUrl());
        CameranApiClient.init(app);
    }

    @After
    public void tearDown() {
        // Every test starts its own server in setUp, so each one is stopped here to keep it from
        // running into the next test.
        server.stop();
    }

    /**
     * Signs up with a fixed password and uses the id as the display name; callers need the reply's
     * token and identifier for every later request.
     */
    static ApiResponseSnsSignupDto signup(String cameranId) {
        ApiRequestSnsSignupDto request = new ApiRequestSnsSignupDto();
        request.cameranId = cameranId;
        request.cameranPassword = "secret";
        request.displayName = cameranId;
        return CameranApiClient.signupSns(request);
    }

    @Test
    public void requestRoundTrip() throws Exception {
        // The analytics values are set before the first request, so every call below carries them,
        // including the timeline request whose headers are checked at the end.
        AnalyticsHeaders.setAppVersion("9.9.9");
        AnalyticsHeaders.setUuid("uuid-1");
        ApiResponseSnsSignupDto alice = signup("alice");
        ApiResponseSnsSignupDto bob = signup("bob");
        assertTrue(alice.isSuccess());

        // bob posts a photo with words (multipart), alice follows him and likes it
        File photo = File.createTempFile("photo", ".jpg");
        // Three arbitrary bytes give the multipart upload a non-empty file; its content is not
        // checked afterwards.
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        ApiRequestShareSnsPhotoDto share = new ApiRequestShareSnsPhotoDto();
        share.token = bob.token;
        share.text = "hello #cameran";
        share.photo = photo.getAbsolutePath();
        assertTrue(CameranApi.shareSnsPhoto(share).isSuccess());
        ApiRequestSnsPostFollowDto follow = new ApiRequestSnsPostFollowDto();
        follow.token = alice.token;
        follow.userIdentifier = bob.identifier;
        // follow = 1 asks to follow; the reply's result "true" and count 1 confirm that alice now
        // follows exactly one user.
        follow.follow = 1;
        ApiResponseSnsPostFollowDto followed = CameranApiClient.followUser(follow);
        assertEquals("true", followed.follows.result);
        assertEquals(1, followed.follows.count);

        ApiRequestSnsTimelinesDto feed = new ApiRequestSnsTimelinesDto();
        feed.token = alice.token;
        // Identifier "0" requests the page that the cache check near the end compares against.
        feed.identifier = "0";
        ApiResponseSnsTimelinesDto timeline = CameranApiClient.getTimelines(app, feed);
        // Exactly one post is expected: bob shared once and alice follows only bob.
        assertEquals(1, timeline.posts.size());
        assertEquals("hello #cameran", timeline.posts.get(0).text);
        assertEquals("bob", timeline.posts.get(0).user.displayName);

        ApiRequestSnsPostLikesAddDto like = new ApiRequestSnsPostLikesAddDto();
        like.token = alice.token;
        // The post identifier comes from the timeline reply, so the like can only be sent after
        // the feed has been read.
        like.postIdentifier = timeline.posts.get(0).identifier;
        like.commentIdentifier = "0";
        ApiResponseSnsPostLikeDto liked = CameranApiClient.addLike(like);
        assertEquals(1, liked.likes.count);

        // the request carried the token and the headers; the first page is kept for the cache
        ApiServer.Request sent = server.lastRequest("/timelines/feeds/v2");
        assertEquals(alice.token, sent.param("token"));
        assertEquals("9.9.9", sent.header("X-App-Version"));
        assertEquals("uuid-1", sent.header("X-Uuid"));
        // The cached timeline is compared with the live reply by post identifier only.
        assertEquals(timeline.posts.get(0).identifier, CameranApiClient.getCachedTimelines(app).posts.get(0).identifier);

        // the application JSON comes from the data file, its image URLs encrypted as the app reads them
        ApiResponseApplicationJsonDto json = new JsonParser().parse(CameranApiClient.loadSecretB(), ApiResponseApplicationJsonDto.class);
        assertNotNull(json.alerts.popularsAlerts);
        // The expected URL is built from the running server's base URL; decrypting the stored
        // imageurl with the flag set must give back exactly that plain URL.
        assertEquals(server.getBaseUrl() + "static/alert_a1.png",
                CipherUtils.decrypt(json.alerts.popularsAlerts.get(0).imageurl, true));
    }

    /** A comment with "&", "=" and spaces stays one value in the request's query string. */
    @Test
    public void queryStringKeepsValuesWhole() {
        ApiRequestSnsPostCommentDto comment = new ApiRequestSnsPostCommentDto();
        comment.comment = "tea & cake = joy";
        // Worked example: spaces become "+", "&" becomes %26 and "=" becomes %3D, so the comment
        // cannot split into extra key=value pairs.
        assertEquals("comment=tea+%26+cake+%3D+joy", comment.toQueryString());
    }
}
