/*
 * Callback that receives the boolean outcome of loading the filter recipes.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

public interface FilterRecipeCallback {

	/**
	 * 結果返却
	 * @param result
	 */
	public void onResult(boolean result);

}
