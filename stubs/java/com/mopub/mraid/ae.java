// Stand-in for the MoPub SDK (ad service): listener of the MRAID picture download (obfuscated name
// as the project's com/mopub/mraid files call it).
package com.mopub.mraid;

interface ae {
    void onSuccess();

    void onFailure();
}
