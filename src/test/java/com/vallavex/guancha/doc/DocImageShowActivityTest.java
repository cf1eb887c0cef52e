/*
 * Robolectric test that follows an observation screen's picture into the full-size viewer. It
 * reads the first img source from the page the observation's web view loaded and passes it to the
 * page's JavaScript bridge, then follows the viewer activity that starts. Once the image view is
 * shown, it checks that the loading spinner is hidden and checks the bitmap width. The helpers
 * scale and doubleTap let it check that two double taps double the zoom and then restore it.
 * Pressing the back button must finish the viewer.
 */
package com.vallavex.guancha.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.vallavex.guancha.AppTest;
import com.vallavex.guancha.guancha.GuanchaInfoActivity;
import com.vallavex.guancha.guancha.GuanchaInfoActivityTest;
import com.vallavex.guancha.view.zoomimageview.HDGestureImageView;
import com.welnetro.guancha.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DocImageShowActivityTest {

	@Test
	public void showsAnObservationsPictureZoomableAndCloses() throws Exception {
		// Set before the observation screen opens, so external storage reads as mounted for the
		// whole flow.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's SD card
		GuanchaInfoActivity g = GuanchaInfoActivityTest.open(1010);
		WebView gwv = (WebView) g.findViewById(R.id.webview_guancha_view);
		Matcher img = Pattern.compile("<img src=\"([^\"]*)\"").matcher(AppTest.fetch(org.robolectric.Shadows.shadowOf(gwv).getLastLoadedUrl()));
		assertTrue(img.find());
		AppTest.callBridge(gwv, "guanchaShowAction", "showImg", img.group(1));
		// The bridge call starts the viewer asynchronously, so this waits until a start is queued
		// before following it.
		AppTest.waitUntil(() -> org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		DocImageShowActivity show = AppTest.follow(DocImageShowActivity.class);
		HDGestureImageView iv = (HDGestureImageView) show.findViewById(R.id.imageview_doc_image);
		AppTest.waitUntil(() -> iv.isShown());
		assertFalse(show.findViewById(R.id.layout_loading_progress).isShown());
		assertEquals(32, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());

		float before = scale(iv);
		doubleTap(iv);
		// The 0.01 tolerance absorbs float rounding in the matrix; for example, a fit scale of 1.5
		// must read about 3.0 after the first double tap and 1.5 again after the second.
		assertEquals(2 * before, scale(iv), 0.01f);
		doubleTap(iv);
		assertEquals(before, scale(iv), 0.01f);

		show.findViewById(R.id.imagebutton_nav_back).performClick();
		assertTrue(show.isFinishing());
	}

	static float scale(HDGestureImageView iv) {
		float[] v = new float[9];
		iv.getImageMatrix().getValues(v);
		// MSCALE_X is the horizontal scale entry of the 3x3 image matrix, which is the zoom factor
		// while no rotation is applied.
		return v[Matrix.MSCALE_X];
	}

	static void doubleTap(HDGestureImageView iv) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			// All four events share downTime t and are 60 ms apart (t, t+60, t+120, t+180) at the
			// same point (100, 150), close enough in time and place to count as one double tap.
			iv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, actions[i], 100, 150, 0));
		}
		// Lets the zoom animation finish before the caller reads the matrix.
		AppTest.idle(1000);
	}
}
