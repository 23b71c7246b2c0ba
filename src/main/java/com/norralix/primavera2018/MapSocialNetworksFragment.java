/*
 * Turns the event's social menu entries into a three-column grid of network buttons.
 * onActivityCreated reads the entries through MenuDAOImplem.selectSocial and maps each entry's
 * menu icon to a display name and a network icon. Entries whose icon has no mapping are dropped,
 * and the rest go to SocialNetowrkAdapter. Tapping a button opens its URL through
 * PreferencesApp.openUrl. The views are looked up through the host activity, which works once the
 * fragment's layout is in the activity's view tree, as it is by onActivityCreated.
 */
package com.norralix.primavera2018;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.adapter.SocialNetowrkAdapter;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.MeetmapDAOImplem;
import com.norralix.primavera2018.dao.MenuDAOImplem;
import com.norralix.primavera2018.model.Menu;
import com.norralix.primavera2018.model.SocialNetwork;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class MapSocialNetworksFragment extends Fragment  {
    private RecyclerView recyclerNetwork;
    private SocialNetowrkAdapter socialNetowrkAdapter;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;
    private MenuDAOImplem menuDAOImplem;
    private ArrayList<Menu> menuArrayList = new ArrayList<> ();
    private ArrayList<SocialNetwork> socialNetworkArrayList;
    private RecyclerView.LayoutManager lManager;
    private EmptyPage noSocialNetworks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_social_networks, container, false);
        return view;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needed so that onPrepareOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu (android.view.Menu menu){
        super.onPrepareOptionsMenu(menu);
        // Clearing the menu removes the host activity's action items while this grid is shown.
        menu.clear();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is looked up through getActivity(), so the id must resolve within the activity's
        // whole view tree.
        noSocialNetworks = getActivity().findViewById(R.id.no_social_networks);
        socialNetworkArrayList = new ArrayList<>();
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        menuArrayList.addAll(menuDAOImplem.selectSocial(eventDatabase));
        recyclerNetwork = (RecyclerView) getActivity().findViewById(R.id.listNetworks);
        // Three columns, so for example seven mapped networks fill two full rows and one cell of a
        // third.
        lManager = new GridLayoutManager(getActivity(), 3);
        recyclerNetwork.setLayoutManager(lManager);

        for (Menu menu: menuArrayList) {
            // The value 0 marks "no mapping". Android resource ids are never 0, so any icon not
            // listed in the switch leaves img at 0.
            int img = 0;
            String name = "";
            // Compares the entry's small menu drawable against the known ones and picks the
            // matching network drawable plus a fixed label.
            switch (menu.getIcon()) {
                case R.drawable.ic_menu_facebook:
                    name = "Facebook";
                    img = R.drawable.ic_network_facebook;
                    break;
                case R.drawable.ic_menu_google_plus:
                    name = "Google+";
                    img = R.drawable.ic_netowork_google_plus;
                    break;
                case R.drawable.ic_menu_instagram:
                    name = "Instagram";
                    img = R.drawable.ic_network_instagram;
                    break;
                case R.drawable.ic_menu_linkedin:
                    name = "Linkedin";
                    img = R.drawable.ic_network_linkedin;
                    break;
                case R.drawable.ic_menu_periscope:
                    name = "Periscope";
                    img = R.drawable.ic_network_periscope;
                    break;
                case R.drawable.ic_menu_twitter:
                    name = "Twitter";
                    img = R.drawable.ic_network_twitter;
                    break;
                case R.drawable.ic_menu_youtube:
                    name = "Youtube";
                    img = R.drawable.ic_network_youtube;
                    break;
        }
            if(img==0)
            {
                // Entries with an unknown icon are skipped silently, so the grid can have fewer
                // cells than menuArrayList has items.
                continue;
            }
            else {
                // The menu entry's content is stored together with the chosen icon and label.
                socialNetworkArrayList.add(new SocialNetwork(menu.getContent(), img, name));
            }
    }
        SocialNetowrkAdapter.OnItemClickListener networkClickListener = new SocialNetowrkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SocialNetwork socialNetwork) {
                String url =  socialNetwork.getUrl();
                // The URL comes from whichever SocialNetwork the adapter reports as tapped.
                PreferencesApp.openUrl(url, getActivity());
            }
        };

        socialNetowrkAdapter = new SocialNetowrkAdapter(getActivity(), socialNetworkArrayList, networkClickListener);
        recyclerNetwork.setAdapter(socialNetowrkAdapter);

        // With no mapped entries the empty page is shown; the grid is made visible only in the
        // other branch.
        if(socialNetworkArrayList.size()==0)
        {
            noSocialNetworks.setVisibility(View.VISIBLE);
        }
        else {
            noSocialNetworks.setVisibility(View.GONE);
            recyclerNetwork.setVisibility(View.VISIBLE);
        }

    }
}
