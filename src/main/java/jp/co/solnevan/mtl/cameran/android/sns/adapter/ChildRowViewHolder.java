/*
 * Caches the views of one account row; OfficialPostAdapter fills it once at inflation, and
 * bindChildRow rebinds its contents for each position.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lb.auto_fit_textview.AutoResizeTextView;

class ChildRowViewHolder {
	
	ImageView iconView;
	TextView badgeView;

	AutoResizeTextView usernameView;
	TextView profileView;
	TextView limitedView;
	ToggleButton followButton;
	RelativeLayout baseLayout;
	View bottomLine;
}
