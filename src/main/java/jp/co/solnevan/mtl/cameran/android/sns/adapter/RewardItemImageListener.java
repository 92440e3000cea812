package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.h.a.b.a.b;
import com.h.a.b.f.a_2;

/**
 * Image load callbacks for one reward row. The icon is hidden while loading and shown only once a
 * bitmap arrives.
 */
class RewardItemImageListener implements a_2 {

    final RewardPointItemAdapter adapter;
    final RewardItemViewHolder holder;

    RewardItemImageListener(RewardPointItemAdapter adapter, RewardItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    // 読み込み開始時はアイコンを隠す
    @Override
    public void a(String s, View view) {
        // Hides the previous icon of a recycled row until the new image is ready.
        holder.imageView.setVisibility(View.INVISIBLE);
    }

    /**
     * On failure the icon stays invisible because it was hidden when loading started.
     */
    @Override
    public void a(String s, View view, b failReason) {

    }

    @Override
    public void a(String s, View view, Bitmap bitmap) {
        holder.imageView.setImageBitmap(bitmap);
        holder.imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void b(String s, View view) {

    }
}
