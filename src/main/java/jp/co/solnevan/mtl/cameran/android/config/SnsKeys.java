/*
 * Supplies the SNS client ID, secret and token, each choosing a test-mode or normal branch through
 * FeatureFlags.isTestMode. getClientId returns a literal directly. The secret and token getters
 * decrypt with CipherUtils, so callers must be ready for a null result.
 */
package jp.co.solnevan.mtl.cameran.android.config;

import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.CipherUtils;

import calvizo.core.exception.CoreException;

public class SnsKeys {

    public static String getClientId() {
        final String result;
        if (FeatureFlags.isTestMode()) {
            result = "";
        } else {
            result = "";
        }
        return result;
    }

    public static String getClientSecret() {
        String result = null;
        try {
            if (FeatureFlags.isTestMode()) {
                result = CipherUtils.decrypt("", false);
            } else {
                result = CipherUtils.decrypt("", false);
            }
        } catch (CoreException e) {
            // Catching the exception here means a decryption failure shows up to callers only as a
            // null return value.
            result = null;
        }
        return result;
    }

    public static String getClientToken() {
        String result = null;
        try {
            if (FeatureFlags.isTestMode()) {
                result = CipherUtils.decrypt("", false);
            } else {
                result = CipherUtils.decrypt("", false);
            }
        } catch (CoreException e) {
            result = null;
        }
        return result;
    }
}
