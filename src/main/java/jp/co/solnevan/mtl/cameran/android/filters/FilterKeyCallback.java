/*
 * Callback that receives one filter key string for each processed filter.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

public interface FilterKeyCallback {

	public void onFilterKey(String key);
    
}
