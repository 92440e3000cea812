/*
 * Posts a follow or unfollow for a user and, on success, broadcasts the new follow state and count
 * to SnsFollowStateChangeBroadcastReceiver. follow() builds the request and starts the task.
 * sendRequest stores the API payload in the task's single response object, and handleResult copies
 * the status, follow flag and count from it into fields. broadcastResult then sends the intent and
 * passes that same response object to the base notifyResult. Because the response, state and count
 * are held in instance fields, each task instance carries the outcome of the last request it
 * handled.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.app.Activity;
import android.content.Intent;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostFollowDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFollowDto;
import jp.co.solnevan.mtl.cameran.android.receiver.SnsFollowStateChangeBroadcastReceiver;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import calvizo.core.http.StringUtils;

public class ApiRequestSnsPostFollowTask extends ApiBaseTask<ApiRequestSnsPostFollowDto, ApiRequestSnsPostFollowTask.ResponsePostFollow> {

	/**
	 * Wraps the follow API payload and takes its error code from that payload, returning an empty
	 * string when the payload or its code is missing.
	 */
	public static class ResponsePostFollow extends ApiResponseDto {
		public String userIdentifier;
		public ApiResponseSnsPostFollowDto payload;

        final ApiRequestSnsPostFollowTask owner;

        public ResponsePostFollow(ApiRequestSnsPostFollowTask owner) {
            this.owner = owner;
        }

        @Override
        public String getSafeErrorCode() {
            if(payload != null && StringUtils.isNotEmpty(payload.getErrorCode())) {
                return payload.getErrorCode();
            }
            return "";
        }
    }

	private Activity activity;

	private ResponsePostFollow response = new ResponsePostFollow(this);

	private boolean following;
	/**
	 * Stays -1 until a response with follow data sets it.
	 */
	private int followCount = -1;
	private String userIdentifier;

	public ApiRequestSnsPostFollowTask(Activity activity, Callback<ResponsePostFollow> listener) {
		super(activity, listener);
		this.activity = activity;
	}

    @Override
    protected void onPostExecute(ResponsePostFollow result) {
        broadcastResult(result);
    }

	@Override
	protected ResponsePostFollow handleResult(ResponsePostFollow result, ApiRequestSnsPostFollowDto[] params) {
		return applyFollowResult((ResponsePostFollow)result, (ApiRequestSnsPostFollowDto[]) params);
	}

	@Override
	protected ResponsePostFollow sendRequest(ApiRequestSnsPostFollowDto[] params) {
		return fetchFollow((ApiRequestSnsPostFollowDto[])params);
	}

	public void follow(String token, boolean follow, String userIdentifier) {
		ApiRequestSnsPostFollowDto param = new ApiRequestSnsPostFollowDto();
		param.token = token;
		// The boolean is sent as 1 for follow and 0 for unfollow.
		param.follow = follow ? 1 : 0;
		param.userIdentifier = userIdentifier;
		start(param);
	}

    @Override
    protected void notifyResult(ResponsePostFollow result) {
        broadcastResult(result);
    }

	protected void broadcastResult(ResponsePostFollow result) {
		// Success is judged on the task's response field, whose status applyFollowResult sets.
		if (isSuccess(this.response)) {
			Intent intent = new Intent(activity, SnsFollowStateChangeBroadcastReceiver.class);
			intent.putExtra("id", userIdentifier);
			intent.putExtra("state", following);
			intent.putExtra("count", followCount);
			activity.sendBroadcast(intent);
		}
		super.notifyResult(this.response);
	}

	protected ResponsePostFollow applyFollowResult(ResponsePostFollow result, ApiRequestSnsPostFollowDto... param) {

		// The requested user id is recorded even when the call fails, so both the response and any
		// broadcast name the target user.
		if (param != null && param.length > 0) {
			response.userIdentifier = param[0].userIdentifier;
			userIdentifier = param[0].userIdentifier;
		}

		if (result != null && result.payload != null && result.payload.follows != null) {
			response.status = result.payload.status;

			//レスポンス値(result)をセット
			this.following = ( SnsConstants.flagTrue.equals(result.payload.follows.result) ? true : false );
			this.followCount = result.payload.follows.count;

            if(result.payload.metaInfo != null){
            	Logger.debug("follow-meta", "mUserMetaInfoTask result:" + result.payload.metaInfo.firstFollow);
                //初回フォロー
                if(SnsConstants.flagTrue.equals(result.payload.metaInfo.firstFollow)){
                    // A first follow flagged in the meta info records a tracking event with
                    // options.
                    EventTracker.trackEventWithOptions(activity, 100080, null);
                }
            }
		} else {
			// Without a payload or follow data, the status is set to "0" and the follow fields
			// keep their earlier values.
			response.status = "0";
		}

		return result;
	}

	protected ResponsePostFollow fetchFollow(ApiRequestSnsPostFollowDto... param) {
		// Only the first request parameter is sent. The payload is stored on the shared response,
		// so handleResult and broadcastResult read the same object.
		response.payload = CameranApiClient.followUser(param[0]);
		return response;
	}

}
