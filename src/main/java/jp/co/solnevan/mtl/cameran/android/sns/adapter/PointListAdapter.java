/*
 * Shows purchasable point items in an ArrayAdapter list. Position 0 is drawn as a header, the
 * position stored by refreshFooterPosition as a footer, and every other position as an item row.
 * getView inflates the layout for the position's kind, stores a kind-specific holder in the tag,
 * then binds according to the holder's class. Every row sends its taps to the one click listener
 * given to the constructor, and buy buttons carry their item as the tag. refreshFooterPosition
 * must run after the contents change, because footerPosition starts at -1 and until then no
 * position is a footer.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseIabItemListDto;
import calvizo.core.http.DisplayUtils;

public class PointListAdapter extends ArrayAdapter<ApiResponseIabItemListDto.ApiResponseIabItemDto> {
	/**
	 * Used for the inflater, the font asset and string lookups.
	 */
	private Context context = null;
	private LayoutInflater inflater = null;

	/**
	 * クリックリスナ
	 */
	private View.OnClickListener clickListener;

	/**
	 * フッタの位置
	 */
	private int footerPosition = -1;

	/**
	 * Loaded once from the app assets in the constructor and applied to the point text, the
	 * description and the buy button on each bind.
	 */
	private Typeface typeface;
	
	/**
	 * Top padding for descriptions that contain multibyte characters, computed once from 5 by
	 * DisplayUtils.dpToPx.
	 */
	private int padding;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param clickListener
	 * @param resource リソースID
	 * @param spotItemList アイテムリスト
	 */
	public PointListAdapter(Context context, View.OnClickListener clickListener, int resource, List<ApiResponseIabItemListDto.ApiResponseIabItemDto> spotItemList) {
		super(context, resource, spotItemList);
		this.context = context;
		this.clickListener = clickListener;

		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Futura-CondensedMedium.otf");
		padding = DisplayUtils.dpToPx(context, 5);
	}

	private PointHeaderHolder createHeaderHolder(View view) {
		PointHeaderHolder holder = new PointHeaderHolder();
		holder.headerBackground = (ImageView) view.findViewById(R.id.sns_get_point_item_header_bg);

		return holder;
	}

	private void bindFooterListeners(PointFooterHolder holder) {
		holder.descriptionView.setOnClickListener(clickListener);
		holder.linkView1.setOnClickListener(clickListener);
		holder.linkView2.setOnClickListener(clickListener);
	}

	private void bindHeaderListeners(PointHeaderHolder holder) {
		// Header and footer rows only get listeners here, and their content comes from their
		// layouts.
		holder.headerBackground.setOnClickListener(clickListener);
	}

	private void bindPointItem(PointItemHolder holder, int position) {
		ApiResponseIabItemListDto.ApiResponseIabItemDto item = getItem(position);

		bindPointDescription(holder, item);

		// The tag lets the shared click listener know which item's button was tapped.
		holder.buyButton.setTag(item);
		holder.buyButton.setBackgroundResource(R.drawable.s_limited_pointlist_btn_open);
        holder.buyButton.setTypeface(typeface);
		holder.buyButton.setOnClickListener(clickListener);

		// A purchased item shows the purchased message in place of its price.
		if ((context != null) && (item.alreadyPurchased())) {
			// 購入済みなら
			holder.buyButton.setText(context.getString(R.string.msg_point_purchase_already));
		} else {
			// 未購入なら
			holder.buyButton.setText(item.getPrice());
		}
	}

	private void bindPointDescription(PointItemHolder holder, ApiResponseIabItemListDto.ApiResponseIabItemDto item) {
		String[] descriptions = item.getDescription();
		// Without descriptions, the method returns and does not touch either text view.
		if ((descriptions == null) || (descriptions.length == 0)) {
			return;
		}

		// An empty first entry sets the point text INVISIBLE, so it keeps its space in the row.
		if (!TextUtils.isEmpty(descriptions[0])) {
            holder.pointView.setVisibility(View.VISIBLE);
			holder.pointView.setText(descriptions[0]);
            holder.pointView.setTypeface(typeface);
		} else {
			holder.pointView.setVisibility(View.INVISIBLE);
		}

		if ((descriptions.length > 1) && !TextUtils.isEmpty(descriptions[1])) {
			// On Android's default UTF-8 charset, "100" gives 3 bytes for 3 chars, so it has no
			// multibyte text. "ポイント" gives 12 bytes for 4 chars, so it does.
			boolean isContainMultiByte = descriptions[1].getBytes().length != descriptions[1].length();
            holder.pointDescView.setVisibility(View.VISIBLE);
			holder.pointDescView.setText(descriptions[1]);
            holder.pointDescView.setTypeface(typeface);

			// The padding changes only on API 14 or higher, and lower versions keep the layout's
			// padding.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// 再利用された行でも積み重ならないよう上余白は毎回設定し直す
				holder.pointDescView.setPadding(holder.pointDescView.getPaddingLeft(), isContainMultiByte ? padding : 0,
						holder.pointDescView.getPaddingRight(), holder.pointDescView.getPaddingBottom());
			}
		} else {
			holder.pointDescView.setVisibility(View.INVISIBLE);
		}
	}

	private PointFooterHolder createFooterHolder(View view) {
		PointFooterHolder holder = new PointFooterHolder();
		holder.descriptionView = (TextView) view.findViewById(R.id.sns_rwd_get_point_item_description_under_textview);
		holder.linkView1 = (TextView) view.findViewById(R.id.sns_link_textview1);
		holder.linkView2 = (TextView) view.findViewById(R.id.sns_link_textview2);

		return holder;
	}

	private PointItemHolder createPointHolder(View view) {
		PointItemHolder holder = new PointItemHolder();
		holder.pointView = (TextView) view.findViewById(R.id.sns_rwd_get_point_item_point_textview);
		holder.pointDescView = (TextView) view.findViewById(R.id.sns_rwd_get_point_item_point_desc_textview);
		holder.buyButton = (Button) view.findViewById(R.id.sns_rwd_get_point_item_button);

		return holder;
	}

	/**
	 * フッタの位置を更新する
	 */
	public void refreshFooterPosition() {
		// A count of 5 puts the footer at 4, and a count of 0 gives 0. A count of 1 also gives 0,
		// which is the header position, and getView and getItemViewType then treat it as the
		// header.
		footerPosition = getCount() == 0 ? 0 : getCount() - 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Same order as getView: the header test comes before the footer test, so the two always
		// agree on the kind.
		return position == 0 ? 0 : position == footerPosition ? 1 : 2;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Object holder;

		// A new view's layout and holder class are chosen by position in the same order as
		// getItemViewType.
		if (convertView == null) {
			if (position == 0) {
				view = inflater.inflate(R.layout.sns_get_point_item_header_row_layout, null);
				holder = createHeaderHolder(view);
			} else if (position == footerPosition) {
				view = inflater.inflate(R.layout.sns_get_point_item_footer_row_layout, null);
				holder = createFooterHolder(view);
			} else {
				view = inflater.inflate(R.layout.sns_get_point_item_row_layout, null);
				holder = createPointHolder(view);
			}
			view.setTag(holder);
		} else {
			view = convertView;
			// Recycling within a view type means the tag holds the holder class that this position
			// needs.
			holder = view.getTag();
		}

		// Binding is chosen by the holder's class, not by position again.
		if (holder instanceof PointHeaderHolder) {
			bindHeaderListeners((PointHeaderHolder) holder);
		} else if (holder instanceof PointFooterHolder) {
			bindFooterListeners((PointFooterHolder) holder);
		} else if (holder instanceof PointItemHolder) {
			bindPointItem((PointItemHolder) holder, position);
		}

		return view;
	}

}
