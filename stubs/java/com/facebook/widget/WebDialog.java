// Stand-in for the Facebook Android SDK 3 (sign-in service): a dialog showing a Facebook web page
// (the requests dialog) in a WebView; closing it reports a cancel to the listener.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final String url;
    private OnCompleteListener listener;
    private boolean completed;

    public WebDialog(Context context, String action, Bundle parameters, OnCompleteListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        Uri.Builder builder = Uri.parse(System.getProperty("facebook.dialog.url", "https://m.facebook.com/dialog/")).buildUpon()
                .appendPath(action).appendQueryParameter("display", "touch");
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                if (value != null) {
                    builder.appendQueryParameter(key, String.valueOf(value));
                }
            }
        }
        this.url = builder.build().toString();
        this.listener = listener;
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                complete(null, new FacebookOperationCanceledException("User canceled the dialog"));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No WebViewClient is set, so the page's result is never read and the listener only ever
        // gets a cancel, where the SDK reads the redirect and reports its values or error.
        WebView webView = new WebView(getContext());
        setContentView(webView);
        webView.loadUrl(url);
    }

    public String getUrl() {
        return url;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        complete(null, new FacebookOperationCanceledException("User canceled the dialog"));
    }

    private void complete(Bundle values, FacebookException error) {
        if (!completed && listener != null) {
            completed = true;
            listener.onComplete(values, error);
        }
    }

    public static class Builder {
        private final Context context;
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public Builder(Context context, Session session, String action, Bundle parameters) {
            this.context = context;
            this.action = action;
            this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
            // A missing or closed session just leaves out access_token, where the SDK's builder
            // throws when the session is not open and also adds the app id.
            if (session != null && session.getAccessToken() != null) {
                this.parameters.putString("access_token", session.getAccessToken());
            }
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, action, parameters, listener);
        }
    }

    public static class RequestsDialogBuilder extends Builder {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, "apprequests", parameters);
        }

        @Override
        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            super.setOnCompleteListener(listener);
            return this;
        }
    }
}
