/*
 * Shows the "推荐" screen: a title bar with a post-link icon above a tab strip and a ViewPager
 * holding fifteen child fragments. onCreateView inflates the layout once and calls initViews,
 * which builds the post-link dialog, creates one fragment per tabKeys entry and connects
 * MyTabLayout and the ViewPager through one adapter. Picking a tab moves the pager, and swiping
 * the pager moves the tabs, so the two controls stay in step. The dialog text comes from the user
 * info saved in preferences, and onClick opens and closes the dialog.
 */
package com.welnetro.framework.fragment;

import android.os.Bundle;
import android.support.design.widget.MyTabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnetro.framework.bean.UserInfo;
import com.welnetro.framework.util.PreferenceUtils;
import com.welnetro.framework.util.ToastUtils;
import com.welnetro.framework.view.CommentDialog;
import com.welnetro.guancha.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 推荐的页面
 */
@SuppressWarnings("deprecation")
public class RecommendFragment extends BaseFragment implements MyTabLayout.OnTabSelectedListener, View.OnClickListener {

	private final String className = this.getClass().getName();
	private View contentView;

	private MyTabLayout tabLayout;
	private ViewPager viewPager; 
	
	/**
	 * Filled only by initViews, in tab order; slot 1 must hold the SubscribeFragment because
	 * refreshSubscribeList casts that slot.
	 */
	List<Fragment> fragments= new ArrayList<Fragment>();
	/**
	 * Must keep the same length and order as tabKeys (15 entries each), because the fragments are
	 * created by tabKeys index.
	 */
	String[] tabTitles = new String[]{"热点", "订阅", "万物互联","社会热点", "焦点人物", "社科人文","航空航天", "生命科学", "自然地理", "财经","趣生活", "微博热门", "朋友圈", "IN词", "犀牛参考"};
	private String[] tabKeys = new String[] {"redian","dingyue", "wanwuhulian", "shehuiredian", "jiaodianrenwu", "shekerenwen", "hangkonghangtian",  "shengmingkexue", "zirandili", "caijing", "qushenghuo", "weiboremen","pengyouquan", "inci", "xiniucankao"};
	
	CommentDialog postLinkDialog;
	
	private void initViews() {
		// If initPostLinkDialog below fails, this untitled dialog with no content view stays in
		// postLinkDialog; if it succeeds, this dialog is replaced.
		postLinkDialog = new CommentDialog(getActivity());
		postLinkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initPostLinkDialog();
		((TextView) contentView.findViewById(R.id.tv_title_center)).setText("推荐");
		((ImageView) contentView.findViewById(R.id.iv_title_left)).setVisibility(View.GONE);
		ImageView rightImageView = ((ImageView) contentView.findViewById(R.id.iv_title_right));
		rightImageView.setImageResource(R.drawable.icon_post_link);
		rightImageView.setVisibility(View.VISIBLE);
		rightImageView.setOnClickListener(this);
		//创建fragment
		for (int i = 0; i < tabKeys.length; i++) {
			if(i==0) {//热点tab
				HotSpotFragment hotSpotFragment = new HotSpotFragment();
				fragments.add(hotSpotFragment);
			} else if(i==1) {//订阅tab
				SubscribeFragment subscribeFragment = new SubscribeFragment();
				fragments.add(subscribeFragment);
			} else {
				NewsCategoryListFragment fragment = NewsCategoryListFragment.newInstance(i, tabKeys[i]);
				fragments.add(fragment);
			}
		}
		
		RecommendPagerAdapter adapter = new RecommendPagerAdapter(this, getActivity().getSupportFragmentManager());
		
		tabLayout = (MyTabLayout) contentView.findViewById(R.id.tab_recommend);
		viewPager = (ViewPager) contentView.findViewById(R.id.recommend_vp);
		
		// Updates the tab strip when the pager is swiped; onTabSelected below does the reverse.
		MyTabLayout.MyTabLayoutOnPageChangeListener listener = new MyTabLayout.MyTabLayoutOnPageChangeListener(tabLayout);
		viewPager.addOnPageChangeListener(listener);
		viewPager.setAdapter(adapter);
		tabLayout.setTabMode(0);
		tabLayout.setOnTabSelectedListener(this);
		// The tabs are generated from the pager's own adapter, so each tab lines up with one page.
		tabLayout.setTabsFromPagerAdapter(adapter);
	}


	//发外链弹窗
	private void initPostLinkDialog() {
		// Reads the saved user info JSON; a null parse result falls back to an empty UserInfo, so
		// the checks below run instead of failing.
		String UserInfoStr = PreferenceUtils.getString("userinfo");
		Gson gson = new Gson();
		UserInfo userInfo = gson.fromJson(UserInfoStr, UserInfo.class);
		if (userInfo == null) userInfo = new UserInfo();
		// The alias is used when it is non-empty; otherwise the nickname is used.
		String UserNick = TextUtils.isEmpty(userInfo.userAlias)?userInfo.userNick:userInfo.userAlias;
		String text = MessageFormat.format(getString(R.string.post_link), UserNick, "plus.wiki.example");
		// Without a display name or a user id, only a toast is shown, and postLinkDialog keeps
		// whatever it already held.
		if (TextUtils.isEmpty(UserNick) || TextUtils.isEmpty(text) || TextUtils.isEmpty(userInfo.userId)) {
			ToastUtils.show("获取信息失败");
		} else {
			postLinkDialog = new CommentDialog(getActivity());
			postLinkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_post_link, null);
			TextView postLinkTv = (TextView) view.findViewById(R.id.tv_message);
			Button ok = (Button) view.findViewById(R.id.btn_ok);
			ok.setOnClickListener(this);

					// The nickname span assumes the formatted text puts the name at offset 3; a
					// name "abc" covers characters 3 to 6. Its click does nothing, so the span
					// only recolors the name.
					SpannableString span = new SpannableString(text);
					int color = getResources().getColor(R.color.c3292D5);
					// 昵称可点击
					span.setSpan(new ClickableSpan() {
						@Override
						public void updateDrawState(TextPaint ds) {
							ds.setColor(color);
							ds.setUnderlineText(false);
						}

						@Override
						public void onClick(View widget) {
						}
					}, 3, 3 + UserNick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					// 外链可点击
					int start = text.indexOf("plus.wiki.example");
					// The start index is the first match of the link text, and tapping that span
					// closes the dialog.
					span.setSpan(new ClickableSpan() {
						@Override
						public void updateDrawState(TextPaint ds) {
							ds.setColor(color);
							ds.setUnderlineText(false);
						}
						
						@Override
						public void onClick(View widget) {
							postLinkDialog.dismiss();
						}
					}, start, start + "plus.wiki.example".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					//点击事件生效
					postLinkTv.setText(span);
					// Without LinkMovementMethod, taps never reach the ClickableSpan handlers and
					// the spans only change the colour.
					postLinkTv.setMovementMethod(LinkMovementMethod.getInstance());	
					
			postLinkDialog.setContentView(view);
		}
	}

	
	public void refreshSubscribeList() {
		// Before the view exists the list is empty, so this does nothing.
		if(fragments!=null&&!fragments.isEmpty())
			((SubscribeFragment)fragments.get(1)).refreshList();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_right:
			// The dialog is built on demand if it is still null, and shown only if that build
			// produced one.
			if(postLinkDialog == null) initPostLinkDialog();
			if(postLinkDialog != null) postLinkDialog.show();
			break;
			
		case R.id.btn_ok:
			postLinkDialog.dismiss();
			break;
			
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// contentView is cached, so initViews and the fragment list are built only on the first
		// call.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_recommend, container, false);
			initViews();
		}
		return contentView;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onTabReselected(MyTabLayout.Tab tab) {
		
	}


	@Override
	public void onTabSelected(MyTabLayout.Tab tab) {
		viewPager.setCurrentItem(tab.getPosition());
	}


	@Override
	public void onTabUnselected(MyTabLayout.Tab tab) {
		
	}
	
}
