// Stand-in for the Facebook Android SDK 3 (sign-in service): HTTP verbs of Graph requests.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
