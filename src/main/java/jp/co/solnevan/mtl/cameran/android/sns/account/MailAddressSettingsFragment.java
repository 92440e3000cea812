/*
 * Shows the account's mail address above two single-row menus, one to change the address and one
 * to change the password. onInitView stores the address from the arguments, and setupLayout writes
 * it into the view, so it appears only if that field is already set when the layout is built. Each
 * row carries its MailAddressMenuItem as the view tag. onOptionSelected reads that tag, records a
 * tracking event and pushes a ReconfirmMailFragment carrying a change_type and the address.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.view.MenuTableView;
import jp.co.solnevan.mtl.cameran.android.view.OnOptionSelectedListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * メールアドレス設定Fragment
 *  
 */
public class MailAddressSettingsFragment extends CommonFragment implements
		OnOptionSelectedListener {

	/**
	 * Address taken from the key_mail_address argument and forwarded to ReconfirmMailFragment
	 * under mail_address.
	 */
	private String mailAddress;

	/**
	 * Builds one menu row: it sets the title from labelId and stores type as the tag that
	 * onOptionSelected later casts back. It also shows the arrow and applies enable, which both
	 * callers pass as true.
	 */
	@SuppressLint("InflateParams")
	private View createMenuCell(LayoutInflater inflater, int labelId,
			MailAddressMenuItem type, boolean enable) {
		// Inflated with no parent, which is what the InflateParams suppression covers; the layout
		// parameters from the XML root are therefore not applied.
		View convertView = inflater.inflate(R.layout.menu_table_view_cell,
				null);

		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(getStringSafe(labelId, new Object[0]));

		convertView.setTag(type);

		// arrow
		convertView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);

		convertView.setEnabled(enable);

		return convertView;
	}

	/**
	 * Hooks up the back button, shows the address and rebuilds both menu containers. Each
	 * container gets its own MenuTableView holding exactly one row.
	 */
	private void setupLayout(View root, LayoutInflater inflater)
			throws CoreException {
		Context context = requireActivity().getApplicationContext();
		// This fragment is the click listener, and the back button id is the case onViewReady
		// switches on.
		root.findViewById(R.id.sns_settings_change_mail_address_menu_fragment_layout_back_button).setOnClickListener(this);

		// メールアドレス
		TextView mailName = (TextView)root.findViewById(R.id.sns_sns_settings_mail_address);
		mailName.setText(mailAddress);

		// メニュー
		{
			ArrayList<View> viewList = new ArrayList<View>();
			LinearLayout layout = (LinearLayout) root
					.findViewById(R.id.sns_settings_fragment_layout_linerlayout_01);
			// Existing children are removed first, so the container ends up holding only the new
			// table.
			layout.removeAllViews();

			// メールアドレスの変更
			viewList
					.add(createMenuCell(
							inflater,
							R.string.label_sns_setting_change_mail_address_menu,
							MailAddressMenuItem.change_mail, true));

			// Passing this makes the fragment the selection listener, so row taps reach
			// onOptionSelected.
			MenuTableView tableView = new MenuTableView(context, viewList,
					this, 10, 0L);
			layout.addView(tableView);
		}
		
		// メニュー
		{
			ArrayList<View> viewList = new ArrayList<View>();
			LinearLayout layout = (LinearLayout) root
					.findViewById(R.id.sns_settings_fragment_layout_linerlayout_02);
			// Cleared for the same reason as the first container, so only the password table
			// remains.
			layout.removeAllViews();

			// パスワードの変更
			viewList
					.add(createMenuCell(
							inflater,
							R.string.label_sns_setting_change_password_menu,
							MailAddressMenuItem.change_password, true));

			MenuTableView tableView = new MenuTableView(context, viewList,
					this, 10, 0L);
			layout.addView(tableView);
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
			throws CoreException {

		// Not attached to container here (false), because the view is returned to the caller.
		View root = inflater.inflate(R.layout.sns_settings_change_mail_address_menu_fragment_layout,
				container, false);

		// レイアウト設定
		setupLayout(root, inflater);

		return root;
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		// Requires the fragment to have been given arguments. A missing key leaves mailAddress
		// null, and the address text then shows empty.
		mailAddress = getArguments().getString("key_mail_address");
	}

	@Override
	protected void onViewReady(View root) {

		// Only the back button is handled. It finishes the whole activity rather than popping this
		// fragment, and any other id is ignored.
		switch (root.getId()) {
		case R.id.sns_settings_change_mail_address_menu_fragment_layout_back_button: {
			try {
				requireActivity().finish();
			} catch (CoreException e) {
				Logger.logException(e);
			}
			break;
		}
		default:
			break;
		}

	}

	@Override
	public void onOptionSelected(ViewGroup parent, View view, int position, long id) {

		// The tag is the MailAddressMenuItem set in createMenuCell. Because equals is called on
		// the constant below, a null tag fails both tests and the tap does nothing.
		MailAddressMenuItem item = (MailAddressMenuItem) view.getTag();

		if (MailAddressMenuItem.change_mail.equals(item)) {
			EventTracker.trackEventWithOptions(getActivity(), 5060, null);
			Bundle arg = new Bundle();
			// change_type is 1 for the mail-change path and 2 in the password branch. Both
			// branches pass the current address under mail_address.
			arg.putInt("change_type", 1);
			arg.putString("mail_address",mailAddress);
			Fragment frag =  new ReconfirmMailFragment();
			frag.setArguments(arg);
			pushFragment(frag);
		} else if (MailAddressMenuItem.change_password.equals(item)) {
			EventTracker.trackEventWithOptions(getActivity(), 5070, null);
			Bundle arg = new Bundle();
			arg.putInt("change_type", 2);
			arg.putString("mail_address",mailAddress);
			Fragment frag =  new ReconfirmMailFragment();
			frag.setArguments(arg);
			pushFragment(frag);
		}
	}

}
