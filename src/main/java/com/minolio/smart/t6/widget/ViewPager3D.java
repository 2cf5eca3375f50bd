package com.minolio.smart.t6.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the host screen: the support ViewPager under the name its layout uses.
 */
public class ViewPager3D extends ViewPager {

    public ViewPager3D(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
