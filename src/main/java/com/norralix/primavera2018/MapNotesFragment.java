/*
 * Lists the attendees whose stored note is not blank, sorted with SortName, in a ListView. Each
 * onResume starts loadNotes, which reads every attendee on a worker thread and keeps those that
 * have a note. onPostExecute then refills notesArrayList, which the NotesAdapter holds, and shows
 * or hides the empty page. Tapping a row opens the attendee detail pager on a copy of the list, at
 * that row.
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
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norralix.primavera2018.adapter.NotesAdapter;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Sort.SortName;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

/**
 * Lists the attendees the user wrote a note on (the note attendee_update_note stored), each with
 * the note. Tapping one opens that attendee; the list is read again on return, so an edited or
 * cleared note shows.
 */
public class MapNotesFragment extends Fragment {

    /**
     * Final and shared with NotesAdapter, so it is refilled in place on each load rather than
     * replaced.
     */
    private final ArrayList<Attendee> notesArrayList = new ArrayList<>();
    private NotesAdapter notesAdapter;
    private EmptyPage emptyPage;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;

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
        View view = inflater.inflate(R.layout.fragment_map_notes, container, false);
        eventDatabase = EventDatabase.getInstance(getActivity());
        attendeeDAOImplem = new DAOFactory().createAttendeeDAO();

        emptyPage = view.findViewById(R.id.no_notes);
        emptyPage.setTextView1(getString(R.string.notes_empty_title));
        emptyPage.setTextView2(getString(R.string.notes_empty_text));

        ListView listView = view.findViewById(R.id.list_notes);
        notesAdapter = new NotesAdapter(getActivity(), notesArrayList, R.layout.item_listview_note, getActivity());
        listView.setAdapter(notesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                // The detail screen gets a copy, so a reload here while it is open does not change
                // the list it pages through. The row position is passed as the starting index.
                intent.putExtra("listaAttendees", new ArrayList<>(notesArrayList));
                intent.putExtra("indexAttendee", position);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so a note edited or cleared in the detail screen
        // shows on return.
        new loadNotes().execute();
    }

    private class loadNotes extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... strings) {
            ArrayList<Attendee> withNote = new ArrayList<>();
            for (Attendee attendee : attendeeDAOImplem.onlyAttendees(eventDatabase, getActivity())) {
                // trim() makes a note of only spaces count as empty, so "  " is left out while " x
                // " is kept.
                if (!attendee.getNote().trim().equals("")) {
                    withNote.add(attendee);
                }
            }
            Collections.sort(withNote, new SortName(getActivity()));
            return withNote;
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees) {
            // The results arrive on the main thread. The check skips the update when the fragment
            // was detached while the read was running.
            if (isAdded() && getActivity() != null) {
                notesArrayList.clear();
                notesArrayList.addAll(attendees);
                notesAdapter.notifyDataSetChanged();
                emptyPage.setVisibility(notesArrayList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
