/*
 * String constants used as view tags so the shared click listener can tell which footer or header
 * view was tapped.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter;

public class SnsTimelinesAdapter$Tag {
	public static final String REFRESH = "refresh";
	public static final String PHOTO_COUNT = "photo_count";
	public static final String LEGAL = "legal";
	final SnsTimelinesAdapter adapter;

	public SnsTimelinesAdapter$Tag(SnsTimelinesAdapter adapter) {
		this.adapter = adapter;
	}
}
