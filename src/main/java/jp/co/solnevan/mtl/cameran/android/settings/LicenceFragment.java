/*
 * Shows the license text and, when available, a device identifier line. createContentView inflates
 * the layout, and setupLicenseViews fills the shared back/close header, joins the license string
 * array into one text, and formats the id line. When given the back button view, onViewReady pops
 * the back stack of the host activity. The tab bar is hidden while the fragment is resumed and
 * shown again on pause.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.sns.account.CommonFragment;
import jp.co.solnevan.mtl.cameran.android.util.IconManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

/**
 * ライセンスの説明ページ
 *
 */
public class LicenceFragment extends CommonFragment {

	/**
	 * Passed as the first format argument of R.string.inquiry_ids, before the device ids.
	 */
	final String inquiryType = "1";

	private void setupLicenseViews(View view) throws CoreException {
		Context context = requireActivity().getApplicationContext();
		// Clicks on the back button go to this fragment, which must therefore be the click
		// listener that CommonFragment expects.
		view.findViewById(R.id.back_btn_imageview).setOnClickListener(this);
		view.findViewById(R.id.left_close_btn_imageview).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.right_close_btn_imageview).setVisibility(View.INVISIBLE);

		TextView tvTitle = (TextView) view.findViewById(R.id.common_back_close_header_layout_title_textview);
		tvTitle.setText(R.string.label_support_menu_licence);
		tvTitle.setVisibility(View.VISIBLE);

		String[] license = getResources().getStringArray(R.array.license);
		TextView licenseText = (TextView) view.findViewById(R.id.setting_about_license_textview);

		// Entries are concatenated with no separator, so any line breaks must already be inside
		// the resource strings.
		StringBuilder licenseBuilder = new StringBuilder();
		for (String l : license) {
			licenseBuilder.append(l);
		}

		licenseText.setText(licenseBuilder.toString());

		TextView idTextView = (TextView) view.findViewById(R.id.setting_ids_textview);
		String ids = IconManager.getFormattedDeviceId(context);
		// A null or empty id hides the line entirely instead of showing a half-filled format
		// string.
		if (!TextUtils.isEmpty(ids)) {
			idTextView.setVisibility(View.VISIBLE);
			idTextView.setText(getString(R.string.inquiry_ids, inquiryType, ids));
		} else {
			idTextView.setVisibility(View.GONE);
		}

	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws CoreException {
		Logger.debug("onCreateViewExec");
		View rootView = inflater.inflate(R.layout.setting_licence_fragment_layout, container, false);
		setupLicenseViews(rootView);
		return rootView;
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		Logger.debug("onCreateExec");
	}

	@Override
	protected void onViewReady(View v) throws CoreException {

		switch (v.getId()) {

			case R.id.back_btn_imageview: {
				// The cast requires the host to be a BaseSnsActivity; any other host throws
				// ClassCastException.
				BaseSnsActivity activity = (BaseSnsActivity) requireActivity();
				activity.popBackStackSafely();
			}
			break;
		}
	}


	@Override
	public void onPause() {
		// Restores the tab bar before the superclass pause, undoing hideTabBar from onResume.
		showTabBar();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		hideTabBar();
	}
}
