/*
 * Builds a list of distinct company names from the attendees stored for the event. A background
 * task reads the attendees and sorts them with SortName. On the UI thread it keeps that attendee
 * list and derives from it the trimmed, non-blank company names, ignoring case, sorted with a
 * Collator. Both lists live in fields and are filled together, so a tap on a company filters the
 * same attendees that produced the names. The tap lists the company's members in a dialog, and
 * choosing one starts DetailAttendeeActivity with that member list and the chosen position.
 */
package com.norralix.primavera2018;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.adapter.CompaniesAdapter;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Sort.SortName;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

/**
 * Lists the companies of the stored attendees A to Z under letter headers. Tapping one lists its
 * attendees; tapping an attendee opens it.
 */
public class MapCompaniesFragment extends Fragment {

    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final ArrayList<String> companiesArrayList = new ArrayList<>();
    /**
     * Every attendee from the last load, in SortName order; showAttendees filters it, so a tap
     * finds nobody until the load has finished.
     */
    private final ArrayList<Attendee> attendeeArrayList = new ArrayList<>();
    private CompaniesAdapter companiesAdapter;
    private EmptyPage emptyPage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed for onPrepareOptionsMenu to be called at all.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears the menu, so the host shows no options while this screen is up.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_companies, container, false);

        emptyPage = view.findViewById(R.id.no_companies);
        emptyPage.setTextView1(getString(R.string.companies_empty_title));

        // Built over the still empty list; onPostExecute fills it and notifies the adapter.
        companiesAdapter = new CompaniesAdapter(getActivity(), companiesArrayList, new CompaniesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String company) {
                showAttendees(company);
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_companies);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(companiesAdapter);

        // The view is returned at once; the list fills when the task posts its result.
        new loadCompanies().execute();
        return view;
    }

    private void showAttendees(String company) {
        // Keeps SortName order, since attendeeArrayList is already sorted; final so the dialog
        // listener can pass it on.
        final ArrayList<Attendee> members = new ArrayList<>();
        for (Attendee attendee : attendeeArrayList) {
            // Matches the way the names were collected, trimmed and ignoring case, so "Acme " and
            // "ACME" both fall under a listed "Acme".
            if (attendee.getCompany(getActivity()).trim().equalsIgnoreCase(company)) {
                members.add(attendee);
            }
        }
        // names[i] and members.get(i) share the index i, so the dialog's which picks the matching
        // attendee.
        String[] names = new String[members.size()];
        for (int i = 0; i < members.size(); i++) {
            names[i] = members.get(i).getName(getActivity()) + " " + members.get(i).getLastName(getActivity());
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(company)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                        // Sends the whole member list plus the chosen position; which 2 means the
                        // third name in the dialog.
                        intent.putExtra("listaAttendees", members);
                        intent.putExtra("indexAttendee", which);
                        startActivity(intent);
                    }
                })
                .show();
    }

    /** Companies typed in different case are one company, shown as first met. */
    private boolean containsIgnoreCase(String company) {
        // Compares with each name already kept, and runs once per attendee on the UI thread.
        for (String listed : companiesArrayList) {
            if (listed.equalsIgnoreCase(company)) {
                return true;
            }
        }
        return false;
    }

    /**
     * doInBackground reads and sorts off the UI thread; onPostExecute touches the fields and views
     * on the UI thread.
     */
    private class loadCompanies extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... strings) {
            ArrayList<Attendee> attendees = new DAOFactory().createAttendeeDAO()
                    .onlyAttendees(EventDatabase.getInstance(getActivity()), getActivity());
            // This sort fixes the member order in the company dialog; the company names get their
            // own sort below.
            Collections.sort(attendees, new SortName(getActivity()));
            return attendees;
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees) {
            // The task can finish after the fragment has left; getActivity() is then null and the
            // views are gone, so the result is dropped.
            if (isAdded() && getActivity() != null) {
                attendeeArrayList.clear();
                attendeeArrayList.addAll(attendees);
                companiesArrayList.clear();
                for (Attendee attendee : attendees) {
                    // Trimmed so that trailing spaces do not make a second company.
                    String company = attendee.getCompany(getActivity()).trim();
                    // Attendees with a blank company add no name, so they are not listed under any
                    // company here.
                    if (!company.equals("") && !containsIgnoreCase(company)) {
                        companiesArrayList.add(company);
                    }
                }
                // The collator orders accented names with their base letter, as the adapter's
                // headers group them.
                Collections.sort(companiesArrayList, Collator.getInstance());
                companiesAdapter.notifyDataSetChanged();
                // Shown only when no attendee had a company.
                emptyPage.setVisibility(companiesArrayList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
