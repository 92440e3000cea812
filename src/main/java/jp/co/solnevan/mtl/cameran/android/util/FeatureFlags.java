/*
 * Holds feature switches. Test and verbose modes are static flags, false by default and settable
 * at runtime, while the production, log-upload, camera and ad checks return fixed values.
 */
package jp.co.solnevan.mtl.cameran.android.util;

/**
 * featureの切り替えフラグを保持するクラス
 *
 */
public class FeatureFlags {

	private static boolean testMode = false;

	private static boolean verboseMode = false;

	public static void setTestMode(boolean testMode) {
		FeatureFlags.testMode = testMode;
	}

	public static boolean isTestMode() {
		return FeatureFlags.testMode;
	}

	public static void setVerboseMode(boolean verboseMode) {
		FeatureFlags.verboseMode = verboseMode;
	}

	/**
	 * Always false in this code, whatever the other flags are set to.
	 */
	public static boolean isProductionBuild() {
		return false;
	}

	public static boolean isVerboseMode() {
		return verboseMode;
	}

	public static boolean isLogUploadEnabled() {
		return true;
	}

	public static boolean isCameraEnabled() {
		return true;
	}

	/**
	 * 広告を表示するか
	 */
	public static boolean isAdEnabled() {
		return true;
	}
}
