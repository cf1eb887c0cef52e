package com.vallavex.guancha.activity;

import static com.vallavex.guancha.AppTest.idle;
import static com.vallavex.guancha.AppTest.openTab;
import static com.vallavex.guancha.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.guancha.AppTest;
import com.vallavex.guancha.utils.CommonTool;
import com.welnetro.guancha.R;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountActivityTest {

	static AccountActivity account() {
		return (AccountActivity) openTab(R.id.b_account);
	}

	@Test
	public void showsTheStoredUserFromTheServerOrTheLoginPrompt() throws Exception {
		AccountActivity a = account();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_login_infor).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.b_logout).getVisibility());
		a.findViewById(R.id.b_account_goback).performClick();
		idle(1000);
		assertNotEquals("menu open", 0, MainActivityGroup.slidingView.getScrollX());

		CommonTool.setGlobal("User", "userIden", "rBA0001", RuntimeEnvironment.getApplication());
		final AccountActivity b = account();
		final TextView name = (TextView) b.findViewById(R.id.tv_account_name);
		JSONObject user = new JSONObject(AppTest.fetch("http://api.wiki-portal.example/mobile/userInfo.do?user_iden=rBA0001"))
				.getJSONObject("value");
		waitUntil(() -> user.getString("user_nick").equals(name.getText().toString()));
		assertEquals(View.VISIBLE, b.findViewById(R.id.ll_login_success_infor).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.ll_no_login_infor).getVisibility());
		// user_icon "1,0,0,0": only the first badge
		assertEquals(View.VISIBLE, b.findViewById(R.id.iv_account_v).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.iv_account_bian).getVisibility());
		ImageView pic = (ImageView) b.findViewById(R.id.iv_account_head_pic);
		int color = BitmapFactory.decodeStream(new URL(user.getString("user_pic_url")).openStream()).getPixel(8, 8);
		waitUntil(() -> centre(pic) == color);
	}

	/** The colour in the middle of the picture an image view shows. */
	static int centre(ImageView iv) {
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}
}
