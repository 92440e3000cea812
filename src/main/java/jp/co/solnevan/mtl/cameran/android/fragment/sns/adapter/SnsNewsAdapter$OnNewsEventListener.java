/*
 * Defines the callbacks through which the news adapter reports taps on users, photos, other-user
 * links and the celebrity incentive link. Each callback receives the tapped notification and the
 * data the adapter collected for it.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsNotificationDto;

/**
 * The adapter passes type 0 to onSelectUser from a user-name link and type 2 from a target-user
 * link. onSelectPicture's k code is null for any action getCODE does not map.
 */
public interface SnsNewsAdapter$OnNewsEventListener {

    /**
     * Selected user
     */
    public void onSelectUser(ApiResponseSnsNotificationsNotificationDto news,
                             String id,
                             int type);

    /**
     * Selected picture
     */
    public void onSelectPicture(ApiResponseSnsNotificationsNotificationDto news,
                                String id, String thumbUrl,
                                jp.co.solnevan.mtl.cameran.android.constants.k action,
                                LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String> option);

    /**
     * Selected other user
     */
    public void onSelectOtherUser(ApiResponseSnsNotificationsNotificationDto news,
                                  int type,
                                  String identifier);

    /**
     * For Celebrity Incentive
     */
    public void onCelebrityIncentive(String incentiveLink);
}
