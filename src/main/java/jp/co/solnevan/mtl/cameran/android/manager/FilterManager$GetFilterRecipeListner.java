/*
 * Callback told whether the filter recipes were updated; startGetFilterRecipes hands it to its
 * task.
 */
package jp.co.solnevan.mtl.cameran.android.manager;

public interface FilterManager$GetFilterRecipeListner {
    void onComplete(boolean isUpdated);
}
