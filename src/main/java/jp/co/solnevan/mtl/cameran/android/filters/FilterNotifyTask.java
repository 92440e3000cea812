/*
 * Downloads each filter in the given list on a background thread, in list order, through the
 * manager. After each download it passes that filter's keyStr to the optional key callback.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.os.AsyncTask;

import java.util.List;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterFilterDto;

class FilterNotifyTask extends AsyncTask<Void, Void, Void> {
	final FilterManager manager;
	final List<ApiResponseFilterFilterDto> filters;
    final FilterKeyCallback keyListener;
	
	FilterNotifyTask(FilterManager manager, List<ApiResponseFilterFilterDto> filters, FilterKeyCallback keyListener) {
    	super();
    	this.manager = manager;
		this.filters = filters;
		this.keyListener = keyListener;
    }

	@Override
	protected Void doInBackground(Void... params) {
		CameranApp.getInstance();
        for (ApiResponseFilterFilterDto filter : filters) {
			// The key is reported only after downloadFilter returns for this filter, and the
			// callback runs on the background thread.
			manager.downloadFilter(filter);
			
			// コールバック
			if (keyListener != null) {
				keyListener.onFilterKey(filter.keyStr);
			}
		}
		return null;
	}
}
