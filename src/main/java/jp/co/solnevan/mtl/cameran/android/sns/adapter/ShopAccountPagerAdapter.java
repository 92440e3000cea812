/*
 * Feeds a pager whose first page shows a shop account's icon and display name and whose following
 * pages each show one description. Callers store the data through the setters before pages are
 * built, since instantiateItem reads the fields each time it creates a page. Each page's key
 * object is its own root view, which is added to the container on creation and removed on
 * destruction.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.AutoLinkTextView;
import jp.co.solnevan.mtl.cameran.android.view.TransformableViewPager;
import jp.co.solnevan.mtl.cameran.android.util.ImageDisplayHelper;

@SuppressLint("InflateParams")
public class ShopAccountPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private Context context;
    private View.OnClickListener iconClickListener;
    private String iconTag;
    private String iconUrl;
    private String displayName;
    private List<String> descriptions;

    private DisplayImageOptions imageOptions;

    public ShopAccountPagerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        imageOptions = ImageDisplayHelper.createRoundedOptions();
    }

    /**
     * The tag is set on the icon view, so the listener can read it from the clicked view.
     */
    public void setIconData(View.OnClickListener listener, String tag, String iconUrl) {
        this.iconClickListener = listener;
        this.iconTag = tag;
        this.iconUrl = iconUrl;
    }
    public void setDisplayNameAndDescriptions(String displayName, List<String> descriptions) {
        this.displayName = displayName;
        this.descriptions = descriptions;
    }

    public void setDescriptions(List<String> descriptions) {
        this.descriptions = descriptions;
    }

    /**
     * The container must be a TransformableViewPager, because it is cast to one before the page
     * view is removed.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((TransformableViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // There is one page for the main view plus one per description: three descriptions give
        // four pages, and a null or empty list gives only the main page.
        if (descriptions != null && !descriptions.isEmpty()) {
            return descriptions.size() + 1;
        } else {
            return 1;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated row itself, so a page matches its key only when the
        // two are the same view.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout row;
        if (position == 0) {
            row = (RelativeLayout) inflater.inflate(R.layout.sns_account_row_shop_pager_main, null);
            ImageView iconView = (ImageView) row.findViewById(R.id.sns_account_row_icon_imageview);
            iconView.setOnClickListener(iconClickListener);
            iconView.setTag(iconTag);
            ImageLoader.getInstance().displayImage(iconUrl, iconView, imageOptions);
            TextView displayNameView = (TextView) row.findViewById(R.id.sns_account_row_displayname_textview);
            displayNameView.setText(displayName);
        } else {
            row = (RelativeLayout) inflater.inflate(R.layout.sns_account_row_shop_pager_sub, null);
            // Guards against descriptions being cleared after getCount was read; otherwise page p
            // shows entry p - 1, so page 1 shows the first description.
            if (descriptions != null && !descriptions.isEmpty()) {
                AutoLinkTextView descriptionView = (AutoLinkTextView) row.findViewById(R.id.sns_account_row_description_textview);
                descriptionView.setText(descriptions.get(position - 1));
            }
        }
        // The row is inflated without a parent and attached here, and destroyItem later removes
        // it.
        container.addView(row);
        return row;
    }

}
