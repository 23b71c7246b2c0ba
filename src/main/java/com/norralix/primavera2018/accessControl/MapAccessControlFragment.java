/*
 * Reads QR codes through QRScanner and sends each new code to the server with a Volley POST, then
 * shows whether entry is allowed. The camera permission is asked for in onCreateView. The scanner
 * starts itself once its surface exists, or from the permission callback. QRScanner hands on a
 * code only when it differs from the last one, and release() is called here only after a network
 * or parse failure. So a badge that was checked successfully, granted or denied, is not sent again
 * until a different code has been read in between.
 */
package com.norralix.primavera2018.accessControl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Access control at the event's doors: the camera reads an attendee's badge and the server says
 * whether they may enter (access_control_scan). Granted shows the attendee's name in green,
 * anything else "Access denied" in red.
 */
public class MapAccessControlFragment extends Fragment {

    private QRScanner scanner;
    private TextView resultName, resultText;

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
        View view = inflater.inflate(R.layout.fragment_map_access_control, container, false);
        resultName = view.findViewById(R.id.access_control_name);
        resultText = view.findViewById(R.id.access_control_text);
        // Until the first result the status text is in the event colour; each result then switches
        // it to green or red.
        resultText.setTextColor(PreferencesNorralix.getColor(getActivity()));

        scanner = new QRScanner(getActivity(), view.findViewById(R.id.access_control_camera), new QRScanner.OnCodeListener() {
            @Override
            public void onCode(String code) {
                // QRScanner posts each code to the camera view, so this runs on the main thread
                // and may touch the result views.
                checkAccess(code);
            }
        });
        // onRequestPermissionsResult below calls start() whatever the answer. start() checks the
        // permission again itself, so a refusal simply leaves the camera off.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 999);
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // start() returns early if the surface does not exist yet; in that case the surface
        // callback in QRScanner starts the camera when it appears.
        scanner.start();
    }

    private void checkAccess(final String code) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseJSONcheckAccess(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Releasing the last code lets the same badge be scanned again,
                                // since this reply produced no result on screen.
                                scanner.release();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    // Same reason as the parse-failure release: nothing was shown, so the badge
                    // may be retried.
                    scanner.release();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "access_control_scan");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("code", code);
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * error 0 grants access to the attendee result.user, named from the stored attendees.
     */
    private void parseJSONcheckAccess(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // Any error value other than 0 counts as denied, and the scanner is not released, so
        // holding up the same badge again sends nothing.
        if (jsonObject.getInt("error") == 0) {
            Attendee attendee = new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(getActivity()),
                    jsonObject.getJSONObject("result").getInt("user"));
            // The name comes from the local attendee table, looked up by the user id in the reply,
            // not from the reply itself.
            resultName.setText(attendee.getName(getActivity()) + " " + attendee.getLastName(getActivity()));
            resultText.setText(R.string.access_granted);
            resultText.setTextColor(Color.parseColor("#2ecc71"));
        } else {
            // Clears the name left over from a previous granted scan.
            resultName.setText("");
            resultText.setText(R.string.access_denied);
            resultText.setTextColor(Color.parseColor("#e74c3c"));
        }
    }
}
