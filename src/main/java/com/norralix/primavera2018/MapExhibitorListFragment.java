package com.norralix.primavera2018;

import com.norralix.primavera2018.exhibitor.MapExhibitorFragment;

/**
 * The exhibitor list of the hub when the new exhibitors screen is off: the list screen the tree
 * holds as exhibitor.MapExhibitorFragment, under the name the hub uses.
 */
public class MapExhibitorListFragment extends MapExhibitorFragment {
}
