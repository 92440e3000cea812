/*
 * Destroys the activity's renderer, then clears the field, leaving activity.renderer null
 * afterwards.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

class ImageRecycleRunnable implements Runnable
{
    final FilterActivity activity;
    ImageRecycleRunnable( FilterActivity activity ) { this.activity = activity; }

    @Override
    public void run() {
        activity.renderer.onDestroy();
        activity.renderer = null;
    }
}
