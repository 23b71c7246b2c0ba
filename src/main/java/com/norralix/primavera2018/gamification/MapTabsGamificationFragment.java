/*
 * Shows three gamification pages in a ViewPager whose tabs come from the TabLayout it is linked
 * to. rankingType() decides which ranking page is built and how many pages the adapter reports, so
 * a subclass that returns anything other than 1 loses the challenges tab. The options menu is
 * turned on in onAttach only so that onPrepareOptionsMenu can empty it while this fragment is
 * shown.
 */
package com.norralix.primavera2018.gamification;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;

/**
 * Gamification in tabs: the ranking (MapRankingGamificationFragment of rankingType()), the points
 * each action gives (MapGamificationActionsFragment) and, for type 1, the challenges
 * (MapGamificationChallengesFragment).
 */
public class MapTabsGamificationFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this call onPrepareOptionsMenu is never invoked for this fragment, so the menu
        // would not be cleared.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    /** 1 ranks by gamification_get_ranking; MapTabsGamificationActionsFragment ranks by gamaction. */
    protected int rankingType() {
        return 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_tabs_gamification, container, false);

        ViewPager viewPager = view.findViewById(R.id.viewpagerGamification);
        TabLayout tabLayout = view.findViewById(R.id.tabs_gamification);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getContext()));
        viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

        // getItem and getPageTitle match pages and titles by index, so both arrays must keep the
        // same order and length. All three fragments are created on every onCreateView, even when
        // the last one is not shown.
        final Fragment[] pages = {MapRankingGamificationFragment.newInstance(rankingType()), new MapGamificationActionsFragment(),
                new MapGamificationChallengesFragment()};
        final String[] titles = {getString(R.string.menu_ranking), getString(R.string.nav_gamaction), getString(R.string.gamification_challenges)};
        // The child manager makes the pages belong to this fragment rather than to the activity.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            // With rankingType() 2 this returns 2, so only positions 0 and 1 (ranking and actions)
            // are ever requested.
            @Override
            public int getCount() {
                // The challenges (the last page) belong to the gamification of type 1.
                return rankingType() == 1 ? pages.length : pages.length - 1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        return view;
    }
}
