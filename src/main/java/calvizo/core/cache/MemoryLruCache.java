/*
 * Size-bounded map behind HybridCache's memory tier. The no-argument LinkedHashMap constructor
 * keeps insertion order, so the first key is the oldest insert, trimming ignores access, and
 * replacing a key keeps its old position. currentSize tracks the sum of entry sizes: putEntry adds
 * the new size, subtracts any replaced entry, then trims while the total exceeds the owning
 * cache's memoryLimit. The get, put and remove overrides route through synchronized methods so the
 * total stays in step with the map.
 */
package calvizo.core.cache;

import android.util.Log;

import calvizo.core.http.DebugLog;

import java.util.LinkedHashMap;
import java.util.Map;

class MemoryLruCache<E> extends LinkedHashMap<String, MemoryEntry<E>> {

    private long currentSize = 0;
    final HybridCache cache;

    MemoryLruCache(HybridCache cache) {
        super();
        this.cache = cache;
    }

    private void trimToLimit() {
        try {
            // Bounds the loop by the key count at the start, so it ends even if recorded sizes
            // never bring the total under the limit.
            int entries = keySet().size();
            while (currentSize > cache.memoryLimit && (entries--) > 0) {
                // The first key in insertion order is the eldest entry.
                String k = keySet().iterator().next();

                if (k != null) {
                    if (DebugLog.isDebug()) {
                        Log.d("r2core", "removeOldEntry: key= " + k);
                        Log.d("r2core", "removeOldEntry: totalSize= " + currentSize);
                    }

                    removeEntry(k);
                }
            }
        } catch (Exception e) {
            if (DebugLog.isDebug())
                Log.w("r2core", "removeOldEntry exception occured.", e);
        }
    }

    @Override
    public MemoryEntry<E> remove(Object key) {
        return removeEntry(key);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, MemoryEntry<E>> eldest) {
        // Lowers currentSize by the eldest entry's size when it is removed here.
        if (currentSize > cache.memoryLimit) {
            currentSize -= eldest.getValue().size;
            return true;
        }
        return false;
    }

    public MemoryEntry<E> removeEntry(Object key) {
        MemoryEntry<E> mentry;

        // The lock is reentrant, so trimToLimit can call this while putEntry holds it.
        synchronized (this) {
            // Calls the superclass directly, since the overridden remove routes back here and
            // would recurse.
            mentry = super.remove(key);
            if (mentry != null) {
                currentSize -= mentry.size;
            }
        }

        return mentry;
    }

    public MemoryEntry<E> putEntry(String key, MemoryEntry<E> mentry) {
        MemoryEntry<E> rentry;

        synchronized (this) {
            // Added before inserting so removeEldestEntry sees a total that includes the new
            // entry.
            currentSize += mentry.size;
            rentry = super.put(key, mentry);
            if (rentry != null) {
                // Example: replacing an entry of size 40 with one of size 60 leaves a net increase
                // of 20.
                currentSize -= rentry.size;
            }

            if (currentSize > cache.memoryLimit) {
                trimToLimit();
            }
        }

        return rentry;
    }

    public MemoryEntry<E> getEntry(Object key) {
        synchronized (this) {
            // super.get bypasses the override, which would call back into this method.
            return super.get(key);
        }
    }

    @Override
    public MemoryEntry<E> get(Object key) {
        return getEntry(key);
    }

    @Override
    public MemoryEntry<E> put(String key, MemoryEntry<E> mentry) {
        return putEntry(key, mentry);
    }
}
