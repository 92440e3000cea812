/*
 * Reacts to the result of the filter recipe check: an update restarts the activity on the UI
 * thread; otherwise another loadFilters check starts unless comeFromOnCreate is set.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.android.filters.FilterRecipeCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * フィルターレシピ更新後のコールバック
 *
 */
class RecipeUpdateListener implements FilterRecipeCallback
{
    final FilterActivity activity;

    RecipeUpdateListener( FilterActivity activity ) { this.activity = activity; }

    @Override
    public void onResult(boolean update) {

        Logger.log("GetFilterRecipeListener update="+update);

        // レシピに更新があった場合
        if(update) {
            // Activityを再起動する
            activity.runOnUiThread(new RecipeRefreshRunnable( this ));
        }
        // 通常時
        else {
            if(!activity.comeFromOnCreate) {
                // レシピ更新チェック
                FilterManager.getInstance().loadFilters(activity.getApplicationContext(), activity.recipeListener);
            }
        }

        // Cleared on every result, so only one result while the flag is set skips the reload, and
        // every later unchanged result starts another check.
        activity.comeFromOnCreate = false;
        return;
    }

}
