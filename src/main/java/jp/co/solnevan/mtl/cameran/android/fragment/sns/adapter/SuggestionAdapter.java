/*
 * Builds suggestion rows showing an icon, a name, a mutual-friend count and a follow toggle.
 * getViewExec throws CoreException when the item at the position is null. It creates an
 * ItemClickListener for the row's DTO and attaches it to the icon, the name and the whole-item
 * container. The toggle gets the DTO as its tag and the one CheckChangeListener that all rows
 * share. The base adapter receives a null click listener and false, with canUnfollow as its last
 * flag. The follow listener, the user-click listener, the context and the fragment are kept in
 * package-visible fields.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSuggestionPostsDto;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.CommonFragment;
import jp.co.solnevan.mtl.cameran.android.listener.OnFollowListener;
import jp.co.solnevan.mtl.cameran.android.view.RoundWebImageView;

/**
 * Suppresses the lint warning about inflating with a null parent, which getViewExec does.
 */
@SuppressLint("InflateParams")
public class SuggestionAdapter extends SnsCommonArrayAdapter {

	private LayoutInflater mInflate = null;
	OnFollowListener mListener;
	OnClickUserListener mOnClickListener = null;
	Context mContext;
	CommonFragment mFragment;

	/**
	 * One instance serves every row's toggle; each bind sets the row's DTO as the toggle's tag
	 * before attaching it.
	 */
	private View.OnClickListener mCheckChangeListener = new CheckChangeListener(this);

	public SuggestionAdapter(Context context, CommonFragment fragment, int textViewResourceId, boolean canUnfollow,
			OnFollowListener listener, OnClickUserListener onClickListener) {
		super(context, textViewResourceId, null, false, canUnfollow);
		mContext = context;
		mFragment = fragment;
		mInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListener = listener;
		mOnClickListener = onClickListener;
	}

	@Override
	protected View getViewExec(int position, View convertView, ViewGroup parent) throws calvizo.core.exception.CoreException {
		SuggestionViewHolder holder;
		// The item is fetched before any view work so that a null item fails at once, with its
		// position in the message.
		ApiResponseSnsSuggestionPostsDto dto = (ApiResponseSnsSuggestionPostsDto) getItem(position);
		if (dto == null) {
			throw new calvizo.core.exception.CoreException("item is null:" + position);
		}
		// A new listener is created on every bind because it is tied to this row's DTO; on a
		// recycled row it replaces the previous row's listener.
		ItemClickListener l = new ItemClickListener(this, dto);

		if (convertView == null) {
			convertView = mInflate.inflate(R.layout.cmr_list_row_suggestion, null);
			holder = new SuggestionViewHolder();
			holder.iconView = (RoundWebImageView) convertView.findViewById(R.id.icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.mutualFriendsView = (TextView) convertView.findViewById(R.id.mutual_num);
			holder.followToggle = (ToggleButton) convertView.findViewById(R.id.follow_toggle);
			holder.itemContainer = (View) convertView.findViewById(R.id.item_container);
			convertView.setTag(holder);
		} else {
			holder = (SuggestionViewHolder) convertView.getTag();
		}

		// Set on every bind, not only at inflation, since this call sits outside the inflate
		// branch.
		holder.iconView.setDefaultImageId(R.drawable.cmr_bg_cameranman_mini);
		holder.iconView.setUri(dto.iconFile);
		holder.iconView.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);

		// クリック時の処理を設定する。
		holder.iconView.setOnClickListener(l);
		holder.iconView.show();

		holder.nameView.setText(dto.displayName);
		holder.nameView.setOnClickListener(l);

		// 共通フレンド
		if (dto.mutualFriendsCount > 0) {
			String text = mContext.getString(R.string.cmr017_follow, dto.mutualFriendsCount);
			holder.mutualFriendsView.setText(text);
			holder.mutualFriendsView.setVisibility(View.VISIBLE);
		} else {
			// 共通フレンド数が0の場合は見えなくする（高さを維持するためGONEではない）
			holder.mutualFriendsView.setVisibility(View.INVISIBLE);
		}

		holder.followToggle.setTag(dto);
		// Here follow is a boolean and sets the checked state directly, so a recycled toggle does
		// not keep a stale state.
		holder.followToggle.setChecked(dto.follow);
		holder.followToggle.setOnClickListener(mCheckChangeListener);

		holder.itemContainer.setOnClickListener(l);
		return convertView;
	}

	/**
	 * Receives a user identifier on click; the adapter stores the instance in mOnClickListener.
	 */
	public static abstract class OnClickUserListener {
		public abstract void onClick(String identifier);
	}

}
