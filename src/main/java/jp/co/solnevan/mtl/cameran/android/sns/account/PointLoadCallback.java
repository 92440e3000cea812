/*
 * Version-check callback that runs the base VersionChecker handling first and then may show the
 * point layout on the timeline. Only when the check succeeded and the adapter holds an item of
 * type 1 does it send a tracking event with the user parameters plus the target ID, set
 * showTimelineTab, refresh the footer and make the point layout visible.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.update.VersionChecker;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.UserLogHelper;

class PointLoadCallback extends VersionChecker {

    @Override
    public void finishCheck(boolean success) {
        super.finishCheck(success);

        if (success && outerRef.mAdapter.hasItemType(1)) {
            LinkedHashMap<LogParam, String> logParams = UserLogHelper.getUserParams(this.context);
            logParams.put(LogParam.target_id, outerRef.targetId);
            EventTracker.trackEventWithOptions(this.context, 300010, logParams);
            // ポイントレイアウトの表示
            outerRef.showTimelineTab = true;
            outerRef.updateFooter();
            outerRef.setPointLayoutVisible(true);
        }
    }

    /**
     * 親Fragmentへの参照
     */
    final TimelineFragment outerRef;

    /**
     * コンストラクタ
     */
    PointLoadCallback(TimelineFragment owner, Context context) {
        super(context);
        this.outerRef = owner;
    }
}
