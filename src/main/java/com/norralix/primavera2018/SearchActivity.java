/*
 * Loads one list of attendees from the local database (delegates, speakers or plain attendees,
 * chosen by the intent extras), copies it into the static arrayListSearch that the adapter shows,
 * and filters that list in place on every keystroke. A tap passes the row's index in
 * arrayListSearch to DetailAttendeeActivity, which pages through the same list; the message action
 * opens MessageActivity with the attendee in a bundle. search depends on allAttendees and
 * attendeeAdapter, so it works only after onCreate has set them.
 */
package com.norralix.primavera2018;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.adapter.AttendeeAdapterRecycler;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.messages.MessageActivity;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Searches the stored attendees by name, company or position, ignoring case and accents. The
 * extra "delegates" searches the delegates instead, "speakers" the speakers. A tap opens
 * DetailAttendeeActivity with "isSearch", which pages through arrayListSearch.
 */
public class SearchActivity extends AppCompatActivity {

    /** The results shown; DetailAttendeeActivity reads it for "isSearch". */
    public static ArrayList<Attendee> arrayListSearch = new ArrayList<>();

    /**
     * The unfiltered source, loaded once; search reads it and never changes it.
     */
    private ArrayList<Attendee> allAttendees;
    /**
     * Bound to arrayListSearch, so search notifies it after each refill.
     */
    private AttendeeAdapterRecycler attendeeAdapter;

    /** "José Núñez" gives "Jose Nunez"; the same folding the sync uses for the *_search columns. */
    public static String removeDiacriticalMarks(String string) {
        // Delegates to the splash screen's folding so that queries and stored values are folded
        // the same way.
        return SplashScreenMapActivity.removeDiacriticalMarks(string);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        EventDatabase eventDatabase = EventDatabase.getInstance(this);
        AttendeeDAOImplem attendeeDAO = new DAOFactory().createAttendeeDAO();
        // Only the presence of an extra counts, not its value; if both extras are set, delegates
        // win.
        if (getIntent().hasExtra("delegates")) {
            allAttendees = attendeeDAO.getDelegates(eventDatabase);
        } else if (getIntent().hasExtra("speakers")) {
            allAttendees = attendeeDAO.speakers(eventDatabase);
        } else {
            allAttendees = attendeeDAO.onlyAttendees(eventDatabase, this);
        }

        // A new list for each search screen, so the detail screen of an earlier one keeps its own.
        arrayListSearch = new ArrayList<>(allAttendees);
        attendeeAdapter = new AttendeeAdapterRecycler(this, arrayListSearch, new AttendeeAdapterRecycler.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee attendee, CircleImageView images) {
                Intent intent = new Intent(SearchActivity.this, DetailAttendeeActivity.class);
                intent.putExtra("isSearch", 1);
                // The index is the attendee's position in the filtered list on screen, which is
                // the list the detail screen pages through.
                intent.putExtra("indexAttendee", arrayListSearch.indexOf(attendee));
                startActivity(intent);
            }

            @Override
            public void openMessageAttendee(Attendee attendee) {
                Intent intent = new Intent(SearchActivity.this, MessageActivity.class);
                Bundle bundle = new Bundle();
                // These keys and values are handed to MessageActivity exactly as given.
                bundle.putInt("idUser", attendee.getId());
                bundle.putString("name", attendee.getName(SearchActivity.this));
                bundle.putString("urlImage", attendee.getImg(SearchActivity.this));
                bundle.putSerializable("attendee", attendee);
                bundle.putString("detail", "detailActivity");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.search_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(attendeeAdapter);

        EditText searchText = findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change reruns the full filter over every attendee, with no delay between
                // keystrokes.
                search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Keeps the attendees whose "name last name", company or position contains the query; an empty
     * query shows everyone.
     */
    public void search(String query) {
        // The query is folded like the fields: accents removed, spaces trimmed, then lowercased,
        // so "  NÚÑ" becomes "nun" and matches "Núñez". An empty query is contained in any string,
        // so everyone is shown.
        String q = removeDiacriticalMarks(query).trim().toLowerCase();
        // Cleared and refilled rather than replaced, because the adapter and the detail screen
        // hold this same list object.
        arrayListSearch.clear();
        for (Attendee attendee : allAttendees) {
            // First and last name are joined with a space, so "jose nu" matches across both
            // fields, while company and position are matched on their own.
            if (removeDiacriticalMarks(attendee.getName_search() + " " + attendee.getLast_name_search()).toLowerCase().contains(q)
                    || removeDiacriticalMarks(attendee.getCompany_search()).toLowerCase().contains(q)
                    || removeDiacriticalMarks(attendee.getPosition_search()).toLowerCase().contains(q)) {
                arrayListSearch.add(attendee);
            }
        }
        attendeeAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
