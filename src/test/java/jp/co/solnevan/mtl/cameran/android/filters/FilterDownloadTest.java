/*
 * Drives a filter pack download end to end against the stub API. Recipes are prefetched, then
 * loadFilters queues the "sample" download in CameranApp.downloadingFilterKeys. The test then does
 * the system download manager's part by hand: it copies the zip from the stub, sets the request's
 * status and delivers the completion broadcast to the receiver. On success the receiver starts
 * FilterUnzipIntentService, which the test runs to unpack the pack and make the filter ready. On
 * failure no service starts and a broadcast addressed to that service reports success false. In
 * both cases the download id leaves the pending map.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.receiver.FilterDownloadCompleteBroadcastReceiver;
import jp.co.solnevan.mtl.cameran.android.service.FilterUnzipIntentService;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import stub.api.ApiServer;

/**
 * The config makes Robolectric create CameranApp as the application, so getApplication returns it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CameranApp.class)
public class FilterDownloadTest {

    private ApiServer server;
    private Application app;
    /**
     * A process-wide singleton, so its filter list is shared by both tests.
     */
    private final FilterManager manager = FilterManager.getInstance();

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // The base URL goes into the app's manifest metadata before init, so the client is built
        // against the stub.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("API_BASE_URL", server.getBaseUrl());
        CameranApiClient.init(app);
        // Gives the external storage directory 100000 total, free and available blocks, so any
        // free-space check on it passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so each one is stopped here.
        server.stop();
    }

    /** Fetches the recipes from the stand-in and lets loadFilters queue the new filter's download. */
    private long fetchAndQueue() throws Exception {
        CountDownLatch fetched = new CountDownLatch(1);
        manager.prefetchFilters(app, result -> fetched.countDown());
        // Prefetch must finish before loadFilters runs; if a callback takes longer than 10
        // seconds, the assertion fails instead of the test hanging.
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        CountDownLatch queued = new CountDownLatch(1);
        manager.loadFilters(app, key -> queued.countDown());
        assertTrue(queued.await(10, TimeUnit.SECONDS));
        // The map is keyed by download id and holds the filter key as its value.
        assertEquals(1, CameranApp.downloadingFilterKeys.size());
        assertEquals("sample", CameranApp.downloadingFilterKeys.valueAt(0));
        return CameranApp.downloadingFilterKeys.keyAt(0);
    }

    /**
     * The broadcast carries only the download id; the outcome is the status set beforehand on the
     * shadow request.
     */
    private void complete(long id, int status) {
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        new FilterDownloadCompleteBroadcastReceiver().onReceive(app, done);
    }

    @Test
    public void downloadedFilterIsUnpackedAndRegistered() throws Exception {
        long id = fetchAndQueue();
        // The new "sample" item is already listed, but its resources are not there yet.
        assertEquals(14, manager.getItems().length);
        assertFalse(manager.findItemByKey("sample").isResourceReady());

        // the system's download manager fetches the pack from the stand-in and writes it where the request asked
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDm = shadowOf(dm);
        DownloadManager.Request request = shadowDm.getRequest(id);
        File zip = new File(shadowOf(request).getDestination().getPath());
        assertEquals(StorageUtil.getFiltersDir() + "/filter_sample.zip", zip.getPath());
        assertEquals(server.getBaseUrl() + "filters/filter_sample.zip", shadowOf(request).getUri().toString());
        // Does the download manager's job: reads the request's URI from the stub and writes it to
        // the requested destination, replacing any earlier file.
        try (InputStream in = new java.net.URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The status is set before the broadcast so the receiver sees a finished, successful
        // download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        complete(id, DownloadManager.STATUS_SUCCESSFUL);

        // The receiver only starts the unzip service; getNextStartedService takes that intent off
        // the queue.
        Intent unzip = shadowOf(app).getNextStartedService();
        assertNotNull(unzip);
        // handleIntent runs the service's work synchronously on the test thread, so the checks
        // below see its result.
        Robolectric.buildIntentService(FilterUnzipIntentService.class, unzip).create().handleIntent();
        assertTrue(new File(StorageUtil.getFiltersDir() + "/filter_sample/11/normal/sample.png").exists());
        assertTrue(manager.findItemByKey("sample").isResourceReady());
        // After the unzip, the download id is gone from the pending map.
        assertEquals(0, CameranApp.downloadingFilterKeys.size());
    }

    @Test
    public void failedDownloadReportsItsError() throws Exception {
        long id = fetchAndQueue();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        complete(id, DownloadManager.STATUS_FAILED);

        // A failed download starts no unzip service.
        assertEquals(null, shadowOf(app).getNextStartedService());
        // The failure report is the most recent broadcast, addressed by component to the unzip
        // service.
        Intent report = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(FilterUnzipIntentService.class.getName(), report.getComponent().getClassName());
        assertFalse(report.getBooleanExtra("success", false));
        assertEquals(0, CameranApp.downloadingFilterKeys.size());
        // The filter stays listed but not ready.
        assertFalse(manager.findItemByKey("sample").isResourceReady());
    }
}
