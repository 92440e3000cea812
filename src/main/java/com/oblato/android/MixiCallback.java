package com.oblato.android;

import android.os.Bundle;

/**
 * Results of the mixi connect dialog.
 */
public interface MixiCallback {

    void onComplete(Bundle values);

    /**
     * The error carries the error code and URL of the page that failed.
     */
    void onError(MixiConnectDialogError error);

    void onCancel();
}
