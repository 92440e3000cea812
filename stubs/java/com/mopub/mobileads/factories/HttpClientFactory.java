// Stand-in for the MoPub SDK (ad service): makes the HTTP client the SDK downloads with.
package com.mopub.mobileads.factories;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

public class HttpClientFactory {
    private static final int TIMEOUT_MILLIS = 10000;

    public static HttpClient create() {
        return HttpClients.custom().setDefaultRequestConfig(RequestConfig.custom()
                .setConnectTimeout(TIMEOUT_MILLIS).setSocketTimeout(TIMEOUT_MILLIS).build()).build();
    }
}
