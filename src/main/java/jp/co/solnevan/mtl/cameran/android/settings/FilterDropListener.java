/*
 * Applies a drag-and-drop move to the filter adapter and hands the move to the fragment for
 * reporting.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import com.mobeta.android.dslv.DragSortListView;

import jp.co.solnevan.mtl.cameran.android.dto.FilterSortDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * ドラッグでのソートを行った際の並び替え処理
 */
class FilterDropListener implements DragSortListView.DropListener {
	final FilterSortFragment owner;

	FilterDropListener(FilterSortFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void drop(int oldPosition, int newPosition) {
		// Read before the move, so the report uses the reference index as it was before the item
		// was removed and reinserted.
		final int normalPosition = owner.adapter.findOriginalIndex();
		Logger.d(FilterSortFragment.TAG, "drop from=%d to=%d normal=%d", oldPosition,
				newPosition, normalPosition);
		// A drop back onto the same row changes nothing and is not reported. Otherwise, removing
		// the item and inserting it at newPosition shifts each row in between by one.
		if (oldPosition != newPosition) {
			FilterSortDto item = owner.adapter.getItem(oldPosition);
			owner.adapter.remove(item);
			owner.adapter.insert(item, newPosition);
			// Analytics :: Event
			owner.reportReorder(item.name, oldPosition, newPosition,
					normalPosition);
		}
	}
}
