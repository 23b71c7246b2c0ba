/*
 * Fetches the user's tickets for the current event with a Volley POST and lists them in a
 * RecyclerView. onCreateView builds the views, shows the spinner and sends the first request, and
 * each swipe sends the same request again. When a reply or error arrives and the fragment is still
 * attached, the reply is parsed into ticketArrayList. showList then hides both progress
 * indicators, refreshes the adapter and toggles the empty page. Network errors only toast and keep
 * whatever the list already held.
 */
package com.norralix.primavera2018.Tickets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.adapter.EventInfoAdapter;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.InfoCell;
import com.norralix.primavera2018.singleton.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

/**
 * The user's tickets for the event (ticket_get_event), one title/value row each: the ticket's
 * name over its code, the one shown at the door. Fetched on each open and on swipe.
 */
public class MapTicketsFragment extends Fragment {

    /**
     * Handed to the adapter at creation and only ever cleared and refilled, never reassigned. That
     * is why notifyDataSetChanged in showList is enough for the rows to follow a new reply.
     */
    private final ArrayList<InfoCell> ticketArrayList = new ArrayList<>();
    private EventInfoAdapter ticketsAdapter;
    private SwipeRefreshLayout refreshLayout;
    private SpinKitView spinKitView;
    private EmptyPage emptyPage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this, onPrepareOptionsMenu below is never called and the host activity's menu
        // items would stay visible on this screen.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_tickets, container, false);

        emptyPage = view.findViewById(R.id.no_tickets);
        emptyPage.setTextView1(getString(R.string.tickets_empty_title));
        spinKitView = view.findViewById(R.id.spin_kit_tickets);
        // Visible until the first reply or error, when showList hides it.
        spinKitView.setVisibility(View.VISIBLE);
        refreshLayout = view.findViewById(R.id.swipeRefreshTickets);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reuses the full fetch; showList stops the swipe indicator when it ends.
                getTickets();
            }
        });

        // A ticket row has nothing to open.
        ticketsAdapter = new EventInfoAdapter(ticketArrayList, getActivity(), new EventInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(InfoCell infoCell) {
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_tickets);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(ticketsAdapter);

        // The request is asynchronous, so the view is returned with the spinner showing and the
        // rows arrive later.
        getTickets();
        return view;
    }

    private void getTickets() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply can land after the user has left the screen; skipping it then
                        // avoids touching a detached fragment's activity and views.
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseJSONgetTickets(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs even after a JSON error so the spinner stops. The list was
                            // cleared before its loop, so a bad third item, for example, leaves
                            // two rows showing.
                            showList();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    // The list is left as it was, so a failed swipe keeps the previous tickets on
                    // screen.
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    showList();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "ticket_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                // The device locale's language code, e.g. "en" or "es".
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /** Replaces the list with results[{name, code}]. */
    private void parseJSONgetTickets(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.getInt("error") == 0) {
            JSONArray results = jsonObject.getJSONArray("results");
            // Cleared only once error is 0, so a reply with any other error value keeps the
            // previous rows. On the first load that means an empty list and the empty page.
            ticketArrayList.clear();
            for (int i = 0; i < results.length(); i++) {
                JSONObject object = results.getJSONObject(i);
                InfoCell ticket = new InfoCell();
                ticket.setTitle(object.getString("name"));
                ticket.setValue(object.getString("code"));
                ticketArrayList.add(ticket);
            }
        }
    }

    private void showList() {
        spinKitView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        ticketsAdapter.notifyDataSetChanged();
        // Shown whenever no row is held, e.g. after a successful reply with an empty results
        // array.
        emptyPage.setVisibility(ticketArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
