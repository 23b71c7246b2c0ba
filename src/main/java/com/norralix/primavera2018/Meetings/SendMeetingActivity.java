/*
 * Lets the user ask the attendee whose id arrives in the "user" extra for a meeting, showing that
 * attendee's name and loading the event's meetmap from the local database. The date and time
 * pickers report back to this activity's own listener callbacks, which fill final_date and
 * final_time and their labels; the date picker is held to the meetmap's start and end days.
 * sendMeeting posts only once both values are set, swapping the button for a spinner. A reply with
 * error 0 closes the screen; any other code, unparsable JSON or a network error brings the button
 * back and shows a toast.
 */
package com.norralix.primavera2018.Meetings;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.MeetmapDAOImplem;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMeetingActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Id of the attendee being asked, read from the "user" extra with 0 as default; it is also
     * sent as the "user" parameter.
     */
    private int id;
    /**
     * Stay empty until a picker fires, and sendMeeting treats empty as "not chosen"; once set they
     * hold "yyyy-MM-dd" and "HH:mm:ss".
     */
    private String final_date="",final_time="";
    private TextView user, date, time, counter;
    private EditText comment;
    private Button request_button;

    private Attendee attendee, attendee_my;
    /**
     * Holds the event's date range; selectDate reads its start and end, so it must have been
     * loaded in onCreate first.
     */
    private Meetmap meetmap;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private SpinKitView spinKitView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_meeting);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        setTitle(getString(R.string.meeting_request));

        id = getIntent().getIntExtra("user", 0);

        user = (TextView) findViewById(R.id.meeting_user);
        date = (TextView) findViewById(R.id.meeting_date);
        time = (TextView) findViewById(R.id.meeting_time);
        comment = (EditText) findViewById(R.id.meeting_comment);
        counter = (TextView) findViewById(R.id.meeting_comment_counter);
        spinKitView = (SpinKitView) findViewById(R.id.meeting_spin);
        request_button = (Button) findViewById(R.id.meeting_request);

        eventDatabase = EventDatabase.getInstance(SendMeetingActivity.this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, id);
        attendee_my = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(this)));
        user.setText(attendee.getName(this)+" "+attendee.getLastName(this));

        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the full text length after every change, e.g. twelve characters shows "12
                // / 250"; the limit is only displayed here, not enforced.
                counter.setText(comment.getText().length()+" / 250");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Looked up by the current event id; selectDate uses it to bound the date picker.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void sendMeeting(View v){
        if(!final_date.equals("")&&!final_time.equals("")){
            // Hiding the button keeps a second request from being sent while one is in flight;
            // every failure path makes it visible again.
            spinKitView.setVisibility(View.VISIBLE);
            request_button.setVisibility(View.GONE);
            requestMeeting();
        }else{
            //incomplete fields
            Toast.makeText(SendMeetingActivity.this,"Complete all fields",Toast.LENGTH_SHORT).show();
        }
    }

    public void alertEmptyFields(){
    }

    /**
     * The picker opens on today but only allows days from the meetmap's start to its end. Each
     * stored value is cut at its first space, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd" before
     * parsing; a value in another format throws ParseException to the caller.
     */
    public void selectDate(View v) throws ParseException {
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        Log.d("dateeeeeeeee", "selectDate: "+meetmap.getDateStart());
        Log.d("dateeeeeeeee", "selectDate: "+meetmap.getDataEnd());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date convertedDate = sdf.parse(meetmap.getDateStart().split(" ")[0]);
        Date convertedEndDate = sdf.parse(meetmap.getDataEnd().split(" ")[0]);
        DatePickerDialog mDatePicker = new DatePickerDialog(SendMeetingActivity.this, SendMeetingActivity.this, mYear, mMonth, mDay);
        // The parsed dates are midnight of the start and end days in the default time zone, so
        // both of those days stay selectable.
        mDatePicker.getDatePicker().setMinDate(convertedDate.getTime());
        mDatePicker.getDatePicker().setMaxDate(convertedEndDate.getTime());
        mDatePicker.show();
    }

    /**
     * Opens on the current time and uses 24-hour mode when the device is set to it; the choice
     * arrives in onTimeSet.
     */
    public void selectTime(View v){
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(SendMeetingActivity.this, SendMeetingActivity.this, hour, minute, DateFormat.is24HourFormat(this));
        mTimePicker.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based, so one is added and both parts are zero-padded: month
        // 0, day 7 gives "-01-07" after the year.
        final_date = year+"-"+String.format(Locale.US, "%02d", monthOfYear+1)+"-"+String.format(Locale.US, "%02d", dayOfMonth);
        try {
            Date convertedDate = new SimpleDateFormat("yyyy-MM-dd").parse(final_date);
            // The label shows the full weekday name, the day number and the month name in the
            // default locale.
            SimpleDateFormat mReportFormat = new SimpleDateFormat("EEEE, d MMMM");
            date.setText(mReportFormat.format(convertedDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Seconds are always appended for the time_start parameter, e.g. 9:05 becomes "09:05:00";
        // the label below shows only "09:05".
        final_time = String.format(Locale.US, "%02d:%02d",hourOfDay,minute)+":00";
        time.setText(String.format("%02d:%02d",hourOfDay,minute));
    }

    /**
     * Volley delivers both callbacks on the main thread, so they can change views directly.
     */
    private void requestMeeting(){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://app.example/api/index.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONrequestMeeting(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            spinKitView.setVisibility(View.GONE);
                            request_button.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        spinKitView.setVisibility(View.GONE);
                        request_button.setVisibility(View.VISIBLE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                params.put("action", "meeting_request");
                params.put("os", "android");
                params.put("event", PreferencesNorralix.getIdEvent(getApplicationContext())+"");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", id+"");
                params.put("date", final_date);
                params.put("time_start", final_time);
                if(comment.getText().toString().trim().equals("")){
                    params.put("comment", getResources().getString(R.string.meeting_empty_comment));
                }else{
                    params.put("comment", comment.getText().toString().trim());
                }

                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    /**
     * A missing "error" or "error_name" key throws JSONException, which onResponse handles like a
     * network failure. With error 0 the activity finishes; otherwise the server's error_name is
     * shown as a toast.
     */
    private void parseJSONrequestMeeting(String response) throws JSONException {
        JSONObject jsonpostMeetings = new JSONObject(response);
        int error = jsonpostMeetings.getInt("error");
        String message = jsonpostMeetings.getString("error_name");
        if(error == 0){
            finish();
        }else{
            spinKitView.setVisibility(View.GONE);
            request_button.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), ""+message, Toast.LENGTH_SHORT).show();
        }

    }


}
