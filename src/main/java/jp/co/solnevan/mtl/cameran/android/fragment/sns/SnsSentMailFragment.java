/*
 * Completion screen shown after a mail has been sent. Building the view turns off the host
 * activity's back key, and the screen's button finishes the whole activity rather than popping one
 * fragment; a CoreException from getting the activity is logged, not thrown.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

/**
 * メール送信完了画面
 */
public class SnsSentMailFragment extends CommonFragment {
	@Override
	protected void onClickExec(View view) {
		switch (view.getId()) {
		case R.id.sns_sentmail_button:
        	//アクティビティを終了する
        	try {
				getActivityNotNull().finish();
			} catch (CoreException e) {
				Logger.logException(e);
			}
			break;
		}
	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
	}
	
	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sns_sent_mail_fragment, container, false);
		v.findViewById(R.id.sns_sentmail_button).setOnClickListener(this);
		((CommonFragmentActivity)getActivityNotNull()).setValidBackKey(false);
		return v;
	}

}
