/*
 * Parsed image key: disk key, memory key and sample size.
 */
package calvizo.core.cache;

class CacheKey {
    String key;
    String memoryKey;
    int sampleSize;
}
