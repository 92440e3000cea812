/*
 * Writes a checkbox toggle back into the filter list. It finds the adapter item whose name equals
 * the checkbox's tag, sets that item's switchOn flag and sends an analytics event for the change.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.widget.CompoundButton;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.FilterSortDto;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final FilterSortFragment owner;

	CheckedChangeListener(FilterSortFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean isOn) {
		Logger.d(FilterSortFragment.TAG, "onCheckedChanged isChecked=%s name=%s", !isOn,
				checkBox.getTag());

		// Scans linearly and updates only the first matching item. A tag that matches no name
		// changes nothing and sends no event.
		final int count = owner.adapter.getCount();
		for (int i = 0; i < count; i++) {
			FilterSortDto item = owner.adapter.getItem(i);
			Object tag = checkBox.getTag();
			if (item.name.equals(tag)) {
				Logger.d(FilterSortFragment.TAG, "adapter count=%d hit=%d name=%s", count, i,
						checkBox.getTag());
				// チェックされていると switchOn = 0
				item.switchOn = isOn ? 0 : 1;

				// Analytics :: Event
				LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
				// The event carries the filter name, and its event id depends on whether the box
				// is now checked.
				params.put(LogParam.filter_type, item.name);
				EventTracker
						.trackEventWithOptions(
								owner.getActivity(),
								isOn ? 3423
										: 3422,
								params);

				break;
			}
		}
	}
}
