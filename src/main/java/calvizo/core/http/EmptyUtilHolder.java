/*
 * An empty class in the http package, with no members.
 */
package calvizo.core.http;

import android.annotation.TargetApi;

@TargetApi(4)
public class EmptyUtilHolder {
}
