/*
 * Shows an image in an ImageView. It first looks for a cache file named from the MD5 of the URL.
 * On a miss it downloads the image on a new thread, decodes it and writes it to that cache. While
 * loading, the progress view is shown and the image view hidden, and the handler reverses this.
 * The static map links a URL to the view waiting for it. The view's tag under the layout id must
 * still equal the URL before the bitmap is drawn. Each load call overwrites the instance's URL,
 * views and bitmap fields.
 */
package com.vallavex.guancha.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnetro.guancha.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class ImageLoaderDocImage {

	/**
	 * Held weakly, so getBitmap can return null once the bitmap is collected, and the handler then
	 * draws nothing.
	 */
	WeakReference<Bitmap> bitmapReference = null;

	private Handler loaderImageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Removing the map entry before drawing makes a second LOAD_SUCCESS for the same URL
			// do nothing.
			if (msg.what == LOAD_SUCCESS && map.containsKey(mUrl)) {
				ImageView iv = map.get(mUrl);
				map.remove(mUrl);
				Bitmap bm = getBitmap();
				// A view since tagged with another URL under the same layout id fails this check
				// and is left as it is.
				if (bm != null && iv.getTag(mLayoutId).equals(mUrl)) {
					Display dm = ((Activity) iv.getContext())
							.getWindowManager().getDefaultDisplay();

					// For example, a 300-pixel-wide bitmap on a 720-pixel display is shown at
					// natural size, while a 1080-pixel one is shrunk to fit.
					if (bm.getWidth() < dm.getWidth())
						iv.setScaleType(ImageView.ScaleType.CENTER);
					else
						iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
					iv.setImageBitmap(getBitmap());
					if (loadLisneter != null)
						loadLisneter.loadComplete();
					mProgressView.setVisibility(View.GONE);
					iv.setVisibility(View.VISIBLE);
					if (tv != null)
						tv.setVisibility(View.VISIBLE);
				}
			}
		};
	};

	/**
	 * 图片载入监听者
	 * 
	 * @param dataComplete
	 */
	public void setLoadImgComplete(isLoadImgListener dataComplete) {
		loadLisneter = dataComplete;
	}

	public isLoadImgListener loadLisneter;

	/**
	 * 获取已载入的图片
	 * 
	 * @return
	 */
	private Bitmap getBitmap() {
		// 这里是增加一个如果为空处理，就不用每次都去判断啦
		return bitmapReference != null ? bitmapReference.get() : null;
	}

	/**
	 * 图片载入
	 * 
	 * @param url
	 *            图片地址
	 * @param imageView
	 *            图片显示控件
	 * @param isSmall
	 *            是否为小图
	 */
	public void loadImg(int layoutId,String url, ImageView imageView, boolean isSmall,
			View mProgressView) {
		loadImgBy(layoutId,url, imageView, false, mProgressView);
	}

	public void loadImg(int layoutId,String url, ImageView imageView, View mProgressView) {
		loadImgBy(layoutId,url, imageView, true, mProgressView);
	}

	public void loadImg(int layoutId,String url, ImageView imageView, TextView tv,
			View mProgressView) {
		// The TextView stays stored, so later loads through this instance also make it visible.
		this.tv = tv;
		loadImgBy(layoutId,url, imageView, true, mProgressView);
	}

	private View mProgressView;

	private void loadImgBy(int layoutId,String url, final ImageView imageView,
			boolean isHeader, View mProgressView) {
		mUrl = url;
		mLayoutId = layoutId;
		mImageView = imageView;
		this.mProgressView = mProgressView;
		// Precondition: the progress view must contain a TextView with this id, or the next line
		// throws.
		TextView tv = (TextView) mProgressView
				.findViewById(R.id.elv_cat_loading_tip);
		tv.setTextColor(imageView.getContext().getResources()
				.getColor(R.color.white));

		// An empty or null URL only shows a toast; no view changes and nothing is loaded.
		if (TextUtils.isEmpty(mUrl)) {
			Toast.makeText(imageView.getContext(), "OMG，图片地址为空，无法显示图片:(",
					Toast.LENGTH_LONG).show();
		} else {
			this.mProgressView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			String fileName = CommonTool.getMD5Str(url);

			// The check only tests whether the URL ends in "png" after lower-casing: "a/b.PNG"
			// gets ".png", but "a/b.png?w=1" gets ".jpg".
			if (url.toLowerCase().lastIndexOf("png") == url.length() - 3)
				fileName += ".png";
			else
				fileName += ".jpg";
			bitmapReference = new WeakReference<Bitmap>(
					(Bitmap) FileTool.readCacheFile(
							1, fileName,
							imageView.getContext(),
							1));

			if (getBitmap() != null) {
				mImageView.setTag(mLayoutId, mUrl);
				// If another view already waits for this URL, the map keeps that one and this view
				// is only tagged.
				if (!map.containsKey(mUrl))
					map.put(mUrl, mImageView);
				// Even on a cache hit, drawing happens later, when the handler processes the
				// message.
				loaderImageHandler.sendEmptyMessage(LOAD_SUCCESS);
			} else {
				mImageView.setTag(mLayoutId, mUrl);
				if (!map.containsKey(mUrl))
					map.put(mUrl, mImageView);
				new Thread() {
					@Override
					public void run() {
						HttpURLConnection conn = null;
						InputStream is = null;
						try {
							try {
								URL tempUrl = new URL(mUrl);
								conn = (HttpURLConnection) tempUrl.openConnection();
								conn.setDoInput(true);
								int resCode = conn.getResponseCode();
								// On any other status the reference still holds the empty result
								// of the cache miss, so the check below removes the map entry.
								if (resCode == HttpURLConnection.HTTP_OK) {
									is = conn.getInputStream();

									BitmapFactory.Options options = new BitmapFactory.Options();
									// RGB_565 takes 2 bytes per pixel, half of ARGB_8888, and has
									// no alpha channel.
									options.inPreferredConfig = Bitmap.Config.RGB_565;
									options.inPurgeable = true;
									options.inInputShareable = true;

									Bitmap bitmap = BitmapFactory.decodeStream(is,
											null, options);
									// The same naming rule as the lookup, so the next load of this
									// URL finds the written file.
									String fileName = CommonTool.getMD5Str(mUrl);

									if (mUrl.toLowerCase().lastIndexOf("png") == mUrl
											.length() - 3)
										fileName += ".png";
									else
										fileName += ".jpg";
									FileTool.write2CacheFile(
											1,
											fileName, bitmap, imageView.getContext(),
											1);
									is.close();
									is = null;
									bitmapReference = new WeakReference<Bitmap>(
											bitmap);
								}

								if (getBitmap() != null) {
									// 载入完毕后处理
									loaderImageHandler
											.sendEmptyMessage(LOAD_SUCCESS);
								} else {
									map.remove(mUrl);
								}
							} catch (Exception ex) {
								// The entry is dropped, but the progress view stays visible and
								// the image view hidden.
								map.remove(mUrl);
								ex.printStackTrace();
							} finally {
								// The stream was set to null after the normal close, so it is
								// closed here only after an exception.
								try {
									if (is != null) {
										is.close();
									}
								} catch (IOException ioe) {
								}
								if (conn != null) {
									conn.disconnect();
								}
							}
						} catch (OutOfMemoryError oome) {
							System.gc();
						}
					}
				}.start();
			}
		}
	}

	private String mUrl;
	private ImageView mImageView;
	private TextView tv;
	private int mLayoutId;
	public static final int SAVE_SUCCESS = 1;
	/**
	 * The only message code the handler acts on.
	 */
	public static final int LOAD_SUCCESS = 0;
	/**
	 * Static and shared by every instance: URL to the view waiting for it. Synchronized, because
	 * the worker threads remove entries while the UI thread adds them.
	 */
	private static Map<String, ImageView> map = Collections.synchronizedMap(new HashMap<String, ImageView>());
	public static final String IMAGE_URL = "IMAGE_URL";

	/**
	 * 图片载入监听者
	 * 
	 */
	public interface isLoadImgListener {
		/**
		 * Called on the handler's thread after the bitmap is set and before the progress view is
		 * hidden.
		 */
		public void loadComplete();
	}

	class ImageObj {
		boolean isSmall;
		ImageView imageView;
	}
}
