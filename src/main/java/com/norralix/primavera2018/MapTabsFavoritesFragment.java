/*
 * Builds the favourites screen as tabs over a view pager, with one page for each favourite menu
 * entry stored in the local database. onCreateView reads those entries and notes which of five
 * content keys are present. It then adds pages in a fixed order (explore, agenda, sponsors,
 * exhibitors, speakers) whatever the order of the rows, and titles each page with its entry's
 * title. Entries with any other content value get no tab, and MyPagerAdapter keeps the pages and
 * titles in two parallel lists.
 */
package com.norralix.primavera2018;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norralix.primavera2018.accessControl.MapSpeakerFavorite;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.MenuDAOImplem;
import com.norralix.primavera2018.model.Menu;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapTabsFavoritesFragment extends Fragment {

    private ArrayList<Menu> menuArrayList = new ArrayList<>();

    /**
     * Each of these is set only in the switch below, and the matching flag is true exactly when it
     * is.
     */
    private Menu menu_explore, menu_agenda, menu_sponsors, menu_exhibitors, menu_speakers;

    private boolean explore = false;
    private boolean agenda = false;
    private boolean sponsors = false;
    private boolean exhibitors = false;
    private boolean speakers = false;

    private EventDatabase eventDatabase;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private DAOFactory daoFactory;
    private MenuDAOImplem menuDAOImplem;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_tabs_favorites, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        menuDAOImplem = daoFactory.createMenuDAOImplem();

        menuArrayList.addAll(menuDAOImplem.selectFavTabs(eventDatabase));

        // A later row with the same content value overwrites the earlier one, so each key yields
        // at most one tab.
        Iterator<Menu> menuIterator = menuArrayList.iterator();
        while(menuIterator.hasNext()) {
            Menu menu = menuIterator.next();
            switch (menu.getContent()){
                case "explore":
                    explore = true;
                    menu_explore = menu;
                    break;
                case "agenda":
                    agenda = true;
                    menu_agenda = menu;
                    break;
                case "sponsors":
                    sponsors = true;
                    menu_sponsors = menu;
                    break;
                case "exhibitors":
                    exhibitors = true;
                    menu_exhibitors = menu;
                    break;
                case "speakers":
                    speakers = true;
                    menu_speakers = menu;
                    break;
            }
        }

        viewPager = (ViewPager) view.findViewById(R.id.viewpagerFavorite);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs_Favorites);
        // Linked before the adapter is set. TabLayout then builds its tabs from getPageTitle once
        // setAdapter is called below.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getContext()));
        viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
        // An explore entry opens MapAttendeeFavorite. Every page is created with 0 and the entry's
        // title.
        if (explore) {
            adapter.addFragment(MapAttendeeFavorite.newInstance(0, menu_explore.getTitle()), menu_explore.getTitle());
        }
        if (agenda) {
            adapter.addFragment(MapAgendaFavorite.newInstance(0, menu_agenda.getTitle()), menu_agenda.getTitle());
        }
        if (sponsors) {
            adapter.addFragment(MapSponsorFavorite.newInstance(0, menu_sponsors.getTitle()), menu_sponsors.getTitle());
        }
        if (exhibitors) {
            adapter.addFragment(MapExhibitorFavorite.newInstance(0, menu_exhibitors.getTitle()), menu_exhibitors.getTitle());
        }
        if (speakers) {
            adapter.addFragment(MapSpeakerFavorite.newInstance(0, menu_speakers.getTitle()), menu_speakers.getTitle());
        }

        // All pages must be added before this call, because the adapter never calls
        // notifyDataSetChanged.
        viewPager.setAdapter(adapter);

        return view;
    }

    /**
     * Serves pages by position from mFragmentList and titles from mFragmentTitleList. addFragment
     * appends to both lists together, which keeps index i of each list referring to the same tab.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            if (fm.getFragments() != null) {
                fm.getFragments().clear();
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in onCreateView rather than making a new one. An
            // out-of-range position throws IndexOutOfBoundsException.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
