/*
 * Paints the separator drawable beneath every attached child of the RecyclerView. onDrawOver runs
 * after the rows are drawn, so the line lies on top of them, spanning the list's width inside its
 * left and right padding.
 */
package com.norralix.primavera2018.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;

/**
 * Draws the separator drawable under each row of a RecyclerView, across its padded width.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    public SimpleDividerItemDecoration(Context context) {
        // Loaded once; its intrinsic height sets the line's thickness.
        mDivider = ContextCompat.getDrawable(context, R.drawable.recycler_events_separator);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Starts below the row's bottom margin: bottom 200, margin 8 and height 2 give bounds
            // 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
