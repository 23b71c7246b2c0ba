/*
 * Lists the QR game's codes from the local game_qr table and keeps that table in step with the
 * server. onCreateView builds the list and the scan button and starts one POST whose answer
 * replaces the table; its success path, its failure path and every onResume all call loadObjects,
 * which rereads the table into the list the adapter shows. The spinner's visibility is the shared
 * state that tells loadObjects whether the first fetch is still running. Scanning passes a camera
 * permission check before GameQRScanActivity is started.
 */
package com.norralix.primavera2018.GameQR;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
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
 * The QR game: the codes to find, each checked once scanned. qr_object_get_event refills game_qr
 * on open; the scan button opens GameQRScanActivity (type 1, so it closes after a good scan),
 * which marks the row, and the list is read again from game_qr on return. A found code with a
 * url opens its page (GameQROpenUrl).
 */
public class MapGameFragment extends Fragment {

    /**
     * Owned by this fragment and handed to the adapter once; it is cleared and refilled in place
     * so the adapter keeps working on the same list object.
     */
    private final ArrayList<GameQR> gameQRArrayList = new ArrayList<>();
    private GameQRAdapter gameQRAdapter;
    private GameQRDAOImplem gameQRDAOImplem;
    private EventDatabase eventDatabase;
    private SpinKitView spinKitView;
    private EmptyPage emptyPage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Joins the options menu only so that onPrepareOptionsMenu can empty it while this screen
        // is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_game_qr, container, false);
        eventDatabase = EventDatabase.getInstance(getActivity());
        gameQRDAOImplem = new DAOFactory().createGameQRDAOImplem();

        emptyPage = view.findViewById(R.id.no_game_qr);
        emptyPage.setTextView1(getString(R.string.game_qr_empty_title));
        spinKitView = view.findViewById(R.id.spin_kit_game_qr);
        // Shown from the start so that loadObjects, which runs in onResume before the fetch has
        // answered, keeps the empty page hidden.
        spinKitView.setVisibility(View.VISIBLE);

        gameQRAdapter = new GameQRAdapter(getActivity(), gameQRArrayList, new GameQRAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GameQR item) {
                // Only a code already found (scanned 1) with a non-empty url opens a page; taps on
                // any other row do nothing. For example a row with scanned 0 and a url is ignored
                // until a scan marks it.
                if (item.getScanned() == 1 && !item.getUrl().equals("")) {
                    Intent intent = new Intent(getActivity(), GameQROpenUrl.class);
                    intent.putExtra("url", item.getUrl());
                    startActivity(intent);
                }
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_game_qr);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(gameQRAdapter);

        Button scanButton = view.findViewById(R.id.game_qr_scan);
        scanButton.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner only checks the camera permission, so it is asked for here.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openScanner();
                } else {
                    // The answer arrives in onRequestPermissionsResult, which does not check the
                    // 999 code and opens the scanner whenever the first result is granted.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 999);
                }
            }
        });

        // The server fetch runs once per created view; returning from the scanner only rereads the
        // local table through onResume.
        getObjects();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadObjects();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the dialog is dismissed, or a denial leaves the screen as
        // it was.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openScanner();
        }
    }

    private void openScanner() {
        Intent intent = new Intent(getActivity(), GameQRScanActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    private void getObjects() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The answer can arrive after the fragment is detached; then neither the
                        // table nor the views are touched.
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseJSONgetObjects(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The spinner is hidden before loadObjects so that an empty result now
                            // shows the empty page instead of nothing.
                            spinKitView.setVisibility(View.GONE);
                            loadObjects();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    // On failure the table keeps whatever an earlier fetch stored, and that is
                    // what loadObjects shows.
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    spinKitView.setVisibility(View.GONE);
                    loadObjects();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "qr_object_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /** Replaces game_qr with results[{id, title, code, scanned, url}]; scanned is the user's. */
    private void parseJSONgetObjects(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // Any error value other than 0 leaves game_qr as it was; a missing key or wrong type
        // throws JSONException, which the caller only logs before still calling loadObjects.
        if (jsonObject.getInt("error") == 0) {
            JSONArray results = jsonObject.getJSONArray("results");
            // The whole table is emptied before inserting, so codes the server no longer returns
            // disappear from the list.
            gameQRDAOImplem.delete(eventDatabase);
            for (int i = 0; i < results.length(); i++) {
                JSONObject object = results.getJSONObject(i);
                GameQR gameQR = new GameQR();
                gameQR.setId(object.getInt("id"));
                gameQR.setTitle(object.getString("title"));
                gameQR.setCode(object.getString("code"));
                gameQR.setScanned(object.getInt("scanned"));
                gameQR.setUrl(object.getString("url"));
                gameQRDAOImplem.insert(gameQR, eventDatabase);
            }
        }
    }

    /**
     * Rereads game_qr into the shared list on the main thread and decides the empty page from the
     * result and the spinner state.
     */
    private void loadObjects() {
        gameQRArrayList.clear();
        gameQRArrayList.addAll(gameQRDAOImplem.select(eventDatabase));
        gameQRAdapter.notifyDataSetChanged();
        // While the first fetch runs the spinner stands in for the empty page.
        boolean empty = gameQRArrayList.isEmpty() && spinKitView.getVisibility() != View.VISIBLE;
        emptyPage.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
