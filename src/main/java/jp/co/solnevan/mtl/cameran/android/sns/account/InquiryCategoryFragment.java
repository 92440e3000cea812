/*
 * Lists the inquiry categories and opens the detail screen for the one tapped. The first time the
 * content view is created it starts InquiryJsonTask with an InquiryFormatsCallback, which stores
 * the result in inquiryData and calls showCategories. When the view is created again with data
 * already held, showCategories runs directly and no new fetch starts, because firstLoad is cleared
 * after the first fetch. Tapping a row passes the whole data set and the row position to
 * InquiryCategoryDetailFragment through its arguments.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseInquiryJsonDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseInquiryJsonDto.ApiResponseInquiryJsonCategoryDto;
import jp.co.solnevan.mtl.cameran.android.task.api.InquiryJsonTask;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.android.view.MenuCellItem;
import jp.co.solnevan.mtl.cameran.android.view.MenuTableView;
import jp.co.solnevan.mtl.cameran.android.view.OnOptionSelectedListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * お問合せカテゴリ一覧画面
 */
public class InquiryCategoryFragment extends CommonFragment implements
        OnOptionSelectedListener {

    static final String TAG = InquiryCategoryFragment.class.getSimpleName();
    private LinearLayout listContainer;
    /**
     * True until the first fetch has been started; it belongs to the instance, so only a new
     * fragment instance fetches again.
     */
    private boolean firstLoad = true;
    /**
     * Package-private so InquiryFormatsCallback can store the fetched result; it stays null until
     * a result with non-null inquiryFormats arrives.
     */
    ApiResponseInquiryJsonDto inquiryData;

    /**
     * お問合せデータの取得を開始する
     */
    private void onLoginSuccess() {

        (new InquiryJsonTask(this.getAppContext(), new InquiryFormatsCallback(this)))
                .start();
    }

    /**
     * 取得済みのお問合せデータからカテゴリ一覧を表示する
     */
    final void showCategories() throws CoreException {
        // 端末言語
        String language = DeviceUtil.getLanguageCode(this.getAppContext());
        Logger.debug("language:" + language);
        // 多言語リソースなければデフォルトを設定
        if (!inquiryData.inquiryFormats.containsKey(language)) {
            language = "en";
        }
        // 項目を設定
        final Context context = this.requireActivity().getApplicationContext();
        // Rows follow the order of the chosen language's list, so a row's position is the same
        // index the detail screen uses after resolving the language the same way.
        final ArrayList<MenuCellItem> menuCellItemList = new ArrayList<MenuCellItem>();
        for (ApiResponseInquiryJsonCategoryDto category : inquiryData.inquiryFormats
                .get(language)) {
            // The category name serves as both the row label and the row tag.
            final MenuCellItem menuCellItem = new MenuCellItem(category.category, null, true,category.category);
            menuCellItemList.add(menuCellItem);
        }

        // listContainer is assigned in createContentView before the fetch starts, so it is already
        // set when the callback calls this method; clearing it first keeps repeated calls from
        // adding a second table.
        ViewUtils.removeAllChildViews(listContainer);
        final int rightPadding = 10;
        final MenuTableView menuTableView = new MenuTableView(context,
                menuCellItemList, this, rightPadding);

        listContainer.addView(menuTableView);

        // 文字サイズ調整
        ArrayList<View> dataViewList = menuTableView.getViewList();
        // getViewList may return null; otherwise each title gets the text_size_26px dimension,
        // applied in pixels because getDimensionPixelSize has already converted it.
        if (dataViewList != null) {
            for (final View menuItem : dataViewList) {
                final TextView textView = (TextView) menuItem
                        .findViewById(R.id.title);
                final float textSize = context.getResources()
                        .getDimensionPixelSize(R.dimen.text_size_26px);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) throws CoreException {
        View contentView = inflater.inflate(R.layout.sns_inquiry_category_layout,
                null, false);

        // タイトル
        TextView textView = (TextView) contentView.findViewById(R.id.
                sns_inquiry_category_header_title_textview);
        textView.setText(R.string.label_support_menu_inquiry);

        listContainer = (LinearLayout) contentView
                .findViewById(R.id.sns_inquiry_category_linearlayout);

        // 戻ボタン初期化
        ImageView backButton = (ImageView) contentView.findViewById(R.id.
                sns_inquiry_category_back_button);
        backButton.setOnClickListener(this);

        // On a recreated view, data kept from an earlier fetch is shown at once without waiting
        // for another request.
        if (null != inquiryData) {
            showCategories();
        }

        // The fetch runs once per fragment instance; the header progress is hidden here and the
        // callback later dismisses the fragment's progress.
        if (firstLoad) {
            hideHeaderProgress();
            onLoginSuccess();
            firstLoad = false;
        }
        return contentView;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
    }

    @Override
    protected void onViewReady(View view) {
        switch (view.getId()) {
            case R.id.sns_inquiry_category_back_button:
                closeDialogFragment();
                break;

        }
    }

    @Override
    public void onOptionSelected(ViewGroup parent, View view, int position, long id) {
        Fragment fragment = new InquiryCategoryDetailFragment();
        Bundle bundle = new Bundle();

        // The detail screen reads both entries back under these exact keys.
        bundle.putParcelable("KEY_INQUIRY_DATA", inquiryData);
        // position is the row's index in the device-language list, which the detail screen
        // resolves in the same way.
        bundle.putInt("KEY_INQUIRY_CATEGOR", position);
        fragment.setArguments(bundle);
        this.pushFragment(fragment);
    }
}
