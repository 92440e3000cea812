/*
 * Declares an empty package-private class with no members or behavior.
 */
package calvizo.core.cache;

class CacheHelper {
}
