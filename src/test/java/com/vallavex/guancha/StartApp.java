/*
 * Walks the app's launch path under Robolectric. It builds the splash activity and advances the
 * main looper 3.5 s so the splash can start its successor. On a first run it pages through the
 * slogan pager and taps its button. It then follows into the main group, starts the current tab
 * and waits until a shown list has more than two rows and no pull-to-refresh is running. Finally
 * it prints the visible texts and writes a PNG of the decor view.
 */
package com.vallavex.guancha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.guancha.activity.MainActivityGroup;
import com.vallavex.guancha.activity.SloganActivity;
import com.vallavex.guancha.activity.SplashActivity;
import com.vallavex.guancha.view.PullToRefreshBase;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (README): runs the launcher, lets the splash route on, goes
 * through the slogan on a first run, and prints the screen it reaches, saving target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppTest.idle(3500);
		// peek leaves the intent queued, so follow can still take whichever activity the splash
		// started.
		if (SloganActivity.class.getName().equals(peek())) {
			a = AppTest.follow(SloganActivity.class);
			ViewPager vp = (ViewPager) a.findViewById(com.welnetro.guancha.R.id.vp_slogan);
			// Starts at 1 because page 0 is already shown, and ends on the last page before the
			// first visible Button under the pager is clicked.
			for (int i = 1; i < vp.getAdapter().getCount(); i++) {
				vp.setCurrentItem(i);
				AppTest.idle(500);
			}
			AppTest.find(vp, Button.class).performClick();
		}
		final MainActivityGroup main = AppTest.follow(MainActivityGroup.class);
		AppTest.currentTab(main);
		AppTest.waitUntil(() -> {
			ListView lv = AppTest.find(main.getWindow().getDecorView(), ListView.class);
			PullToRefreshBase<?> ptr = AppTest.find(main.getWindow().getDecorView(), PullToRefreshBase.class);
			return lv != null && lv.getCount() > 2 && !ptr.isRefreshing();
		});
		AppTest.idle(1000);
		View decor = main.getWindow().getDecorView();
		System.out.println("Screen: " + main.getClass().getName() + " / "
				+ main.getCurrentActivity().getClass().getName());
		print(decor);
		// The decor must already be laid out, because createBitmap throws for a zero width or
		// height.
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/start.png");
	}

	private static String peek() {
		android.content.Intent i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.peekNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	private static void print(View v) {
		// Skips a view that is not shown or has no area on screen, together with its whole
		// subtree.
		if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
			return;
		}
		// Prints only non-empty texts, indented by two spaces, in tree order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}

}
