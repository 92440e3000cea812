/*
 * Orders files by last-modified time, newest first, so CleanTask keeps recent files and deletes
 * the oldest.
 */
package calvizo.core.cache;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

final class FileAgeComparator implements Serializable, Comparator<File> {
    @Override
    public int compare(File f1, File f2) {
        long last1 = f1.lastModified();
        long last2 = f2.lastModified();

        return last1 < last2 ? 1 : ((last1 > last2) ? -1 : 0);
    }
}
