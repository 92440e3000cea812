/*
 * Layers an LRU memory map over FileCache. get looks in memory first; a missing or expired memory
 * entry sends it to disk, where a live file is read through the serializer and copied into memory
 * with the file's stored time as its expiry. put writes through the serializer, sets the shifted
 * file time and mirrors the value into memory. Memory entries hold the same one-year-shifted time
 * as files, so isExpired uses the same test. memoryLimit bounds memory in bytes, and a value of 0
 * or less turns the memory tier off.
 */
package calvizo.core.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import calvizo.core.http.BitmapUtils;
import calvizo.core.http.DebugLog;

import java.io.File;

/**
 * A hybrid cache backed by an in-memory LRU map and a file based persistent cache.
 */
@TargetApi(4)
public class HybridCache<T> extends FileCache<T> {

    /**
     * MemoryLruCache reads this live through its back reference to the cache, so changing it
     * affects the next trim.
     */
    protected long memoryLimit = 5242880;

    protected MemoryLruCache memoryCache = new MemoryLruCache(this);

    public HybridCache(Context context, Serializer<T> serializer) {
        super(context, serializer);
        // Raises the disk limit used by cleanup above FileCache's default.
        maxSize = 10485760;
    }

    @Override
    public T get(String key) {
        MemoryEntry<T> mentry = null;

        if (memoryLimit > 0) {
            mentry = memoryCache.getEntry(key);
        }

        // A null entry counts as expired, and an expired entry is also removed from memory.
        boolean expired = isExpired(key, mentry);

        T data;
        if (expired) {
            File f = getFile(key);
            long lastModTime = 0;

            if (f.exists()) {
                long now = System.currentTimeMillis();
                lastModTime = f.lastModified();
                if ((lastModTime - (now - 31536000000L)) > 0) {
                    data = serializer.read(f);

                    //load to memory
                    putMemoryEntry(key, f, lastModTime, data);

                    if (DebugLog.isDebug())
                        Log.d("r2core", "HybridCache: Return from file. key= " + key);

                    return data;
                } else {
                    // Unlike FileCache.get, this failure is logged whether or not debug mode is
                    // on.
                    if (!f.delete())
                        Log.w("r2core", "Failed to delete " + f.getAbsolutePath());
                }
            }

            // Reached when no file exists or a stale file was deleted.
            data = null;

        } else {
            if (DebugLog.isDebug())
                Log.d("r2core", "HybridCache: Return from memory. key= " + key);

            data = mentry.value;
        }

        return data;
    }

    @Override
    public void clear() {
        // A fresh map replaces the old one before the disk files are removed.
        memoryCache = new MemoryLruCache(this);

        super.clear();

        if (DebugLog.isDebug())
            Log.d("r2core", "HybridCache: clear() called");
    }

    @Override
    public void put(String key, T data, long expiresIn) {
        // Counts toward the same static write counter as FileCache.put.
        cleanup();
        File f = getFile(key);
        if (serializer.write(f, data)) {
            long lastModTime = System.currentTimeMillis() - 31536000000L + expiresIn;
            if (lastModTime < 0 || !f.setLastModified(lastModTime)) {
                Log.w("r2core", "Could not change a timestamp of " + f.getAbsolutePath());
            }

            // The memory entry gets the same shifted time as the file, even when setting the
            // timestamp failed.
            putMemoryEntry(key, f, lastModTime, data);
        }

        if (DebugLog.isDebug())
            Log.d("r2core", "HybridCache: set() called key= " + key);
    }

    /**
     * Example: an entry stored at T with expiresIn E has expiresAt T minus a year plus E, so it
     * counts as expired from T plus E onward.
     */
    protected boolean isExpired(String key, MemoryEntry<T> mentry) {
        boolean expired = true;

        if (mentry != null) {
            long now = System.currentTimeMillis();
            if ((mentry.expiresAt - (now - 31536000000L)) > 0)
                expired = false;

            if (expired) {
                memoryCache.removeEntry(key);
            }
        }

        return expired;
    }

    /**
     * Writes to disk only, leaving the memory map untouched.
     */
    protected void putToDisk(String key, T data, long expiresIn) {
        super.put(key, data, expiresIn);
    }

    protected void putMemoryEntry(String key, File f, long lastModTime, T data) {
        if (memoryLimit > 0) {
            long fileLength;

            // A CachedImage is sized by its bitmap's in-memory bytes; any other value is sized by
            // its file length, which File.length reports as 0 for a missing file.
            if (data != null && data instanceof CachedImage) {
                Bitmap bitmap = ((CachedImage) data).bitmap;
                fileLength = bitmap == null ? 0 : BitmapUtils.getBitmapSize(bitmap);
            } else {
                fileLength = f.length();
            }

            putMemory(key, fileLength, lastModTime, data);
        }
    }

    protected void putMemory(String key, long size, long expiresAt, T data) {
        MemoryEntry<T> mentry = new MemoryEntry<T>();
        mentry.size = size;
        mentry.value = data;
        mentry.expiresAt = expiresAt;

        memoryCache.putEntry(key, mentry);
    }

}
