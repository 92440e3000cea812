/*
 * Click handler for follow buttons in news rows. It reads the notification from the clicked view's
 * tag and picks the identifier that matches the notification's action. It then flips the user's
 * follow flag and passes the result to the adapter's host.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.view.View;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsNotificationDto;

class FollowClickListener implements View.OnClickListener {

    final SnsNewsAdapter owner;

    FollowClickListener(SnsNewsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The view's tag must be a notification with a non-null user, or this throws.
        ApiResponseSnsNotificationsNotificationDto data = (ApiResponseSnsNotificationsNotificationDto) v.getTag();
        String identifier = null;
        // Action 0 uses identifier, 4 uses fbId, 5 uses twId and 7 uses phone; any other action
        // leaves identifier null.
        switch (data.action) {
            case 0:
                identifier = data.user.identifier;
                break;
            case 4:
                identifier = data.user.fbId;
                break;
            case 5:
                identifier = data.user.twId;
                break;
            case 7:
                identifier = data.user.phone;
                break;
            default:
                break;
        }

        // followを逆にする
        data.user.follow = !data.user.follow;
        // setSource receives the action and identifier before onFollowClick, and onFollowClick is
        // passed the follow value that was already flipped.
        owner.host.setSource(data.action, identifier);

        // 状態を変えてviewを更新
        owner.host.onFollowClick(v, data, data.user.follow);
    }

}
