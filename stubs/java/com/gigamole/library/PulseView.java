// Stand-in (stubs/) for com.gigamole.library.PulseView, which no registry serves: a circle that pulses.
package com.gigamole.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PulseView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float fraction;

    public PulseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colour and cycle are fixed here and attrs reach only View, while the library's PulseView
        // reads its colour and pulse timing from layout attributes.
        paint.setColor(0x55282727);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void startPulse() {
        if (!animator.isStarted()) animator.start();
    }

    public void finishPulse() {
        animator.cancel();
        fraction = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (fraction > 0) {
            paint.setAlpha((int) (0x55 * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, fraction * Math.min(getWidth(), getHeight()) / 2f, paint);
        }
    }
}
