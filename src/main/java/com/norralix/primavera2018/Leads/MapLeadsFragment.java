/*
 * Shows the user's scanned leads and, for users allowed to scan, reads badge QR codes with the
 * camera and registers them on the server. Every server call goes through post, which adds event,
 * token, language and os to an action; getLeads asks for the lead ids and parseJSONgetLeads maps
 * them onto attendees already in the local database, filling the list the adapter shares. addLead
 * sends each code the QRScanner reports and on success calls getLeads again, while a refusal or a
 * network error releases the scanner. showList ends every answer and error by hiding the spinner
 * and refresh indicator and setting the empty page.
 */
package com.norralix.primavera2018.Leads;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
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
import com.norralix.primavera2018.DetailAttendeeActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.accessControl.QRScanner;
import com.norralix.primavera2018.adapter.DelegatesAdapter;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

/**
 * The user's leads: the attendees whose badges they scanned, fetched as ids (lead_get_event) and
 * shown from the stored attendees. A user with the lead scanner permission (perms_lead_scanner)
 * gets the camera above the list; each badge read is sent with lead_add and the list is fetched
 * again. A tap opens the lead's profile.
 */
public class MapLeadsFragment extends Fragment {

    /**
     * Shared with the adapter and passed whole to DetailAttendeeActivity; it is only ever changed
     * in place.
     */
    private final ArrayList<Attendee> leadArrayList = new ArrayList<>();
    private DelegatesAdapter leadsAdapter;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;
    private QRScanner scanner;
    private TextView scanText;
    private SwipeRefreshLayout refreshLayout;
    private SpinKitView spinKitView;
    private EmptyPage emptyPage;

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
        View view = inflater.inflate(R.layout.fragment_map_leads, container, false);
        eventDatabase = EventDatabase.getInstance(getActivity());
        attendeeDAOImplem = new DAOFactory().createAttendeeDAO();

        emptyPage = view.findViewById(R.id.no_leads);
        emptyPage.setTextView1(getString(R.string.leads_empty_title));
        spinKitView = view.findViewById(R.id.spin_kit_leads);
        // Visible until the first answer or network error reaches showList.
        spinKitView.setVisibility(View.VISIBLE);
        refreshLayout = view.findViewById(R.id.swipeRefreshLeads);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh repeats the same lead_get_event call; showList stops the
                // indicator on both success and failure.
                getLeads();
            }
        });

        leadsAdapter = new DelegatesAdapter(getActivity(), leadArrayList, new DelegatesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee attendee) {
                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                // The profile screen receives the whole lead list plus the position of the tapped
                // lead within it; indexOf returns the first equal entry.
                intent.putExtra("listaAttendees", leadArrayList);
                intent.putExtra("indexAttendee", leadArrayList.indexOf(attendee));
                startActivity(intent);
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_leads);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(leadsAdapter);

        SurfaceView cameraView = view.findViewById(R.id.leads_camera);
        scanText = view.findViewById(R.id.leads_scan_text);
        // The signed-in user's own attendee row decides whether a scanner is built; the stored id
        // is parsed as an int, so a non-numeric id throws NumberFormatException here.
        Attendee me = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(getActivity())));
        // Only a value of 1 enables scanning; for any other value scanner stays null, which the
        // null checks in onRequestPermissionsResult and the error listener account for.
        if (me.getPerms_leads() == 1) {
            scanner = new QRScanner(getActivity(), cameraView, new QRScanner.OnCodeListener() {
                @Override
                public void onCode(String code) {
                    addLead(code);
                }
            });
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // When the permission is already granted no request is made here.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 999);
            }
        } else {
            cameraView.setVisibility(View.GONE);
            scanText.setVisibility(View.GONE);
        }

        getLeads();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts the scanner once the permission dialog returns, but only for a user who has one.
        if (scanner != null) {
            scanner.start();
        }
    }

    private void getLeads() {
        // A null code keeps the code parameter out of this request.
        post("lead_get_event", null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isAdded() && getActivity() != null) {
                    try {
                        parseJSONgetLeads(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even when parsing threw, so the spinner and refresh indicator stop
                    // after every answer.
                    showList();
                }
            }
        });
    }

    /**
     * results holds the lead attendees' ids, newest first; ids not stored here are skipped.
     */
    private void parseJSONgetLeads(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.getInt("error") == 0) {
            JSONArray results = jsonObject.getJSONArray("results");
            // The list is cleared only once error is 0, so a refused answer keeps the leads
            // already shown.
            leadArrayList.clear();
            for (int i = 0; i < results.length(); i++) {
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, results.getInt(i));
                // An attendee with id 0 is taken as not stored and left out; for example results
                // [12, 40] where only 12 is stored gives a one-row list.
                if (attendee.getId() != 0) {
                    leadArrayList.add(attendee);
                }
            }
        }
    }

    /**
     * error 0 adds the badge's attendee to the leads; any other answer means the code is no badge
     * of this event. A failed code is released so it can be read again.
     */
    private void addLead(final String code) {
        post("lead_add", code, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply after the fragment is gone is dropped, and the scanner is not released
                // in that case.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                try {
                    // Success sets the added text and refetches the list without calling release.
                    if (new JSONObject(response).getInt("error") == 0) {
                        scanText.setText(R.string.leads_added);
                        getLeads();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached both for a non-zero error and for a reply that could not be parsed.
                scanText.setText(R.string.qr_invalid);
                scanner.release();
            }
        });
    }

    /**
     * Posts action with the usual event, token, lang and os, plus code when it is not null. A
     * network failure shows the no-internet toast, ends the refresh and releases the scanner.
     */
    private void post(final String action, final String code, Response.Listener<String> listener) {
        // The caller's listener handles every reply; only network errors are handled here, in the
        // same way for every action.
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                            // scanner is null for users without the lead permission.
                            if (scanner != null) {
                                scanner.release();
                            }
                            // Stops the spinner and refresh indicator and redraws the current
                            // list, which the failure left unchanged.
                            showList();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                if (code != null) {
                    params.put("code", code);
                }
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    private void showList() {
        spinKitView.setVisibility(View.GONE);
        // Called after every answer and every network error, so this is what ends a pull to
        // refresh.
        refreshLayout.setRefreshing(false);
        leadsAdapter.notifyDataSetChanged();
        // The empty page follows the list even after a failed call; for example a first load
        // without network shows it.
        emptyPage.setVisibility(leadArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
