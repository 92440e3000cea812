// Stand-in for the MoPub SDK (ad service): HTTP response headers the SDK reads.
package com.mopub.common.util;

public enum ResponseHeader {
    LOCATION("Location"),
    CONTENT_TYPE("Content-Type");

    private final String key;

    ResponseHeader(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
