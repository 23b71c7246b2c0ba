package com.norralix.primavera2018.start;

import android.app.Activity;
import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.MapNorralixActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** What a user does on the start screens: taps a view by its text, reads the dialog shown. */
final class Screens {

    private Screens() {
    }

    /** Taps the visible view that shows this text (buttons and links without an id, list rows). */
    static void tap(Activity screen, String text) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
        tap(root, text);
    }

    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The titles of the hub's visible drawer items and bottom bar items. */
    static List<String> drawer() {
        Menu menu = MapNorralixActivity.navigationView.getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles;
    }

    static List<String> bottomBar() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < MapNorralixActivity.bottomNavigation.getChildCount(); i++) {
            titles.add(((TextView) ((ViewGroup) MapNorralixActivity.bottomNavigation.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return titles;
    }

    /** The title and message of the dialog shown last ("" when none is showing). */
    static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (int id : new int[] {androidx.appcompat.R.id.alertTitle, android.R.id.message}) {
            TextView view = dialog.findViewById(id);
            if (view != null) {
                text.append(view.getText()).append('\n');
            }
        }
        return text.toString();
    }

    /** Lays the list out tall enough that every row is bound, as scrolling through it does. */
    static void showAll(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }
}
