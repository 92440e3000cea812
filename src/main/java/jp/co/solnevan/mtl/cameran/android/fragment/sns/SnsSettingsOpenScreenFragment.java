/*
 * Lets the user pick which screen the app opens to, stored through UserInfoManager as mode 1 for
 * camera or mode 2 for SNS home. Tapping either option stores its mode and calls setResources.
 * setResources reads the stored mode back and gives the matching text view the on background and
 * selected colour, and the other view the off style. The back button returns to the previous
 * fragment.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;

/**
 * [SNS]起動画面設定フラグメント
 * 
 */
public class SnsSettingsOpenScreenFragment extends CommonFragment {

	public static final String TAG = SnsSettingsOpenScreenFragment.class.getSimpleName();

	// Layout
	private TextView mHomeTextView;
	private TextView mCameraTextView;

	private int mColorDefault;
	private int mColorSelected;


	/**
	 * Must run after onCreateExec, because setResources uses the colours resolved there.
	 */
	private void init(final View view, final LayoutInflater infrater) {
		// back
		View backButton = view.findViewById(2131362564);
		backButton.setOnClickListener(this);

		// camera
		mCameraTextView = (TextView) view.findViewById(R.id.textview_camera);
		mCameraTextView.setOnClickListener(this);

		// home
		mHomeTextView = (TextView) view.findViewById(R.id.textview_sns_home);
		mHomeTextView.setOnClickListener(this);
		
		setResources();
	}
	
	private void setResources() {

		// 1: カメラ, 2: SNSホーム
		int sns_start_mode = UserInfoManager.getInstance(getActivityNotNull().getApplicationContext()).getSnsStartMode();

		// Mode 1 gives the camera view the on background and selected colour. Any other value
		// gives it the off style.
		int home_background_id = (sns_start_mode == 1 ? R.drawable.shape_button_label_on : R.drawable.shape_button_label_off);
		int home_text_color = (sns_start_mode == 1 ? mColorSelected : mColorDefault);
		mCameraTextView.setBackgroundResource(home_background_id);
		mCameraTextView.setTextColor(home_text_color);
	
		// Mode 2 gives the home view the first background ID and the selected colour. Any other
		// value gives it the second ID and the default colour.
		int camera_background_id = (sns_start_mode == 2 ? 2130838088 : 2130838087);
		int camera_text_color = (sns_start_mode == 2 ? mColorSelected : mColorDefault);
		mHomeTextView.setBackgroundResource(camera_background_id);
		mHomeTextView.setTextColor(camera_text_color);
	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
		// These colours are read by setResources for the unselected and selected options.
		mColorDefault = getResources().getColor(R.color.font_sns_textview_default);
		mColorSelected = getResources().getColor(R.color.font_sns_comment);

	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// xml
		final View view = inflater.inflate(R.layout.fragment_sns_settings_public, container, false);

		// 初期化
		init(view, inflater);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showTabWidget();
	}

	@Override
	protected void onClickExec(View view) {
		int id = view.getId();
		switch (id) {
			case 2131362564:
				((CommonFragmentActivity) getActivityNotNull()).prevFragment();
				break;
				
			case R.id.textview_camera:
				// The mode is stored before redrawing so that setResources reads the new value.
				UserInfoManager.getInstance(getActivityNotNull().getApplicationContext()).setSnsStartMode(1);
				setResources();
				break;
				
			case R.id.textview_sns_home:
				UserInfoManager.getInstance(getActivityNotNull().getApplicationContext()).setSnsStartMode(2);
				setResources();
				break;
		}
	}
}
