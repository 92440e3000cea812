package jp.co.solnevan.mtl.cameran.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.start.AppRunner;
import jp.co.solnevan.mtl.cameran.common.android.api.header.AnalyticsHeaders;
import jp.co.solnevan.mtl.cameran.common.android.config.StorageConfig;

/** The app's Application class, started as the manifest names it, on a 720x1280 xhdpi phone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CameranApp.class, qualifiers = AppRunner.PHONE)
public class CameranAppTest {

    @Test
    public void startInitialisesScreenStorageAndSettings() throws Exception {
        CameranApp app = (CameranApp) RuntimeEnvironment.getApplication();
        assertSame(app, CameranBaseApplication.getInstance());

        // screen metrics: width 720 px = 2.25 x 320, 25 dp touch size = 50 px
        assertEquals(720, CameranBaseApplication.screenWidth);
        assertEquals(2.0f, CameranBaseApplication.density, 0f);
        assertEquals(2.25f, CameranBaseApplication.widthScale, 0f);
        assertEquals(50, CameranBaseApplication.touchSizePx);

        // settings: storage folder of the common library, name and version, API headers
        assertEquals(".cameransns", StorageConfig.getDirectoryName());
        assertEquals(app.getString(R.string.app_name), CameranBaseApplication.appName);
        assertEquals("1.0", CameranBaseApplication.appVersion);
        assertEquals("1.0", AnalyticsHeaders.getHeaders().get(AnalyticsHeaders.HEADER_APP_VERSION));
        assertNotNull(CameranBaseApplication.downloadManager);

        // the device id sent with the API requests is the one the app keeps
        String uuid = AnalyticsHeaders.getHeaders().get(AnalyticsHeaders.HEADER_UUID);
        assertEquals(36, uuid.length());
        assertEquals(uuid, UserInfoManager.getInstance(app).getOrCreateUuid());
    }

    @Test
    public void filterKeyWithEqualTextCountsAsDownloading() {
        // the key queued with the download and the key of the tapped filter are separate strings
        CameranBaseApplication.downloadingFilterKeys.put(1L, new String("sample"));
        try {
            assertTrue(CameranBaseApplication.isDownloading(new String("sample")));
        } finally {
            CameranBaseApplication.downloadingFilterKeys.clear();
        }
    }
}
