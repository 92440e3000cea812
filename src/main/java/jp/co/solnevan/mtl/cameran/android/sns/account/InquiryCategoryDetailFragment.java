/*
 * Shows the detail options of one inquiry category and opens a feedback mail when one of them is
 * tapped. createContentView reads the inquiry data and category position from the arguments
 * bundle, then populateView builds a MenuTableView with one cell per detail string of that
 * category. getSelectedCategory resolves the category from the device language, falling back to
 * "en", and both populateView and onOptionSelected call it, so inquiryData and categoryIndex must
 * be set before either runs. onOptionSelected builds the mail body from the category name, the
 * tapped cell's tag and a string resource, then starts the mail intent.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.MailUtils;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.android.view.MenuCellItem;
import jp.co.solnevan.mtl.cameran.android.view.MenuTableView;
import jp.co.solnevan.mtl.cameran.android.view.OnOptionSelectedListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * お問合せカテゴリ詳細画面
 */
public class InquiryCategoryDetailFragment extends CommonFragment implements
        OnOptionSelectedListener {
    private static final String TAG = InquiryCategoryDetailFragment.class.getSimpleName();
    /** メニューリスト */
    private LinearLayout listContainer;
    /** お問合せデータ */
    private ApiResponseInquiryJsonDto inquiryData;
    /** 選択されたカテゴリの位置 */
    private int categoryIndex;

    /**
     * Looks up the category list for the device language and returns the entry at categoryIndex,
     * using the "en" list when that language key is absent; for example, a device in "fr" with
     * only "ja" and "en" keys reads from the "en" list. The "en" list must exist and categoryIndex
     * must lie inside the chosen list. InquiryCategoryFragment picks its list the same way, so the
     * index it passes points at the same category here.
     */
    private ApiResponseInquiryJsonCategoryDto getSelectedCategory() {
        // 端末言語
        String language = DeviceUtil.getLanguageCode(this.getAppContext());
        // 端末の言語のお問合せデータがない場合、EN使用
        if (!inquiryData.inquiryFormats.containsKey(language)) {
            language = "en";
        }
        return inquiryData.inquiryFormats.get(language).get(categoryIndex);
    }

    /**
     * Fills the header with the category name, replaces the list area with a fresh menu table of
     * detail cells, sets their text size, hides the explanation text and turns the back button
     * into a back arrow.
     */
    private void populateView(View contentView) throws CoreException {
        ApiResponseInquiryJsonCategoryDto category = this.getSelectedCategory();

        // タイトル
        TextView textView = (TextView) contentView
                .findViewById(R.id.sns_inquiry_category_header_title_textview);
        textView.setText(category.category);

        listContainer = (LinearLayout) contentView
                .findViewById(R.id.sns_inquiry_category_linearlayout);

        // 項目を設定
        final Context context = this.requireActivity().getApplicationContext();
        final ArrayList<MenuCellItem> menuCellItemList = new ArrayList<MenuCellItem>();

        // Each detail string is also the cell tag, which onOptionSelected reads back as the mail's
        // Detail line.
        for (String detail : category.details) {
            final MenuCellItem menuCellItem = new MenuCellItem(detail, null, true,detail);
            menuCellItemList.add(menuCellItem);
        }

        // Existing children are removed first so that a second call replaces the table instead of
        // stacking another one below it.
        ViewUtils.removeAllChildViews(listContainer);
        final int rightPadding = 10;
        final MenuTableView menuTableView = new MenuTableView(context,
                menuCellItemList, this, rightPadding);

        listContainer.addView(menuTableView);

        // 文字サイズ調整
        ArrayList<View> dataViewList = menuTableView.getViewList();
        // getViewList may return null, in which case the text size is left as the table set it.
        // getDimensionPixelSize already converts to pixels, so the size is applied with
        // COMPLEX_UNIT_PX to avoid scaling it a second time.
        if (dataViewList != null) {
            for (final View menuItem : dataViewList) {
                final TextView menuTextView = (TextView) menuItem
                        .findViewById(R.id.title);
                final float textSize = context.getResources()
                        .getDimensionPixelSize(R.dimen.text_size_26px);
                menuTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
        // お問合せ説明テキスト非表示
        textView = (TextView) contentView
                .findViewById(R.id.sns_inquiry_category_explain_textview);
        // The explanation text in the shared layout is not used on the detail screen.
        textView.setVisibility(View.GONE);
        // 戻ボタン初期化
        ImageView backButton = (ImageView) contentView
                .findViewById(R.id.sns_inquiry_category_back_button);
        // 戻矢印に差し替え
        backButton.setImageDrawable(this.getResources().getDrawable(
                R.drawable.header_btn_back));
        // onViewReady closes the dialog when it receives this button's id.
        backButton.setOnClickListener(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) throws CoreException {
        View contentView = inflater.inflate(R.layout.
                sns_inquiry_category_layout, null, false);
        // bundleから初期化
        Bundle mbundle = this.getArguments();
        // Without arguments the screen stays empty, and inquiryData stays null, so onOptionSelected
        // would fail.
        if (null != mbundle) {
            // These keys must match the ones InquiryCategoryFragment.onOptionSelected writes,
            // spelling included; a missing int key yields position 0.
            inquiryData = (ApiResponseInquiryJsonDto) mbundle.getParcelable("KEY_INQUIRY_DATA");
            categoryIndex = mbundle.getInt("KEY_INQUIRY_CATEGOR");
            this.populateView(contentView);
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
        // For a category "Account" and a tapped detail "Cannot log in", the body reads
        // "Category:Account", a newline, "Detail:Cannot log in", a blank line, then the
        // msg_inquiry_degail_mail text.
        String mail_body = TextUtils.concat(
                "Category:", getSelectedCategory().category, "\n",
                "Detail:",(String) view.getTag(),"\n\n",
                getString(R.string.msg_inquiry_degail_mail))
                .toString();
        try {
            // If building the intent throws CoreException, the error is logged and no mail app is
            // opened.
            startActivitySafe(MailUtils.createFeedbackIntentWithBody(
                    requireActivity(), mail_body));
        } catch (CoreException e) {
            Logger.error(e);
        }
    }
}
