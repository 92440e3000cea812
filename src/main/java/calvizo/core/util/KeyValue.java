package calvizo.core.util;

/**
 * A name/value pair, e.g. a request parameter.
 */
public class KeyValue<K, V> {
    public final K key;
    public final V value;

    /**
     * Either part may be null; the references are stored as given, not copied.
     */
    public KeyValue(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
