/*
 * Lays out four hidden circles centred in the layout and drives them all with one AnimatorSet.
 * Each circle grows from its base size to five times that size and fades from opaque to clear over
 * 3 s, repeating forever. The starts are staggered by a quarter period, so once all four have
 * begun a new ring appears every 750 ms. startRippleAnimation shows the circles and starts the
 * set; stopRippleAnimation ends the set and hides them. The animationRunning flag makes a repeated
 * call of either one do nothing.
 */
package com.minolio.smart.t2.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A RelativeLayout that draws rings growing and fading from its centre, behind its children,
 * while the ripple animation runs.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLE_COUNT = 4;
    private static final int DURATION = 3000;
    private static final float SCALE = 5f;
    private static final int RIPPLE_COLOR = 0x6642A5F5;
    private static final int RIPPLE_RADIUS_DP = 32;

    private final List<View> rippleViews = new ArrayList<>();
    private AnimatorSet animatorSet;
    private boolean animationRunning = false;

    public RippleBackground(Context context) {
        super(context);
        init();
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The rings are added here, before the inflater adds the XML children, so they draw first
     * and stay behind them.
     */
    private void init() {
        // The base diameter is twice the 32 dp radius, in pixels. At density 2.0 that is 2 * 32 *
        // 2 = 128 px, so at scale 5 a ring reaches 640 px across.
        int size = (int) (2 * RIPPLE_RADIUS_DP * getResources().getDisplayMetrics().density);
        // One Paint is shared by every circle, so changing it changes all of them.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(RIPPLE_COLOR);

        List<Animator> animators = new ArrayList<>();
        // 3000 / 4 = 750 ms, so ring i starts at 0, 750, 1500 and 2250 ms.
        int delay = DURATION / RIPPLE_COUNT;
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            RippleView ripple = new RippleView(getContext(), paint);
            LayoutParams params = new LayoutParams(size, size);
            params.addRule(CENTER_IN_PARENT, TRUE);
            // Hidden until startRippleAnimation, so the unscaled circles do not show while the
            // animation is idle.
            ripple.setVisibility(INVISIBLE);
            addView(ripple, params);
            rippleViews.add(ripple);
            // A ring's scale and alpha animators share the same delay and duration, so growth and
            // fading stay in step.
            animators.add(repeating(ObjectAnimator.ofFloat(ripple, "ScaleX", 1f, SCALE), i * delay));
            animators.add(repeating(ObjectAnimator.ofFloat(ripple, "ScaleY", 1f, SCALE), i * delay));
            animators.add(repeating(ObjectAnimator.ofFloat(ripple, "Alpha", 1f, 0f), i * delay));
        }
        animatorSet = new AnimatorSet();
        // An interpolator set on an AnimatorSet is passed to each child, so every ring speeds up
        // and slows down within each cycle.
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(animators);
    }

    private static ObjectAnimator repeating(ObjectAnimator animator, int startDelay) {
        // INFINITE with RESTART snaps a ring back to scale 1 and full alpha at the end of each
        // cycle.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(startDelay);
        animator.setDuration(DURATION);
        return animator;
    }

    public void startRippleAnimation() {
        if (!animationRunning) {
            for (View ripple : rippleViews) {
                ripple.setVisibility(VISIBLE);
            }
            animatorSet.start();
            animationRunning = true;
        }
    }

    public void stopRippleAnimation() {
        if (animationRunning) {
            // The set is ended before the circles are hidden, so none is left showing at a
            // mid-animation size.
            animatorSet.end();
            for (View ripple : rippleViews) {
                ripple.setVisibility(INVISIBLE);
            }
            animationRunning = false;
        }
    }

    public boolean isRippleAnimationRunning() {
        return animationRunning;
    }

    /**
     * One filled circle as large as the view.
     */
    private static class RippleView extends View {

        private final Paint paint;

        RippleView(Context context, Paint paint) {
            super(context);
            this.paint = paint;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Uses the smaller side so the circle fits inside the view even if it is not square.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
