/*
 * Full-screen screen that shows one document image whose URL arrives in the "doc_image_url" intent
 * extra. onCreate starts in a loading state, with the progress view shown and the image hidden,
 * and passes both views with the URL to ImageLoaderDocImage.loadImg.
 */
package com.vallavex.guancha.doc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.vallavex.guancha.activity.BaseActivity;
import com.vallavex.guancha.utils.ImageLoaderDocImage;
import com.vallavex.guancha.view.zoomimageview.HDGestureImageView;
import com.welnetro.guancha.R;

public class DocImageShowActivity extends BaseActivity {

	HDGestureImageView iv;

	View layout_loading_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.doc_image_show);

		findViewById(R.id.imagebutton_nav_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		iv = (HDGestureImageView) findViewById(R.id.imageview_doc_image);

		layout_loading_progress = findViewById(R.id.layout_loading_progress);

		// Loading state is set before the load starts; the two failure branches below reverse it
		// themselves.
		layout_loading_progress.setVisibility(View.VISIBLE);
		iv.setVisibility(View.GONE);

		Intent i = getIntent();

		if (null != i) {

			String imgURL = i.getStringExtra("doc_image_url");

			if (null != imgURL) {

				ImageLoaderDocImage il = new ImageLoaderDocImage();

				il.loadImg(R.layout.doc_image_show, imgURL, iv,
						layout_loading_progress);

			} else {
				// A missing URL shows a toast but keeps the screen open, unlike a missing intent,
				// which also finishes it.
				layout_loading_progress.setVisibility(View.GONE);
				iv.setVisibility(View.VISIBLE);
				Toast.makeText(DocImageShowActivity.this, "OMG，图片显示失败:(",
						Toast.LENGTH_LONG).show();
			}
		} else {
			layout_loading_progress.setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
			Toast.makeText(DocImageShowActivity.this, "OMG，图片显示失败:(",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
