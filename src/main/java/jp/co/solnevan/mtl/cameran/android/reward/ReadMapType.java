/*
 * Captures Map<String, Long> as a runtime Type for reading the white list back.
 */
package jp.co.solnevan.mtl.cameran.android.reward;

import java.util.Map;

import com.google.gson.reflect.TypeToken;

final class ReadMapType extends TypeToken<Map<String, Long>> {
}
