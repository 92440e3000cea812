/*
 * Caches the views of one reward offer row, filled by RewardPointItemAdapter.createHolder and
 * stored as the row's tag so that bindItem can reuse it.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RewardItemViewHolder {

    public ImageView imageView;
    public TextView nameView;
    public TextView typeView;
    public TextView pointView;
    public Button actionButton;
    public TextView descriptionShortView;
    public TextView readMoreView;
    public TextView descriptionLongView;
    public RelativeLayout expandingLayout;
    public TextView closeView;

}
