/*
 * Treats a null collection the same as an empty one.
 */
package calvizo.core.http;

import android.annotation.TargetApi;

import java.util.Collection;

@TargetApi(4)
public class CollectionUtils {

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return (collection == null || collection.isEmpty());
    }

}
