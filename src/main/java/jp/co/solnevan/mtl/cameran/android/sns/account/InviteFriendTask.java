/*
 * Posts an invite as a Twitter mention off the UI thread. doInBackground calls tweetMention on the
 * owner's twitterAuth with the first execute argument and the owner's invite text, and returns the
 * result Bundle. onPostExecute passes that Bundle to handleInviteResult, which dismisses the
 * progress and branches on its err_code. A success updates the invite status and sends the same
 * action and event codes as InviteDialogListener, with sns_type 2.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class InviteFriendTask extends AsyncTask<String, Void, Bundle> {
    final SnsFindFriendsFragment owner;

    /**
     * Used only in the log line and the already-posted message; the id sent in the mention is the
     * execute argument.
     */
    final String userId;

    InviteFriendTask(SnsFindFriendsFragment owner, String userId) {
        this.owner = owner;
        this.userId = userId;
    }

    @Override
    protected Bundle doInBackground(String[] userIds) {
        Bundle dialogParam = null;
        try {
            // Only userIds[0] is used. A CoreException leaves dialogParam null, which
            // handleInviteResult treats as code -1.
            dialogParam = owner.twitterAuth.tweetMention(userIds[0], owner.inviteText.toString());
        } catch (CoreException e) {
        }
        return dialogParam;
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs on the UI thread before doInBackground starts.
        owner.hideHeaderProgress();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Bundle result) {
        handleInviteResult(result);
    }

    protected void handleInviteResult(Bundle result) {
        owner.dismissProgress();
        // A null result maps to -1 and falls through to the default failure message. A bundle
        // without err_code gives 0 through Bundle.getInt's default, which takes the success
        // branch.
        int code = (result != null) ? result.getInt("err_code") : -1;

        String message = null;
        switch (code) {
            case 0:
                owner.updateInviteStatus(SnsConstants.flagTrue);
                Logger.debug(SnsFindFriendsFragment.logTag, userId + "さんを招待しました");
                owner.runActionForCode(7);
                LinkedHashMap<LogParam, String> map = new LinkedHashMap<LogParam, String>();
                map.put(LogParam.sns_type, "2");
                owner.sendActionLog(7, map);
                EventTracker.trackEventWithOptions(owner.getActivity(),
                        4600, map);
                break;
            // Code 187 shows msg_sns_already_post_photo formatted with userId; every code other
            // than 0 and 187 shows the generic invite failure message.
            case 187:
                message = owner.getStringSafe(R.string.msg_sns_already_post_photo, userId);
                owner.showErrorMessage(message);
                break;
            default:
                message = owner.getStringSafe(R.string.msg_sns_invite_friend_failed);
                owner.showErrorMessage(message);
                break;
        }
    }
}
