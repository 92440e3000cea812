/*
 * Contract for storing a value in a file and reading it back.
 */
package calvizo.core.cache;

import java.io.File;

public interface Serializer<E> {
    boolean write(File f, E value);

    E read(File f);
}
