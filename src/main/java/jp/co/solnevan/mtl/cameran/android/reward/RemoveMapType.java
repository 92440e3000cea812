package jp.co.solnevan.mtl.cameran.android.reward;

import java.util.Map;

import calvizo.a.a.a.c.a_2;

/**
 * Carries the Map<String, Long> type for parsing in removeFromWhiteList.
 */
final class RemoveMapType extends a_2<Map<String, Long>> {
}
