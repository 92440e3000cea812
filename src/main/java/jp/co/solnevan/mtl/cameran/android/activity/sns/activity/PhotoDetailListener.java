package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Only the three-argument a(String, View, Bitmap) callback does anything; the other callbacks are
 * left empty.
 */
class PhotoDetailListener implements com.h.a.b.f.a_2 {

	final PhotoDetailViewActivity activity;

	PhotoDetailListener(PhotoDetailViewActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void a(String imageUri, View view) {

	}

	@Override
	public void a(String imageUri, View view, Bitmap bmp) {
		// 仮画像を隠して、読み込んだ画像を表示
		activity.placeholderImageView.setImageBitmap(null);
		// The placeholder's bitmap is cleared before hiding it, so it holds no reference once
		// photoImageView shows the loaded one.
		activity.placeholderImageView.setVisibility(View.GONE);
		activity.photoImageView.setImageBitmap(bmp);
	}

	@Override
	public void a(String imageUri, View view, com.h.a.b.a.b reason) {

	}

	@Override
	public void b(String imageUri, View view) {

	}

}
