/*
 * Collects post-meeting feedback for the SpeedMeeting passed in the "meeting" intent extra and
 * posts it to the event API. The "state" extra picks the form: 1 shows a star rating and a comment
 * box, 2 shows four tappable reason labels whose choice onClick records. The submit button
 * validates the shared fields rate, reason, comment and done, then sendFeecback posts them with
 * Volley. The reply is parsed on a parseFeedback background task, which sets mError to 0 on
 * success. The thank-you dialog from popupFeedback then returns the updated meeting to the caller
 * as RESULT_OK.
 */
package com.norralix.primavera2018.SpeedMeetings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.SocketInstance;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SMFeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView title,  reason1, reason2, reason3, reason4;
    private RatingBar ratingBar;
    private Button button;
    private EditText editText;
    private LinearLayout layoutReason;
    private SpeedMeeting speedMeeting = new SpeedMeeting();
    /**
     * Sent as the "done" parameter and stored on the meeting: the submit handler sets 1 on the
     * rating path and 0 on the reason path.
     */
    private int done = 0;
    /**
     * Whole stars taken from the rating bar at submit time; 0 means nothing was picked and blocks
     * sending.
     */
    private int rate = 0;
    /**
     * Trimmed text of the tapped reason label, or the marker "1" for the fourth label; empty until
     * a label is tapped.
     */
    private String reason = "";
    private String comment = "";
    /**
     * Starts at -1; only parseJSONgetAddFeedback sets it to 0, and parseFeedback.onPostExecute
     * reads it to choose between the thank-you dialog and re-enabling the button.
     */
    private int mError = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smfeedback);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        final int state = getIntent().getIntExtra("state", 0);

        // The caller must supply this extra: the log line below dereferences it at once, so a
        // missing meeting fails in onCreate.
        speedMeeting = (SpeedMeeting) getIntent().getSerializableExtra("meeting");

        Log.e("spitdu", "onCreate: " + speedMeeting.getId());

        title = findViewById(R.id.feedback_title);
        ratingBar = findViewById(R.id.feedback_rating);
        editText = findViewById(R.id.feedback_edittext);
        button = findViewById(R.id.feedback_button);
        reason1 = findViewById(R.id.feedback1);
        reason2 = findViewById(R.id.feedback2);
        reason3 = findViewById(R.id.feedback3);
        reason4 = findViewById(R.id.feedback4);
        layoutReason = findViewById(R.id.feedback_reason);

        button.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

        // Rounded, filled shape in the event color, paired with white text so the label stays
        // readable on it.
        GradientDrawable shape =  new GradientDrawable();
        shape.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        shape.setColor(PreferencesNorralix.getColor(getApplicationContext()));
        shape.setCornerRadius(5);

        button.setTextColor(Color.WHITE);
        button.setBackground(shape);


        // Any state other than 1 or 2 skips both branches, so the reason labels get no listeners,
        // reason stays empty, and the submit handler only shows the pick-a-reason alert.
        if (state == 1)
        {
            title.setText(getString(R.string.feedback_yes_rate));
            layoutReason.setVisibility(View.GONE);
        }
        else if (state == 2)
        {
            // Reason mode: the rating and comment inputs are hidden, and each label gets this
            // activity as its click listener plus a thin outlined pill shape that onClick swaps
            // when a label is chosen.
            title.setText(getString(R.string.feedback_title_2));
            ratingBar.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            reason1.setOnClickListener(this);
            reason2.setOnClickListener(this);
            reason3.setOnClickListener(this);
            reason4.setOnClickListener(this);
            GradientDrawable normal = new GradientDrawable();
            normal.setCornerRadius(100);
            normal.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));

            reason1.setBackground(normal);
            reason2.setBackground(normal);
            reason3.setBackground(normal);
            reason4.setBackground(normal);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(state == 1) {
                    // The cast drops any fractional star, so a rating of 3.5 is sent as 3.
                    rate = (int) ratingBar.getRating();

                    // A comment made only of whitespace trims to "" and is sent as an empty
                    // comment.
                    if(!editText.getText().toString().trim().equals("")) {
                        comment = editText.getText().toString().trim();
                    } else {
                        comment = "";
                    }

                    done = 1;



                    Log.e("checkstatus", "onClick: " + rate);
                    Log.e("checkstatus2", "onClick: " + comment);
                    Log.e("checkstatus3", "onClick: " + reason);
                    Log.e("checkstatus4", "onClick: " + done);
                    Log.e("checkstatus5", "onClick: " + speedMeeting.getId());
                    Log.e("checkstatus6", "onClick: " + speedMeeting.getSession());

                    // With no star picked, the user is asked to rate and nothing is sent, leaving
                    // the button enabled.
                    if(rate == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SMFeedbackActivity.this);
                        builder.setMessage(getString(R.string.feedback_yes_rate_alert)).setTitle("");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        sendFeecback();
                    }
                } else {
                    done = 0;

                    // No label has been tapped yet, so an alert asks for a reason instead of
                    // sending.
                    if(reason.equals("")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(SMFeedbackActivity.this);
                        builder.setMessage(getString(R.string.feedback_yes_reason_alert)).setTitle("");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else if(reason.equals("1")) {

                        // Only the fourth label sets reason to "1"; that choice shows an
                        // informational dialog and sends nothing.
                        AlertDialog.Builder builder = new AlertDialog.Builder(SMFeedbackActivity.this);
                        builder.setMessage(getString(R.string.feedback_copy_title)).setTitle(getString(R.string.feedback_copy_desc));
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                    else {
                        // Reached only with the trimmed text of the first, second or third label
                        // in reason.
                        Log.e("checkstatus1", "onClick: " + rate);
                        Log.e("checkstatus2", "onClick: " + comment);
                        Log.e("checkstatus3", "onClick: " + reason);
                        Log.e("checkstatus4", "onClick: " + done);
                        Log.e("checkstatus5", "onClick: " + speedMeeting.getId());
                        Log.e("checkstatus6", "onClick: " + speedMeeting.getSession());

                        sendFeecback();
                    }



                }

            }
        });




    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home) {

            finish();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Disables the button so a second tap cannot queue a duplicate request. It is enabled again on
     * a network error or when the reply does not parse to success. On success the reply text goes
     * to parseFeedback, which leaves the button disabled and shows the thank-you dialog.
     */
    private void sendFeecback()
    {

        button.setEnabled(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Parsing runs off the main thread, so the socket emit in
                        // parseJSONgetAddFeedback does not run on the UI thread.
                        new parseFeedback().execute(response);
                        Log.e("resoponsu", "onResponse: " + response);
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure the user sees the no-internet message and can
                        // submit again.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        button.setEnabled(true);
                    }
                }) {

            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls this while building the POST body, so it reads rate, reason,
                // comment and done as they stand after the submit handler has set them.
                Map<String, String>  params = new HashMap<String, String>();

                params.put("action", "mm_add_feedback");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                params.put("meeting",  String.valueOf(speedMeeting.getId()));
                params.put("session",  String.valueOf(speedMeeting.getSession()));
                params.put("done", String.valueOf(done));
                params.put("rate", String.valueOf(rate));
                // On the rating path no label was tapped, so reason is sent as the empty string.
                params.put("reason", reason);
                if(!comment.equals(""))
                    params.put("comment", comment);
                else
                    params.put("comment", "");

                return params;
            }

        };

// Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Reuses the cancel-meeting dialog layout as a thank-you box: the icon, the close button and
     * the original yes button are hidden. The dialog cannot be cancelled, so its Ok button is the
     * only way out.
     */
    public void popupFeedback(Context context)
    {

        AlertDialog.Builder     alertDialogBuilder = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View     dialogLayout = inflater.inflate(R.layout.dialog_cancel_meeting, null);

        alertDialogBuilder.setView(dialogLayout);

        alertDialogBuilder.setCancelable(false);


        final AlertDialog alertDialog = alertDialogBuilder.create();

        ImageView btnClose = dialogLayout.findViewById(R.id.cancel_meeting_icon);
        btnClose.setVisibility(View.GONE);

        TextView    title = dialogLayout.findViewById(R.id.cancel_meeting_title_text);
                        title.setText(getString(R.string.feedback_thanks));

        TextView    message = dialogLayout.findViewById(R.id.cancel_meeting_text);
                        message.setText("");

        ImageButton aClose = dialogLayout.findViewById(R.id.cancel_meeting_close);
        aClose.setVisibility(View.GONE);



        // The layout's "no" button is relabelled Ok and acts as the confirm button here.
        Button btnYes = dialogLayout.findViewById(R.id.cancel_meeting_button_no);


        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the meeting as having feedback, records whether it took place, and hands
                // it back through the result intent before the activity closes.
                speedMeeting.setFeedback(1);
                speedMeeting.setFeedback_done(done);
                Intent intent = new Intent();
                intent.putExtra("meeting", speedMeeting);
                setResult(RESULT_OK, intent);
                finish();
                alertDialog.dismiss();
            }
        });

        Button btnNo = dialogLayout.findViewById(R.id.cancel_meeting_button_yes);
        btnNo.setVisibility(View.GONE);

        btnYes.setText("Ok");

        btnNo.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        btnYes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);


        GradientDrawable shape =  new GradientDrawable();
        shape.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        shape.setCornerRadius(5);

        btnYes.setBackground(shape);
        btnYes.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        alertDialog.show();

    }

    @Override
    public void onClick(View v) {

        // Fresh drawables are built on each tap: the chosen label gets a 4-pixel border in the
        // event color and every other label a 1-pixel one, so exactly one label looks selected.
        GradientDrawable normal = new GradientDrawable();
        GradientDrawable  selected =  new GradientDrawable();
        selected.setStroke(4, PreferencesNorralix.getColor(getApplicationContext()));
        selected.setCornerRadius(100);
        normal.setCornerRadius(100);
        normal.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));

        switch (v.getId())
        {
            case R.id.feedback1:
                        reason1.setBackground(selected);
                        reason2.setBackground(normal);
                        reason3.setBackground(normal);
                        reason4.setBackground(normal);
                        reason = reason1.getText().toString().trim();
                        break;
            case R.id.feedback2:
                        reason1.setBackground(normal);
                        reason2.setBackground(selected);
                        reason3.setBackground(normal);
                        reason4.setBackground(normal);
                        reason = reason2.getText().toString().trim();
                        break;
            case R.id.feedback3:
                        reason1.setBackground(normal);
                        reason2.setBackground(normal);
                        reason3.setBackground(selected);
                        reason4.setBackground(normal);
                        reason = reason3.getText().toString().trim();
                        break;
            case R.id.feedback4:
                        reason1.setBackground(normal);
                        reason2.setBackground(normal);
                        reason3.setBackground(normal);
                        reason4.setBackground(selected);
                        // The fourth label stores the marker "1" rather than its text; the submit
                        // handler treats that value specially.
                        reason = "1";
                        break;
            default:
                        break;
        }
    }

    /**
     * Runs parseJSONgetAddFeedback off the main thread and reacts on the main thread through
     * onPostExecute.
     */
    private class parseFeedback extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {

            try {
                parseJSONgetAddFeedback(params[0]);
            } catch (JSONException e) {
                // A malformed reply is logged and swallowed; mError keeps its previous value, so a
                // first failed attempt re-enables the button.
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);

            // Success shows the thank-you dialog; any other outcome lets the user try again.
            if(mError == 0)
            {
                popupFeedback(SMFeedbackActivity.this);
            }
            else
            {
                button.setEnabled(true);
            }

        }



    }

    /**
     * Expects a JSON object with an integer "error" and a string "error_name"; getInt and
     * getString throw JSONException if either is missing. When error is 0, an optional "status" is
     * broadcast as a "meeting_update" socket event carrying the meeting id, that status and the
     * event id. mError is then set to 0. A nonzero error leaves mError unchanged.
     */
    private void parseJSONgetAddFeedback(String json) throws JSONException {

        JSONObject jObj;
        jObj = new JSONObject(json);

        int error = jObj.getInt("error");
        String error_name = jObj.getString("error_name");

        if(error == 0)
        {

            if(jObj.has("status"))
            {

                SocketInstance.getInstance().emit("meeting_update", speedMeeting.getId(), jObj.getInt("status"), PreferencesNorralix.getIdEvent(getApplicationContext()));
            }

            mError = 0;

        }

    }
}
