/*
 * Item decoration that draws a light grey 1dp line across the RecyclerView's padded width at the
 * bottom edge of each visible child.
 */
package com.brivirel.emojikeypad.activity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivirel.emojikeypad.helpers.DeviceUtils;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private static final int dividerWidth = DeviceUtils.dpToPx(1);

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        Paint paint = new Paint();

        paint.setColor(0xFFDCDCDC); // TODO: hardcode

        final int childCount = parent.getChildCount();
        // Splits the width around the bottom edge with the extra pixel above: 3px gives 2 above
        // and 1 below, and 1px gives 1 above and 0 below.
        int halfTop = (int) Math.ceil(dividerWidth / 2.);
        int halfBottom = (int) Math.floor(dividerWidth / 2.);
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            c.drawRect(left, child.getBottom() - halfTop,
                    right, child.getBottom() + halfBottom, paint);
        }
    }
}
