// Stand-in for mixi's API SDK (sign-in service): the result of a mixi API request.
package com.sdk.mixiauth.callback;

public interface RequestCallback<T> {
    void onInvalid();

    void onError(T request);

    void onComplete(T request);
}
