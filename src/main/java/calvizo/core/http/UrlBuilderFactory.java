/*
 * Creates a QueryBuilder that encodes parameters as UTF-8.
 */
package calvizo.core.http;

import android.annotation.TargetApi;

@TargetApi(4)
public class UrlBuilderFactory {
    public static QueryBuilder newBuilder(String baseUrl) {
        return new QueryBuilder(baseUrl, "UTF-8");
    }
}
