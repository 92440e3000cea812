package jp.co.solnevan.mtl.cameran.android.activity.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.filters.TokenStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.ProfileStore;
import stub.api.ApiServer;

/** Sharing a saved photo with words: to the app's network through the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnsShareActivityTest {

    private ApiServer server;
    private Application app;
    private File photo;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("API_BASE_URL", server.getBaseUrl());
        CameranApiClient.init(app);
        ApiRequestSnsSignupDto request = new ApiRequestSnsSignupDto();
        request.cameranId = "sharer";
        request.displayName = "sharer";
        ApiResponseSnsSignupDto account = CameranApiClient.signupSns(request);
        ProfileStore.getInstance(app).setProfileName(account.token);
        TokenStore.getInstance(app).setToken(account.token);
        photo = File.createTempFile("share", ".jpg");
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

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private SnsShareActivity open() {
        Activity filter = Robolectric.buildActivity(Activity.class).get();
        return Robolectric.buildActivity(SnsShareActivity.class,
                SnsShareActivity.newIntent(filter, photo.getPath(), false)).setup().get();
    }

    /** Words written on the words screen come back to the share screen and go out with the photo. */
    @Test
    public void photoAndWordsArriveOnTheNetwork() throws Exception {
        SnsShareActivity share = open();
        share.findViewById(R.id.share_edittext).performClick();
        Intent toWords = shadowOf(share).getNextStartedActivity();
        assertEquals(ShareWordsInputActivity.class.getName(), toWords.getComponent().getClassName());

        ShareWordsInputActivity words = Robolectric.buildActivity(ShareWordsInputActivity.class, toWords).setup().get();
        ((EditText) words.findViewById(R.id.share_edittext)).setText("sunset #tokyo");
        words.findViewById(R.id.share_share_button).performClick();
        assertTrue(words.isFinishing());
        shadowOf(share).receiveResult(toWords, Activity.RESULT_OK, shadowOf(words).getResultIntent());
        assertEquals("sunset #tokyo", ((TextView) share.findViewById(R.id.share_edittext)).getText().toString());

        share.findViewById(R.id.share_share_button).performClick();
        waitFor(() -> share.isFinishing());
        ApiServer.Request post = server.lastRequest("/timelines/post/v2");
        assertEquals("sunset #tokyo", post.param("text"));
        assertEquals("40", post.param("photoWidth"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), post.files.get("photo"));
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(SnsHomeActivity.class.getName(), home.getComponent().getClassName());
    }

    /** The words screen: Twitter's 120-character limit with the count left, an empty text, cancel. */
    @Test
    public void wordsScreenRules() throws Exception {
        Intent intent = new Intent(app, ShareWordsInputActivity.class);
        intent.putExtra("message", "12345678901234567890");
        intent.putExtra("snsName", SnsConstants.twitterName);
        ShareWordsInputActivity words = Robolectric.buildActivity(ShareWordsInputActivity.class, intent).setup().get();
        TextView remain = (TextView) words.findViewById(R.id.share_remain_textview);
        assertEquals("100", remain.getText().toString());
        EditText text = (EditText) words.findViewById(R.id.share_edittext);
        text.setText(new String(new char[130]).replace('\0', 'a'));
        assertEquals(120, text.length());
        assertEquals("0", remain.getText().toString());
        words.findViewById(R.id.share_cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(words).getResultCode());

        // Other networks have no limit; an empty text is sent as it is.
        intent.putExtra("snsName", SnsConstants.appName);
        intent.removeExtra("message");
        words = Robolectric.buildActivity(ShareWordsInputActivity.class, intent).setup().get();
        text = (EditText) words.findViewById(R.id.share_edittext);
        text.setText(new String(new char[130]).replace('\0', 'a'));
        assertEquals(130, text.length());
        text.setText("");
        words.findViewById(R.id.share_share_button).performClick();
        assertEquals("", shadowOf(words).getResultIntent().getStringExtra("message"));

        SnsShareActivity share = open();
        share.findViewById(R.id.share_share_button).performClick();
        waitFor(() -> share.isFinishing());
        // The client leaves an empty field out: the post has the photo and no words.
        ApiServer.Request post = server.lastRequest("/timelines/post/v2");
        assertTrue(post.files.containsKey("photo"));
        assertTrue(post.param("text") == null || post.param("text").isEmpty());
    }
}
