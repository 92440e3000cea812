/*
 * Shows an account submenu with the current mail address and two one-cell tables, one to change
 * the mail address and one to change the password. onCreateExec stores the address from the
 * fragment arguments, and onCreateViewExec then builds the tables through init and
 * createTableViewCell. Each cell carries an AccountMenuItem tag. onCellClick turns that tag into a
 * numeric change type and opens SnsSettingsUserReconfirmFragment with the type and the stored
 * address. The back button closes the whole hosting activity.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.constants.StampKey;
import jp.co.solnevan.mtl.cameran.android.view.RoundTableView;
import jp.co.solnevan.mtl.cameran.android.view.RoundTableView.OnCellClickListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class SnsSettingsChangeMailAddressMenuFragment extends CommonFragment implements OnCellClickListener {
	public static final String KEY_MAIL_ADDRESS = "key_mail_address";
	private final int TABLE_VIEW_MARGIN = 10;
	private String mMailAddress;

	/**
	 * Inflates one list row and sets its label from a string resource. It tags the row with the
	 * menu item that onCellClick later reads back, shows its icon and applies the enabled flag.
	 */
	private View createTableViewCell(LayoutInflater inflater, int id, AccountMenuItem item, boolean enabled) {
		// Inflated with no parent, so the root layout params in the row's XML are not applied.
		@SuppressLint("InflateParams")
		View cell = inflater.inflate(R.layout.sns_settings_list_main, null);
		TextView text = (TextView) cell.findViewById(R.id.sns_settings_list_main_text);
		text.setText(getStringSafety(id));

		cell.setTag(item);
		ImageView icon = (ImageView) cell.findViewById(R.id.sns_settings_list_main_icon);
		icon.setVisibility(View.VISIBLE);
		cell.setEnabled(enabled);

		return cell;
	}

	private void init(View v, LayoutInflater inflater) {
		Context context = getActivityNotNull().getApplicationContext();

		v.findViewById(R.id.sns_settings_change_mail_address_back_button).setOnClickListener(this);
		TextView mailAddressText = (TextView) v.findViewById(R.id.sns_settings_mail_address_text);
		mailAddressText.setText(mMailAddress);

		{
			ArrayList<View> cellViewList = new ArrayList<View>();
			LinearLayout changeMailAddress_tableViewLayout = (LinearLayout) v.findViewById(R.id.settings_tableViewLayout);
			// Cleared before adding so the container holds only this one table.
			changeMailAddress_tableViewLayout.removeAllViews();
			View cell = createTableViewCell(inflater, R.string.sns_settings_change_mail_address, AccountMenuItem.change_mail, true);
			cellViewList.add(cell);
			// This fragment receives the cell clicks, so every tap lands in onCellClick with the
			// tagged cell view.
			RoundTableView roundTableView = new RoundTableView(context, cellViewList, this, TABLE_VIEW_MARGIN, 0L);
			changeMailAddress_tableViewLayout.addView(roundTableView);
		}

		{
			ArrayList<View> cellViewList = new ArrayList<View>();
			LinearLayout changePassword_tableViewLayout = (LinearLayout) v.findViewById(R.id.sns_settings_change_mail_address_password_tableViewLayout);
			changePassword_tableViewLayout.removeAllViews();
			View cell = createTableViewCell(inflater, R.string.sns_settings_change_password, AccountMenuItem.change_password, true);
			cellViewList.add(cell);
			RoundTableView roundTableView = new RoundTableView(context, cellViewList, this, TABLE_VIEW_MARGIN, 0L);
			changePassword_tableViewLayout.addView(roundTableView);
		}
	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
		// The arguments must be set, with KEY_MAIL_ADDRESS holding the address to show and to pass
		// on; a missing key leaves mMailAddress null.
		mMailAddress = getArguments().getString(KEY_MAIL_ADDRESS);
	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_sns_settings_change_mail_address, container, false);

		init(v, inflater);

		return v;
	}

	@Override
	protected void onClickExec(View view) {
		// A CoreException raised while handling the click is logged and not propagated.
		try {
			switch (view.getId()) {
				case R.id.sns_settings_change_mail_address_back_button:
					// Finishes the activity rather than stepping back a fragment, so the whole
					// activity closes.
					getActivityNotNull().finish();
					break;
			}
		} catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onCellClick(ViewGroup parent, View v, int position, long id) {
		// Cells built by createTableViewCell carry an AccountMenuItem tag; any other tag returns
		// early below without stamping or navigating.
		AccountMenuItem tag = (AccountMenuItem) v.getTag();
		// 1: change mail address, 2: change password
		int changeTpye;
		Bundle args;
		// For example, the change-mail cell gives change_type 1 and stamps
		// SETTING_ACCOUNT_CHANGE_ADDRESS_BTN, while the password cell gives 2 and stamps
		// SETTING_ACCOUNT_CHANGE_PASSWORD_BTN.
		if (AccountMenuItem.change_mail.equals(tag)) {
			changeTpye = 1;
			stampAsync(StampKey.SETTING_ACCOUNT_CHANGE_ADDRESS_BTN, true);
			args = new Bundle();
			args.putInt("change_type", changeTpye);
		} else if (AccountMenuItem.change_password.equals(tag)) {
			changeTpye = 2;
			stampAsync(StampKey.SETTING_ACCOUNT_CHANGE_PASSWORD_BTN, true);
			args = new Bundle();
			args.putInt("change_type", changeTpye);
		} else {
			return;
		}
		// Reached only after a known tag has created args, so both change types forward the same
		// mMailAddress under the "mail_address" key.
		args.putString("mail_address", mMailAddress);
		Fragment fragment = new SnsSettingsUserReconfirmFragment();
		fragment.setArguments(args);
		nextFragment(fragment);
	}
}
