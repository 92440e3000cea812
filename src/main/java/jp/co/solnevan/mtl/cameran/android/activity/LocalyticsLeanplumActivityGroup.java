/*
 * Leanplum activity group that also opens a Localytics session in onCreate and onResume and closes
 * it in onPause, with an upload started after the opening in onCreate and after the closing in
 * onPause.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import android.os.Bundle;

import com.leanplum.activities.LeanplumActivityGroup;

import jp.co.solnevan.mtl.cameran.android.util.LocalyticsUtil;

public class LocalyticsLeanplumActivityGroup extends LeanplumActivityGroup {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//セッションを開始
		LocalyticsUtil.getLocalyticsSession(this).open();         
		//Localyticsのアップロードの処理走らせる
		LocalyticsUtil.getLocalyticsSession(this).upload();        
	}
	
	@Override
	protected void onPause() {
		//セッションを終了
		LocalyticsUtil.getLocalyticsSession(this).close();
		//Localyticsのアップロードの処理走らせる
		LocalyticsUtil.getLocalyticsSession(this).upload();
		// The session is closed and uploaded before the superclass pause runs.
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//Localysticsのセッション再開
		LocalyticsUtil.getLocalyticsSession(this).open(); 
	}

}
