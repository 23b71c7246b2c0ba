package com.norralix.primavera2018;

import android.os.Bundle;

/**
 * Favourites tab of the attendees the user starred: the favourites screen (MapFavoritesFragment)
 * as a page of MapTabsFavoritesFragment.
 */
public class MapAttendeeFavorite extends MapFavoritesFragment {

    public static MapAttendeeFavorite newInstance(int page, String title) {
        MapAttendeeFavorite fragment = new MapAttendeeFavorite();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragment.setArguments(args);
        return fragment;
    }
}
