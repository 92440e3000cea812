/*
 * Captures Map<String, Long> as a runtime Type for the white-list removal parse.
 */
package jp.co.solnevan.mtl.cameran.android.reward;

import java.util.Map;

import com.google.gson.reflect.TypeToken;

final class RemoveMapType extends TypeToken<Map<String, Long>> {
}
