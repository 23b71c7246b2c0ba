/*
 * Shows the user's favourite sponsors grouped by sponsor category. onCreateView wires
 * SponsorCategory2Adapter to the sponsors and catSponsorArrayListAux lists, shows a spinner and
 * starts load_sponsors, and onStart starts another run. Each run fetches favourites in the
 * background, then loads the categories on the main thread and appends an "others" category with
 * id 0. It then files every sponsor under its category, keeps only non-empty categories and
 * flattens their sponsors in category order before refreshing the adapter.
 */
package com.norralix.primavera2018;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.adapter.SponsorCategory2Adapter;
import com.norralix.primavera2018.dao.CatSponsor2DAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.SponsorDAOImplem;
import com.norralix.primavera2018.model.CatSponsor2;
import com.norralix.primavera2018.model.Sponsor;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapSponsorFavorite extends Fragment {

    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private RecyclerView recyclerView;
    private ArrayList<Sponsor> sponsorArrayList;
    private SponsorCategory2Adapter sponsorCategory2Adapter;
    private SpinKitView spinKit;
    private SponsorDAOImplem sponsorDAOImplem;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    /**
     * Working list holding every category from the database plus the trailing "others" entry.
     */
    private ArrayList<CatSponsor2> catSponsorArrayList;
    private LinearLayout emptyPage;
    /**
     * Flattened sponsors in category order. This list and catSponsorArrayListAux are the two lists
     * the adapter reads.
     */
    private ArrayList<Sponsor> sponsors;
    /**
     * Only the categories that received at least one sponsor.
     */
    private ArrayList<CatSponsor2> catSponsorArrayListAux;


    public MapSponsorFavorite() {
        // Required empty public constructor
        sponsorArrayList = new ArrayList<>();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes the host activity's menu items while this fragment is shown. setHasOptionsMenu
        // above is what makes this method run.
        menu.clear();
    }
    // newInstance constructor for creating fragment with arguments
    public static MapSponsorFavorite newInstance(int page, String title) {
        MapSponsorFavorite fragmentFirst = new MapSponsorFavorite();
        Bundle args = new Bundle();
        // Stores the page number and title in the arguments bundle under "someInt" and
        // "someTitle".
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_sponsor_favorite, container, false);
        catSponsorArrayListAux = new ArrayList<>();
        sponsors = new ArrayList<>();
        catSponsorArrayList = new ArrayList<>();
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        catSponsor2DAOImplem = daoFactory.createCatSponsor2DAOImplem();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerSponsorFavorite);
        emptyPage = view.findViewById(R.id.no_sponsor_favorite);
        spinKit = view.findViewById(R.id.spin_kit_sponsor_favorite);
        // The spinner stays visible until a load_sponsors run finishes.
        spinKit.setVisibility(View.VISIBLE);

        recyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager lManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lManager);

        sponsorCategory2Adapter = new SponsorCategory2Adapter(getActivity(), sponsors,catSponsorArrayListAux,new SponsorCategory2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(CatSponsor2 catSponsor) {
               /* Not Implemented */
            }

            @Override
            public void onSponsorClick(Sponsor sponsor) {
                /* Not Implemented*/
            }
        });
        recyclerView.setAdapter(sponsorCategory2Adapter);
        new load_sponsors().execute();
        return view;
    }


    private class load_sponsors extends AsyncTask<String, String, ArrayList<Sponsor>> {

        @Override
        protected ArrayList<Sponsor> doInBackground(String... params) {
            // Only the favourites query runs off the main thread; the category query in
            // onPostExecute runs on the main thread.
            return sponsorDAOImplem.getSponsorFavorites(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Sponsor> sponsorsQuery) {
            super.onPostExecute(sponsorsQuery);
            // getResources below needs the fragment to be attached, so a run that finishes after
            // detach stops here.
            if (!isAdded()) return;
            // All three lists are cleared before they are refilled, so each run replaces the shown
            // data instead of appending to it.
            sponsors.clear();
            catSponsorArrayListAux.clear();
            catSponsorArrayList.clear();
            catSponsorArrayList.addAll(catSponsor2DAOImplem.select(eventDatabase));
            // This category is appended last, and unmatched sponsors rely on it being at the last
            // index.
            CatSponsor2 other_categories = new CatSponsor2();
            other_categories.setId(0);
            other_categories.setName(getResources().getString(R.string.others));
            catSponsorArrayList.add(other_categories);
            for (Sponsor sponsor: sponsorsQuery) {
                boolean cat_sponsor_found = false;
                for (CatSponsor2 catSponsor: catSponsorArrayList) {
                    // A sponsor is added to every category whose id equals its category, not just
                    // the first one.
                    if (sponsor.getCategory()==catSponsor.getId())
                    {
                        catSponsor.getSponsors().add(sponsor);
                        cat_sponsor_found = true;
                    }
                }
                // Example: categories 3 and 5 plus others (0). A sponsor with category 7 matches
                // none and goes to others, one with category 5 goes to category 5, and one with
                // category 0 matches others directly.
                if (!cat_sponsor_found)
                {
                    catSponsorArrayList.get(catSponsorArrayList.size()-1).getSponsors().add(sponsor);
                }
            }
            for (CatSponsor2 catSponsor: catSponsorArrayList) {
                if (catSponsor.getSponsors().size()>0)
                {
                    catSponsorArrayListAux.add(catSponsor);
                }
                // Sponsors are flattened in category order, so in the example above the list shows
                // category 3, then 5, then others. A sponsor filed under two categories appears
                // twice.
                sponsors.addAll(catSponsor.getSponsors());

            }
            sponsorCategory2Adapter.notifyDataSetChanged();
            spinKit.setVisibility(View.GONE);

            // The empty page is shown when no sponsor was filed under any category.
            if(sponsors.size()==0) {
                emptyPage.setVisibility(View.VISIBLE);
            }
            else{
                emptyPage.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();

            // Reloads favourites each time the fragment starts. On first display this follows the
            // run from onCreateView, and whichever result arrives later replaces the earlier one.
            new load_sponsors().execute();

    }
}
