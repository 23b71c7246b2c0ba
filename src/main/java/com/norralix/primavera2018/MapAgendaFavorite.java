/*
 * Shows the bookmarked sessions from the local agenda table, sorted by start. The list is filled
 * only from onResume, by an AsyncTask that reads and sorts off the main thread and then, if the
 * fragment is still attached, replaces the contents of the list the adapter holds. Every kind of
 * tap on a row goes through openAgenda, which starts the session's detail screen and reports an
 * interaction for it.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.agenda.Agenda;
import com.norralix.primavera2018.agenda.AgendaAdapter3;
import com.norralix.primavera2018.agenda.AgendaDAOImplem;
import com.norralix.primavera2018.agenda.MapAgendaFragment;
import com.norralix.primavera2018.agendaStream.AgendaDetailStreamActivity;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

/**
 * Favourites tab of the sessions the user bookmarked (my = 1), by date and time. Any tap opens the
 * session, where the bookmark can be changed; the list is read again on return.
 */
public class MapAgendaFavorite extends Fragment {

    /**
     * Owned here and handed to the adapter; only onPostExecute changes it, in place.
     */
    private final ArrayList<Agenda> agendas = new ArrayList<>();
    private AgendaAdapter3 agendaAdapter;
    private AgendaDAOImplem agendaDAOImplem;
    private EventDatabase eventDatabase;
    private EmptyPage emptyPage;

    /**
     * page and title are stored in the arguments under someInt and someTitle; nothing in this
     * fragment reads them back.
     */
    public static MapAgendaFavorite newInstance(int page, String title) {
        MapAgendaFavorite fragment = new MapAgendaFavorite();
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
        DAOFactory daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        emptyPage = view.findViewById(R.id.no_favorite_tab);
        emptyPage.setTextView1(getString(R.string.favorites_empty_title));
        emptyPage.setTextView2(getString(R.string.favorites_empty_agenda));

        agendaAdapter = new AgendaAdapter3(agendas, getActivity(), eventDatabase, daoFactory.createSpeakerDAOImplem(),
                daoFactory.createSponsorDAOImplem(), MapAgendaFragment.type_webinar, new AgendaAdapter3.OnItemClickListener() {
            @Override
            public void onItemClick(Agenda agenda) {
                openAgenda(agenda);
            }

            // Limited and bookmark taps do nothing in place here; they open the session the same
            // way as a plain tap.
            @Override
            public void onLimitedClick(Agenda agenda) {
                openAgenda(agenda);
            }

            @Override
            public void onBookmarkClick(Agenda agenda) {
                openAgenda(agenda);
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_favorite_tab);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(agendaAdapter);
        return view;
    }

    private void openAgenda(Agenda agenda) {
        Intent intent = new Intent(getActivity(), AgendaDetailStreamActivity.class);
        intent.putExtra("agenda", agenda);
        startActivity(intent);
        // Each opening is also reported through AccesPageAPI with the session's id, right after
        // the detail screen is started.
        new AccesPageAPI(getActivity(), 5).addInteractionContent(agenda.getId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task runs on every resume, so returning from a session whose bookmark was removed
        // drops it from the list.
        new loadAgendas().execute();
    }

    private class loadAgendas extends AsyncTask<String, String, ArrayList<Agenda>> {

        @Override
        protected ArrayList<Agenda> doInBackground(String... strings) {
            ArrayList<Agenda> favorites = agendaDAOImplem.selectFavorites(eventDatabase);
            // Sorts by the text of date followed by start time, which is chronological only when
            // both strings have fixed-width formats; for example "2018-05-31"+"09:00" sorts before
            // "2018-05-31"+"14:30".
            Collections.sort(favorites, (a, b) -> (a.getDate() + a.getTime_start()).compareTo(b.getDate() + b.getTime_start()));
            return favorites;
        }

        @Override
        protected void onPostExecute(ArrayList<Agenda> favorites) {
            // The task can finish after the fragment is detached; then the views are left alone.
            if (isAdded()) {
                agendas.clear();
                agendas.addAll(favorites);
                agendaAdapter.notifyDataSetChanged();
                emptyPage.setVisibility(agendas.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
