/*
 * Holds one compile-time boolean, IS_DEBUGGABLE, set to false and inlined into any code that reads
 * it.
 */
package jp.co.solnevan.mtl.cameran.android.constants;

public class Constants {

    public static final boolean IS_DEBUGGABLE = false;

}
