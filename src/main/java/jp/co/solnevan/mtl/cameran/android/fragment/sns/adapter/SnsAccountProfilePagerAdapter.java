/*
 * Pages a profile header: page 0 shows the icon and name, and each following page shows one
 * profile detail string. setData, setIconData and setProfileStrings only store values that
 * instantiateItem reads when a page is created, so a page built earlier keeps its old contents.
 * The icon on page 0 carries the click listener and view tag given to setIconData.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.AutoLinkTextView;
import jp.co.solnevan.mtl.cameran.android.view.RoundWebImageView;
import jp.co.solnevan.mtl.cameran.android.view.TransformableViewPager;

@SuppressLint("InflateParams")
public class SnsAccountProfilePagerAdapter extends android.support.v4.view.PagerAdapter {

    private List<String> mProfileDetails;

    private Context mContext;

    private LayoutInflater mInflater;

    private String mName;

    private String mViewTag;

    private String mIconURI;

    private View.OnClickListener mLinstener;

    public SnsAccountProfilePagerAdapter(Context context) {
        super();

        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // One page for the name plus one per detail: three details give four pages, a null or
        // empty list gives one.
        int count = 1;
        if (null != mProfileDetails && !mProfileDetails.isEmpty()) {
            count += mProfileDetails.size();
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so comparing view and
        // key is enough.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The container is cast to TransformableViewPager before the page view is removed.
        final TransformableViewPager pager = (TransformableViewPager) container;
        pager.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout view = null;

        if (position == 0) {
            view = (RelativeLayout) mInflater.inflate(R.layout.profile_pager_row_name, null);

            RoundWebImageView iconImg = (RoundWebImageView) view.findViewById(R.id.profile_pager_row_icon);
            iconImg.setOnClickListener(mLinstener);
            // The tag lets the shared listener identify this icon.
            iconImg.setTag(mViewTag);
            iconImg.setDefaultImageId(2130837571);
            iconImg.setUri(mIconURI);
            iconImg.show();

            TextView name = (TextView) view.findViewById(R.id.profile_pager_row_name_text);
            name.setText(mName);

        } else if (null != mProfileDetails && !mProfileDetails.isEmpty()) {
            view = (RelativeLayout) mInflater.inflate(R.layout.profile_pager_row_description, null);

            AutoLinkTextView msg = (AutoLinkTextView) view.findViewById(R.id.profile_pager_row_msg);
            // Page n shows detail n-1, since page 0 is the name.
            msg.setText(mProfileDetails.get(position - 1));
        }

        container.addView(view);

        return view;
    }

    /**
     * Only stores the values; nothing is refreshed here.
     */
    public void setData(String name, List<String> profileDetails) {
        mName = name;
        mProfileDetails = profileDetails;
    }

    public void setIconData(View.OnClickListener liscener, String viewTag, String iconUri) {
        mLinstener = liscener;
        mViewTag = viewTag;
        mIconURI = iconUri;
    }

    public void setProfileStrings(List<String> profileDetails) {
        mProfileDetails = profileDetails;
    }
}
