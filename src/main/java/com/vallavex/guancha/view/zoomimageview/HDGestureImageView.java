/*
 * Lets the user zoom and pan the shown image by editing a single Matrix. Pinches and double taps
 * go through onZoom, drags go through onMove, and flings run a FlingAnimation that has this view
 * as its listener. Timed effects run one Animation at a time, stepped about every 16 ms by the
 * animator runnable. A new animation replaces the old one, and a touch-down stops it. onZoom,
 * onMove and onComplete each end in applyMatrix, which shifts the image so it is centred when
 * smaller than the view and shows no gap at an edge when larger.
 */
package com.vallavex.guancha.view.zoomimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、拖动和惯性滑动，都通过图片矩阵实现。
 * 第一次触摸时从当前的 scaleType（CENTER / FIT_CENTER）取出矩阵，改用 MATRIX；
 * 重新 setScaleType / setImageBitmap 后仍是普通的 ImageView。
 */
public class HDGestureImageView extends ImageView implements
		FlingAnimationListener, ZoomAnimationListener {

	/** 最大放大倍数（相对于初始显示大小） */
	private static final float MAX_ZOOM = 4f;
	/**
	 * Length of a double-tap zoom in milliseconds; with 16 ms frames, zoomTo reaches t = 1 after
	 * about 13 steps.
	 */
	private static final long ZOOM_DURATION = 200;

	private final Matrix matrix = new Matrix();
	/**
	 * Scratch array for Matrix.getValues, reused by every getScale call.
	 */
	private final float[] values = new float[9];
	/** 初始显示时的缩放，也是最小缩放 */
	private float minScale = 1f;

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	private Animation animation;
	/**
	 * Uptime of the previous step, so each update gets the milliseconds actually elapsed since
	 * then rather than a fixed 16.
	 */
	private long lastTime;
	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			// update returns false when the animation is over; the runnable then clears it and
			// stops posting itself.
			if (animation != null && animation.update(HDGestureImageView.this, now - lastTime)) {
				lastTime = now;
				postDelayed(this, 16);
			} else {
				animation = null;
			}
		}
	};

	public HDGestureImageView(Context context) {
		super(context);
		init(context);
	}

	public HDGestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				onMove(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				FlingAnimation fling = new FlingAnimation();
				fling.setVelocityX(velocityX);
				fling.setVelocityY(velocityY);
				fling.setListener(HDGestureImageView.this);
				runAnimation(fling);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 5% margin treats a scale only slightly above the start as not zoomed, so
				// such a double tap zooms in; zooming out centres on the view's middle, zooming in
				// centres on the tap.
				if (getScale() > minScale * 1.05f) {
					zoomTo(minScale, getWidth() / 2f, getHeight() / 2f);
				} else {
					zoomTo(minScale * 2, e.getX(), e.getY());
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The detector's factor is relative to the previous event, so it is multiplied
				// into the current scale and then clamped to minScale..4 × minScale; for example,
				// minScale 0.5 allows 0.5 to 2.
				float sc = getScale() * detector.getScaleFactor();
				onZoom(Math.max(minScale, Math.min(minScale * MAX_ZOOM, sc)),
						detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		// Happens on the first touch with a drawable: minScale becomes whatever scale the previous
		// scale type produced.
		if (getScaleType() != ScaleType.MATRIX) {
			// 从当前的显示方式接手矩阵
			matrix.set(getImageMatrix());
			minScale = getScale();
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new touch halts a running fling or zoom so that the finger takes over from the
			// current position.
			stopAnimation();
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	private float getScale() {
		matrix.getValues(values);
		// Reads only the X scale, which matches Y as long as scaling stays uniform, as onZoom
		// keeps it.
		return values[Matrix.MSCALE_X];
	}

	private void runAnimation(Animation a) {
		// Replaces any running animation; its first step comes 16 ms later.
		removeCallbacks(animator);
		animation = a;
		lastTime = SystemClock.uptimeMillis();
		postDelayed(animator, 16);
	}

	private void stopAnimation() {
		removeCallbacks(animator);
		animation = null;
	}

	/** 以 (focusX, focusY) 为中心动画缩放到 target */
	private void zoomTo(final float target, final float focusX, final float focusY) {
		final float start = getScale();
		runAnimation(new Animation() {
			long total;

			@Override
			public boolean update(HDGestureImageView view, long runTime) {
				// total adds up real frame times, so t moves linearly from 0 to 1 over
				// ZOOM_DURATION. For example, with start 1 and target 2, the scale is 1.5 after
				// 100 ms.
				total += runTime;
				float t = Math.min(1f, total / (float) ZOOM_DURATION);
				view.onZoom(start + (target - start) * t, focusX, focusY);
				// On the final step, onComplete applies the edge limits once more.
				if (t >= 1f) {
					view.onComplete();
				}
				return t < 1f;
			}
		});
	}

	/** 缩放到绝对比例 sc */
	@Override
	public void onZoom(float sc, float focusX, float focusY) {
		// Turns the absolute target into a factor against the current scale, applied about the
		// focus point; for example, current 1.5 and target 2 give about 1.333.
		float factor = sc / getScale();
		matrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	/** 平移一步 */
	@Override
	public void onMove(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		applyMatrix();
	}

	@Override
	public void onComplete() {
		applyMatrix();
	}

	/** 限制平移：图片比控件小时居中，大时不露出空白 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		// Maps the drawable's intrinsic bounds through the matrix to find where the image now lies
		// in view coordinates.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		matrix.postTranslate(limit(rect.left, rect.right, getWidth()),
				limit(rect.top, rect.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float limit(float start, float end, int size) {
		// The image fits, so it is shifted to the centre: with size 100 and the image spanning
		// 10..50, the shift is (100 − 40) / 2 − 10 = 20, which moves it to 30..70.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		// The image is larger than the view, so a gap at the start or at the end is pulled back; a
		// larger image can't leave both, so at most one branch applies.
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
