/*
 * Shows the delegates in a divided vertical list and offers no options menu items. load_delegates
 * reads the delegates from the local database in the background and refills the static
 * attendeeArrayList in place, which the adapter holds. Tapping a row opens DetailAttendeeActivity
 * with that row's position and the whole list.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.adapter.DelegatesAdapter;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapDelegatesFragment extends Fragment {
    private RecyclerView recyclerView;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private DelegatesAdapter delegatesAdapter;
    public static ArrayList<Attendee> attendeeArrayList;
    private RecyclerView.LayoutManager lManager;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // Needed so that onPrepareOptionsMenu is called and can empty the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Removes every item, including those added by the host activity, while this fragment is
        // shown.
        menu.clear();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_delegates, container, false);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        // A new empty list is created before the adapter is built, so the adapter and the click
        // handler share this instance.
        attendeeArrayList = new ArrayList<>();
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_delegates);
        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);

        delegatesAdapter = new DelegatesAdapter(getActivity(), attendeeArrayList, new DelegatesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee attendee) {
                int id = attendee.getId();

                int index = 0;
                // Returns the first position with a matching id. It stays 0 when the clicked
                // attendee is not in the list.
                for (int in = 0; in < attendeeArrayList.size(); in++) {
                    if (attendeeArrayList.get(in).getId() == id) {
                        index = in;
                        break;
                    }
                }

                Intent detailAttendee = new Intent(getActivity(), DetailAttendeeActivity.class);
                Bundle bundle = new Bundle();
                // The position is one in this list, so the list goes with it.
                detailAttendee.putExtra("indexAttendee", index);
                detailAttendee.putExtra("listaAttendees", attendeeArrayList);
                detailAttendee.putExtras(bundle);
                startActivity(detailAttendee);
            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        recyclerView.setAdapter(delegatesAdapter);

        // The list is empty until the background query completes.
        load_delegates ld = new load_delegates();
        ld.execute();

    }

    private class load_delegates extends AsyncTask<String, String, ArrayList<Attendee>>{

        @Override
        protected ArrayList<Attendee> doInBackground(String... strings) {
            // This calls delegates(), not getDelegates() as the other delegate screen does, and
            // applies no sort preference.
            return attendeeDAOImplem.delegates(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees) {
            super.onPostExecute(attendees);

            // Refilling in place keeps the adapter's reference valid, so one notifyDataSetChanged
            // redraws all rows.
            attendeeArrayList.clear();
            attendeeArrayList.addAll(attendees);
            delegatesAdapter.notifyDataSetChanged();
        }
    }

}
