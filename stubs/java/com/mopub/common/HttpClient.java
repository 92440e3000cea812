// Stand-in for the MoPub SDK (ad service): builds the SDK's GET requests.
package com.mopub.common;

import org.apache.http.client.methods.HttpGet;

public class HttpClient {
    public static HttpGet initializeHttpGet(String url) {
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("User-Agent", System.getProperty("http.agent", "Android"));
        return httpGet;
    }
}
