/*
 * Lets value-change listeners receive this subclass. setOnValueChangedListener wraps the given
 * listener in a framework listener that forwards the old and new values, with this picker in place
 * of the framework's picker argument.
 */
package com.minolio.smart.t6.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The framework NumberPicker with a listener that receives this class.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(final OnValueChangeListener l) {
        // A null listener clears the framework listener instead of wrapping null.
        super.setOnValueChangedListener(l == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                l.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }
}
