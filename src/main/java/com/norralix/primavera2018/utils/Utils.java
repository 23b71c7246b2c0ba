package com.norralix.primavera2018.utils;

import android.view.View;

public class Utils {

    /**
     * Disables the view for half a second, so a quick second tap does not open a screen twice.
     */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), 500);
    }
}
