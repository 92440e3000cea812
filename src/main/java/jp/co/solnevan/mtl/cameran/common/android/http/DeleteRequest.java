/*
 * HTTP DELETE request built on the entity-enclosing base, so it can carry a body; URI.create
 * rejects malformed strings with IllegalArgumentException.
 */
package jp.co.solnevan.mtl.cameran.common.android.http;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class DeleteRequest extends HttpEntityEnclosingRequestBase {

    public DeleteRequest() {
        super();
    }

    public DeleteRequest(final String uri) {
        super();
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }
}
