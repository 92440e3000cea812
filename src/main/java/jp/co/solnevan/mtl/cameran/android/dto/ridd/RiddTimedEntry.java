/*
 * Keyed record whose create method stamps timestamp with the current wall-clock milliseconds.
 * start and end begin at -1, and create leaves them unchanged.
 */
package jp.co.solnevan.mtl.cameran.android.dto.ridd;

public class RiddTimedEntry {
	public String key;
	public long timestamp;
	public long start = -1, end = -1;

	public static RiddTimedEntry create(String key) {
		RiddTimedEntry entry = new RiddTimedEntry();
		entry.key = key;
		entry.timestamp = System.currentTimeMillis();
		return entry;
	}
}
