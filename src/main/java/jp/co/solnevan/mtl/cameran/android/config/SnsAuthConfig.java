/*
 * Supplies the SNS auth key and secret. Each method picks a test-mode or normal branch through
 * FeatureFlags.isTestMode and returns what CipherUtils.decrypt produces. Because nothing catches
 * the CoreException, a decryption failure reaches the caller.
 */
package jp.co.solnevan.mtl.cameran.android.config;

import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.CipherUtils;

import calvizo.core.exception.CoreException;

public class SnsAuthConfig {

    public static String getAuthKey() throws CoreException {
        if (FeatureFlags.isTestMode()) {
            return CipherUtils.decrypt("", false);
        } else {
            return CipherUtils.decrypt("", false);
        }
    }

    public static String getAuthSecret() throws CoreException {
        if (FeatureFlags.isTestMode()) {
            return CipherUtils.decrypt("", false);
        } else {
            return CipherUtils.decrypt("", false);
        }
    }
}
