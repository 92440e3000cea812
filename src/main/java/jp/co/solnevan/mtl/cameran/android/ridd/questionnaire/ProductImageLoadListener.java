/*
 * Image loader callback for the product image on the subscription finish screen. It shows the
 * progress bar while loading and hides it on every outcome; on success it resizes the image view
 * and scales its matrix so the bitmap fits the screen width minus a margin.
 */
package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import calvizo.core.exception.CoreException;
import calvizo.core.http.DisplayUtils;

class ProductImageLoadListener implements ImageLoadingListener {

  final RiddSubscriptionFinishFragment owner;
  final ProgressBar progressBar;
  final ImageView imageView;

  ProductImageLoadListener(RiddSubscriptionFinishFragment fragment, ProgressBar progressBar,
      ImageView imageView) {
    owner = fragment;
    this.progressBar = progressBar;
    this.imageView = imageView;
  }

  @Override
  public void onLoadingStarted(String imageUri, View view) {
    progressBar.setVisibility(View.VISIBLE);
  }

  @Override
  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    // A null bitmap leaves the view's size and matrix untouched; only the progress bar is hidden.
    if (loadedImage != null) {
      int marginPx = 0;
      try {
        // If the conversion throws, the margin stays 0 and the bitmap is scaled to the full screen
        // width.
        marginPx = DisplayUtils.dpToPx(owner.requireActivity(), 18);
      } catch (CoreException e) {
        // ignore
      }

      // スクリーンの横幅にあうように調整する
      float scale = ((float) (CameranApp.screenWidth - marginPx)) / loadedImage.getWidth();
      // Example: a screen width of 1080 px, a margin of 54 px and a 513x300 bitmap give a scale of
      // 1026/513 = 2.0, so the view is 1080 wide and 600 tall, while the scaled bitmap is 1026
      // wide.
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
          CameranApp.screenWidth, (int) (loadedImage.getHeight() * scale));
      imageView.setLayoutParams(layoutParams);

      // 画像拡大縮小を行う
      Matrix matrix = imageView.getImageMatrix();
      // The reset makes this scale replace any earlier one on the view's matrix instead of
      // multiplying into it.
      matrix.reset();
      matrix.postScale(scale, scale);
      imageView.setImageMatrix(matrix);
    }

    progressBar.setVisibility(View.GONE);
  }

  @Override
  public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    progressBar.setVisibility(View.GONE);
  }

  @Override
  public void onLoadingCancelled(String imageUri, View view) {
    progressBar.setVisibility(View.GONE);
  }

}
