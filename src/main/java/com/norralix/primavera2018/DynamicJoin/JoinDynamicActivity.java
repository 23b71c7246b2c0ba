package com.norralix.primavera2018.DynamicJoin;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.PendingActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenMapActivity;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Join form of the event: the dynamic fields shown at join (at_join != 0, fetched with
 * field_get_event since the event is not synced yet), the privacy rows and the send button, all in
 * JoinAdapter (type 1: at_join 2 locks a field). Sending uses field_update like
 * MapProfileDynamicFragment; then attendee_get_my tells where to go: SplashScreenMapActivity when
 * the user is in, PendingActivity while the registration waits for validation.
 */
public class JoinDynamicActivity extends AppCompatActivity {

    private static final String URL = "https://events.example/api/index.php";
    private static final int GALLERY = 4444;
    private static final int COUNTRY = 5555;
    private static final int OPTION = 6666;
    private static final int FILE_PDF = 1234;

    private final ArrayList<Join> joinArrayList = new ArrayList<>();
    private JoinAdapter joinAdapter;
    private Meetmap meetmap;
    private ProgressDialog PD;
    private String token;
    private boolean privacyAccepted = false;
    // Field waiting for a picked photo or file.
    private int id_selected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_dynamic);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(getResources().getString(R.string.join_dynamic_title));
        }

        // Some callers pass the token; it is the stored one either way.
        token = getIntent().hasExtra("token") ? getIntent().getStringExtra("token") : PreferencesNorralix.getToken(this);
        meetmap = new DAOFactory().createMeetmapDAO().selectMeetmapById(EventDatabase.getInstance(this), PreferencesNorralix.getIdEvent(this));

        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));

        joinAdapter = new JoinAdapter(0, meetmap, this, joinArrayList, 1, 0, new JoinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Join join, ImageView imageView) {
                id_selected = join.getId();
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
            }

            @Override
            public void onItemRotate(CircleImageView imageView, Bitmap bitmap, int rotate, Join join) {
                if (bitmap == null)
                    return;
                Matrix m = new Matrix();
                m.postRotate(90);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                imageView.setImageBitmap(rotated);
                setPhoto(join, rotated);
            }

            @Override
            public void onLinkedinClick() {
                // The LinkedIn button is hidden: the adapter gets linkedin 0.
            }

            @Override
            public void onDatePicker(final Join join) {
                Calendar cal = Calendar.getInstance();
                new DatePickerDialog(JoinDynamicActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        join.setValue(String.format(Locale.US, "%d-%02d-%02d", year, month + 1, day));
                        joinAdapter.notifyDataSetChanged();
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
            }

            @Override
            public void onOptionSelected(Join join) {
                startForJoin(OptionSelectorActivity.class, join, OPTION);
            }

            @Override
            public void onMultiChoiceSelected(Join join) {
                startForJoin(OptionSelectorActivity.class, join, OPTION);
            }

            @Override
            public void onCountrySelected(Join join) {
                startForJoin(CountrySelectorActivity.class, join, COUNTRY);
            }

            @Override
            public void onButtonClick(ArrayList<Join> joins) {
                sendJoin(joins);
            }

            @Override
            public void onCheckboxListener(boolean active) {
                privacyAccepted = active;
            }

            @Override
            public void uploadFile(Join join) {
                id_selected = join.getId();
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("application/pdf");
                startActivityForResult(Intent.createChooser(i, "Select File"), FILE_PDF);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_view_dynamic_join);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(joinAdapter);

        getFields();
    }

    private void startForJoin(Class<?> activity, Join join, int requestCode) {
        Intent i = new Intent(this, activity);
        i.putExtra("join", join);
        startActivityForResult(i, requestCode);
    }

    private Join findJoin(int id) {
        for (Join join : joinArrayList) {
            if (join.getId() == id)
                return join;
        }
        return new Join();
    }

    /** The photo is sent as base64 JPEG, as MapProfileDynamicFragment sends it. */
    private void setPhoto(Join join, Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        join.setBitmap(bitmap);
        join.setValue(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
    }

    private void post(final Map<String, String> params, Response.Listener<String> listener) {
        StringRequest request = new StringRequest(Request.Method.POST, URL, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PD.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    private Map<String, String> params(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
        params.put("token", token);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("os", "android");
        return params;
    }

    private void getFields() {
        PD.show();
        post(params("field_get_event"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                PD.dismiss();
                try {
                    parseJsonFields(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same reply as the sync in SplashScreenMapActivity; only the fields asked at join are kept.
     * Privacy rows and the send button follow them: the terms text and the GDPR table when the
     * event turns them on, then the privacy checkbox.
     */
    public void parseJsonFields(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        if (error != 0)
            return;

        joinArrayList.clear();
        joinArrayList.add(row(40));
        JSONArray results = jsonObject.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            JSONObject json = results.getJSONObject(i);
            if (json.getInt("at_join") == 0)
                continue;
            Join join = new Join();
            join.setId(json.getInt("id"));
            join.setTitle(json.getString("title"));
            join.setType(json.getInt("type"));
            join.setRef(json.getString("ref"));
            join.setPlaceholder(json.getString("placeholder"));
            join.setRequired(json.getInt("required"));
            join.setIs_filter(json.getInt("is_filter"));
            join.setIs_main(json.getInt("is_main"));
            join.setValue(json.getString("value"));
            join.setAt_join(json.getInt("at_join"));
            join.setAt_edit_profile(json.getInt("at_edit_profile"));
            join.setAt_profile(json.getInt("at_profile"));
            ArrayList<JoinOption> joinOptions = new ArrayList<>();
            JSONArray options = json.getJSONArray("options");
            for (int j = 0; j < options.length(); j++) {
                JSONObject jsonOption = options.getJSONObject(j);
                JoinOption option = new JoinOption();
                option.setId(jsonOption.getInt("id"));
                option.setValue(jsonOption.getString("value"));
                option.setColor(jsonOption.getString("color"));
                joinOptions.add(option);
            }
            join.setJoinOptions(joinOptions);
            joinArrayList.add(join);
        }
        if (meetmap.getTerms_text_activated() == 1)
            joinArrayList.add(row(23));
        if (meetmap.getGdpr_table_activated() == 1)
            joinArrayList.add(row(22));
        joinArrayList.add(row(21));
        joinArrayList.add(row(20));
        joinAdapter.notifyDataSetChanged();
    }

    /** A row that is not a field (header, privacy, button), told apart by its id 0. */
    private Join row(int type) {
        Join join = new Join();
        join.setType(type);
        join.setRef("");
        join.setValue("");
        return join;
    }

    /**
     * Required fields and the privacy checkbox are checked first, as MapProfileDynamicFragment
     * checks them; then every field with something to send goes as {id, value}: a photo only when
     * one was picked, a file field its picked PDF.
     */
    public void sendJoin(ArrayList<Join> joins) {
        JSONArray fields = new JSONArray();
        try {
            for (Join join : joins) {
                if (join.getId() == 0)
                    continue;
                boolean empty = join.getValue().equals("") && join.getPdf_file_base_64().equals("");
                if (join.getRequired() == 1 && (empty || (join.getType() == 3 && join.getValue().equals("0")))) {
                    alert(getResources().getString(join.getType() == 4 ? R.string.required_photo : R.string.complete_fields));
                    return;
                }
                String value = join.getType() == 10 ? join.getPdf_file_base_64() : join.getValue();
                if ((join.getType() == 4 && join.getBitmap() == null) || value.equals(""))
                    continue;
                JSONObject field = new JSONObject();
                field.put("id", join.getId());
                field.put("value", value);
                fields.put(field);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!privacyAccepted) {
            alert(getResources().getString(R.string.privacy_policy_error));
            return;
        }

        PD.show();
        Map<String, String> params = params("field_update");
        params.put("fields", String.valueOf(fields));
        post(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJsonJoin(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    PD.dismiss();
                }
            }
        });
    }

    private void alert(String message) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public void parseJsonJoin(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (error != 0) {
            PD.dismiss();
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
            return;
        }
        // A saved language field switches the app language, as in the profile.
        for (Join join : joinArrayList) {
            if (join.getRef().equals("lang") && !join.getValue().equals("")) {
                PreferencesApp.setLocale(this, join.getValue());
                PreferencesNorralix.setAppLang(this, join.getValue());
            }
        }

        Map<String, String> params = params("attendee_get_my");
        params.put("user", PreferencesNorralix.getId(getApplicationContext()));
        post(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                PD.dismiss();
                try {
                    parseJsonIsJoined(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Status 3, or 1 with register_validated 1, is in: state 1 and on to the event's loader.
     * Status 2, or 1 with register_validated 0, waits: state 2 and PendingActivity. Anything else
     * (no record, rejected) leaves the user here with the rejected message.
     */
    public void parseJsonIsJoined(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int total = jsonObject.getInt("total");
        jsonObject.getString("error_name");
        int status = 0, validated = 0;
        if (total != 0) {
            JSONObject result = jsonObject.getJSONObject("result");
            status = result.optInt("status");
            validated = result.optInt("register_validated");
        }

        if (status == 3 || (status == 1 && validated == 1)) {
            PreferencesNorralix.setState(1, this);
            startActivity(new Intent(this, SplashScreenMapActivity.class));
            finish();
        } else if (status == 2 || (status == 1 && validated == 0)) {
            PreferencesNorralix.setState(2, this);
            startActivity(new Intent(this, PendingActivity.class));
            finish();
        } else {
            alert(getResources().getString(R.string.rejected));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null)
            return;

        if (requestCode == GALLERY) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                setPhoto(findJoin(id_selected), MapProfileDynamicFragment.scaleDown(bitmap, 800f, true));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == FILE_PDF) {
            Uri uri = data.getData();
            try {
                InputStream iStream = getContentResolver().openInputStream(uri);
                Join join = findJoin(id_selected);
                join.setPdf_file_base_64(Base64.encodeToString(MapProfileDynamicFragment.readBytes(iStream), Base64.DEFAULT));
                join.setPdf_file_name(uri.getLastPathSegment());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == COUNTRY) {
            Join join = (Join) data.getSerializableExtra("join");
            findJoin(join.getId()).setValue(data.getStringExtra("country"));
        } else if (requestCode == OPTION) {
            Join join = (Join) data.getSerializableExtra("join");
            Join mJoin = findJoin(join.getId());
            mJoin.setValue(join.getValue());
            mJoin.setJoinOptions(join.getJoinOptions());
        }
        joinAdapter.notifyDataSetChanged();
    }
}
