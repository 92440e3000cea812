/*
 * Builds a URL by appending URL-encoded name=value pairs to a base URL, chaining the calls and
 * finishing with build.
 */
package calvizo.core.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import calvizo.core.exception.CoreException;

public class QueryBuilder {
    private final StringBuilder buffer;
    private final String encoding;
    private boolean firstParam;

    public QueryBuilder(String baseUrl, String encoding) {
        buffer = new StringBuilder(baseUrl.length() + 100);
        buffer.append(baseUrl);
        this.encoding = encoding;
        // A base URL that already contains '?' gets '&' before its first new parameter; otherwise
        // '?' starts the query. For example, base a?x=1 plus b=2 gives a?x=1&b=2.
        firstParam = (baseUrl.indexOf('?') < 0);
    }

    public String build() {
        return buffer.toString();
    }

    /**
     * Both name and value are form-encoded with the builder's charset, so a space becomes '+'; an
     * unknown charset throws CoreException.
     */
    public QueryBuilder appendParam(String name, String value) throws CoreException {
        try {
            if (firstParam) {
                buffer.append('?');
                buffer.append(URLEncoder.encode(name, encoding));
                buffer.append('=');
                buffer.append(URLEncoder.encode(value, encoding));
                firstParam = false;
            } else {
                buffer.append('&');
                buffer.append(URLEncoder.encode(name, encoding));
                buffer.append('=');
                buffer.append(URLEncoder.encode(value, encoding));
            }

        } catch (UnsupportedEncodingException e) {
            throw new CoreException("Unsupported encoding: " + encoding, e);
        }
        return this;
    }

    /**
     * Same as appendParam under another name.
     */
    public QueryBuilder addParam(String name, String value) throws CoreException {
        return appendParam(name, value);
    }

    public QueryBuilder addParameter(String name, String value) throws CoreException {
        return appendParam(name, value);
    }
}
