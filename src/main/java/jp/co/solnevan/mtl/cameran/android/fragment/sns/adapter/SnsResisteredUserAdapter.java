/*
 * Renders each registered SNS account as a list row with a round icon loaded from the account's
 * icon file and its display name. getView inflates the row layout only when no recycled view is
 * passed. It keeps the two child views in a holder stored as the row's tag, and it rebinds the
 * data on every call.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.view.RoundWebImageView;

/**
 * 登録済みのSNSユーザ一覧のためのAdapter.
 */
public class SnsResisteredUserAdapter extends ArrayAdapter<ApiResponseSnsAccountsAccountDto> {

	/**
	 * Obtained once from the constructor's context and reused for every row inflation.
	 */
	private LayoutInflater mInflate = null;

	public SnsResisteredUserAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResisteredUserViewHolder holder;
		// With no recycled row the layout is inflated and its children are looked up once, and the
		// default icon is set here because it does not vary by item.
		if (convertView == null) {
			convertView = mInflate.inflate(R.layout.cmr_list_row_sns_resisteredusers, null);
			holder = new ResisteredUserViewHolder();
			holder.iconView = (RoundWebImageView) convertView.findViewById(R.id.icon);
			holder.iconView.setDefaultImageId(R.drawable.bg_cameranman);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ResisteredUserViewHolder) convertView.getTag();
		}

		ApiResponseSnsAccountsAccountDto dto = getItem(position);

		// Icon and name are rebound on every call because a recycled row still shows the previous
		// item's data.
		holder.iconView.setUri(dto.iconFile);
		holder.iconView.setVisibility(View.VISIBLE);
		holder.iconView.show();

		holder.nameView.setText(dto.displayName);

		return convertView;
	}

}
