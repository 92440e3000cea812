/*
 * Shows one photo full screen. onCreate finds the two image views and fills the placeholder at
 * once from a cached file when one exists. It then asks the shared ImageLoader for the photo at
 * the "image_url" extra and hands the results to a PhotoDetailListener built on this activity. The
 * image views are package-visible fields, set before that load starts.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.util.ImageDisplayHelper;

/**
 * A photo ("image_url") over the whole screen; the cached copy stands in while it loads. A tap
 * closes it.
 */
public class PhotoDetailViewActivity extends Activity implements View.OnClickListener {

    ImageView placeholderImageView;
    ImageView photoImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_photo_detail_view);
        placeholderImageView = (ImageView) findViewById(R.id.sns_photo_detail_placeholder_imageview);
        photoImageView = (ImageView) findViewById(R.id.sns_photo_detail_imageview);
        findViewById(R.id.sns_photo_detail_layout).setOnClickListener(this);

        String url = getIntent().getStringExtra("image_url");
        File cached = ImageDisplayHelper.getCachedFile(url);
        if (cached != null) {
            // BitmapFactory.decodeFile returns null for a file it can't decode, which leaves the
            // placeholder empty.
            placeholderImageView.setImageBitmap(android.graphics.BitmapFactory.decodeFile(cached.getPath()));
        }
        ImageLoader.getInstance().loadImage(url, ImageDisplayHelper.createDefaultOptions(), new PhotoDetailListener(this));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
