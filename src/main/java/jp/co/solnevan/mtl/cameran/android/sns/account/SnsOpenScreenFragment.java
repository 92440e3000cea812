/*
 * Settings screen that chooses which screen opens at start, stored in UserInfoManager as 1 for
 * camera or 2 for home. Tapping either button writes the value and redraws both buttons from the
 * stored setting, so the highlight reflects what was saved rather than what was tapped. Any stored
 * value other than 1 or 2 leaves both buttons off. The back button pops the back stack, and
 * resuming shows the tab bar.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;

import calvizo.core.exception.CoreException;

/**
 * 起動画面の切り替え設定画面
 */
public class SnsOpenScreenFragment extends CommonFragment {

	public static final String TAG = SnsOpenScreenFragment.class.getSimpleName();

	/**
	 * Text colours for unselected and selected buttons, read in onInitView. updateButtonStates
	 * uses them, so they must be set before createContentView binds the views.
	 */
	private int colorOff;
	private int colorOn;
	private TextView cameraButton;
	private TextView homeButton;

	/**
	 * 背景色等の設定
	 */
	private void updateButtonStates() throws CoreException {

		// 設定値を取得（1:カメラ 2:ホーム）
		int state = UserInfoManager.getInstance(requireActivity().getApplicationContext()).getSettingStartActivity();

		// 状態を確認して背景画像を設定
		int resCamera = state == 1 ? R.drawable.info_bt_change_camera02_on : R.drawable.info_bt_change_camera02;
		// 状態を確認して文字色を設定
		int colCamera = state == 1 ? colorOn : colorOff;
		// カメラで背景画像を設定
		cameraButton.setBackgroundResource(resCamera);
		// カメラでテキストカラーを設定
		cameraButton.setTextColor(colCamera);

		// 状態を確認して背景画像を設定
		int resHome = state == 2 ? R.drawable.info_bt_change_home02_on : R.drawable.info_bt_change_home02;
		// 状態を確認して文字色を設定
		int colHome = state == 2 ? colorOn : colorOff;
		// ホームで背景画像を設定
		homeButton.setBackgroundResource(resHome);
		// ホームでテキストカラーを設定
		homeButton.setTextColor(colHome);
	}

	/**
	 * Registers this fragment as click listener on the three views whose ids onViewReady switches
	 * on, then draws the initial state from the stored setting.
	 */
	private void bindViews(View v, LayoutInflater inflater) throws CoreException {
		// 戻るボタンの設定
		View backBtn = v.findViewById(R.id.sns_settings_open_screen_fragment_layout_back_button);
		backBtn.setOnClickListener(this);

		// カメラボタンの設定
		cameraButton = (TextView) v.findViewById(R.id.sns_settings_open_screen_fragment_layout_camera_textview);
		cameraButton.setOnClickListener(this);
		// SNSボタンの設定
		homeButton = (TextView) v.findViewById(R.id.sns_settings_open_screen_fragment_layout_home_textview);
		homeButton.setOnClickListener(this);

		// 背景色等の設定
		updateButtonStates();
	}

	/* (非 Javadoc)
	 * @see jp.co.solnevan.mtl.cameran.android.sns.account.CommonFragment#createContentView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws CoreException {
		// レイアウトを生成
		View v = inflater.inflate(R.layout.sns_settings_open_screen_fragment_layout, container, false);
		// Viewsをバインド
		bindViews(v, inflater);
		// 設定したViewを返す
		return v;
	}

	/* (非 Javadoc)
	 * @see jp.co.solnevan.mtl.cameran.android.sns.account.CommonFragment#onInitView(android.os.Bundle)
	 */
	@Override
	protected void onInitView(Bundle savedInstanceState) {
		colorOff = getResources().getColor(R.color.sns_gray);
		colorOn = getResources().getColor(R.color.sns_like_on);
	}

	/* (非 Javadoc)
	 * @see jp.co.solnevan.mtl.cameran.android.sns.account.CommonFragment#onViewReady(android.view.View)
	 */
	@Override
	protected void onViewReady(View v) throws CoreException {
		// Only the three ids registered in bindViews are handled; any other view is ignored. Each
		// setting write is followed by updateButtonStates, so tapping home stores 2, turns home on
		// and turns camera off.
		switch (v.getId()) {
		case R.id.sns_settings_open_screen_fragment_layout_back_button:
			((BaseSnsActivity) requireActivity()).popBackStackSafely();
			break;
		case R.id.sns_settings_open_screen_fragment_layout_camera_textview:
			// カメラ設定
			UserInfoManager.getInstance(requireActivity().getApplicationContext()).setSettingStartActivity(1);
			// 背景色等の設定
			updateButtonStates();
			break;
		case R.id.sns_settings_open_screen_fragment_layout_home_textview:
			// SNS設定
			UserInfoManager.getInstance(requireActivity().getApplicationContext()).setSettingStartActivity(2);
			// 背景色等の設定
			updateButtonStates();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Unlike SnsProfileFragment, which hides the tab bar while shown, this screen keeps it
		// visible.
		showTabBar();
	}

}
