/*
 * Error callback that pairs a bridge with a command and, on failure, hands that command and the
 * error's message to the bridge.
 */
package com.mopub.mraid;

class g implements ag {
    final MraidBridge b;
    final MraidJavascriptCommand a;

    g(MraidBridge bridge, MraidJavascriptCommand command) {
        this.b = bridge;
        this.a = command;
    }

    @Override
    public void onFailure(i error) {
        MraidBridge.access$3100(b, a, error.getMessage());
    }
}
