/*
 * Checks that a push carrying a guancha_id goes through PushDealActivity, which finishes at once
 * and opens GuanchaInfoActivity with the same id. It also checks that leaving that screen returns
 * to the home tab. The first case turns the index pager to page 2 beforehand, so the test can see
 * the home intent reset it to 0. The second case leaves by the hardware back key and checks that
 * the home intent asks for tab_index 0.
 */
package com.vallavex.guancha.push;

import static com.vallavex.guancha.AppTest.follow;
import static com.vallavex.guancha.AppTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.vallavex.guancha.AppTest;
import com.vallavex.guancha.activity.MainActivityGroup;
import com.vallavex.guancha.guancha.GuanchaInfoActivity;
import com.vallavex.guancha.index.IndexViewPagerActivity;
import com.welnetro.guancha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushDealActivityTest {

	@Test
	public void aPushOpensTheObservationAndBackLeadsToTheHomeIndex() throws Exception {
		ActivityController<MainActivityGroup> main = Robolectric.buildActivity(MainActivityGroup.class).setup();
		IndexViewPagerActivity index = (IndexViewPagerActivity) AppTest.currentTab(main.get());
		// Page 2 exists only once the type tabs have loaded, so the test waits for more than two
		// radio buttons before moving the pager.
		AppTest.waitUntil(() -> ((android.view.ViewGroup) index.findViewById(R.id.rg_guancha_type)).getChildCount() > 2);
		ViewPager vp = (ViewPager) index.findViewById(R.id.viewpager_index);
		vp.setCurrentItem(2);

		GuanchaInfoActivity g = push(1011);
		g.findViewById(R.id.imagebutton_nav_back).performClick();
		assertTrue(g.isFinishing());
		assertTrue(follow(PushDealActivity.class).isFinishing());
		Intent home = nextStarted();
		assertEquals(MainActivityGroup.class.getName(), home.getComponent().getClassName());
		// The intent goes to the running main group rather than a new one, which is what lets the
		// assertion below see this same pager reset.
		main.newIntent(home);
		assertEquals(0, vp.getCurrentItem());

		g = push(1010);
		g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(g.isFinishing());
		home = nextStarted();
		assertEquals(MainActivityGroup.class.getName(), home.getComponent().getClassName());
		assertEquals(0, home.getIntExtra("tab_index", -1));
	}

	/** What a push notification for an observation opens. */
	static GuanchaInfoActivity push(int id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PushDealActivity.class).putExtra("guancha_id", id);
		// Robolectric's setup runs create, start and resume, so the router must already be
		// finishing when it returns.
		assertTrue(Robolectric.buildActivity(PushDealActivity.class, i).setup().get().isFinishing());
		GuanchaInfoActivity g = follow(GuanchaInfoActivity.class);
		assertEquals(id, g.getIntent().getIntExtra("guancha_id", 0));
		return g;
	}
}
