/*
 * Declares three static native entry points backed by the glfilter library, which loads when the
 * class initializes.
 */
package jp.co.solnevan.mtl.cameran.android.jni;

public class JniFilter {
	
	// Native method
	public static native void sepiaOnSurfaceCreated(final int[] buf, int width, int height);
	
	public static native void sepiaOnSurfaceChanged(int width, int height);
	
	public static native void sepiaOnDrawFrame();
	
	static {
		System.loadLibrary("glfilter");
	}
}
