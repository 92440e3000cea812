package jp.co.solnevan.mtl.cameran.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterFilterDto;
import jp.co.solnevan.mtl.cameran.android.util.FileUtils;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import calvizo.lib.json.parser.JsonParser;

/**
 * The unzip service's rules (its filter path: filters/FilterDownloadTest): a failed download is left
 * alone; a zip whose checksum differs is not unzipped, is removed and nothing is announced.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterUnzipIntentServiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The downloaded zip (renamed "_name.zip" by the receiver), with one entry; returns its md5. */
    private String zip(String dir, String name, String entry) throws Exception {
        new File(dir).mkdirs();
        File zip = new File(dir, "_" + name + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write("shader".getBytes("UTF-8"));
            out.closeEntry();
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(zip.toPath()));
        return String.format("%032x", new BigInteger(1, md5));
    }

    private ApiResponseFilterFilterDto filter(String json) throws Exception {
        return new JsonParser().fromJson(json, ApiResponseFilterFilterDto.class);
    }

    private void run(Intent intent) {
        FilterUnzipIntentService service = Robolectric.buildService(FilterUnzipIntentService.class, intent).create().get();
        service.onHandleIntent(intent);
    }

    @Test
    public void failedDownloadAndBadChecksum() throws Exception {
        String dir = StorageUtil.getFiltersDir();
        zip(dir, "filter_f2", "filter_f2/shader.txt");

        // the download failed: nothing is touched
        ApiResponseFilterFilterDto dto = filter("{\"directoryName\":\"filter_f2\",\"keyStr\":\"f2\",\"fileMd5\":\"00\"}");
        run(FilterUnzipIntentService.createUnzipStartIntent(app, false, dto));
        assertTrue(new File(dir, "_filter_f2.zip").exists());

        // a zip whose checksum differs is not unzipped and is removed
        run(FilterUnzipIntentService.createUnzipStartIntent(app, true, dto));
        assertFalse(new File(dir, "filter_f2/shader.txt").exists());
        assertFalse(new File(dir, "_filter_f2.zip").exists());
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());
    }

    /** A zip whose stream fails while its checksum is read counts as a mismatch. */
    @Test
    public void checksumOfUnreadableStreamIsAMismatch() throws Exception {
        String dir = StorageUtil.getFiltersDir();
        String md5 = zip(dir, "filter_f3", "filter_f3/shader.txt");
        FileInputStream in = new FileInputStream(new File(dir, "_filter_f3.zip"));
        in.close();
        assertFalse(FileUtils.verifyMd5(in, md5));
    }
}
