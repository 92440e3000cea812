/*
 * Value with an absolute expiry time in milliseconds, kept by MemoryCache.
 */
package calvizo.core.cache;

class ExpiringValue<E> {
    E value;
    long expiresAt;
}
