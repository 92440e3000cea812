/*
 * SNS-based activity that shows one web fragment chosen from intent extras. createIntent packs the
 * type, URL, header text and header id; onCreate reads them back, defaulting to 0 or null, and
 * builds the fragment. Type 1 shows the terms, 2 the privacy policy, and any other value a general
 * web fragment for the URL.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.settings.TermsFragment;
import jp.co.solnevan.mtl.cameran.android.settings.WebViewFragment;
import jp.co.solnevan.mtl.cameran.android.sns.account.PrivacyPolicyFragment;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class WebViewBaseActivity extends BaseSnsActivity{

	// Intentを生成
	public static Intent createIntent(Context context, int type, String url, String headerText, int titleId) {
		// The extra keys here must match the ones onCreate reads.
		Intent intent = new Intent(context, WebViewBaseActivity.class);

		// 種類
		intent.putExtra("TYPE", type);

		// URL
		intent.putExtra("URL", url);

		// ヘッダーテキスト
		intent.putExtra("TITLE", headerText);

		// ヘッダー種別
		intent.putExtra("HEADERTYPE", titleId);

		return intent;
	}

	/**
	 * 表示するFragmentを作成
	 * @param type 種類
	 * @param url URL
	 * @param headerText ヘッダー文字列
	 * @param headerTextId ヘッダー種別
	 * @return Fragment
	 */
	private Fragment createFragment(int type, String url, String headerText, int headerTextId){
		Fragment f = null;

		switch (type) {
		case 1:
			f = TermsFragment.newInstance(headerTextId);
			break;
		case 2:
			f = PrivacyPolicyFragment.newInstance(headerTextId);
			break;
		default:	// 共通
			f = WebViewFragment.newInstance(url, headerText, headerTextId);
			break;
		}

		return f;
	}

	/**
	 * Overridden to do nothing, so calls from the base class leave the back stack as it is.
	 */
	@Override
	protected void clearBackStack() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Intentより種類、URL、ヘッダー文字、ヘッダー種別を取得
		Intent intent = getIntent();
		int type = intent.getIntExtra("TYPE", 0);
		String url = intent.getStringExtra("URL");
		String headerText = intent.getStringExtra("TITLE");
		int headerTextId = intent.getIntExtra("HEADERTYPE", 0);

		// The fragment is built on every create but only added when there is no saved state.
		Fragment f = createFragment(type, url, headerText, headerTextId);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Added only on first creation; after a state restore the restored fragment
		// stays alone in the container.
		if (savedInstanceState == null) {
			ft.add(R.id.fragment_layout, f).commit();
		}

        // The URL is logged only in test mode.
        if(FeatureFlags.isTestMode()){
            Logger.debug(WebViewBaseActivity.class.getSimpleName(), "url=" + url);
        }
	}
}
