/*
 * Callback interface that receives the old and the new PagerAdapter of an adapter change.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.support.v4.view.PagerAdapter;

interface OnAdapterChangedListener {
    public void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter);
}
