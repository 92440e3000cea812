/*
 * Builds a POST request whose body is the stored parameters, form-encoded in UTF-8, and asks for a
 * gzip response. Either constructor copies the pairs once into a fixed list, and every
 * createRequest call reuses that list. A null map or list gives an empty form body.
 */
package calvizo.core.http;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

import calvizo.core.util.KeyValue;

/**
 * Sends the parameters as a UTF-8 form body of a POST request; the response is read as in
 * DefaultHttpPolicy.
 */
public class PostHttpPolicy extends DefaultHttpPolicy {
    /**
     * Filled only by the constructors, in the iteration order of the source map or list, which
     * becomes the order of the form fields.
     */
    private final List<NameValuePair> params = new ArrayList<NameValuePair>();

    public PostHttpPolicy(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                this.params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
        }
    }

    public PostHttpPolicy(List<KeyValue<String, String>> params) {
        if (params != null) {
            for (KeyValue<String, String> kv : params) {
                this.params.add(new BasicNameValuePair(kv.key, kv.value));
            }
        }
    }

    @Override
    public HttpUriRequest createRequest(String url) {
        HttpPost request = new HttpPost(url);
        request.addHeader("Accept-Encoding", "gzip");
        try {
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this checked exception is rethrown
            // unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
        return request;
    }
}
