// Stand-in for ahbottomnavigation's AHBottomNavigation (served only pre-AndroidX): a bar of items
// (icon above title, coloured by selection) with a badge on each, built in code.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.notification.AHNotification;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends LinearLayout {

    public interface OnTabSelectedListener {
        /** wasSelected: the item was already the current one. */
        boolean onTabSelected(int position, boolean wasSelected);
    }

    /** Called when the bar moves; this bar never moves. */
    public interface OnNavigationPositionListener {
        void onPositionChange(int y);
    }

    /** Titles are always shown, the only state the app uses. */
    public enum TitleState { ALWAYS_SHOW }

    private final List<TextView> titles = new ArrayList<>();
    private final List<TextView> badges = new ArrayList<>();
    private OnTabSelectedListener tabSelectedListener;
    private int currentItem = -1;
    private int accentColor = 0xFF000000;
    private int inactiveColor = 0x70000000;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void addItem(AHBottomNavigationItem item) {
        final int position = titles.size();
        TextView title = new TextView(getContext());
        title.setText(item.title);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        title.setCompoundDrawablesWithIntrinsicBounds(0, item.drawableRes, 0, 0);
        title.setPadding(0, dp(6), 0, dp(6));
        title.setOnClickListener(v -> setCurrentItem(position));

        TextView badge = new TextView(getContext());
        badge.setTextSize(10);
        badge.setPadding(dp(4), 0, dp(4), 0);
        badge.setVisibility(GONE);

        FrameLayout cell = new FrameLayout(getContext());
        cell.addView(title, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        cell.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        titles.add(title);
        badges.add(badge);
        refreshColors();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    /**
     * The listener is not kept, so it is never called. The library stores it and calls it as the
     * bar slides in or out.
     */
    public void setOnNavigationPositionListener(OnNavigationPositionListener listener) {
    }

    /** Selects the item and tells the tab listener, as a tap on it does. */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= titles.size()) {
            return;
        }
        boolean wasSelected = position == currentItem;
        currentItem = position;
        refreshColors();
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabSelected(position, wasSelected);
        }
    }

    /**
     * The argument is dropped and titles show on every item. In the library, this state decides
     * whether and when titles are shown.
     */
    public void setTitleState(TitleState titleState) {
    }

    public void setDefaultBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setAccentColor(int color) {
        accentColor = color;
        refreshColors();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        refreshColors();
    }

    /** Shows the notification's text as the item's badge; an empty text hides it. */
    public void setNotification(AHNotification notification, int position) {
        if (position < 0 || position >= badges.size()) {
            return;
        }
        TextView badge = badges.get(position);
        String text = notification.getText();
        badge.setText(text);
        badge.setTextColor(notification.getTextColor());
        GradientDrawable background = new GradientDrawable();
        background.setColor(notification.getBackgroundColor());
        background.setCornerRadius(dp(8));
        badge.setBackground(background);
        badge.setVisibility(text.isEmpty() ? GONE : VISIBLE);
    }

    private void refreshColors() {
        for (int i = 0; i < titles.size(); i++) {
            int color = i == currentItem ? accentColor : inactiveColor;
            titles.get(i).setTextColor(color);
            titles.get(i).setCompoundDrawableTintList(ColorStateList.valueOf(color));
        }
    }
}
