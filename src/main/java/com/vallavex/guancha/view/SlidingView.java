package com.vallavex.guancha.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左侧菜单 + 主界面的滑动容器。菜单放在主界面左边（内容坐标 -menuWidth..0），
 * 打开时整体滚动到 scrollX = -menuWidth，主界面右移，屏幕右侧留一条主界面；
 * 关闭时 scrollX = 0。
 */
public class SlidingView extends ViewGroup {

	/** 打开或关闭菜单时回调（每次打开、关闭都会调用） */
	public interface onStateChangeListener {
		boolean stateChange();
	}

	private static final int DURATION = 300;

	private final Scroller mScroller;
	private final int mScreenWidth;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	/** 菜单宽度，主界面露出的宽度为 screenW - mMenuWidth */
	private final int mMenuWidth;

	private View mMainView, mLeftView;
	/** 横向拖动不应移动菜单的子控件（如 ViewPager） */
	private View mOtherView;
	private onStateChangeListener mListener;

	private boolean mOpen;
	private boolean mDragging;
	/** 本次手势从 otherView 内开始，不拦截 */
	private boolean mBlocked;
	private float mDownX, mDownY, mLastX;
	private VelocityTracker mVelocityTracker;

	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postDelayed(this, 16);
			}
		}
	};

	public SlidingView(Context context, int screenW, int screenH) {
		super(context);
		mScroller = new Scroller(context);
		mScreenWidth = screenW;
		mMenuWidth = screenW * 3 / 4;
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
	}

	/**
	 * 绑定主界面、左菜单；right 目前未使用（传 null）
	 */
	public void initScreenSize(View main, View left, View right) {
		mMainView = main;
		mLeftView = left;
		addView(left);
		addView(main);
	}

	public void setOnStateChangeListener(onStateChangeListener listener) {
		mListener = listener;
	}

	public void setotherView(View view) {
		mOtherView = view;
	}

	/** 关闭左菜单，显示主界面 */
	public void showMain() {
		smoothTo(false);
	}

	/** 菜单打开则关闭，关闭则打开 */
	public void showLeftOrMain() {
		smoothTo(!mOpen);
	}

	private void smoothTo(boolean open) {
		mOpen = open;
		int target = open ? -mMenuWidth : 0;
		removeCallbacks(mScrollRunnable);
		mScroller.abortAnimation();
		if (getWidth() == 0) {
			// 尚未布局，直接到位
			scrollTo(target, 0);
		} else {
			mScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, DURATION);
			post(mScrollRunnable);
		}
		if (mListener != null) {
			mListener.stateChange();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			w = mScreenWidth;
		}
		setMeasuredDimension(w, h);
		int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		if (mMainView != null) {
			mMainView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
		}
		if (mLeftView != null) {
			mLeftView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY), hs);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int h = b - t;
		if (mLeftView != null) {
			mLeftView.layout(-mMenuWidth, 0, 0, h);
		}
		if (mMainView != null) {
			mMainView.layout(0, 0, r - l, h);
		}
	}

	/** 触点是否落在 otherView 上 */
	private boolean inOtherView(MotionEvent ev) {
		if (mOtherView == null || !mOtherView.isShown()) {
			return false;
		}
		int[] loc = new int[2];
		mOtherView.getLocationOnScreen(loc);
		Rect rect = new Rect(loc[0], loc[1], loc[0] + mOtherView.getWidth(), loc[1] + mOtherView.getHeight());
		return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
	}

	private void onDown(MotionEvent ev) {
		mDownX = mLastX = ev.getX();
		mDownY = ev.getY();
		mDragging = false;
		mBlocked = !mOpen && inOtherView(ev);
	}

	private void startDrag(float x) {
		mDragging = true;
		mLastX = x;
		removeCallbacks(mScrollRunnable);
		mScroller.abortAnimation();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			// 菜单打开时，点在露出的主界面上由自己处理（点击关闭）
			return mOpen && ev.getX() >= -getScrollX();
		case MotionEvent.ACTION_MOVE:
			if (mBlocked) {
				return false;
			}
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && (mOpen || dx > 0)) {
				startDrag(ev.getX());
				return true;
			}
			return false;
		default:
			return mDragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && !mBlocked && Math.abs(x - mDownX) > mTouchSlop) {
				startDrag(x);
			}
			if (mDragging) {
				int sx = getScrollX() - (int) (x - mLastX);
				sx = Math.max(-mMenuWidth, Math.min(0, sx));
				scrollTo(sx, 0);
				mLastX = x;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float vx = mVelocityTracker.getXVelocity();
				if (vx > mMinFlingVelocity) {
					smoothTo(true);
				} else if (vx < -mMinFlingVelocity) {
					smoothTo(false);
				} else {
					smoothTo(getScrollX() < -mMenuWidth / 2);
				}
			} else if (mOpen && x >= -getScrollX()) {
				// 点击露出的主界面关闭菜单
				showMain();
			}
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			return true;
		}
		return true;
	}
}
