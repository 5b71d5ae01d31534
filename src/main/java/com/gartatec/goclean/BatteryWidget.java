/*
 * Draws a battery gauge by copying a body bitmap, stretching one of two fill bitmaps onto the copy
 * according to the value, printing the value as a centered percentage, and scaling the result to
 * the view's bounds. setValue stores the number and invalidates the view, which leads to onDraw;
 * the three bitmaps are decoded on the first draw and kept after that.
 */
package com.gartatec.goclean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class BatteryWidget extends View{

	private Bitmap backgroundImage = null;
	private Bitmap thumb1Image = null;
	private Bitmap thumb2Image = null;

	private int value = 100;

	public BatteryWidget(Context context) {
		super(context);
		this.setWillNotDraw(false);
	}

	public BatteryWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWillNotDraw(false);
	}

	private void loadImages() {
		BitmapFactory.Options options = new BitmapFactory.Options();
	
		// Turns off density scaling, so the bitmaps keep their stored pixel size and the fixed
		// offsets in onDraw are in those pixels.
		options.inScaled = false;
		
		if(backgroundImage == null){
			backgroundImage = BitmapFactory.decodeResource(this.getResources(),
		    		R.raw.battery_body, options);
		}
		if(thumb1Image == null){
			thumb1Image = BitmapFactory.decodeResource(getResources(),
					R.raw.battery_thumb_1, options);
		}
		if(thumb2Image == null){
			thumb2Image = BitmapFactory.decodeResource(getResources(),
					R.raw.battery_thumb_2, options);
		}
	}
	
	/**
	 * This requests a redraw, so the new value shows. The range is not checked.
	 */
	public void setValue(int value) {
		this.value = value;
		invalidate();
	}

	protected void onDraw(Canvas canvas)
	{		
		loadImages();
		
		// A new mutable copy is made on each draw, so the decoded body bitmap itself is never
		// painted on.
		Bitmap memoryImage = backgroundImage.copy(Bitmap.Config.ARGB_8888, true);
		Canvas memCanvas = new Canvas(memoryImage);
		
		Log.d("BatteryWidget", "memoryImage width:" + String.valueOf(memoryImage.getWidth()) +
				" height:" + String.valueOf(memoryImage.getHeight()) +
				" density:" + String.valueOf(memoryImage.getDensity()));
		Log.d("BatteryWidget", "memCanvas width:" + String.valueOf(memCanvas.getWidth()) +
				" height:" + String.valueOf(memCanvas.getHeight()) +
				" density:" + String.valueOf(memCanvas.getDensity()));
		
		// Values above 20 use the first fill image, and 20 or below use the second. The right edge
		// grows with value: a fill 2 pixels wide at value 50 gives 2 × 2.17 × 50 = 217.
		if(value > 20){
			memCanvas.drawBitmap(thumb1Image, null,
					new Rect(18, 6,
					(int)((double)thumb1Image.getWidth() * 2.17 * ((double)value)),
					thumb1Image.getHeight()),
					null);
		}else{
			memCanvas.drawBitmap(thumb2Image, null,
					new Rect(18, 6,
					(int)((double)thumb2Image.getWidth() * 2.17 * ((double)value)),
					thumb2Image.getHeight()),
					null);			
		}
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(60);
		String text = String.valueOf(value) + "%";
		Paint.FontMetrics fm = new Paint.FontMetrics();
		paint.getFontMetrics(fm);
		// Ascent is negative, so the baseline moves down by half the text height to center it
		// vertically: with ascent -56 and descent 14, it sits 21 pixels below the middle.
		memCanvas.drawText(text,
				memCanvas.getWidth() / 2,
				memCanvas.getHeight() / 2 + (-(fm.ascent + fm.descent) / 2),
				paint);

		int screenWidth = this.getWidth();
		int screenHeight = this.getHeight();
		// Stretches the composed bitmap to the full view size, without keeping its aspect ratio.
		canvas.drawBitmap(memoryImage, null,
				new Rect(0, 0, screenWidth, screenHeight),
				null);
	}
}
