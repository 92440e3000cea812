/*
 * Displays images with rounded corners. RoundWebImageView only overrides the createImageView hook
 * of WebImageView so that it supplies a RoundImageView. In RoundImageView, setting a bitmap, a
 * BitmapDrawable, a bitmap resource or a URI ends in drawRound. drawRound shrinks large bitmaps,
 * copies the pixels through a rounded-rectangle mask into a new bitmap and hands that to the base
 * ImageView. The corner radius comes from an optional round attribute read at construction.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.InputStream;

import calvizo.core.view.WebImageView;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.BitmapUtilCameran;
import jp.co.solnevan.mtl.cameran.common.android.util.IOUtil;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

public class RoundWebImageView extends WebImageView{

	public RoundWebImageView(Context context) {
		super(context);
	}

	public RoundWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundWebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Supplies a RoundImageView and passes the same attributes to it, so its round attribute is
	 * read.
	 */
	@Override
	protected ImageView createImageView(Context context, AttributeSet attrs, int defStyle) {
		return new RoundImageView(context, attrs, defStyle);
	}
	
	/**
	 * 角丸用ImageView
	 *
	 */
	public class RoundImageView extends ImageView {
		
		/**
		 * Used by setImage to open content URIs. It is assigned after init, which does not use it.
		 */
		private Context mContext;

		private final String ATTRS_ROUND = "round";

		// 角丸の半径
		private float round = 10.0f;
		
		
		/**
		 * コンストラクタ
		 * @param context コンテキスト
		 */
		public RoundImageView(Context context) {
			super(context);
			init(context, null);
			mContext = context;
		}
		
		/**
		 * コンストラクタ
		 * @param context コンテキスト
		 * @param attrs 属性情報を持つセット
		 */
		public RoundImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context, attrs);
			mContext = context;
		}

		/**
		 * コンストラクタ
		 * @param context コンテキスト
		 * @param attrs 属性情報を持つセット
		 * @param defStyle スタイル
		 */
		public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init(context, attrs);
			mContext = context;
		}
		
		/**
		 * 属性から角丸の半径を読み込みます。
		 * @param attrs 属性情報を持つセット
		 */
		private void init(Context context, AttributeSet attrs) {
			if (attrs != null) {
				String _round = attrs.getAttributeValue(null, ATTRS_ROUND);
				if (_round != null) {
					round = Float.valueOf(_round);
				}
			}
		}
		
		/**
		 * 角丸に変換した画像を表示します。
		 * @param bmp 画像のBitmap
		 */
		private void drawRound(Bitmap bmp) throws WrappedException {
						
			// A bitmap larger than maxSize in both dimensions is scaled to exactly maxSize square;
			// one at or below maxSize in either dimension keeps its size. With maxSize 140, a
			// 400x300 bitmap becomes 140x140 and a 400x120 one stays as it is.
			int maxSize = calvizo.core.http.DisplayUtils.dpToPx(getContext(), 70);
			if (bmp.getWidth() > maxSize && bmp.getHeight() > maxSize) {
				bmp = zoomBitmap(bmp, maxSize, maxSize);
			}

			// Bitmapを生成
			Bitmap.Config config;
			// ARGB_8888 above API level 10 and ARGB_4444 on older versions; both keep an alpha
			// channel, which the transparent corners need.
			if (Build.VERSION.SDK_INT > 10) {
				config = Bitmap.Config.ARGB_8888;
			} else {
				config = Bitmap.Config.ARGB_4444;
			}
			
			Bitmap canvasBitmap = null;
			// On OutOfMemoryError, requests a garbage collection and retries once; a second
			// failure clears the image instead of throwing.
			try {
				canvasBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), config);
			} catch (OutOfMemoryError e) {
				System.gc();
				try {
					canvasBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), config);
				} catch (OutOfMemoryError inner) {
					super.setImageDrawable(null);
					return;
				}
			}
			
			// CanvasにBitmapをセット
			Canvas canvas = new Canvas(canvasBitmap);
			
			// 角丸で画像表示用
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			RectF rectf = new RectF(rect);
			
			// 画像表示
			paint.setAntiAlias(true);
			// Clears the canvas to transparent and draws the rounded rectangle as an opaque mask.
			// With SRC_IN, the source bitmap is then drawn only where the mask has alpha, so the
			// corners stay transparent.
			canvas.drawARGB(0, 0, 0, 0);					
			canvas.drawRoundRect(rectf, round, round, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bmp, rect, rect, paint);
			
			super.setImageDrawable(new BitmapDrawable(getResources(), canvasBitmap));
		}
		
		/**
		 * URIから画像を取得してImageViewに表示します。
		 * @param uri リソース指定
		 * @throws FileNotFoundException ファイルが見つからない場合
		 */
		private void setImage(Uri uri) throws FileNotFoundException, WrappedException {
			// Decodes in two passes: first only the bounds, then the pixels with a sample size
			// that shrinks the image toward screen size.
			InputStream is = null;
			BitmapFactory.Options options;
			Bitmap bmp = null;
			
			int w = calvizo.core.http.DisplayUtils.getScreenWidth(getContext());
			int h = calvizo.core.http.DisplayUtils.getScreenHeight(getContext());
			
			try {
				is = mContext.getContentResolver().openInputStream(uri);
				options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				options.inPurgeable = true;
				
				BitmapFactory.decodeStream(is, null, options);
				
				// Integer ratios of image size to screen size, with the larger one used. A
				// 4000x3000 image on a 1080x1920 screen gives 3 and 1, so inSampleSize is 3. An
				// image smaller than the screen gives 0, which BitmapFactory treats as 1.
				int inSampleSize_w = options.outWidth / w;
				int inSampleSize_h = options.outHeight / h;
				int inSampleSize = Math.max(inSampleSize_w, inSampleSize_h);
				
				options.inJustDecodeBounds = false;
				options.inSampleSize = inSampleSize;
				options.inPurgeable = true;
				
				if (Build.VERSION.SDK_INT > 10) {
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				} else {
					options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				}
				
				// サイズ取得で読み切ったストリームを開き直す
				IOUtil.closeQuietly(is);
				is = mContext.getContentResolver().openInputStream(uri);
				// A stream that cannot be decoded yields null, which clears the image.
				bmp = BitmapFactory.decodeStream(is, null, options);
				if (bmp == null) {
					super.setImageDrawable(null);
					return;
				}
				
				drawRound(bmp);
			} finally {
				IOUtil.closeQuietly(is);
			}
		}
		
		/**
		 * A WrappedException from drawRound is logged and leaves the previous image shown, because
		 * it is thrown before anything is set.
		 */
		@Override
		public void setImageBitmap(Bitmap bm) {
			if (bm != null) {
				try {
					drawRound(bm);
				} catch (WrappedException e) {
					Logger.logException(e);
				}
			} else {
				super.setImageDrawable(null);
			}
		}

		@Override
		public void setImageDrawable(Drawable drawable) {
			// Null clears the image. A BitmapDrawable is rounded; any other Drawable is shown
			// unrounded.
			if (drawable == null) {
				 super.setImageDrawable(null); 
			} else if (!(drawable instanceof BitmapDrawable)) {
				super.setImageDrawable(drawable);
			} else {
				try {
					BitmapDrawable bDrawable = (BitmapDrawable)drawable;
					
					drawRound(bDrawable.getBitmap());
				} catch (WrappedException e) {
					Logger.logException(e);
				}
			}
		}

		@Override
		public void setImageResource(int resId) {
			try {
				// Bitmap resources are rounded; other drawables, such as shapes, go to the base
				// class unrounded. A missing resource is logged and the image is left unchanged.
				Drawable urcDrawable = getResources().getDrawable(resId);
				
				if (urcDrawable instanceof BitmapDrawable) {
					BitmapDrawable bDrawable = (BitmapDrawable)urcDrawable;
					this.drawRound(bDrawable.getBitmap());
				} else {
					super.setImageResource(resId);
				}
			} catch (Resources.NotFoundException e) {
				Logger.logException(e);
			} catch (WrappedException e) {
				Logger.logException(e);
			}
		}

		@Override
		public void setImageURI(Uri uri) {
			// If the URI cannot be opened, this falls back to the base ImageView's own loading,
			// which shows the image unrounded.
			try {
				setImage(uri);
			} catch (FileNotFoundException e) {
				super.setImageURI(uri);
			} catch (WrappedException e) {
				Logger.logException(e);
			}
		}
		
		/**
		 * Scales each axis on its own to hit the exact target size, so the aspect ratio can
		 * change: scaling 200x100 to 140x140 uses factors 0.7 and 1.4.
		 */
		public Bitmap zoomBitmap(Bitmap orgBitmap, int newWidth, int newHeight) throws WrappedException {
			int w = orgBitmap.getWidth();
			int h = orgBitmap.getHeight();
			
			Matrix mtx = new Matrix();
			
			mtx.postScale((float)newWidth / (float)w, (float)newHeight / (float)h);
			
			Bitmap bmp = BitmapUtilCameran.createBitmap(orgBitmap, 0, 0, w, h, mtx, true);
			
			return bmp;
		}
	}
}
