/*
 * Keeps the type radio group and the horizontal scroll position in step with the pager, and
 * forwards page and scroll-state changes to the activity.
 */
package com.vallavex.guancha.index;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

public class IndexViewPagerChangeListener implements ViewPager.OnPageChangeListener {
	IndexViewPagerActivity ivpa;
	public IndexViewPagerChangeListener(IndexViewPagerActivity c) {
		ivpa=c;
	}
	@Override
	public void onPageSelected(int postion) {
		// Radio button i must match page i.
		RadioButton rb = (RadioButton)ivpa.rgGuanchaType.getChildAt(postion);
		rb.performClick();
		ivpa.autoRefresh(postion);
	}

	@Override
	
	public void onPageScrollStateChanged(int pos) {
		// Receives the pager's scroll state, not a position.
		ivpa.stopPlaySound(pos);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
		if(position==0)
		ivpa.horizontalScrollView.smoothScrollTo(0,0);
		
	}

}
