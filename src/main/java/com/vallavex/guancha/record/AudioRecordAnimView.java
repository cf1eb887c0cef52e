/*
 * Shows a volume meter image chosen from the last decibel value set through RecordVolumeListener.
 * setCurrentRecordVolume only stores the value, and each onDraw picks one of nine drawables, draws
 * it at the top left and asks for another draw 100 ms later, so the meter keeps redrawing itself.
 */
package com.vallavex.guancha.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.welnetro.guancha.R;

public class AudioRecordAnimView extends View implements RecordVolumeListener {

	private Bitmap bitmap;
	private double currentVolume;

	public AudioRecordAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Picks an image before the first draw; with the volume still 0 this is amp1.
		changeVolBitmap();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		changeVolBitmap();
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		// Each draw schedules the next, so the image follows volume changes within about 100 ms.
		postInvalidateDelayed(100);
	}

	void changeVolBitmap() {
		// Below 34 shows amp1; each 1 dB step from 34 up to 40 moves one image higher, through
		// amp2 to amp7; 40 to 50 shows amp8, and 50 or more shows amp9. Example: 37.5 gives amp5.
		// NaN matches no branch and keeps the previous bitmap.
		if (currentVolume < 34) {
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.amp1);
		} else if (currentVolume >= 34 && currentVolume < 35) {
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.amp2);
		} else if (currentVolume >= 35 && currentVolume < 36) {
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.amp3);
		} else if (currentVolume >= 36 && currentVolume < 37) {
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.amp4);
		} else if (currentVolume >= 37 && currentVolume < 38) {
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.amp5);
		} else if (currentVolume >= 38 && currentVolume < 39) {
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.amp6);
		} else if (currentVolume >= 39 && currentVolume < 40) {
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.amp7);
		} else if (currentVolume >= 40 && currentVolume < 50) {
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.amp8);
		} else if (currentVolume >= 50 && currentVolume < 60) {
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.amp9);
		} else if (currentVolume >= 60) {
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.amp9);
		}
	}

	@Override
	public void setCurrentRecordVolume(double volume) {
		// Only stores the value; the image changes on the next scheduled draw.
		currentVolume = volume;
	}
	
}
