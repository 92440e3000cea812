/*
 * Shows follow-candidate users, each with an icon, display name and a toggle that starts checked,
 * and keeps the toggle states in a list parallel to the items added through add. add records an
 * ItemControl and then adds the user, so index n of itemControl describes item n; getViewExec
 * looks up the control by position and the toggle writes back into it through onCheckedChanged.
 * Callers read the results through getCheckedIdList or getItemControlList.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsFollowCandidateUserItemDto;
import jp.co.solnevan.mtl.cameran.android.view.RoundWebImageView;

/**
 * フォロー対象ユーザーリスト
 *
 */
public class SnsAccountFollowUserAdapter extends SnsCommonArrayAdapter implements
		CompoundButton.OnCheckedChangeListener {

	private LayoutInflater mInflate = null;

	//ユーザーリストState
	private List<ItemControl> itemControl = new ArrayList<ItemControl>();

	/*
	 * コンストラクタ
	 */
	public SnsAccountFollowUserAdapter(Context context, int textViewResourceId,
			boolean isShowSex) {
		super(context, textViewResourceId, null, false, isShowSex);

		mInflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * New users default to checked; identifier and candidateType are copied into the control.
	 */
	public void add(ApiResponseSnsFollowCandidateUserItemDto user) {

		ItemControl c = new ItemControl();
		c.id = user.identifier;
		c.state = true;
		c.candidateType = user.candidateType;
		itemControl.add(c);
		super.add(user);
	}

	/**
	 * チェックされているID一覧を返す
	 *
	 * @return
	 */
	public List<String> getCheckedIdList() {
		List<String> ids = new ArrayList<String>();

		for (ItemControl c : itemControl) {
			if (c.state) {
				ids.add(c.id);
			}
		}
		return ids;
	}

	/**
	 * チェックされているリストを返す
	 *
	 * @param checked
	 *            チェックされていない要素を抜き出す場合はfalse
	 * @return
	 */
	public List<ItemControl> getItemControlList(boolean checked) {
		List<ItemControl> l = new ArrayList<ItemControl>();

		for (ItemControl c : itemControl) {
			if (c.state == checked) {
				l.add(c);
			}
		}

		return l;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getViewExec(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (null == convertView) {
			convertView = mInflate.inflate(
					R.layout.follow_user_list_item, null);

			holder = new ViewHolder();

			holder.icon = (RoundWebImageView) convertView.findViewById(R.id.follow_user_list_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.follow_user_list_item_name);
			holder.check = (ToggleButton) convertView.findViewById(R.id.follow_user_list_item_check_button);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ApiResponseSnsFollowCandidateUserItemDto item = (ApiResponseSnsFollowCandidateUserItemDto) getItem(position);

		holder.icon.setDefaultImageId(R.drawable.img_default_user);
		holder.icon.setUri(item.iconFile);
		holder.icon.setVisibility(View.VISIBLE);
		holder.icon.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
		holder.icon.show();

		holder.name.setText(item.displayName);

		// Listener and tag are set before setChecked so any change event writes into this
		// position's control; with the tag set afterwards, the state would land in the control of
		// the item the recycled view showed before.
		holder.check.setOnCheckedChangeListener(this);
		holder.check.setTag(itemControl.get(position));

		holder.check.setChecked(itemControl.get(position).state);


		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is the ItemControl the toggle is bound to; writing into it keeps the state
		// across scrolling and recycling.
		ItemControl c = (ItemControl)buttonView.getTag();
		c.state = isChecked;
		buttonView.setTag(c);
	}

	static class ViewHolder {
		RoundWebImageView icon;
		TextView name;
		ToggleButton check;
	}

	public static class ItemControl {
		public String id;
		public boolean state;
        public int candidateType;
	}
}
