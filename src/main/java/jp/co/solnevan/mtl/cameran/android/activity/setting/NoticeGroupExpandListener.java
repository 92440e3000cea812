/*
 * Keeps at most one notice group open. Each expansion collapses the previously expanded group, if
 * it is a different one, and records the new position in the activity's expandedGroup.
 */
package jp.co.solnevan.mtl.cameran.android.activity.setting;

import android.widget.ExpandableListView;

class NoticeGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final NoticeActivity activity;

    NoticeGroupExpandListener(NoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        if ((this.activity.expandedGroup != -1) && (groupPosition != this.activity.expandedGroup)) {
            this.activity.listView.collapseGroup(this.activity.expandedGroup);
        }
        this.activity.expandedGroup = groupPosition;
    }
}
