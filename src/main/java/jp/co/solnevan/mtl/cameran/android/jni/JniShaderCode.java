/*
 * Fetches shader source strings from the native glfilter library once, at construction, and serves
 * them by integer index. The constructor calls initShaderCodes, which passes two empty arrays of 6
 * and 54 slots to the native loadShaderCodes to fill. It then copies each slot into a SparseArray
 * keyed by its position. The getters only read those maps, so indexes 0 to 5 and 0 to 53 are the
 * only ones that can yield a string, and any other index returns null.
 */
package jp.co.solnevan.mtl.cameran.android.jni;

import android.util.SparseArray;

public class JniShaderCode {

	
	private static final String TAG = JniShaderCode.class.getSimpleName();
	
	/**
	 * Holds keys 0 to 5, copied from the six-slot array after the native call.
	 */
	private SparseArray<String> shaderCodes;
	
	/**
	 * Holds keys 0 to 53, copied from the fifty-four-slot array in the same way.
	 */
	private SparseArray<String> extendedShaderCodes;
	
	/**
	 * Both arrays are passed empty and read back afterwards, so results arrive only through writes
	 * into their slots, and the array lengths cap how many entries the native side can supply.
	 */
	private native void loadShaderCodes(String[] shaderCodes, String[] extendedShaderCodes);
	
	
	
	static {
		// The library is loaded in static initialization, so the native loadShaderCodes is bound
		// before any constructor can call it.
		System.loadLibrary("glfilter");
	}
	
	public JniShaderCode() {
		initShaderCodes();
	}
	
	private void initShaderCodes() {
		// These lengths must cover every index the put calls below copy, 6 and 54; a shorter array
		// would throw ArrayIndexOutOfBoundsException there.
		final String []array = new String[6];
		final String [] extendedArray = new String[54];
		loadShaderCodes(array, extendedArray);
		// A slot the native call left empty is stored as a null value, so the getter returns null
		// for it just as for a missing key.
		shaderCodes = new SparseArray<String>();
		shaderCodes.put(0, array[0]);
		shaderCodes.put(1, array[1]);
		shaderCodes.put(2, array[2]);
		shaderCodes.put(3, array[3]);
		shaderCodes.put(4, array[4]);
		shaderCodes.put(5, array[5]);
		extendedShaderCodes = new SparseArray<String>();
		extendedShaderCodes.put(0,  extendedArray[0]);
		extendedShaderCodes.put(1,  extendedArray[1]);
		extendedShaderCodes.put(2,  extendedArray[2]);
		extendedShaderCodes.put(3,  extendedArray[3]);
		extendedShaderCodes.put(4,  extendedArray[4]);
		extendedShaderCodes.put(5,  extendedArray[5]);
		extendedShaderCodes.put(6,  extendedArray[6]);
		extendedShaderCodes.put(7,  extendedArray[7]);
		extendedShaderCodes.put(8,  extendedArray[8]);
		extendedShaderCodes.put(9,  extendedArray[9]);
		extendedShaderCodes.put(10, extendedArray[10]);
		extendedShaderCodes.put(11, extendedArray[11]);
		extendedShaderCodes.put(12, extendedArray[12]);
		extendedShaderCodes.put(13, extendedArray[13]);
		extendedShaderCodes.put(14, extendedArray[14]);
		extendedShaderCodes.put(15, extendedArray[15]);
		extendedShaderCodes.put(16, extendedArray[16]);
		extendedShaderCodes.put(17, extendedArray[17]);
		extendedShaderCodes.put(18, extendedArray[18]);
		extendedShaderCodes.put(19, extendedArray[19]);
		extendedShaderCodes.put(20, extendedArray[20]);
		extendedShaderCodes.put(21, extendedArray[21]);
		extendedShaderCodes.put(22, extendedArray[22]);
		extendedShaderCodes.put(23, extendedArray[23]);
		extendedShaderCodes.put(24, extendedArray[24]);
		extendedShaderCodes.put(25, extendedArray[25]);
		extendedShaderCodes.put(26, extendedArray[26]);
		extendedShaderCodes.put(27, extendedArray[27]);
		extendedShaderCodes.put(28, extendedArray[28]);
		extendedShaderCodes.put(29, extendedArray[29]);
		extendedShaderCodes.put(30, extendedArray[30]);
		extendedShaderCodes.put(31, extendedArray[31]);
		extendedShaderCodes.put(32, extendedArray[32]);
		extendedShaderCodes.put(33, extendedArray[33]);
		extendedShaderCodes.put(34, extendedArray[34]);
		extendedShaderCodes.put(35, extendedArray[35]);
		extendedShaderCodes.put(36, extendedArray[36]);
		extendedShaderCodes.put(37, extendedArray[37]);
		extendedShaderCodes.put(38, extendedArray[38]);
		extendedShaderCodes.put(39, extendedArray[39]);
		extendedShaderCodes.put(40, extendedArray[40]);
		extendedShaderCodes.put(41, extendedArray[41]);
		extendedShaderCodes.put(42, extendedArray[42]);
		extendedShaderCodes.put(43, extendedArray[43]);
		extendedShaderCodes.put(44, extendedArray[44]);
		extendedShaderCodes.put(45, extendedArray[45]);
		extendedShaderCodes.put(46, extendedArray[46]);
		extendedShaderCodes.put(47, extendedArray[47]);
		extendedShaderCodes.put(48, extendedArray[48]);
		extendedShaderCodes.put(49, extendedArray[49]);
		extendedShaderCodes.put(50, extendedArray[50]);
		extendedShaderCodes.put(51, extendedArray[51]);
		extendedShaderCodes.put(52, extendedArray[52]);
		extendedShaderCodes.put(53, extendedArray[53]);
	}
	
	/**
	 * <pre>
	 * To obtain shader code loaded by JNI
	 * @param res index of the shader code
	 * @return shader code, or null if none
	 * </pre>
	 */
	public String getShaderCode(final int res) {
		// Reads only the map built in the constructor, so no native call happens per lookup.
		return shaderCodes.get(res);
	}
	
	/**
	 * <pre>
	 * To obtain extended shader code loaded by JNI
	 * @param index index of the shader code
	 * @return shader code, or null if none
	 * </pre>
	 */
	public String getExtendedShaderCode(final int index) {
		return extendedShaderCodes.get(index);
	}
}
