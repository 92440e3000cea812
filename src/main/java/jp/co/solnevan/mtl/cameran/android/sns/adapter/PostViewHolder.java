/*
 * Holds the views of one post row: header, content with a paging area, action buttons and footer
 * counts. The image listener and the pager transformer in this package update it while images load
 * and pages slide.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.view.AutoLinkTextView;
import jp.co.solnevan.mtl.cameran.android.view.SplitStringTextView;

/**
 * View holder class for a post list item
 *
 */
class PostViewHolder {

	RelativeLayout rootLayout;
	LinearLayout headerLayout;
	TextView titleView;
	ImageView avatarView;
	TextView nameView;
	TextView dateView;
	TextView timeView;
	ImageView cornerIcon;
	View divider;
	LinearLayout contentLayout;
	
	LinearLayout bottomLayout;
	TextView captionView;
	TextView labelView;
	AutoLinkTextView bodyView;
	ImageView photoView;
	/**
	 * PagerTransformer sets this view's alpha and toggles both arrows below from the pager's
	 * current item.
	 */
	ImageView blurView;
	ImageView nextArrow;
	ImageView prevArrow;
	SplitStringTextView splitText;
	ImageView overlayView;
	Button primaryButton;
	Button secondaryButton;
	LinearLayout buttonBar;
	
	LinearLayout footerLayout;
	LinearLayout likeLayout;
	TextView likeView;
	LinearLayout commentLayout;
	TextView commentView;
	Button moreButton;
	TextView countView;

}
