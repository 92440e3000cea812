/*
 * Robolectric tests for the cache classes: expiry, persistence across instances and clearing for
 * the memory, file and hybrid caches; the memory limit of the hybrid cache; a URL containing '@'
 * in ImageCache; and directory trimming to a byte budget by CleanTask with FileAgeComparator.
 */
package calvizo.core.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Memory, file and hybrid caches keep, expire and clean their entries. */
@RunWith(RobolectricTestRunner.class)
public class CacheStoresTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cachesKeepAndExpire() {
        MemoryCache<String> memory = new MemoryCache<>();
        memory.put("a", "A", 60000);
        // A negative lifetime makes the entry expired at once, so the get below returns null.
        memory.put("old", "O", -1);
        assertEquals("A", memory.get("a"));
        assertNull(memory.get("old"));
        memory.clear();
        assertNull(memory.get("a"));

        // the file cache keeps values on disk for a new instance; an expired file is deleted on read
        FileCache<String> files = new FileCache<>(context, new StringSerializer());
        files.put("a", "A", 60000);
        // The expired file stays on disk until a read finds it expired and deletes it, as the next
        // three assertions show.
        files.put("old", "O", -1000);
        FileCache<String> reopened = new FileCache<>(context, new StringSerializer());
        assertEquals("A", reopened.get("a"));
        assertTrue(files.getFile("old").exists());
        assertNull(reopened.get("old"));
        assertFalse(files.getFile("old").exists());

        // the hybrid cache answers from memory first, from disk for a new instance, and clears both
        HybridCache<String> hybrid = new HybridCache<>(context, new StringSerializer());
        hybrid.put("h", "H", 60000);
        // Deleting the backing file first proves that this get is answered from memory.
        assertTrue(hybrid.getFile("h").delete());
        assertEquals("H", hybrid.get("h"));
        hybrid.put("h", "H2", 60000);
        // A fresh instance starts with an empty memory layer, so it reads the overwritten value
        // from disk.
        assertEquals("H2", new HybridCache<>(context, new StringSerializer()).get("h"));
        hybrid.clear();
        assertNull(hybrid.get("h"));
        // The file cache's entry is gone too, so clearing the hybrid cache also removes the files
        // FileCache wrote in the same storage.
        assertNull(reopened.get("a"));
    }

    @Test
    public void memoryLayerKeepsNewestEntryWhenOverLimit() {
        // two 60-byte entries under a 100-byte limit: the older one goes, the newest stays in memory
        HybridCache<String> hybrid = new HybridCache<>(context, new StringSerializer());
        // memoryLimit is set directly from the same package to force eviction with small values.
        hybrid.memoryLimit = 100;
        String first = new String(new char[60]).replace('\0', 'a');
        String second = new String(new char[60]).replace('\0', 'b');
        hybrid.put("m1", first, 60000);
        hybrid.put("m2", second, 60000);
        // With its file deleted, memory is the only place m2 can come from.
        assertTrue(hybrid.getFile("m2").delete());
        assertEquals(second, hybrid.get("m2"));
    }

    @Test
    public void imageCacheKeepsImageWhoseUrlHasAtSign() throws Exception {
        BufferedImage png = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(png, "png", bytes);
        ImageCache images = new ImageCache(context);
        String url = "http://cdn.example/photo@2x.png";
        // Width 8 from both calls shows the image is decoded on put and found again under the same
        // URL.
        assertEquals(8, images.putImage(url, bytes.toByteArray(), true).bitmap.getWidth());
        assertEquals(8, images.getImage(url).bitmap.getWidth());
    }

    @Test
    public void cleanTaskKeepsNewestFilesWithinBudget() throws Exception {
        File dir = new File(context.getCacheDir(), "clean");
        // mkdirs must create the directory, so it must not exist before the test.
        assertTrue(dir.mkdirs());
        File[] byAge = new File[3];
        for (int i = 0; i < 3; i++) {
            byAge[i] = new File(dir, "f" + i);
            Files.write(byAge[i].toPath(), new byte[100]);
            // Timestamps one minute apart make f0 the oldest file and f2 the newest.
            assertTrue(byAge[i].setLastModified(1_000_000_000_000L + i * 60000L));
        }
        File[] sorted = byAge.clone();
        java.util.Arrays.sort(sorted, new FileAgeComparator());
        assertArrayEquals(new File[] {byAge[2], byAge[1], byAge[0]}, sorted);

        // newest first: 100 + 100 bytes fit the budget of 150 only up to the file that crosses it
        new CleanTask(150).clean(dir);
        assertTrue(byAge[2].exists());
        assertTrue(byAge[1].exists());
        assertFalse(byAge[0].exists());
    }
}
