/*
 * Reads and updates per-shop badge counts kept in the application response cached by AlertManager.
 * The read methods sum a badge DTO's map values or look up one shop id, using 0 for a missing
 * entry. setBadgeCount edits the cached DTO's map in place and writes the whole response back
 * through AlertManager.saveResponse.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collection;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto.ApiResponseApplicationJsonShopBadgeDto;

public class ShopBadgeUtil {

	public static int getTotalBadgeCount(ApiResponseApplicationJsonShopBadgeDto shopBadge) {
		int badgeCount = 0;
		if (shopBadge != null && shopBadge.badges != null) {
			Collection<Integer> c = shopBadge.badges.values();
			for (Integer count : c) {
				badgeCount += count;
			}
		}
		return badgeCount;
	}

    public static int getBadgeCount(ApiResponseApplicationJsonShopBadgeDto shopBadge, String shopId) {
        int badgeCount = 0;
        if (shopBadge != null && shopBadge.badges != null) {
            Integer count = shopBadge.badges.get(shopId);
            badgeCount = count == null ? 0 : count ;
        }
        return badgeCount;
    }

    /**
     * キャシュ処理済みのバッジ情報を読み込む。
     */
    public static ApiResponseApplicationJsonShopBadgeDto getShopBadge(Context context) {
        ApiResponseApplicationJsonDto appDto = AlertManager.getCachedResponse(context);
        // Returns null when nothing is cached.
        return appDto == null ? null : appDto.shopBadge;
    }

    /**
     * キャッシュ処理済みのバッジ情報に対して、対象のショップのバッジの数を更新する。
     * 対象のショップのバッジの数はshopIdで識別する。
     */
    public static void setBadgeCount(Context context, String shopId, String badgeCount) {
        ApiResponseApplicationJsonDto appDto = AlertManager.getCachedResponse(context);
        if (appDto != null) {
            if (appDto.shopBadge != null && appDto.shopBadge.badges != null) {
                // ショップIDがない場合は処理しない。
                if (TextUtils.isEmpty(shopId)) {
                    return;
                }
                // A badge count that fails to parse, including null, is treated as 0.
                Integer count = 0;
                try {
                    count = Integer.parseInt(badgeCount);
                } catch (Exception eParse) {
                    count = 0;
                }
                Integer currentCount = appDto.shopBadge.badges.get(shopId);
                // An existing shop always gets the new value, even 0, while an unknown shop is
                // added only for a positive count. E.g. with {a=3}, ("b", "0") changes nothing and
                // ("a", "x") sets a to 0.
                if ((currentCount == null && count > 0) || currentCount != null) {
                    appDto.shopBadge.badges.put(shopId, count);
                }
                // The response is saved whenever the map exists and a shop id is given, even if
                // nothing changed.
                AlertManager.saveResponse(context, appDto, true);
            }
        }
    }
}
