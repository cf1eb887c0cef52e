/*
 * Shows a four-page intro pager. Its last page carries a start button that stores
 * CONFIG/LOAD_SLOGAN = "1", opens MainActivityGroup and finishes this screen. SplashActivity reads
 * that flag to go straight to the main screen on later launches.
 */
package com.vallavex.guancha.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vallavex.guancha.utils.CommonTool;
import com.welnetro.guancha.R;

import java.util.ArrayList;
import java.util.List;

public class SloganActivity extends Activity {

	private ViewPager vp;
	private ViewPaperAdapter adapter;
	final static String TAG = "SloganActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slogan);
		vp = (ViewPager) findViewById(R.id.vp_slogan);

		adapter = new ViewPaperAdapter(this);
		vp.setAdapter(adapter);

	}

	private class ViewPaperAdapter extends PagerAdapter {

		/**
		 * The page count comes from this array; its last entry becomes the page with the start
		 * button.
		 */
		private int[] pics = new int[] { R.drawable.slogan1,
				R.drawable.slogan2, R.drawable.slogan3, R.drawable.slogan4 };
		/**
		 * Every page view is built once in the constructor and kept, so instantiateItem re-adds
		 * stored views instead of creating new ones.
		 */
		private List<View> vs = new ArrayList<View>();

		public ViewPaperAdapter(Context context) {

			for (int i = 0; i < pics.length; i++) {
				// Only the last index (3 here) gets a FrameLayout that stacks the start button
				// over the image.
				if (i == pics.length - 1) {
					FrameLayout rl = new FrameLayout(context);
					ViewGroup.LayoutParams params0 = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT);
					rl.setLayoutParams(params0);
					ImageView iv = new ImageView(context);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT);
					iv.setLayoutParams(params);
					iv.setBackgroundResource(pics[i]);
					rl.addView(iv);

					Button b = new Button(context);
					b.setBackgroundResource(R.drawable.slogan_start);
					rl.addView(b);
					FrameLayout.LayoutParams params_b = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					params_b.gravity = Gravity.BOTTOM | Gravity.CENTER;
					Display display = getWindowManager().getDefaultDisplay();
					int height = display.getHeight();
					// The button sits 16% of the display height above the bottom; for example, a
					// height of 1280 gives 1280 × 0.16 = 204.8, truncated to 204 px.
					params_b.bottomMargin = (int) (height * 0.16F);
					b.setLayoutParams(params_b);
					b.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The flag is stored before navigating, so the next launch of
							// SplashActivity skips this screen.
							CommonTool.setGlobal("CONFIG", "LOAD_SLOGAN", "1",
									SloganActivity.this);
							Intent intent = new Intent(SloganActivity.this,
									MainActivityGroup.class);
							startActivity(intent);
							// Finishing removes this screen from the back stack, so back from the
							// main screen does not return here.
							finish();
						}
					});

					vs.add(rl);
				} else {
					ImageView iv = new ImageView(context);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT);
					iv.setLayoutParams(params);
					iv.setBackgroundResource(pics[i]);
					vs.add(iv);
				}
			}

		}

		@Override
		public int getCount() {
			return pics.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(vs.get(position), 0);
			return vs.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(vs.get(position));
		}

	}

}
