// Stand-in for Fabric (crash-report service): a kit started by Fabric.with().
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected abstract void onStart(Context context);

    public abstract String getIdentifier();

    public abstract String getVersion();
}
