/*
 * Caches the views of one notification row. Both image arrays have eight slots, start out empty
 * and are filled by whatever code inflates the row.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

class NotificationViewHolder {
    ImageView icon;

    TextView displayName;

    TextView cameranId;

    View coverView;

    ImageView[] gridImages = new ImageView[8];

    ToggleButton followButton;

    ImageView badge;

    View actionArea;

    ImageView iconImageView;

    TextView messageTextView;

    TextView timeTextView;

    ImageView singleImageView;

    View firstRowContainer;

    View secondRowContainer;

    ImageView[] multiImageViews = new ImageView[8];
}
