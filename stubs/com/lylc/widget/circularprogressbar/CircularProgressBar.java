/*
 * Stand-in for CircularProgressBar of the com.lylc circular progress bar library, which no registry
 * here serves. A ProgressBar drawn as a ring with a title and a subtitle in its middle;
 * animateProgressTo animates the progress and reports to a ProgressAnimationListener. Layouts give
 * it the style Widget.ProgressBar.CircularProgressBar, which makes it determinate.
 */
package com.lylc.widget.circularprogressbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircularProgressBar extends ProgressBar {

    public interface ProgressAnimationListener {
        void onAnimationStart();
        void onAnimationFinish();
        void onAnimationProgress(int progress);
    }

    private String title = "";
    private String subTitle = "";
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    /**
     * Only this constructor exists here; the library also has one taking just a Context and one
     * taking a default style as well.
     */
    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeCap(Paint.Cap.ROUND);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        invalidate();
    }

    /** Animates the progress from start to end over 1.5 seconds. */
    public void animateProgressTo(int start, int end, final ProgressAnimationListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (Integer) animation.getAnimatedValue();
                setProgress(progress);
                if (listener != null) listener.onAnimationProgress(progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                if (listener != null) listener.onAnimationStart();
            }

            public void onAnimationEnd(Animator animation) {
                if (listener != null) listener.onAnimationFinish();
            }
        });
        animator.start();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        float left = (getWidth() - size) / 2 + stroke, top = (getHeight() - size) / 2 + stroke;
        bounds.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        ring.setStrokeWidth(stroke);
        // The colors are fixed here, whereas the library lets layouts set them through its own
        // attributes.
        ring.setColor(Color.parseColor("#cfd8dc"));
        canvas.drawArc(bounds, 0, 360, false, ring);
        ring.setColor(Color.parseColor("#43a047"));
        canvas.drawArc(bounds, -90, 360f * getProgress() / Math.max(1, getMax()), false, ring);

        text.setColor(Color.parseColor("#263238"));
        text.setTextSize(size / 5);
        canvas.drawText(title, getWidth() / 2f, getHeight() / 2f, text);
        text.setColor(Color.parseColor("#546e7a"));
        text.setTextSize(size / 12);
        canvas.drawText(subTitle, getWidth() / 2f, getHeight() / 2f + size / 7, text);
    }
}
