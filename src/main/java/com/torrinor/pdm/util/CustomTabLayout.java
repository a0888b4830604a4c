/*
 * Makes each scrollable tab at least a third of the screen width. Every constructor calls
 * fitTabWidthToScreen right after the parent constructor, so the value is written once, when the
 * view is built.
 */
package com.torrinor.pdm.util;

import android.support.design.widget.TabLayout;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context) {
        super(context, null, 0);
        fitTabWidthToScreen();
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        fitTabWidthToScreen();
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fitTabWidthToScreen();
    }

    public final void fitTabWidthToScreen() {
        Context context = getContext();
        // Each fallback below runs only when the previous source gave a non-positive width or
        // height.
        int[] sizes = {0, 0};
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        sizes[0] = point.x;
        sizes[1] = point.y;
        if (!(sizes[0] > 0 && sizes[1] > 0)) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            sizes[0] = metrics.widthPixels;
            sizes[1] = metrics.heightPixels;
        }
        if (!(sizes[0] > 0 && sizes[1] > 0)) {
            sizes[0] = display.getWidth();
            sizes[1] = display.getHeight();
        }
        // Only the width is used, and integer division truncates: 1080 pixels gives 360, and 1000
        // gives 333.
        int scrollableTabMinWidth = sizes[0] / 3;
        // A third of the screen width goes into the parent's private field "scrollableTabMinWidth"
        try {
            Field scrollableTabMinWidthField = TabLayout.class.getDeclaredField("scrollableTabMinWidth");
            scrollableTabMinWidthField.setAccessible(true);
            scrollableTabMinWidthField.set(this, scrollableTabMinWidth);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
