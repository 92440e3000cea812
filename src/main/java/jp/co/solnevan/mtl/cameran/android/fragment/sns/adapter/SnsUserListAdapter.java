/*
 * Builds rows for an SNS user list, each with an icon, a name and a follow toggle, on top of
 * SnsCommonArrayAdapter, which receives the caller's click listener and footer flag. getViewExec
 * reuses rows through a holder tag and binds the current account. The row container and the toggle
 * both get the account DTO as their tag and share the caller's listener, so the caller learns
 * which account was tapped by reading the clicked view's tag. The toggle is hidden on the
 * signed-in user's own row; on other rows it is checked when the account's follow value equals
 * FOLLOW_ON.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.constants.FollowConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.view.RoundWebImageView;

/**
 * ユーザリスト のための Adapter.
 */
public class SnsUserListAdapter extends SnsCommonArrayAdapter {

	private LayoutInflater mInflate = null;
	private View.OnClickListener mListener;
	/**
	 * Kept so each bind can look up the signed-up user's id.
	 */
	private Context mContext;

	public SnsUserListAdapter(Context context, int textViewResourceId, boolean hasFootEvent, View.OnClickListener onClickListener) {
		super(context, textViewResourceId, onClickListener, true, hasFootEvent);
		mInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListener = onClickListener;
		mContext = context;
	}

	@Override
	protected View getViewExec(int position, View convertView, ViewGroup parent) {

		// 登録済みのユーザ
		UserListViewHolder holder;
		// Inflates and caches child views only when the list offers no recycled row; otherwise the
		// holder comes from the row's tag.
		if (convertView == null) {
			convertView = mInflate.inflate(R.layout.cmr_list_row_sns_userlist, null);
			holder = new UserListViewHolder();
			holder.iconView = (RoundWebImageView) convertView.findViewById(R.id.icon);
			holder.container = (View) convertView.findViewById(R.id.container);
			holder.iconView.setDefaultImageId(R.drawable.cmr_bg_cameranman_mini);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.followToggle = (ToggleButton) convertView.findViewById(R.id.follow_toggle);
			convertView.setTag(holder);
		} else {
			holder = (UserListViewHolder) convertView.getTag();
		}

		// The item is cast to the account DTO, so any other item type in the adapter throws
		// ClassCastException here.
		ApiResponseSnsAccountsAccountDto dto = (ApiResponseSnsAccountsAccountDto) getItem(position);

		// 呼び出し元のリスナを渡し、呼び出し元のOnClick処理に飛ばす
		holder.container.setTag(dto);
		holder.container.setOnClickListener(mListener);
		// Tags are reset on every bind so a recycled row's views point at the current account
		// rather than a previous one.
		holder.followToggle.setTag(dto);
		holder.followToggle.setOnClickListener(mListener);

		holder.iconView.setUri(dto.iconFile);
		holder.iconView.setVisibility(View.VISIBLE);
		holder.iconView.show();

		holder.nameView.setText(dto.displayName);

	    // 自分自身の場合は非表示にする
	    String myUserId = UserInfoManager.getInstance(mContext).getSignupId();
	    // Example: a signup id of "u1" and a dto.identifier of "u1" hide the toggle. A null signup
	    // id shows the toggle on every row.
	    if (myUserId != null && myUserId.equals(dto.identifier)) {
	    	holder.followToggle.setVisibility(View.GONE);
	    } else {
	    	// Visibility is set explicitly because a recycled row may have been hidden as the
	    	// own-account row.
	    	holder.followToggle.setVisibility(View.VISIBLE);

	    	// フォロー状態の場合はチェック状態にする。
			if (FollowConstants.FOLLOW_ON.equals(dto.follow)) {
				// Both branches set the checked state so a recycled toggle never keeps the
				// previous row's state.
				holder.followToggle.setChecked(true);
			} else {
				holder.followToggle.setChecked(false);
			}
	    }

		return convertView;
	}

}
