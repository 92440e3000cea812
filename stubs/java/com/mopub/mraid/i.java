// Stand-in for the MoPub SDK (ad service): an error of an MRAID command (obfuscated name as the
// project's files call it).
package com.mopub.mraid;

class i extends Exception {
    i(String message) {
        super(message);
    }
}
