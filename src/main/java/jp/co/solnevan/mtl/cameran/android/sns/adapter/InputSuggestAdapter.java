/*
 * Shows input-completion suggestions in three row kinds: header rows, rows with an empty iconFile
 * (hashtag layout) and rows with an icon (user layout). inflateView chooses the layout from the
 * item when it creates a view and caches that layout's views in an InputSuggestViewHolder on the
 * tag. bindRow then fills only the holder fields that are not null, so one method binds all three
 * layouts. getItemViewType uses the same tests, so a recycled view always has the layout its item
 * needs. setLayoutMode switches between two color sets that apply from the next bind.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseInputSuggestDto;
import jp.co.solnevan.mtl.cameran.android.util.ImageDisplayHelper;

/**
 * 入力補完用アダプタ
 */
public class InputSuggestAdapter extends FooterLoadAdapter {
    /**
     * Used in bindRow to look up colors from resources.
     */
    private Context context;
    private LayoutInflater inflater = null;
    private DisplayImageOptions displayOptions;
    /**
     * 0 selects the default colors and any other value the alternative set; it stays 0 until
     * setLayoutMode is called.
     */
    private int layoutMode;
    private int variant;

    /**
     * コンストラクタ
     *
     * @param context
     *            コンテキスト
     * @param resource
     *            リソースID
     * @param enableLoadMore
     *            追加読み込みの有効フラグ
     * @param listener
     *            クリックリスナ
     */
    public InputSuggestAdapter(Context context, int resource
            , boolean enableLoadMore
            , View.OnClickListener listener) {
        super(context, resource, listener, false, enableLoadMore);
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One rounded-image option set is created here and reused for every icon load.
        displayOptions = ImageDisplayHelper.createRoundedOptions();
    }

    @SuppressLint("InflateParams")
    @Override
    protected View inflateView(int position, View convertView, ViewGroup parent) {

        View view;
        InputSuggestViewHolder holder;

        final ApiResponseInputSuggestDto dto = (ApiResponseInputSuggestDto) getItem(position);

        // The tests run in the same order as getItemViewType: isHeader first, then an empty
        // iconFile.
        if (convertView == null) {
            holder = new InputSuggestViewHolder();

            int id = 0;
            if (dto.isHeader) {
                // ヘッダ
                id = R.layout.sns_official_group_header_layout;
                // A header holder gets only nameView, and its other fields stay null so bindRow
                // skips them.
                view = inflater.inflate(id, null);
                holder.nameView = (TextView) view.findViewById(R.id.group_title_text_view);
            } else if (TextUtils.isEmpty(dto.iconFile)) {
                // ハッシュタグ行
                id = R.layout.sns_hashtag_list_row;
                // Hashtag rows have no icon or id view, so those holder fields stay null.
                view = inflater.inflate(id, null);
                holder.layout = (RelativeLayout) view.findViewById(R.id.suggest_list_layout);
                holder.nameView = (TextView) view.findViewById(R.id.sns_hashtag_list_row_text);
                holder.divider = (View) view.findViewById(R.id.suggest_divider);
            } else {
                // ユーザ行
                id = R.layout.sns_reply_user_list_row;
                view = inflater.inflate(id, null);
                holder.layout = (RelativeLayout) view.findViewById(R.id.suggest_list_layout);
                holder.iconView = (ImageView) view.findViewById(R.id.reply_user_icon_imageview);
                holder.nameView = (TextView) view.findViewById(R.id.reply_username_textview);
                holder.idView = (TextView) view.findViewById(R.id.reply_cameranid_textview);
                holder.divider = (View) view.findViewById(R.id.suggest_divider);
            }
            view.setTag(holder);

            // convertViewから取得
        } else {
            view = convertView;
            // Because the view type matches, the reused tag holds the fields this item's layout
            // needs.
            holder = (InputSuggestViewHolder) view.getTag();
        }

        bindRow(holder, dto);
        return view;
    }

    private void bindRow(InputSuggestViewHolder holder, ApiResponseInputSuggestDto dto) {
        // Returns without binding when either argument is null.
        if (holder == null || dto == null) return;
        // アイコン
        if (holder.iconView != null) {
            if (TextUtils.isEmpty(dto.iconFile)) {
                holder.iconView.setVisibility(View.GONE);
            } else {
                holder.iconView.setVisibility(View.VISIBLE);
                // The icon URL is loaded asynchronously by the shared ImageLoader into the
                // recycled ImageView.
                ImageLoader.getInstance().displayImage(dto.iconFile, holder.iconView, displayOptions);
            }
        }
        // 背景色
        if (holder.layout != null) {
            // For example, layoutMode 0 gives sns_background_default and layoutMode 1 gives
            // suggest_row_background. Header holders have no layout, so the header background
            // comes from its layout file.
            holder.layout.setBackgroundColor(context.getResources().getColor(layoutMode == 0 ? R.color.sns_background_default : R.color.suggest_row_background));
        }

        // ユーザ表示名
        if (holder.nameView != null) {
            holder.nameView.setText(dto.displayName);
            // Header text stays white in every mode.
            if (dto.isHeader) {
                // ヘッダの文字色を変更
                holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                // 通常行の文字色を変更
                holder.nameView.setTextColor(context.getResources().getColor(layoutMode == 0 ? R.color.sns_pink : R.color.white));
            }
        }

        // ユーザID
        if (holder.idView != null) {
            // When cameranId is empty, the id view is hidden and the name keeps the color set
            // above.
            if (TextUtils.isEmpty(dto.cameranId)) {
                holder.idView.setVisibility(View.GONE);
            } else {
                holder.idView.setVisibility(View.VISIBLE);
                holder.idView.setText("@" + dto.cameranId);
                // For a cameranId of "abc", the id line reads "@abc". The name color set above is
                // then replaced by black in mode 0 or white otherwise, so this step must stay
                // after the name binding.
                holder.nameView.setTextColor(context.getResources().getColor(layoutMode == 0 ? R.color.sns_black : R.color.white));
            }
        }

        // 区切り
        if (holder.divider != null) {
            holder.divider.setBackgroundColor(context.getResources().getColor(layoutMode == 0 ? R.color.reward_point_get_list_divider : R.color.suggest_divider));
        }
    }

    /**
     * Stores the values without refreshing the list, so rows already on screen keep their colors
     * until they are bound again.
     */
    public void setLayoutMode(int layoutMode, int variant) {
        this.layoutMode = layoutMode;
        this.variant = variant;
    }

    // ヘッダ・ハッシュタグ行・ユーザ行で別レイアウトのため、再利用は同じ種類の行に限る
    @Override
    public int getItemViewType(int position) {
        ApiResponseInputSuggestDto dto = (ApiResponseInputSuggestDto) getItem(position);
        // A header gives 0, a non-header with an empty iconFile gives 1, and any other item gives
        // 2. These values must stay below getViewTypeCount.
        return dto.isHeader ? 0 : TextUtils.isEmpty(dto.iconFile) ? 1 : 2;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

}
