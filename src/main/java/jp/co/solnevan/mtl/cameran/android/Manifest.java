/*
 * Holds one permission name string, under this package, for C2D messages.
 */
package jp.co.solnevan.mtl.cameran.android;

public final class Manifest {
	public static final class permission {
		/**
		 * C2Dメッセージ受信用パーミッション
		 */
		public static final String C2D_MESSAGE = "jp.co.solnevan.mtl.cameran.android.permission.C2D_MESSAGE";
	}
}
