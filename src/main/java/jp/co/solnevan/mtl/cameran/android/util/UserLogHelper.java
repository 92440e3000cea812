/*
 * Collects user attributes into ordered log parameters and sends a target event through
 * EventTracker. A lazily created instance is kept in a static field, and the first construction
 * also obtains the shared UserLog instance. sendTargetLog merges the user parameters with the
 * target ID and segment, sends the event, and may send one more event depending on a counter.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.userlog.UserLog;

public class UserLogHelper {
	
	private static UserLog userLogger;
	
	private static UserLogHelper instance;
	
	/**
	 * 初期化
	 */
	public UserLogHelper(Context context) {
	
		if(userLogger == null) {
			userLogger = UserLog.getInstance(context);
		}
	}
	
	/**
	 * インスタンス取得
	 */
	public static UserLogHelper getInstance(Context context) {
	
		// Created on the first call; the context passed on later calls is not used.
		if(instance == null) {
			instance = new UserLogHelper(context);
		}
		
		return instance;
	}
	
	/**
	 * ユーザーパラメータの取得
	 */
	public static LinkedHashMap<LogParam, String> getUserParams(Context context) {
	
		LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
		
		// A null context gives an empty map. Otherwise the seven user fields go in, in this fixed
		// insertion order, ahead of any entries added later.
		if(context != null) {
			UserInfoManager userInfoMagr = UserInfoManager.getInstance(context.getApplicationContext());
			
			params.put(LogParam.user_type, userInfoMagr.getUserType());
			params.put(LogParam.user_id, userInfoMagr.getUniqueIdOrNull());
			params.put(LogParam.grid_source, userInfoMagr.getGridSourceOrDefault());
			params.put(LogParam.user_source, userInfoMagr.getUserSource());
			params.put(LogParam.user_source_url, userInfoMagr.getUserSourceUrl());
			params.put(LogParam.fan_type, userInfoMagr.getFanType());
			params.put(LogParam.fan_user, userInfoMagr.getFanUser());
		}
		
		return params;
	}
	
	/**
	 * ターゲットIDをログに送る
	 */
	public void sendTargetLog(Context context, String targetId, String targetSegment) {

		// 送信準備
		Context appContext = context.getApplicationContext();
        LinkedHashMap<LogParam, String> logMap = getUserParams(appContext);
    	logMap.put(LogParam.target_id, targetId);
    	logMap.put(LogParam.target_segment, targetSegment);
    	
		EventTracker.trackEventWithOptions(appContext, 9010, logMap);
	
		// 値が4の場合は追加のイベントを送信
		if(IconManager.incrementSavedTotal(appContext) == 4) {
			EventTracker.trackEventWithOptions(appContext, 100120, null);
		}
	}
}
