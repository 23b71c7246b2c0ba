/*
 * Lists the event's speakers and lets the user filter them from a search box in the action bar.
 * onCreateView binds AttendeeAdapter to the speakers list and starts load_speakers, which fetches
 * speakers off the main thread and fills both speakers and auxSpeakers. auxSpeakers keeps the full
 * result while speakers holds what is displayed, and each query change rebuilds speakers from
 * auxSpeakers. Tapping a row sends the displayed list and the row's index to
 * DetailAttendeeActivity.
 */
package com.norralix.primavera2018;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.norralix.primavera2018.adapter.AttendeeAdapter;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapSpeakersFragment extends Fragment {

    private EventDatabase eventDatabase;

    private ArrayList<Attendee> speakers;
    /**
     * Full, unfiltered copy of the last load. Searches read from it but never change it.
     */
    private ArrayList<Attendee> auxSpeakers;
    AttendeeDAOImplem attendeeDAO;
    private AttendeeAdapter attendeeAdapter;
    private ListView listViewSpeakers;
    private LinearLayout noSpeakers;
    /**
     * Index into the currently displayed list, not into auxSpeakers.
     */
    private int indexAttendee;
    DAOFactory daoFactory;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Required for onPrepareOptionsMenu to run and install the search menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Replaces the activity's menu items with menu_search only.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_search, menu);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String arg0) {
            // speakers is cleared first and refilled from auxSpeakers, so both narrowing and
            // widening a query work from the full list.
            speakers.clear();
            arg0 = SearchActivity.removeDiacriticalMarks(arg0);
            // The empty check runs after removeDiacriticalMarks, and only an empty result restores
            // every speaker.
            if(arg0.equals("")) {
                speakers.addAll(auxSpeakers);
            }
            else{
                    for (Attendee currentSpeaker : auxSpeakers) {
                        // A speaker matches when the query is a substring of the full name,
                        // company or position, compared after removeDiacriticalMarks and
                        // toLowerCase on both sides. For example, the query "ana" matches the
                        // company "Banana Labs". Typing before the load finishes finds nothing,
                        // because auxSpeakers is still empty.
                        if (SearchActivity.removeDiacriticalMarks(currentSpeaker.getName_search() + " " + currentSpeaker.getLast_name_search()).toLowerCase().contains(arg0.toLowerCase())
                                || SearchActivity.removeDiacriticalMarks(currentSpeaker.getCompany_search()).toLowerCase().contains(arg0.toLowerCase())
                                || SearchActivity.removeDiacriticalMarks(currentSpeaker.getPosition_search()).toLowerCase().contains(arg0.toLowerCase())) {
                            speakers.add(currentSpeaker);
                        }
                    }
                }
            attendeeAdapter.notifyDataSetChanged();
            return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus, because filtering has already happened on each text
                // change.
                searchView.clearFocus();
                return true;
            }

        });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_speakers, container, false);
        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        noSpeakers = view.findViewById(R.id.no_speakers);
        noSpeakers.setVisibility(View.GONE);
        eventDatabase = EventDatabase.getInstance(getActivity());
        listViewSpeakers = view.findViewById(R.id.listMapSpeakers);
        speakers = new ArrayList<>();
        auxSpeakers = new ArrayList<>();
        // The adapter holds the speakers list itself, so loading and filtering only change that
        // list and then notify the adapter.
        attendeeAdapter= new AttendeeAdapter(getActivity(), speakers, R.layout.item_listview_attendee,getActivity());
        listViewSpeakers.setAdapter(attendeeAdapter);

        listViewSpeakers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Attendee attendee = (Attendee) parent.getItemAtPosition(position);
                int idAttendee = attendee.getId();
                // Looks up the tapped speaker by id in the displayed list and stops at the first
                // match.
                for (int i=0; i<speakers.size(); i++)
                {
                    if(speakers.get(i).getId()==idAttendee)
                    {
                        indexAttendee = i;
                        break;
                    }
                }
                Intent i = new Intent(getActivity(), DetailAttendeeActivity.class);
                Bundle mBundle = new Bundle();
                // The detail screen gets the filtered list, so it sees only the current search
                // results.
                i.putExtra("listaAttendees",speakers);
                i.putExtra("indexAttendee",indexAttendee);
                i.putExtras(mBundle);
                startActivity(i);
            }
        });
        new load_speakers().execute();
        return view;
    }
    private class load_speakers extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {
             // Runs on a background thread and only returns the list; the shared lists are changed
             // in onPostExecute on the main thread.
             return attendeeDAO.speakers(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendeesQuery) {
            super.onPostExecute(attendeesQuery);
            auxSpeakers.clear();
            auxSpeakers.addAll(attendeesQuery);
            speakers.clear();
            speakers.addAll(attendeesQuery);
            // The placeholder reflects the full load only. A later search with no hits just shows
            // an empty list.
            if(speakers.size()==0) {
                noSpeakers.setVisibility(View.VISIBLE);
            }
            else{
                noSpeakers.setVisibility(View.GONE);
            }
            attendeeAdapter.notifyDataSetChanged();
        }
    }
}
