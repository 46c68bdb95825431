/*
 * Traces a text view's text along its glyph outlines before showing it normally. startTextAnim
 * drives progress from 0 to 1 over two seconds and invalidates on each frame. onDraw strokes that
 * fraction of every outline contour in the current text color, placed at the first layout line
 * only. At progress 1, or before a layout exists, it falls back to the normal text drawing.
 */
package org.ui.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is first drawn stroke by stroke along its outline, then shown whole.
 */
public class PathAnimTextView extends TextView {
    private final Path textPath = new Path();
    private final Path drawnPath = new Path();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 1, so the text draws normally until an animation is started.
     */
    private float progress = 1f;
    private ValueAnimator animator;

    public PathAnimTextView(Context context) {
        super(context);
    }

    public PathAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTextAnim() {
        // Cancelling the old animator keeps its listener from writing progress alongside the new
        // one.
        if (animator != null) {
            animator.cancel();
        }
        progress = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(2000);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress >= 1f || getLayout() == null) {
            super.onDraw(canvas);
            return;
        }
        String text = getText().toString();
        float x = getCompoundPaddingLeft() + getLayout().getLineLeft(0);
        float y = getExtendedPaddingTop() + getLayout().getLineBaseline(0);
        textPath.reset();
        getPaint().getTextPath(text, 0, text.length(), x, y, textPath);
        drawnPath.reset();
        PathMeasure measure = new PathMeasure(textPath, false);
        // Every contour is cut to the same fraction of its own length, so at 0.5 each outline
        // shows half its stroke.
        do {
            measure.getSegment(0, measure.getLength() * progress, drawnPath, true);
        } while (measure.nextContour());
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2f);
        strokePaint.setColor(getCurrentTextColor());
        canvas.drawPath(drawnPath, strokePaint);
    }
}
