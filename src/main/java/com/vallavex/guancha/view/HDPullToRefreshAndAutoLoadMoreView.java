/*
 * Adds a "load more" footer to a pull-to-refresh list. The `footer_state` field picks one of five
 * states, and `updateFooterView` turns that state into which footer widgets are visible. The
 * stored `LOAD_MORE_MODE` config value is re-read on each scroll callback. It chooses between two
 * modes: loading on its own when scrolling stops near the end, or showing a tap-to-load button.
 * Callers register a listener and set `setIsMore`, then report each result through
 * `onLoadMoreComplete` or `onLoadError`. `canLoad` is false while a request is pending, which
 * keeps a second load from starting.
 */
package com.vallavex.guancha.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.vallavex.guancha.utils.CommonTool;
import com.welnetro.guancha.R;

public class HDPullToRefreshAndAutoLoadMoreView extends PullToRefreshListView implements AbsListView.OnScrollListener{

	/**
	 * Holds one of `LOAD_INIT` through `LOAD_ERROR`; only `updateFooterView` turns it into
	 * visibility changes.
	 */
	int footer_state;
	static final int LOAD_INIT = 0;
	static final int LOADING_MORE = 1;
	static final int LOADED_MORE = 2;
	static final int LOAD_NO = 3;
	static final int LOAD_ERROR = 4;
	
	View mProgress, mLoadMore;
	Button mButton;
	ListView mListView;
	private View mFooterView;
	/**
	 * True means load on scroll, false means show a tap-to-load button; `getAutoLoadMoreState`
	 * overwrites it from config before each use.
	 */
	boolean modeLoadMore = true;
	/**
	 * Cleared when an error footer is shown, so a failed load is not retried just by scrolling; a
	 * retry tap or `resetFooter` sets it back.
	 */
	boolean canAutoLoadMore = true;

	/**
	 * 重写滑动事件已使修改状态
	 */
	protected boolean isRefreshFoot;

	/**
	 * 加载更多的监听
	 */
	private OnLastItemVisibleListener onLastItemVisibleListener;
	/**
	 * Starts false, so nothing loads until `setIsMore(true)` or `resetFooter` is called.
	 */
	private boolean isMore;
	/**
	 * Set false when a load starts and back to true by `onLoadMoreComplete`, `onLoadError`,
	 * `resetFooter` or `setCanload`; it also starts false.
	 */
	private boolean canLoad;

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		this.onLastItemVisibleListener = listener;
	}
	
	public HDPullToRefreshAndAutoLoadMoreView(Context context) {
		super(context);
		// This constructor and the AttributeSet one set the inherited mode to pull-down-to-refresh before init; the
		// mode constructor passes its own value to the superclass instead.
		mode = MODE_PULL_DOWN_TO_REFRESH;
		init();
	}
	public HDPullToRefreshAndAutoLoadMoreView(Context context, int mode)
	{
		super(context, mode);
		init();
	}

	
	public HDPullToRefreshAndAutoLoadMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mode = MODE_PULL_DOWN_TO_REFRESH;
		init();
	}


	/**
	 * The footer is built with all four views `GONE` and attached once, so nothing shows until a
	 * state is applied.
	 */
	private void init() {
		mListView = getRefreshableView();
		//取消ListView底部自带的分割线
		mListView.setFooterDividersEnabled(false);
		mFooterView = LayoutInflater.from(getContext()).inflate(
				R.layout.hd_list_footer, null);
		mProgress = mFooterView
				.findViewById(R.id.drop_down_list_footer_progress_bar);
		mButton = (Button) mFooterView
				.findViewById(R.id.drop_down_list_footer_button);
		mLoadMore = mFooterView.findViewById(R.id.footerLayout);
		mProgress.setVisibility(View.GONE);
		mButton.setVisibility(View.GONE);
		mLoadMore.setVisibility(View.GONE);
		mFooterView.setVisibility(View.GONE);
		mListView.addFooterView(mFooterView);
		
	}
	
	public void setFootBackground(int colorID){
		mFooterView.setBackgroundColor(getContext().getResources().getColor(colorID));
	}

	/**
	 * An empty value or one that is not all digits gives auto mode; a digit string is parsed and
	 * only a value of 0 gives button mode, so both "0" and "00" give false while "1" gives true.
	 */
	void getAutoLoadMoreState()
	{
		String strModeLoadMore = CommonTool.getGlobal("CONFIG", "LOAD_MORE_MODE", getContext());
		if(TextUtils.isEmpty(strModeLoadMore))	
		{
			modeLoadMore = true;
			return;
		}
		if(TextUtils.isDigitsOnly(strModeLoadMore))
		{
			int flag = Integer.parseInt(strModeLoadMore);
			if(flag == 0)
				modeLoadMore = false;
			else
				modeLoadMore = true;
		}
		else 
			modeLoadMore = true;
	}
	/**
	 * 加载更多完成
	 */
	public final void onLoadMoreComplete() {
		this.canLoad = true;
		footer_state = LOADED_MORE;
		updateFooterView();
	}

	/**
	 * 设置为加载失败
	 */
	public final void onLoadError() {
		this.canLoad = true;
		footer_state = LOAD_ERROR;
		updateFooterView();
	}
	
	/**
	 * 执行重置操作
	 */
	public final void resetFooter() {
		// Removing before re-adding attaches the footer again after `LOAD_NO` detached it, without
		// adding it twice; the state is then reset as if a page had just loaded.
		removeFooter();
		mListView.addFooterView(mFooterView);
		footer_state = LOADED_MORE;
		this.updateFooterView();
		isMore = true;
		this.canLoad = true;
		canAutoLoadMore = true;
	}
	
	/**
	 * 执行初始化操作
	 */
	public final void initFooter() {
		removeFooter();
	}
	
	/**
	 * Does nothing when the list has no footers at all, which is the case after `LOAD_NO` has
	 * already detached this one.
	 */
	private void removeFooter()
	{
		if(mListView.getFooterViewsCount()>0){
			if (mListView != null) {
				if(mFooterView != null)
					mListView.removeFooterView(mFooterView);
			}
		}
	}
	
	private void updateFooterView() {
		switch (footer_state) {
		case LOAD_INIT: {
			mFooterView.setVisibility(View.GONE);
			mLoadMore.setVisibility(View.GONE);
			mButton.setVisibility(View.GONE);
			mProgress.setVisibility(View.GONE);
		}
			break;
		case LOADING_MORE: {
			mFooterView.setVisibility(View.VISIBLE);
			mLoadMore.setVisibility(View.VISIBLE);
			mButton.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.VISIBLE);
			mButton.setText(getContext().getString(
					R.string.drop_down_list_footer_loading_text));
		}
			break;
		case LOADED_MORE: {
			// The mode is re-read here, so a config change takes effect at the next completed
			// load.
			getAutoLoadMoreState();
			// Auto mode hides the whole footer between loads; button mode shows the button with
			// the default text and no progress bar.
			if(modeLoadMore)
			{
				mFooterView.setVisibility(View.GONE);
				mLoadMore.setVisibility(View.GONE);
				mButton.setVisibility(View.GONE);
				mProgress.setVisibility(View.GONE);
				mButton.setText(getContext().getString(
						R.string.drop_down_list_footer_default_text));

			}
			else
			{ 
				mFooterView.setVisibility(View.VISIBLE);
				mLoadMore.setVisibility(View.VISIBLE);
				mButton.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
				mButton.setText(getContext().getString(
						R.string.drop_down_list_footer_default_text));
				// A new listener replaces the previous one each time this state is applied.
				mLoadMore.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tap starts a load only with more data, no pending request and a
						// listener; the footer stays unclickable until a later state sets it
						// clickable again.
						if (isMore && canLoad && onLastItemVisibleListener != null) {
							footer_state = LOADING_MORE;
							updateFooterView();
							canLoad = false;
							v.setClickable(false);
							onLastItemVisibleListener.onLastItemVisible();
						}
					}
				});
				mLoadMore.setClickable(true);
			}
		}
			break;
		case LOAD_NO: {
			// The footer is detached rather than hidden; only `resetFooter` attaches it again.
			removeFooter();
		}
			break;
		case LOAD_ERROR:
		{
			// The re-read value is not used by this branch, which shows the retry button in either
			// mode.
			getAutoLoadMoreState();
			// After an error, scrolling no longer triggers auto-load; a tap on the retry footer
			// or a reset sets canAutoLoadMore back to true.
			canAutoLoadMore = false;
			mFooterView.setVisibility(View.VISIBLE);
			mLoadMore.setVisibility(View.VISIBLE);
			mButton.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			mButton.setText("加载失败,点击重试");
			mLoadMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same guard as the button-mode tap, but it also re-enables auto-loading so
					// scrolling works again after a successful retry.
					if (isMore && canLoad && onLastItemVisibleListener != null) {
						canAutoLoadMore = true;
						footer_state = LOADING_MORE;
						updateFooterView();
						canLoad = false;
						v.setClickable(false);
						onLastItemVisibleListener.onLastItemVisible();
					}
				}
			});
			mLoadMore.setClickable(true);
		}
		break;
		}
	}
	/**
	 * 设置是否可以加载
	 */
	public final void setCanload(boolean flag) {
		this.canLoad = flag;
	}

	/**
	 * Passing false switches to `LOAD_NO` and detaches the footer; passing true only sets the flag
	 * and leaves the footer as it is.
	 */
	public final void setIsMore(boolean flag) {
		this.isMore = flag;
		if (!this.isMore) {
			footer_state = LOAD_NO;
			updateFooterView();
		}
	}
	
	public static interface OnLastItemVisibleListener {
		/**
		 * 加载更多
		 */
		public void onLastItemVisible();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		getAutoLoadMoreState();
		if(modeLoadMore)
		{
		
			// Auto mode fires only once scrolling has stopped, with the end in view, more data
			// present, no earlier error and no pending request.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot && isMore && canAutoLoadMore
					&& canLoad && onLastItemVisibleListener != null) {
				
				canLoad = false;
				footer_state = LOADING_MORE;
				updateFooterView();
				onLastItemVisibleListener.onLastItemVisible();
			}
		}
		else
		{
			// In button mode, a hidden button (for example after a load finished in auto mode) is
			// shown again once the list rests at the end.
			if(mButton.getVisibility() == View.GONE)
			{
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot && isMore) {
					canLoad = true;
					footer_state = LOADED_MORE;
					updateFooterView();
				}
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		getAutoLoadMoreState();
		// `isRefreshFoot` is true within one item of the end: with 20 items, first visible 12 and
		// 7 visible, 12+7=19 ≥ 19, so it is true.
		if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
			isRefreshFoot = true;
		} else {
			isRefreshFoot = false;
		}
	}
}
