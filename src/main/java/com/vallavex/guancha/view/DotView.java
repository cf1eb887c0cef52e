/*
 * Draws a row of dot bitmaps, horizontally centred on the screen width, with one bitmap for the
 * current index and another for the rest. setDotCount must run before drawing because it sets the
 * start x. setCurrentDot triggers a redraw.
 */
package com.vallavex.guancha.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welnetro.guancha.R;

public class DotView extends View {

	private int radius = 5;
	private int dotcount=0;
	private int currentDotIndex;

	private int distance = 20;
	private int startdraw_x;

	private Bitmap dot_normal;
	private Bitmap dot_current;
	

	private Context context;
	private Paint paint;
	private int viewWidth;
	private int screenWidth;
	public DotView(Context c, AttributeSet a)
	{
		super(c, a);
		init(c);
	}

	public DotView(Context c)
	{
		super(c);
		init(c);
	}

	public void init(Context c)
	{
		context = c;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// The context must be an Activity, or this cast throws.
		screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		dot_normal = BitmapFactory.decodeResource(context.getResources(), R.drawable.dot);
		dot_current = BitmapFactory.decodeResource(context.getResources(), R.drawable.dot_current);
	}
	
	public void setDotCount(int count){
		dotcount = count;
		// The width uses the radius, not the bitmap width. For 5 dots, 10 + 4*20 = 90; on a
		// 720-pixel screen the start is (720-90)/2 = 315, and dots are drawn at 315, 335 … 395.
		viewWidth = radius * 2 + (dotcount - 1) * distance;
		startdraw_x = (screenWidth - viewWidth) / 2;
	}

	public void setCurrentDot(int position)
	{
		// postInvalidate can be called from any thread. An index outside 0 to count-1 marks no dot
		// as current.
		this.currentDotIndex = position;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		for (int i = 0; i < dotcount; i++)
		{
			if (currentDotIndex != i)
				canvas.drawBitmap(dot_normal, startdraw_x + distance * i, 0, paint);
			else
				canvas.drawBitmap(dot_current, startdraw_x + distance * i, 0, paint);
		}
	}

	/**
	 * Call only once the view will no longer draw, since onDraw uses these bitmaps.
	 */
	public void recycle()
	{
		if (dot_normal != null && !dot_normal.isRecycled())
		{
			dot_normal.recycle();
		}
		if (dot_current != null && !dot_current.isRecycled())
		{
			dot_current.recycle();
		}
	}
}
