/*
 * Stand-in for TwinklingRefreshLayout's BallPulseView footer (com.lcodecore.tkrefreshlayout.footer):
 * three balls in a row, in the animating colour, shown while more is loading.
 */
package com.lcodecore.tkrefreshlayout.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws three still balls in one colour; the library's footer animates them pulsing while more
 * loads.
 */
public class BallPulseView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public BallPulseView(Context context) {
        super(context);
        radius = 5 * context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.GRAY);
    }

    public void setAnimatingColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (radius * 12), widthMeasureSpec),
                resolveSize((int) (radius * 10), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(getWidth() / 2f + (i - 1) * radius * 3, getHeight() / 2f, radius, paint);
        }
    }
}
