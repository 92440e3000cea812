// Stand-in for the MoPub SDK (ad service): the banner view. No ad server is called, so loadAd()
// gets no ad and the view stays empty.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private String adUnitId;
    private boolean destroyed;

    public MoPubView(Context context) {
        this(context, null);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd() {
        if (destroyed || adUnitId == null) {
            return;
        }
        removeAllViews();
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
