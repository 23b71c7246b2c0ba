// Stand-in for ahbottomnavigation's AHNotification (served only pre-AndroidX): a badge's text and
// colours. An empty text means no badge.
package com.aurelhubert.ahbottomnavigation.notification;

import android.graphics.Color;

public class AHNotification {

    private String text = "";
    private int textColor = Color.WHITE;
    private int backgroundColor = Color.RED;

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public static class Builder {
        private final AHNotification notification = new AHNotification();

        public Builder setText(String text) {
            notification.text = text == null ? "" : text;
            return this;
        }

        public Builder setTextColor(int color) {
            notification.textColor = color;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            notification.backgroundColor = color;
            return this;
        }

        public AHNotification build() {
            return notification;
        }
    }
}
