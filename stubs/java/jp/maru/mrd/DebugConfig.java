// Stand-in for the maru icon-ad SDK's DebugConfig: log level (0 = quiet).
package jp.maru.mrd;

class DebugConfig {
    static int level = 0;
}
