/*
 * Declares an empty final class with no fields or methods.
 */
package calvizo.core;

public final class EmptyHolder {
}
