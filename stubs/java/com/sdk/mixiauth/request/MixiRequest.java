// Stand-in for mixi's API SDK (sign-in service): one mixi Graph API request and its response.
package com.sdk.mixiauth.request;

import java.util.HashMap;
import java.util.Map;

public class MixiRequest {
    /** The person the request is about, "@me" for the signed-in user. */
    public String endpoint;
    /** "status" (the HTTP status) and "body" (the answer's text) once the request has run. */
    public Map<String, String> response = new HashMap<String, String>();
}
