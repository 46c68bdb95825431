/*
 * Draws five star shapes in equal cells across the view's width and turns a finger lift into a
 * rating. onTouchEvent maps the lift's x position to a count from 1 to 5 and stores it in lit. It
 * then redraws, so the first lit stars are gold and the rest grey, and passes the count to the
 * listener.
 */
package org.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars in a row; a tap on star n lights stars 1 to n and reports n.
 */
public class StarIconView extends View {
    private static final int STAR_COUNT = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private int lit = 0;
    private OnPointStarChangeListener listener;

    public interface OnPointStarChangeListener {
        void onPointStarChange(float currentPointStar);
    }

    public StarIconView(Context context) {
        super(context);
    }

    public StarIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStarChangeListener(OnPointStarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A zero width from the parent gives five 40dp cells side by side; the height asks for
        // 40dp within the parent's limits.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width > 0 ? width : size * STAR_COUNT, resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STAR_COUNT;
        float radius = Math.min(cell, getHeight()) * 0.45f;
        for (int i = 0; i < STAR_COUNT; i++) {
            star.reset();
            for (int p = 0; p < 10; p++) {
                // Ten points step 36 degrees, starting straight up, and alternate between the full
                // radius and 0.4 of it, which makes a five-pointed star.
                double angle = Math.PI * p / 5 - Math.PI / 2;
                float r = p % 2 == 0 ? radius : radius * 0.4f;
                float x = cell * i + cell / 2 + (float) (r * Math.cos(angle));
                float y = getHeight() / 2f + (float) (r * Math.sin(angle));
                if (p == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            paint.setColor(i < lit ? 0xFFFFB400 : 0xFFCCCCCC);
            canvas.drawPath(star, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // x picks a cell, clamped to 1..5; e.g. width 500 and x 230 give (int)(1150 / 500) =
            // 2, plus 1, so star 3.
            lit = Math.max(1, Math.min(STAR_COUNT, (int) (event.getX() * STAR_COUNT / getWidth()) + 1));
            invalidate();
            performClick();
            if (listener != null) {
                listener.onPointStarChange(lit);
            }
        }
        // Taking every event keeps the gesture on this view, so its ACTION_UP arrives here.
        return true;
    }
}
