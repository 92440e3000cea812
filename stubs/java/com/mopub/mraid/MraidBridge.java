// Stand-in for the MoPub SDK (ad service): the bridge between an MRAID ad's WebView and the SDK;
// here it only reports command errors back to the ad's JavaScript.
package com.mopub.mraid;

import android.webkit.WebView;

import org.json.JSONObject;

public class MraidBridge {
    private WebView webView;

    public void attachView(WebView webView) {
        this.webView = webView;
    }

    void fireErrorEvent(MraidJavascriptCommand command, String message) {
        if (webView != null) {
            webView.loadUrl("javascript:window.mraidbridge.notifyErrorEvent("
                    + JSONObject.quote(command.toJavascriptString()) + ", " + JSONObject.quote(message) + ")");
        }
    }

    /** The compiler's accessor name, as the project's com/mopub/mraid/g calls it. */
    static void access$3100(MraidBridge bridge, MraidJavascriptCommand command, String message) {
        bridge.fireErrorEvent(command, message);
    }
}
