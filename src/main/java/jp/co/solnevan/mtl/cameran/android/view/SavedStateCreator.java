/*
 * Creator callbacks for restoring TransformableViewPager.SavedState. createFromParcel hands the
 * parcel and the supplied class loader to the SavedState constructor, and newArray allocates an
 * array of the requested size.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

final class SavedStateCreator implements ParcelableCompatCreatorCallbacks<TransformableViewPager.SavedState> {
    @Override
    public TransformableViewPager.SavedState createFromParcel(Parcel in, ClassLoader loader) {
        return new TransformableViewPager.SavedState(in, loader);
    }
    @Override
    public TransformableViewPager.SavedState[] newArray(int size) {
        return new TransformableViewPager.SavedState[size];
    }
}
