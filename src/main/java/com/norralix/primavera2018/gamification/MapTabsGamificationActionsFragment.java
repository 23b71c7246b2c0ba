package com.norralix.primavera2018.gamification;

/**
 * The points-by-action gamification (content gamaction): the same tabs as
 * MapTabsGamificationFragment, ranked by gamaction_get_ranking.
 */
public class MapTabsGamificationActionsFragment extends MapTabsGamificationFragment {

    @Override
    protected int rankingType() {
        return 2;
    }
}
