/*
 * Sends an add-friend request keyed by phone numbers. addFriendsByPhone reads the user's own
 * number from UserInfoManager through the context saved in the constructor and hashes it with
 * SHA-256. It then fills in the friend number, clears the token-required flag and starts the task.
 * doRequest forwards the array to invokeApi, which sends the first element to
 * CameranApiClient.addFriend.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.contacts.ContactUtil;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsFriendsAddDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.StringUtil;

public class SnsFriendsAddTask extends ApiBaseTask<ApiRequestSnsFriendsAddDto, ApiResponseDto> {

    /**
     * 自分の電話番号の取得に使うコンテキスト
     */
    private Context context3;

    /**
     * コンストラクタです。
     * @param context コンテキスト
     * @param listener リスナー
     */
    public SnsFriendsAddTask(Context context, Callback<ApiResponseDto> listener) {
        super(context, listener);
        // Kept for addFriendsByPhone, which needs it for UserInfoManager; it is null only when the
        // constructor received null.
        context3 = context;
    }

	protected ApiResponseDto invokeApi(ApiRequestSnsFriendsAddDto... params) {
		return CameranApiClient.addFriend(params[0]);
	}
	
    /**
     * 電話番号で友達を追加します。電話番号が空の場合は自分の番号を送ります。
     * 
     * @param phoneNo 電話番号
     */
    public void addFriendsByPhone(String phoneNo) {
        if (context3 == null) {
            // Without a context nothing is sent; only a log line is written and the task is never
            // started.
            Logger.logMessage("Context is null");
        }
        else {
            ApiRequestSnsFriendsAddDto requestForSnsToken = new ApiRequestSnsFriendsAddDto();
            requestForSnsToken.myPhoneNumber = ContactUtil.toSha256(UserInfoManager.getInstance(context3).getSnsSelfPhoneNo());
            // An empty phoneNo makes the friend number equal the hashed own number; a non-empty
            // phoneNo is sent as given, without hashing.
            requestForSnsToken.friendsPhoneNumber = StringUtil.isEmpty(phoneNo) ? requestForSnsToken.myPhoneNumber: phoneNo;
            setTokenRequired(false);
            start(new ApiRequestSnsFriendsAddDto[]{requestForSnsToken});
        }
    }

	@Override
	protected ApiResponseDto doRequest(ApiRequestSnsFriendsAddDto[] params) {
		return invokeApi((ApiRequestSnsFriendsAddDto[])params);
	}

}
