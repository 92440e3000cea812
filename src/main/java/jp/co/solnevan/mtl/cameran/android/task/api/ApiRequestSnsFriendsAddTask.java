/*
 * Registers a friend by phone number: execute builds the DTO from the stored context, putting the
 * SHA-256 hash of the own phone number from UserInfoManager in myPhoneNumber, turns off the token
 * check flag and starts the task with executeSafety. getContents then sends that DTO through
 * ApiManageSns.requestSnsFriendsAdd.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsFriendsAddDto;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.android.manager.contact.ContactManager;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.StringUtil;

/**
 * フレンズ追加
 */
public class ApiRequestSnsFriendsAddTask extends ApiRequestCommonTask<ApiRequestSnsFriendsAddDto, ApiResponseDto> {

    /**
     * Kept so execute can reach UserInfoManager; it is set once in the constructor and may be null
     * if the caller passed null.
     */
    private Context mContext;

    public ApiRequestSnsFriendsAddTask(Context context, AsyncTaskCallback<ApiResponseDto> callback) {
        super(context, callback);
        mContext = context;
    }

    /**
     * Returns after only a log line when no context was given, so no DTO is built and
     * executeSafety is never called.
     */
    public void execute(String friendsPhoneNumber) {
        if (mContext == null) {
            Logger.info("Context is null");
            return;
        }
        ApiRequestSnsFriendsAddDto param = new ApiRequestSnsFriendsAddDto();
        // The own number is read through the stored context and hashed before sending; the raw
        // number is not put in the DTO.
        param.myPhoneNumber = ContactManager.getSHA256Hash(UserInfoManager.getInstance(mContext).getSelfPhoneNo());
        // When StringUtil.isEmpty reports the friend number empty, the hashed own number is used instead. A
        // non-empty friend number is sent unchanged and is not hashed here.
        param.friendsPhoneNumber = StringUtil.isEmpty(friendsPhoneNumber) ? param.myPhoneNumber : friendsPhoneNumber;
        // Set before executeSafety, so the flag is already false when this request starts.
        setExecTokenCheck(false);
        executeSafety(param);
    }

    @Override
    protected ApiResponseDto getContents(ApiRequestSnsFriendsAddDto... params) {
        // Sends the single DTO that execute built.
        return ApiManageSns.requestSnsFriendsAdd(params[0]);
    }

}
