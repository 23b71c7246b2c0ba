/*
 * Shows the attendees whose stored favourite flag is 1, sorted with SortName, in a RecyclerView.
 * onCreateView builds the adapter over a fresh list and puts both the list and the adapter in the
 * static fields. Each onResume starts loadFavorites, which reads every attendee on a worker thread
 * and then refills that same list on the main thread. onDestroyView sets the statics to null, and
 * the reload checks for that, so a task that finishes after the view is gone changes nothing.
 * Tapping a row opens the attendee detail pager, and its message action opens a chat.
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

import com.norralix.primavera2018.adapter.AttendeeAdapterRecycler;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.messages.MessageActivity;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Sort.SortName;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;

import de.hdodenhof.circleimageview.CircleImageView;
import primaveraspro2016.norralix.com.emptypage.EmptyPage;

/**
 * Lists the attendees the user marked as favourite. The profile page refreshes the list through
 * the statics when a star is toggled; the stored flags are read again on return.
 */
public class MapFavoritesFragment extends Fragment {

    /**
     * Shared with other screens while the view exists. It is null before the first onCreateView
     * and after onDestroyView, so outside code has to check it before use.
     */
    public static ArrayList<Attendee> myFavorites;
    public static AttendeeAdapterRecycler attendeeAdapter;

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
        View view = inflater.inflate(R.layout.fragment_map_favorites, container, false);
        eventDatabase = EventDatabase.getInstance(getActivity());
        attendeeDAOImplem = new DAOFactory().createAttendeeDAO();

        emptyPage = view.findViewById(R.id.no_favorites);
        emptyPage.setTextView1(getString(R.string.favorites_empty_title));
        emptyPage.setTextView2(getString(R.string.favorites_empty_text));

        // The adapter keeps this list, so reloads refill it in place.
        myFavorites = new ArrayList<>();
        // The adapter keeps a reference to myFavorites, so the in-place refill in onPostExecute
        // plus notifyDataSetChanged is what updates the rows.
        attendeeAdapter = new AttendeeAdapterRecycler(getActivity(), myFavorites, new AttendeeAdapterRecycler.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee attendee, CircleImageView image) {
                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                // The detail screen gets a copy of the list and the tapped attendee's position, so
                // it can page through the favourites. indexOf returns the first element equal to
                // the attendee, or -1 when none is equal.
                intent.putExtra("listaAttendees", new ArrayList<>(myFavorites));
                intent.putExtra("indexAttendee", myFavorites.indexOf(attendee));
                startActivity(intent);
            }

            @Override
            public void openMessageAttendee(Attendee attendee) {
                // The chat screen gets the attendee's id, name, image URL and the whole Attendee.
                // It also gets the "detail" marker it reads to know where it was opened from.
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                intent.putExtra("idUser", attendee.getId());
                intent.putExtra("name", attendee.getName(getActivity()));
                intent.putExtra("urlImage", attendee.getImg(getActivity()));
                intent.putExtra("attendee", attendee);
                intent.putExtra("detail", "detailActivity");
                startActivity(intent);
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_favorites);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(attendeeAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload runs on every resume, not only the first one, so a favourite toggled on
        // another screen shows when the user returns here.
        new loadFavorites().execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the statics cleared, a loadFavorites result that arrives late sees myFavorites ==
        // null and skips the destroyed views.
        myFavorites = null;
        attendeeAdapter = null;
    }

    private class loadFavorites extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... strings) {
            ArrayList<Attendee> favorites = new ArrayList<>();
            // This runs on a worker thread. Only a flag of exactly 1 counts as favourite, so 0 or
            // any other value leaves the attendee out.
            for (Attendee attendee : attendeeDAOImplem.onlyAttendees(eventDatabase, getActivity())) {
                if (attendee.getFavorite() == 1) {
                    favorites.add(attendee);
                }
            }
            Collections.sort(favorites, new SortName(getActivity()));
            return favorites;
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees) {
            // This runs on the main thread after the read. Both checks are needed because the
            // fragment may have been detached, or its view destroyed, while the read was running.
            if (isAdded() && myFavorites != null) {
                myFavorites.clear();
                myFavorites.addAll(attendees);
                attendeeAdapter.notifyDataSetChanged();
                // The empty page shows only when the refilled list has no entries, for example
                // when no flag is 1.
                emptyPage.setVisibility(myFavorites.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
