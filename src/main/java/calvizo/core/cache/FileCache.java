/*
 * Persistent store keeping one file per key in a cache directory, named by the hex hash of the
 * key, with the serializer doing the reading and writing. Expiry is kept in the file's
 * modification time, shifted back one year: put sets it to now minus a year plus expiresIn, and
 * get reads the file only while that time is later than now minus a year, deleting it otherwise.
 * Calls to cleanup start a CleanTask every hundredth time, trimming the directory to maxSize
 * bytes. clear and CleanTask lock the same directory object.
 */
package calvizo.core.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.Log;

import calvizo.core.http.DebugLog;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Basic file-based persistent cache.
 */
@TargetApi(4)
public class FileCache<T> implements CacheStore<T> {

    /**
     * Static, so one count is shared by every FileCache and subclass instance.
     */
    private static final AtomicInteger writeCounter = new AtomicInteger(0);

    /**
     * Byte limit handed to each CleanTask.
     */
    protected long maxSize = 1000000;

    protected File cacheDir;
    protected Serializer<T> serializer;

    public FileCache(Context context, Serializer<T> serializer) {
        setCacheDir(new File(context.getCacheDir(), "r2cache"));
        this.serializer = serializer;
    }

    @Override
    public T get(String key) {
        File f = getFile(key);

        T f2 = null;

        if (f.exists()) {
            long now = System.currentTimeMillis();
            // file timestamps are stored shifted back by one year; a file is valid while it is newer than now minus one year
            if ((f.lastModified() - (now - 31536000000L)) > 0) {
                f2 = serializer.read(f);
            } else {
                if (!f.delete() && DebugLog.isDebug())
                    Log.w("r2core", "Failed to delete " + f.getAbsolutePath());
            }
        }

        return f2;
    }

    public FileCache<T> setCacheDir(File f) {
        this.cacheDir = f;

        if (!cacheDir.exists() && !cacheDir.mkdirs() && DebugLog.isDebug())
            Log.w("r2core", "Failed to create " + cacheDir.getAbsolutePath());

        return this;
    }

    @Override
    public void clear() {
        // Locks the same File object that FileCache passes to CleanTask, so clearing and trimming
        // do not overlap.
        synchronized (cacheDir) {
            File[] files = cacheDir.listFiles();
            if (files == null || files.length == 0) return;

            for (File f : files) {
                if (f.exists()) {
                    if (!f.delete())
                        f.deleteOnExit();
                }
            }
        }
    }

    @Override
    public void put(String key, T data, long expiresIn) {
        cleanup();
        File f = getFile(key);

        if (serializer.write(f, data)) {
            // Example: with expiresIn 86400000 (one day) put at time T, get accepts the file while
            // its stored time, T minus a year plus a day, is later than now minus a year, that is
            // until T plus one day.
            long lastModTime = System.currentTimeMillis() - 31536000000L + expiresIn;
            // The sign is checked first because File.setLastModified throws
            // IllegalArgumentException for a negative time.
            if ((lastModTime < 0 || !f.setLastModified(lastModTime)) && DebugLog.isDebug())
                Log.w("r2core", "Could not change a timestamp of " + f.getAbsolutePath());
        }
    }

    public File getFile(String key) {
        // Distinct keys with equal String.hashCode values map to the same file name.
        return new File(cacheDir, Integer.toHexString(key.hashCode()));
    }

    protected void cleanup() {
        // The first call sees 0 and runs; the counter is then set to 1, so the next run comes when
        // it reads 100 again, one hundred calls later.
        if (writeCounter.getAndAdd(1) % 100 == 0) {
            // reset the counter
            writeCounter.set(1);
            CleanTask task = new CleanTask(maxSize);

            try {
                // If the AsyncTask executor rejects the task, this trim is skipped and the counter
                // is already reset.
                task.execute(cacheDir);
            } catch (RejectedExecutionException e) {
                // ignore
            }
        }
    }

}
