/*
 * Tab content factory that builds a fresh, empty View on the stored context for every tab id, so
 * no tab carries content of its own.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

class HomeTabContentFactory implements TabHost.TabContentFactory {
    final SnsHomeActivity home;
    private Context context;

	public HomeTabContentFactory(SnsHomeActivity home, Context context) {
        this.home = home;
		this.context = context;
	}

	@Override
	public View createTabContent(String id) {
		return new View(context);
	}
}
