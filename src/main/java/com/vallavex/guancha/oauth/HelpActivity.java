/*
 * Shows a three-page swipeable help guide with a dot indicator. The last page carries an Enter
 * button that opens MainActivityGroup and closes the guide. The Intent's showstate extra decides
 * both whether the title bar's right button is visible and whether the Enter button is visible, so
 * it is read before the adapter builds its pages. The pager listener tracks the page while
 * scrolling and moves the indicator dot only once the scrolling settles.
 */
package com.vallavex.guancha.oauth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vallavex.guancha.activity.MainActivityGroup;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.view.DotView;
import com.welnetro.guancha.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助页面
 * 
 */
public class HelpActivity extends BaseLayoutActivity{
	private final static String tag = "HelpActivity";
	private ViewPaperAdapter adapter;
	private ViewPager vp;
	private DotView dotview;
	/**
	 * Last position reported by onPageScrolled; copied to the dot view when scrolling stops.
	 */
	private int currentPage;
	/**
	 * false, which is also the value when the extra is absent, hides the right title button and
	 * leaves the Enter button visible; true hides the Enter button.
	 */
	private boolean showState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d(tag, "HelpActivity");
		//showState为标识，如果是第一次启动，则设置状态为false，启动后进入主界面，如果不是第一次启动，说明已经经历了第一次的使用
		//那就赋值为true，同时禁用进入主界面按钮，不显示按钮，不需要再进入主界面
		Intent i = getIntent();
		if(i!=null){
			showState = i.getBooleanExtra("showstate", false);
			if(!showState){
				titlebar.setButtonRightVisiable(false);
			}
			dotview = (DotView) v.findViewById(R.id.dv_help);
			vp = (ViewPager) v.findViewById(R.id.vp_help);
			// The adapter reads showState in its constructor, so it must be created after
			// showState is assigned.
			adapter = new ViewPaperAdapter(HelpActivity.this);
			// One dot per page, which is three with the current pictures.
			dotview.setDotCount(adapter.getCount());
			dotview.setCurrentDot(0);
			vp.setAdapter(adapter);
			vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					L.d(tag, "onPageSelected-----"+position);
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					L.d(tag, "onPageScrolled-----"+position);
					// onPageScrolled reports the leftmost visible page, so while a swipe goes from
					// page 1 toward page 2 this holds 1 until the swipe settles on 2.
					currentPage=position;
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					L.d(tag, "onPageScrollStateChanged-----"+state);
					// 0 is ViewPager.SCROLL_STATE_IDLE, so the dot moves only after a swipe
					// settles, using the last position from onPageScrolled.
					if(state==0){
						dotview.setCurrentDot(currentPage);
					}
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dotview stays null when no Intent was delivered, because it is only looked up inside the
		// Intent check.
		if(dotview!=null){
			dotview.recycle();
		}
	}

	@Override
	public int setContainerID() {
		return R.layout.help_layout;
	}

	@Override
	public String setTitleName() {
		return "帮助引导";
	}
	
	private class ViewPaperAdapter extends PagerAdapter{
		/**
		 * One page per drawable. The last index gets the button overlay, so adding a picture moves
		 * the button to the new last page.
		 */
		private int[] pics = {R.drawable.help1, R.drawable.help2, R.drawable.help3};
		/**
		 * Pages are built once in the constructor; instantiateItem and destroyItem only attach and
		 * detach these same views.
		 */
		private List<View> vs = new ArrayList<View>();
		public ViewPaperAdapter(Context context){
			for(int i=0;i<pics.length;i++){
				if(i == pics.length - 1){	//最后一页加上按钮
					FrameLayout rl = new FrameLayout(context);
					ViewGroup.LayoutParams params_rl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					rl.setLayoutParams(params_rl);
					
					ImageView iv = new ImageView(context);
					rl.addView(iv);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					iv.setLayoutParams(params);
					iv.setBackgroundResource(pics[i]);
					
					Button b = new Button(context);
					rl.addView(b);
					FrameLayout.LayoutParams  params_b = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					params_b.gravity=Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
					// FrameLayout margins are raw pixels, so the gap under the button changes size
					// with screen density.
					params_b.bottomMargin = 50;
					b.setLayoutParams(params_b);
					b.setText("进入");
					b.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(HelpActivity.this, MainActivityGroup.class);
							startActivity(intent);
							finish();
						}
					});
					if(showState){	//说明进入前已经启动过，隐藏按钮，所以这个界面就是个普通的知识性的呈现界面
						b.setVisibility(View.GONE);
					}
					vs.add(rl);
				}else{	//非最后一页，直接加载图片文件即可
					ImageView iv = new ImageView(context);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
			// An identity check is enough because instantiateItem returns the page view itself as
			// the key.
			return view == object;
		}
		
		/**
		 * Attaches the prebuilt view for this position at child index 0 and returns that view as
		 * the page key.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(vs.get(position), 0);
			return vs.get(position);
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(vs.get(position));
		}
	}
}
