/*
 * Empty class; it declares no fields, constructors or methods of its own.
 */
package jp.co.solnevan.mtl.cameran.common.android.config;

public class Marker {

}
