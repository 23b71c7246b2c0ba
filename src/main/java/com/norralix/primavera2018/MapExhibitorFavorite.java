/*
 * Lists the exhibitors the user starred in a grid with three columns on tablets and two otherwise.
 * Every onResume runs an AsyncTask that reads the favourites from the local database and replaces
 * the list the adapter holds. Stars changed on the detail screen therefore show on return. A tap
 * sends a copy of the list and the tapped index to DetailExhibitor2Activity.
 */
package com.norralix.primavera2018;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.exhibitor.Exhibitor;
import com.norralix.primavera2018.exhibitor.ExhibitorAdapter;
import com.norralix.primavera2018.exhibitor.ExhibitorDAOImplem;
import com.norralix.primavera2018.exhibitor2.DetailExhibitor2Activity;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

/**
 * Favourites tab of the exhibitors the user starred, in the exhibitors grid. A tap opens the
 * exhibitor pager over this list; the list is read again on return, so an unstarred one leaves.
 */
public class MapExhibitorFavorite extends Fragment {

    /**
     * Shared with the adapter; refilled in place by onPostExecute.
     */
    private final ArrayList<Exhibitor> exhibitors = new ArrayList<>();
    private ExhibitorAdapter exhibitorAdapter;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private EventDatabase eventDatabase;
    private EmptyPage emptyPage;

    /**
     * Stores the page and title under "someInt" and "someTitle"; nothing here reads them back.
     */
    public static MapExhibitorFavorite newInstance(int page, String title) {
        MapExhibitorFavorite fragment = new MapExhibitorFavorite();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_favorite_tab, container, false);
        eventDatabase = EventDatabase.getInstance(getActivity());
        exhibitorDAOImplem = new DAOFactory().createExhibitorDAOImplem();
        emptyPage = view.findViewById(R.id.no_favorite_tab);
        emptyPage.setTextView1(getString(R.string.favorites_empty_title));
        // Second line of the empty page, under the title.
        emptyPage.setTextView2(getString(R.string.favorites_empty_exhibitors));

        exhibitorAdapter = new ExhibitorAdapter(getContext(), exhibitors, new ExhibitorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Exhibitor item) {
                Intent intent = new Intent(getActivity(), DetailExhibitor2Activity.class);
                // Sends a copy of the current list and the tapped item's position; tapping the
                // third card sends index 2.
                intent.putExtra("listaExhibitors", new ArrayList<>(exhibitors));
                intent.putExtra("indexExhibitor", exhibitors.indexOf(item));
                startActivity(intent);
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_favorite_tab);
        // Three columns when PreferencesApp reports a tablet, two otherwise.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), PreferencesApp.isTablet(getActivity()) ? 3 : 2));
        recyclerView.setAdapter(exhibitorAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first show and on every return, so the grid reflects the stars at that moment.
        new loadExhibitors().execute();
    }

    private class loadExhibitors extends AsyncTask<String, String, ArrayList<Exhibitor>> {

        @Override
        protected ArrayList<Exhibitor> doInBackground(String... strings) {
            // Database read, off the UI thread.
            return exhibitorDAOImplem.getExhibitorFavorites(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Exhibitor> favorites) {
            // The task can finish after the fragment has left, and then the views must not be
            // touched.
            if (isAdded()) {
                exhibitors.clear();
                exhibitors.addAll(favorites);
                exhibitorAdapter.notifyDataSetChanged();
                // Shown when no exhibitor is starred.
                emptyPage.setVisibility(exhibitors.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
