package jp.co.solnevan.mtl.cameran.android.reward;

import java.util.Map;

import calvizo.a.a.a.c.a_2;

/**
 * Carries the Map<String, Long> type for parsing in mergeWhiteList.
 */
final class MergeMapType extends a_2<Map<String, Long>> {
}
