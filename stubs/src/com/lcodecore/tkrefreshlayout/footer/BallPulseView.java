/*
 * Stand-in for TwinklingRefreshLayout's BallPulseView footer (com.lcodecore.tkrefreshlayout.footer):
 * three balls in a row that pulse one after another, in the animating colour, while the view shows.
 */
package com.lcodecore.tkrefreshlayout.footer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class BallPulseView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public BallPulseView(Context context) {
        super(context);
        radius = 5 * context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.GRAY);
        animator.setDuration(750);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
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
        float phase = (Float) animator.getAnimatedValue();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < 3; i++) {
            // Each ball lags the one before it by a third of the cycle, and shrinks to half size
            // at the low point of its pulse.
            float t = (phase + i / 3f) % 1f;
            float scale = 0.5f + 0.5f * Math.abs(1f - 2f * t);
            canvas.drawCircle(cx + (i - 1) * radius * 3, cy, radius * scale, paint);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (isShown()) {
            if (!animator.isStarted()) animator.start();
        } else {
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.cancel();
    }
}
