/*
 * Memory-tier record: value, byte size for the limit, shifted expiry time.
 */
package calvizo.core.cache;

class MemoryEntry<E> {
    long size;
    long expiresAt;
    E value;
}
