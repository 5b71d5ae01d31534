/*
 * Draws a seven-column bar chart on a white background, with a date under each column and up to
 * two text rows above each bar. Callers fill the parallel per-column arrays through the
 * index-checked setters, and onDraw reads all of them on every pass. It first finds the largest
 * value to set a pixels-per-unit scale, then walks the columns left to right, moving one x
 * position per column. Every bar ends on a baseline 100 px above the bottom edge, so the tallest
 * bar reaches up to topSpacing. The setters do not call invalidate, so new values appear on the
 * next redraw.
 */
package com.gartatec.goclean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class GraphWidget extends View
{
	private final String LOGTAG = "GraphWidget";
	
	/**
	 * Column count: every array below holds seven entries to match it, and all loops and index
	 * checks use it.
	 */
	private int m_itemCount = 7;
	
	/**
	 * Parallel per-column arrays, where index i describes column i; an empty string leaves that
	 * row blank.
	 */
	private String[]m_itemDate = {"", "", "", "", "", "", ""};
	private float[]m_itemData = {0, 0, 0, 0, 0, 0, 0};
	private String[]m_itemDataRow1Text = {"", "", "", "", "", "", ""};
	private String[]m_itemDataRow1PostfixText = {"", "", "", "", "", "", ""};
	private String[]m_itemDataRow2Text = {"", "", "", "", "", "", ""};
	
	//constructor
    public GraphWidget(Context paramContext)
    {
        super(paramContext);
        // Clearing the flag keeps onDraw from being skipped for this view.
        setWillNotDraw(false);
    }
    
    //constructor
    public GraphWidget(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
        setWillNotDraw(false);
    }
    
    public void setItemDate(int nIdx, String strDate)
    {
    	// Accepts only 0 to m_itemCount - 1; any other index is logged and ignored, so
    	// out-of-range callers never reach the array.
    	if(nIdx < 0 || nIdx > m_itemCount - 1)
    	{
    		//invalid idx
            Log.d(LOGTAG, "setItemDate invalid idx:" + nIdx);
    		return;
    	}
    	
    	m_itemDate[nIdx] = strDate;
    }
    
    public void setItemData(int nIdx, float fltData)
    {
    	if(nIdx < 0 || nIdx > m_itemCount - 1)
    	{
            //invalid idx
            Log.d(LOGTAG, "setItemData invalid idx:" + nIdx);
            return;
    	}
    	
    	m_itemData[nIdx] = fltData;
    }
    
    public void setItemDataRow1Text(int nIdx, String strText)
    {
    	if(nIdx < 0 || nIdx > m_itemCount - 1)
    	{
            //invalid idx
            Log.d(LOGTAG, "setItemDataRow1Text invalid idx:" + nIdx);
            return;
    	}
    	
    	m_itemDataRow1Text[nIdx] = strText;
    }
    
    public void setItemDataRow1PostfixText(int nIdx, String strText)
    {
    	if(nIdx < 0 || nIdx > m_itemCount - 1)
    	{
            //invalid idx
            Log.d(LOGTAG, "setItemDataRow1PostfixText invalid idx:" + nIdx);
            return;
    	}
    	
    	m_itemDataRow1PostfixText[nIdx] = strText;
    }
    
    public void setItemDataRow2Text(int nIdx, String strText)
    {
    	if(nIdx < 0 || nIdx > m_itemCount - 1)
    	{
            //invalid idx
            Log.d(LOGTAG, "setItemDataRow2Text invalid idx:" + nIdx);
            return;
    	}
    	
    	m_itemDataRow2Text[nIdx] = strText;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	canvas.drawColor(Color.WHITE);
    	
    	float density = getResources().getDisplayMetrics().density;
    	String language = getResources().getConfiguration().locale.getLanguage();
    	
    	float topSpacing;
    	// Exact comparison: only a density of exactly 2.0 gets the 90 px gap, while 1.5, 3.0 or
    	// 2.625 all get 180.
    	if(density == 2.0)
    	{
    		topSpacing = 90;
    	}
    	else
    	{
    		topSpacing = 180;
    	}
    	
    	float canvasWidth = canvas.getWidth();
    	// Reserves nine 20 px gaps (left margin, one after each column, right margin) and splits
    	// the rest evenly; a 1080 px canvas gives (1080 - 180) / 7, about 128.6 px per bar.
    	float itemWidth = canvasWidth - 20 * (m_itemCount + 2);
    	itemWidth /= m_itemCount;
    	float itemH;
    	float itemY;
    	float textY;
    	float textX = 20.0f;	//left margin
    	// -1 marks a value not yet seen; minValue and diffMinMax are only written to the log.
    	float minValue = -1;
    	float maxValue = -1;
    	float diffMinMax = 0.0f;
    	
    	Log.d(LOGTAG, "onDraw density:" + density + " canvas.getHeight():" + canvas.getHeight() + " topSpacing:" + topSpacing);
    	
    	for(int i=0; i<m_itemCount; i++)
    	{
    		float fltVal = m_itemData[i];
    		if(minValue == -1 || minValue > fltVal) minValue = fltVal;
    		if(maxValue == -1 || maxValue < fltVal) maxValue = fltVal;
    	}
    	
    	diffMinMax = maxValue - minValue;
    	// The scale needs only a positive maximum: seven equal positive values still get full bars.
    	if(maxValue > 0)
    	{
	    	// Pixels per data unit: the largest value fills the height left after topSpacing and a
	    	// 100 px bottom band. Height 1000, topSpacing 180 and maxValue 8 give (1000 - 180 -
	    	// 100) / 8 = 90.
	    	itemH = canvas.getHeight() - topSpacing - 100;
	    	itemH /= maxValue;
	    	// A canvas shorter than topSpacing + 100 would flip the scale, so it is kept positive.
	    	if(itemH < 0) itemH *= -1;
    	
	    	Log.d(LOGTAG, "onDraw() minValue:" + minValue + " maxValue:" + maxValue + " diffMinMax:" + diffMinMax + " itemH:" + itemH);
    	}
    	else itemH = 0.0f;
    	
    	//baseline of the date row
    	itemY = canvas.getHeight() - 100 - topSpacing;
    	
    	// Paints are built anew on each draw, and text sizes scale with density so they keep their
    	// dp size across screens.
    	Paint paint = new Paint();
    	paint.setColor(Color.rgb(101, 188, 224));
    	paint.setStyle(Paint.Style.FILL);
    	
    	//set date paint
    	Paint textPaintDate = new Paint();
    	textPaintDate.setAntiAlias(true);
    	textPaintDate.setColor(Color.rgb(37, 37, 37));
    	textPaintDate.setTextSize(15.0f * density);
    	
    	Paint textPaintSize = new Paint();
    	textPaintSize.setAntiAlias(true);
    	textPaintSize.setColor(Color.rgb(37, 37, 37));
    	textPaintSize.setTextSize(14.0f * density);
    	
    	Paint textPaintUnit = new Paint();
    	textPaintUnit.setAntiAlias(true);
    	textPaintUnit.setColor(Color.rgb(37, 37, 37));
    	textPaintUnit.setTextSize(11.0f * density);
    	
    	Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    	textPaintDate.getFontMetrics(fontMetrics);
    	
    	Rect rect = new Rect();
    	// textY equals itemY here; adding topSpacing back later puts every bar bottom at height -
    	// 100.
    	textY = canvas.getHeight() - topSpacing - 100;
    	
    	for(int i=0; i<m_itemCount; i++)
    	{
    		//date
    		if(i == m_itemCount - 1)
    		{
    			// The last column's date uses the larger date paint and a 20 px indent only for
    			// Korean; other languages get the 11-size unit paint at 10 px.
    			if(language.equalsIgnoreCase("ko"))
    				canvas.drawText(m_itemDate[i], textX + 20, itemY + 60 + topSpacing, textPaintDate);
    			else
    				canvas.drawText(m_itemDate[i], textX + 10, itemY + 60 + topSpacing, textPaintUnit);
    		}
    		else
    		{
    			// itemY + 60 + topSpacing works out to height - 40, so dates sit 40 px above the
    			// bottom whatever topSpacing is.
    			canvas.drawText(m_itemDate[i], textX + 25, itemY + 60 + topSpacing, textPaintDate);
    		}
    		
    		//rect
    		if(m_itemData[i] <= 0)
    		{
    			// Zero or negative values draw only the date, but x still advances so later
    			// columns stay aligned.
    			textX += itemWidth + 20;
    			continue;
    		}
    		
    		// Bar top is height - 100 - value * itemH; with the numbers above, a value of 8 gives
    		// 1000 - 100 - 720 = 180, which equals topSpacing.
    		float barY = m_itemData[i] * itemH;
    		barY = (textY - barY) + topSpacing;
    		
    		// The bottom edge, barY + value * itemH, is always height - 100.
    		canvas.drawRect(textX, barY, textX + itemWidth, barY + m_itemData[i] * itemH, paint);
    		
    		// Stays 0 when the second row is empty, so the first row then sits directly over the
    		// bar top.
    		int row2Height = 0;
    		//draw size
    		if(m_itemDataRow2Text[i].length() > 0)
    		{
	    		textPaintDate.getTextBounds(m_itemDataRow2Text[i], 0, m_itemDataRow2Text[i].length(), rect);
	    		row2Height = rect.height(); 
	    		// Baseline lands at barY - row2Height + 20, measured from the text's bounds in the
	    		// date paint.
	    		canvas.drawText(m_itemDataRow2Text[i], textX + 10, barY - (row2Height - 10) + 10, textPaintSize);
    		}
    		
    		//draw unit
    		if(m_itemDataRow1Text[i].length() > 0)
    		{
	    		textPaintDate.getTextBounds(m_itemDataRow1Text[i], 0, m_itemDataRow1Text[i].length(), rect);
	    		int row1Height = rect.height();
	    		// Stacked above the second row, with its baseline at barY - row1Height -
	    		// row2Height + 10.
	    		canvas.drawText(m_itemDataRow1Text[i], textX + 10, barY - (row1Height + row2Height - 10), textPaintSize);
    			// rect still holds the first row's bounds, so the postfix starts 10 px past that
    			// text's measured width plus the 10 px indent.
    			canvas.drawText(m_itemDataRow1PostfixText[i], textX + 10 + 10 + rect.width(), barY - (row1Height + row2Height - 10), textPaintUnit);
    		}
    		
    		// Next column starts one bar width plus a 20 px gap to the right.
    		textX += itemWidth + 20;
    	}
    }
}
