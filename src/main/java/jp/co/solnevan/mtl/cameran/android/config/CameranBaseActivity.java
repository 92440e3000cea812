/*
 * Subclass of Marker that adds no members of its own.
 */
package jp.co.solnevan.mtl.cameran.android.config;

import jp.co.solnevan.mtl.cameran.common.android.config.Marker;

public class CameranBaseActivity extends Marker {

}
