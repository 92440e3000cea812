/*
 * Holds one cache rule that Http matches request URLs against.
 */
package calvizo.core.http;

import java.util.regex.Pattern;

import calvizo.core.cache.CacheStore;

class CacheRule {
    Pattern urlPattern;
    CacheStore<byte[]> cacheStore;
    long expiryMillis;
}
