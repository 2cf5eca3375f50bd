/*
 * Draws a rounded track, green when open and grey when closed, with a white knob at one end, or
 * under the finger while dragging. onTouchEvent uses the system touch slop to tell a drag from a
 * tap. A drag sets the state by which half the knob is released in, and a tap goes through
 * performClick and flips the state. Every change passes through setOpen, which redraws and calls
 * the listener only when the state really changes. The state starts closed.
 */
package com.minolio.smart.t2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A switch opened by sliding its knob to the right and closed by sliding it back. A tap toggles
 * it. The listener hears open() or close() each time the state changes.
 */
public class SlideSwitch extends View {

    public interface SlideListener {
        void open();

        void close();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final int touchSlop;
    private SlideListener listener;
    private boolean isOpen;
    private boolean dragging;
    private float downX;
    /** Knob centre while dragging, in view coordinates. */
    private float knobX;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    /**
     * Half the height: the track's ends are semicircles of this radius, and the knob's centre
     * stays this far from each end.
     */
    private float radius() {
        return getHeight() / 2f;
    }

    private float minX() {
        return radius();
    }

    private float maxX() {
        return getWidth() - radius();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(isOpen ? Color.rgb(0x2E, 0x7D, 0x32) : Color.rgb(0x75, 0x75, 0x75));
        canvas.drawRoundRect(track, r, r, paint);
        float x = dragging ? knobX : (isOpen ? maxX() : minX());
        paint.setColor(Color.WHITE);
        // The knob's radius is 80% of the track's, leaving a margin. For a 40 px tall view, r is
        // 20 and the knob's radius is 16.
        canvas.drawCircle(x, r, r * 0.8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            dragging = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            // Once the movement has passed the slop, dragging stays on until up or cancel, even if
            // the finger moves back within the slop.
            if (dragging || Math.abs(event.getX() - downX) > touchSlop) {
                dragging = true;
                // Clamped so that the knob never leaves the track. In a 120 by 40 view, knobX
                // stays within 20 to 100.
                knobX = Math.max(minX(), Math.min(maxX(), event.getX()));
                invalidate();
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                dragging = false;
                // Releasing past the middle opens the switch. With a width of 120, a knobX of 61
                // opens it and 60 closes it.
                setOpen(knobX > getWidth() / 2f);
            } else {
                performClick();
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            // Cancel drops the drag without changing the state, and the redraw snaps the knob back
            // to its end.
            dragging = false;
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // The super call runs any OnClickListener before the state is flipped.
        super.performClick();
        setOpen(!isOpen);
        return true;
    }

    private void setOpen(boolean open) {
        // Redraws even when the state is unchanged, so a drag released on the same side still
        // snaps the knob back to its end.
        invalidate();
        if (open == isOpen) {
            return;
        }
        isOpen = open;
        if (listener != null) {
            if (open) {
                listener.open();
            } else {
                listener.close();
            }
        }
    }
}
