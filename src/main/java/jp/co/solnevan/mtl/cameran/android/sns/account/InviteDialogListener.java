/*
 * Completion listener for the Facebook invite web dialog opened from SnsFindFriendsFragment. A
 * non-null "request" value in the result bundle counts as a sent invite. In that case it sets the
 * invite status to true, runs action code 7, and sends action log 7 and event 4600 with sns_type
 * 1. Any other result sets the invite status to false, including null values or a cancelled
 * dialog.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog.OnCompleteListener;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class InviteDialogListener implements OnCompleteListener {
    final SnsFindFriendsFragment owner;

    InviteDialogListener(SnsFindFriendsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Bundle values, FacebookException error) {
        // The error argument is not inspected; only the presence of a request id decides the
        // outcome.
        String requestId = null;
        if (values != null) {
            requestId = values.getString("request");
            Logger.debug(SnsFindFriendsFragment.logTag, "invite onComplete values=%s", values.toString());
        }
        if (requestId != null) {
            Logger.debug(SnsFindFriendsFragment.logTag, "invite送信成功");
            owner.updateInviteStatus(SnsConstants.flagTrue);
            owner.runActionForCode(7);
            LinkedHashMap<LogParam, String> map = new LinkedHashMap<LogParam, String>();
            // The same map, with sns_type "1", goes to both the action log and the event tracker;
            // InviteFriendTask uses "2" for the same events.
            map.put(LogParam.sns_type, "1");
            owner.sendActionLog(7, map);
            EventTracker.trackEventWithOptions(owner.getActivity(),
                    4600, map);
        } else {
            Logger.debug(SnsFindFriendsFragment.logTag, "inviteキャンセル");
            owner.updateInviteStatus(SnsConstants.flagFalse);
        }
    }
}
