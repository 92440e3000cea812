/*
 * In-memory store mapping keys to soft references to values with an absolute expiry. get returns a
 * value only before its expiry and removes the entry when it has expired or the garbage collector
 * has cleared the referent. Expiry here is plain now plus expiresIn, with no one-year shift. A
 * ConcurrentHashMap allows concurrent access without explicit locking.
 */
package calvizo.core.cache;

import android.annotation.TargetApi;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Basic in-memory hash key-value store.
 */
@TargetApi(4)
public class MemoryCache<T> implements CacheStore<T> {

    private final ConcurrentHashMap<String, SoftReference<ExpiringValue<T>>> entries =
            new ConcurrentHashMap<String, SoftReference<ExpiringValue<T>>>();

    @Override
    public T get(String key) {
        SoftReference<ExpiringValue<T>> ref = entries.get(key);

        if (ref != null) {
            ExpiringValue<T> ev = ref.get();
            if (ev != null) {
                // Example: put at 1000 with expiresIn 500 sets expiresAt 1500; get at 1499 returns
                // the value, and get at 1500 removes it.
                if (System.currentTimeMillis() < ev.expiresAt) {
                    return ev.value;
                }
            }

            // Reached when the referent was collected or the value expired.
            entries.remove(key);
        }

        return null;
    }

    @Override
    public void clear() {
        entries.clear();
    }

    @Override
    public void put(String key, T data, long expiresIn) {
        ExpiringValue<T> ev = new ExpiringValue<T>();
        ev.value = data;
        ev.expiresAt = System.currentTimeMillis() + expiresIn;

        // Replaces any earlier entry for the key; ConcurrentHashMap throws NullPointerException
        // for a null key.
        entries.put(key, new SoftReference<ExpiringValue<T>>(ev));
    }
}
