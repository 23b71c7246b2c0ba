package com.norralix.primavera2018.home;

import android.content.Context;

import com.norralix.primavera2018.model.DynamicMenu;

import java.util.ArrayList;

/**
 * The home grid of layout 2 (MapHomeLayoutFragment): the same tiles as HomeAdapter, filled with
 * the event colour.
 */
public class HomeLayoutAdapter extends HomeAdapter {

    public HomeLayoutAdapter(Context context, ArrayList<DynamicMenu> dynamicMenuArrayList, OnItemClickListener listener) {
        super(context, dynamicMenuArrayList, listener, true);
    }
}
