/*
 * Holds a single package-private WebView reference and has no other members.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.webkit.WebView;

class WebViewHolder {
    WebView webView;
}
