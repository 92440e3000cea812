/*
 * Generic key-value store contract whose put gives each entry an expiry duration.
 */
package calvizo.core.cache;

import android.annotation.TargetApi;

/**
 * Interface for key-value store.
 */
@TargetApi(4)
public interface CacheStore<T> {
    T get(String key);

    void clear();

    void put(String key, T value, long expiresIn);
}
