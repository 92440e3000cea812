/*
 * Image cache over HybridCache that uses a BitmapSerializer. A key may carry a sample size as
 * "N@url"; parseKey splits it so the disk file is shared per URL while memory keeps one entry per
 * sample size. loadImage looks in memory, then decodes a live disk file at the requested sample
 * size and caches the result in memory. put writes only to disk, either by encoding a CachedImage
 * into the key's file or by accepting a File already at that path, while putImage decodes bytes
 * into memory only. setDecoder swaps in a custom decoder, which ignores the sample size.
 */
package calvizo.core.cache;

import android.content.Context;
import android.util.Log;

import calvizo.core.http.BitmapUtils;
import calvizo.core.http.DebugLog;
import calvizo.core.http.StringUtils;

import java.io.File;
import java.util.Calendar;

public class ImageCache extends HybridCache {

    public ImageCache(Context context) {
        this(context, new BitmapSerializer());
    }

    public ImageCache(Context context, BitmapSerializer serializer) {
        super(context, serializer);
    }

    /**
     * Example: a URL ending in a.png with sample size 4 becomes "4@" followed by the URL; a size
     * of 0 or below returns the URL unchanged.
     */
    public static String makeKey(String url, int sampleSize) {
        if (sampleSize > 0) {
            url = sampleSize + "@" + url;
        }

        if (DebugLog.isDebug())
            Log.d("r2core", "Generated image cache key : " + url);

        return url;
    }

    private static CacheKey parseKey(String key) {
        CacheKey ckey = new CacheKey();

        // Only the text before the first '@' is parsed as the sample size. A URL with an '@' and
        // no numeric prefix is used whole as the key.
        String[] parts = key.split("@", 2);
        if (parts.length < 2) {
            ckey.key = key;
            ckey.sampleSize = 0;
        } else {
            try {
                ckey.sampleSize = Integer.parseInt(parts[0]);
                ckey.key = parts[1];
            } catch (NumberFormatException e) {
                ckey.key = key;
                ckey.sampleSize = 0;
            }
        }

        // Example: "4@u" gives key "u", sample size 4 and memory key "4@u", while "0@u" gives key
        // "u" and memory key "u", sharing the entry of the plain key.
        if (ckey.sampleSize < 1) {
            ckey.memoryKey = ckey.key;
        } else {
            ckey.memoryKey = key;
        }

        return ckey;
    }

    @Override
    public Object get(String key) {
        // Always decodes with exactMatch true, through getImage.
        return getImage(key);
    }

    public CachedImage loadImage(String key, boolean exactMatch) {
        CachedImage image;
        // Keys that StringUtils.isEmpty rejects return null without touching either tier.
        if (StringUtils.isEmpty(key))
            image = null;
        else {
            if (DebugLog.isDebug())
                Log.d("r2core", "ImageCache#get key:" + key + " usePreferredConfig:" + Boolean.toString(exactMatch));

            CacheKey ckey = parseKey(key);

            //try to load from memory first
            image = getFromMemory(ckey.memoryKey);

            if (image == null) {
                //try to load from disk directly
                File f = getFromDisk(ckey.key);
                if (f != null) {
                    // Both constructors supply a BitmapSerializer, which this cast relies on.
                    BitmapSerializer bs = ((BitmapSerializer) serializer);

                    if (ckey.sampleSize > 0) {
                        image = bs.decodeFile(f, ckey.sampleSize, exactMatch);
                    } else {
                        image = bs.decodeFile(f, exactMatch);
                    }

                    // The file's stored shifted time becomes the memory expiry, so both tiers
                    // expire together.
                    putMemoryEntry(ckey.memoryKey, f, f.lastModified(), image);
                }
            }
        }

        return image;
    }

    /**
     * Decodes into memory only; nothing is written to disk.
     */
    public CachedImage putImage(String key, byte[] bytes, boolean exactMatch) {
        CacheKey ckey = parseKey(key);
        BitmapSerializer bs = ((BitmapSerializer) serializer);
        CachedImage image;
        if (ckey.sampleSize > 0) {
            image = bs.decodeBytes(bytes, ckey.sampleSize, exactMatch);
        } else {
            image = bs.decodeBytes(bytes, exactMatch);
        }

        // Uses the current time as expiresAt, which is a year ahead of the shifted scale, so the
        // entry lasts about a year. A null image is not stored.
        if (image != null) {
            putMemory(ckey.memoryKey, BitmapUtils.getBitmapSize(image.bitmap), Calendar.getInstance().getTimeInMillis(), image);
        }

        return image;
    }

    @Override
    public void put(String key, Object data, long expiresIn) {
        // Null values and types other than File or CachedImage are ignored.
        if (data != null) {

            // BitmapSerializer.write accepts a File only when its path equals the key's cache
            // file, so only then is the timestamp set.
            if (data instanceof File) {
                putToDisk(key, data, expiresIn);
            } else if (data instanceof CachedImage) {
                CachedImage o = (CachedImage) data;
                File f = getFile(key);

                // The bitmap is encoded into the key's own file, and that file is then passed on
                // so the serializer's path check succeeds.
                BitmapUtils.writeBitmap(o, f);

                putToDisk(key, f, expiresIn);
            }
        }
    }

    /**
     * Applies to every later decode; the custom decoder receives only bytes, so sample sizes from
     * keys are ignored.
     */
    public void setDecoder(BitmapDecoder decoder) {
        ByteArrayDecoder bad = new DecoderAdapter(decoder);
        ((BitmapSerializer) serializer).setDecoder(bad);
    }

    public CachedImage getImage(String key) {
        return loadImage(key, true);
    }

    /**
     * isExpired also drops a stale entry from the map.
     */
    protected CachedImage getFromMemory(String key) {
        MemoryEntry<CachedImage> mentry = memoryCache.getEntry(key);
        CachedImage data;
        boolean expired = isExpired(key, mentry);

        if (expired) {
            data = null;
        } else {
            if (DebugLog.isDebug())
                Log.d("r2core", "HybridCache: Return from memory. key= " + key);

            data = mentry.value;
        }

        return data;
    }

    /**
     * Returns the live file undecoded so the caller can pick the sample size; a stale file is
     * deleted.
     */
    protected File getFromDisk(String key) {
        File f = getFile(key);

        File outf = null;

        if (f.exists()) {
            long now = System.currentTimeMillis();
            if ((f.lastModified() - (now - 31536000000L)) > 0) {
                outf = f;
            } else {
                if (!f.delete() && DebugLog.isDebug())
                    Log.w("r2core", "Failed to delete " + f.getAbsolutePath());
            }
        }

        return outf;
    }

    /**
     * Checking a key deletes its file when that file has expired.
     */
    public boolean hasFile(String key){
        return getFromDisk(key) != null;
    }
}
