/*
 * Shows one event, the first element of the "event" parcelable list extra, as a card with an image
 * or placeholder, a date or date range, and the event name. Tapping the card stores the event id
 * in preferences and opens LoginMailEB with the same event wrapped in a one-element list. The
 * separate underlined login link opens LoginMailEB without any extras.
 */
package com.norralix.primavera2018.loginEventsbox;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.Event;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SelectEventEB extends AppCompatActivity {

    private TextView title, date, eb_login;
    private Event event;
    private CardView cardView;
    private ImageView logo, emptyImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_event_eb);

        // Only element 0 of the list is used; any further elements are ignored.
        event = (Event) getIntent().getParcelableArrayListExtra("event").get(0);

        cardView = findViewById(R.id.item_eb_card);

        logo = findViewById(R.id.item_eb_image);
        emptyImage = (ImageView) findViewById(R.id.empty_eb_image);
        date = findViewById(R.id.item_eb_day);
        title = findViewById(R.id.item_eb_title);

        eb_login = findViewById(R.id.eb_login);
        eb_login.setPaintFlags(eb_login.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // underlined text

        fillEventInfo();
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), LoginMailEB.class);
                PreferencesNorralix.setIdEvent(event.getId(), getApplicationContext());
                // The event is re-wrapped in a new list because the extra is read back as a
                // parcelable list under the same "event" key.
                ArrayList<Event> events = new ArrayList<>();
                events.add(event);
                intent.putParcelableArrayListExtra("event",events);
                startActivity(intent);

            }
        });




    }


    private void fillEventInfo() {

        // An empty background string shows the placeholder image. Otherwise Picasso loads that
        // address into the logo asynchronously.
        if (!event.getBackground().equals("")) {
            emptyImage.setVisibility(View.GONE);
            logo.setVisibility(View.VISIBLE);
            Picasso.get().load(event.getBackground()).into(logo);
        } else {
            logo.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        }


        // With an end date the text is "start - end"; otherwise only the start is shown. A
        // ParseException leaves the date text as the layout set it.
        if (!event.getDate_end().equals("")) {
            try {
                date.setText(parseFecha(event.getDate_start()) + " - " + parseFecha(event.getDate_end()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            try {
                date.setText(parseFecha(event.getDate_start()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        title.setText(event.getName());

    }


    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and rebuilds the date as day, the "of" string, short month name
     * and year. For example, "2018-05-30 20:00:00" gives "30", the of-string, "May" (in an English
     * default locale) and "2018". The day comes from an int, so it has no leading zero.
     */
    private String parseFecha(String fecha) throws ParseException {
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date fechaDate = formato.parse(fecha);
        Calendar cal = Calendar.getInstance();
        cal.setTime(fechaDate);
        String mes;
        mes = new SimpleDateFormat("MMM").format(cal.getTime());
        return cal.get(Calendar.DAY_OF_MONTH) + " " +getApplicationContext().getString(R.string.of)+" "+ mes + " " + cal.get(Calendar.YEAR);

    }


    public void login(View v){
       // Opens the mail login without an event extra or storing any event id.
       Intent intent = new Intent(SelectEventEB.this,LoginMailEB.class);
       startActivity(intent);
    }



}
