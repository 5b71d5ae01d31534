/*
 * A LinearLayout that paints its own backdrop: a solid fill with a grid of three columns by four
 * rows. It also shows a short toast when four or more pointers touch it. Calling
 * setWillNotDraw(false) in both constructors is what lets onDraw run, since a ViewGroup skips its
 * own drawing by default.
 */
package com.gartatec.goclean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * The Class MoreLayout.
 */
public class MoreLayout extends LinearLayout
{

	/** The ig toast. */
	private Toast igToast = null;

	/**
	 * Instantiates a new more layout.
	 *
	 * @param context the context
	 */
	public MoreLayout(Context context)
	{
		super(context);
		setWillNotDraw(false);
	}

	/**
	 * Instantiates a new more layout.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public MoreLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		Paint background = new Paint();
		background.setARGB(255, 221, 226, 230);
		background.setStyle(Paint.Style.FILL);
		canvas.drawPaint(background);

		Paint grid = new Paint();
		grid.setARGB(255, 167, 183, 194);
		grid.setStyle(Paint.Style.STROKE);
		grid.setStrokeWidth(1.0f);
		Rect rect = canvas.getClipBounds();
		// Cell size comes from the clip bounds. For 300 by 400 pixels, width and height are both
		// 100, giving vertical lines at x 100 and 200 and horizontal ones at y 100, 200 and 300.
		// Integer division drops any remainder, so the last column and row can be slightly larger.
		int width = rect.width() / 3;
		int height = rect.height() / 4;

		canvas.drawLine(width, 0, width, (float) rect.height(), grid);
		canvas.drawLine(width * 2, 0, width * 2, (float) rect.height(), grid);
		canvas.drawLine(0, height, (float) rect.width(), height, grid);
		canvas.drawLine(0, (float) height * 2, (float) rect.width(), (float) height * 2, grid);
		canvas.drawLine(0, (float) height * 3, (float) rect.width(), (float) height * 3, grid);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int count = event.getPointerCount();
		Log.d("MoreLayout", "onTouchEvent count:" + count);

		// Only the pointer count is checked. The toast is created once and reused, so repeated
		// touches show the same toast again.
		if (count >= 4)
		{
			if (igToast == null)
				igToast = Toast.makeText(this.getContext(), "irongate", Toast.LENGTH_SHORT);
			igToast.show();
		}

		// Returning true claims every touch, so this layout keeps receiving the rest of each
		// gesture.
		return (true);
	}
}
