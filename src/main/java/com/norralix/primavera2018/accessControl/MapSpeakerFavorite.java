/*
 * Lists the speakers the user marked as favourites, read from the local database each time the
 * fragment resumes. An AsyncTask walks speakersSorted in the background, keeps those whose
 * favourite flag is 1 in the same order, and on the main thread replaces the shared list and
 * refreshes SpeakerAdapter. A tap opens DetailSpeakerActivity with the current list and the tapped
 * index.
 */
package com.norralix.primavera2018.accessControl;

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

import com.norralix.primavera2018.DetailSpeakerActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.adapter.SpeakerAdapter;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.SpeakersDAOImplem;
import com.norralix.primavera2018.model.Speaker;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

/**
 * Favourites tab of the speakers the user starred, in the event's speaker order. A tap opens the
 * speaker pager over this list; the list is read again on return, so an unstarred one leaves.
 */
public class MapSpeakerFavorite extends Fragment {

    private final ArrayList<Speaker> speakers = new ArrayList<>();
    private SpeakerAdapter speakerAdapter;
    private SpeakersDAOImplem speakersDAOImplem;
    private EventDatabase eventDatabase;
    private EmptyPage emptyPage;

    public static MapSpeakerFavorite newInstance(int page, String title) {
        MapSpeakerFavorite fragment = new MapSpeakerFavorite();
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
        // Both are set here and read by the background task started in onResume, which always runs
        // after onCreateView.
        eventDatabase = EventDatabase.getInstance(getActivity());
        speakersDAOImplem = new DAOFactory().createSpeakerDAOImplem();
        emptyPage = view.findViewById(R.id.no_favorite_tab);
        emptyPage.setTextView1(getString(R.string.favorites_empty_title));
        emptyPage.setTextView2(getString(R.string.favorites_empty_speakers));

        speakerAdapter = new SpeakerAdapter(getContext(), speakers, new SpeakerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Speaker speaker) {
                Intent intent = new Intent(getActivity(), DetailSpeakerActivity.class);
                // A new ArrayList holding the current contents is put in the extra, together with
                // the tapped speaker's position in that same order.
                intent.putExtra("listaSpeakers", new ArrayList<>(speakers));
                intent.putExtra("indexSpeaker", speakers.indexOf(speaker));
                startActivity(intent);
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_favorite_tab);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(speakerAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh task every time, since an AsyncTask instance can run only once. Resuming after
        // the detail screen rereads the stars.
        new loadSpeakers().execute();
    }

    private class loadSpeakers extends AsyncTask<String, String, ArrayList<Speaker>> {

        @Override
        protected ArrayList<Speaker> doInBackground(String... strings) {
            // Built on the background thread and only handed to the shared list in onPostExecute,
            // so the adapter's list is changed on the main thread only.
            ArrayList<Speaker> favorites = new ArrayList<>();
            for (Speaker speaker : speakersDAOImplem.speakersSorted(eventDatabase)) {
                // Only a favourite value of exactly 1 counts; any other value leaves the speaker
                // out.
                if (speaker.getFavorite() == 1) {
                    favorites.add(speaker);
                }
            }
            return favorites;
        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> favorites) {
            // The read can finish after the fragment has been removed; its result is then dropped.
            if (isAdded()) {
                // Clear and refill rather than reassign, because the adapter was given this same
                // list object.
                speakers.clear();
                speakers.addAll(favorites);
                speakerAdapter.notifyDataSetChanged();
                emptyPage.setVisibility(speakers.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
