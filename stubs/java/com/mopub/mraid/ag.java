// Stand-in for the MoPub SDK (ad service): told when an MRAID command fails (obfuscated name as
// the project's files call it).
package com.mopub.mraid;

interface ag {
    void onFailure(i error);
}
