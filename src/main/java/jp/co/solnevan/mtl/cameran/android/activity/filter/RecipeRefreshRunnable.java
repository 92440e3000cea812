/*
 * Runs on the UI thread after a recipe update and restarts the activity through the listener.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

class RecipeRefreshRunnable implements Runnable {
    final RecipeUpdateListener listener;
    RecipeRefreshRunnable( RecipeUpdateListener listener ) { this.listener = listener; }

    @Override
    public void run() { listener.activity.restartActivity(); }
}
