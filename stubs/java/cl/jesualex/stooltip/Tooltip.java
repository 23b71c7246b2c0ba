// Stand-in for stooltip's Tooltip (not served by any registry here): a popup with the text above or
// below the anchor view, hidden after the given time (or on a tap when clickToHide is set).
package cl.jesualex.stooltip;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {

    private final View anchor;
    private CharSequence text = "";
    private final GradientDrawable background = new GradientDrawable();
    private boolean clickToHide;
    private Position position = Position.BOTTOM;

    private Tooltip(View anchor) {
        this.anchor = anchor;
    }

    public static Tooltip on(View anchor) {
        return new Tooltip(anchor);
    }

    public Tooltip text(CharSequence text) {
        this.text = text;
        return this;
    }

    public Tooltip color(int color) {
        background.setColor(color);
        return this;
    }

    public Tooltip border(int color, float width) {
        background.setStroke(Math.round(width * anchor.getResources().getDisplayMetrics().density), color);
        return this;
    }

    public Tooltip clickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
        return this;
    }

    public Tooltip corner(int radius) {
        background.setCornerRadius(radius * anchor.getResources().getDisplayMetrics().density);
        return this;
    }

    public Tooltip position(Position position) {
        this.position = position;
        return this;
    }

    public void show(long duration) {
        int pad = Math.round(8 * anchor.getResources().getDisplayMetrics().density);
        TextView view = new TextView(anchor.getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(pad, pad, pad, pad);
        view.setBackground(background);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        final PopupWindow popup = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight());
        if (clickToHide) {
            view.setOnClickListener(v -> popup.dismiss());
        }
        int y = position == Position.TOP ? -(anchor.getHeight() + view.getMeasuredHeight()) : 0;
        popup.showAsDropDown(anchor, 0, y);
        view.postDelayed(popup::dismiss, duration);
    }
}
