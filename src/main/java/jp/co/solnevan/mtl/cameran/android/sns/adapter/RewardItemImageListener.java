/*
 * Shows a reward row's icon only after its bitmap has loaded: the image view is hidden when
 * loading starts and is made visible with the new bitmap on completion, while failure and
 * cancellation leave it as loading left it.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class RewardItemImageListener implements ImageLoadingListener {

    final RewardPointItemAdapter adapter;
    /**
     * Holder of the row whose icon this listener updates; bindItem creates a new listener each
     * time it binds a row.
     */
    final RewardItemViewHolder holder;

    RewardItemImageListener(RewardPointItemAdapter adapter, RewardItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    // 読み込み開始時はアイコンを隠す
    @Override
    public void onLoadingStarted(String s, View view) {
        holder.imageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        holder.imageView.setImageBitmap(bitmap);
        holder.imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }
}
