/*
 * Routes taps on meeting, one-to-one and notification alerts. It reads the "type" and "event"
 * extras, stores the event id, drops the shared EventDatabase instance, and forwards to
 * MapNorralixActivity with the same type before finishing itself. An empty event or an unknown
 * type goes to the splash screen instead.
 */
package com.norralix.primavera2018.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenActivity;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.sqlite.EventDatabase;

public class NotisActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notis);
        // Intent
        String type = getIntent().getStringExtra("type");
        // Intent
        String event = getIntent().getStringExtra("event");
        // getStringExtra returns null when the extra is absent, so the launching intent must
        // always carry "event"; only the empty string is sent to the splash screen.
        if (event.equals("")) {
            Intent splash = new Intent(this, SplashScreenActivity.class);
            startActivity(splash);
            finish();
            return;
        }



        // A non-empty event must be an integer string, or parseInt throws and the activity fails
        // during creation.
        int idEvent = Integer.parseInt(event);
        Log.d("notiiiiiiiiiiiiii", idEvent + " - " + type);
        Intent intent = new Intent(this, MapNorralixActivity.class);



        // A switch on a null String throws NullPointerException, so a "type" extra is required as
        // well.
        switch (type) {
            case "feedback":
                // Each forwarding case clears the static instance before storing the new event id
                // and only then starts MapNorralixActivity.
                EventDatabase.mInstance = null;

                PreferencesNorralix.setIdEvent(idEvent, this);
                intent.putExtra("type", "feedback");

                startActivity(intent);
                finish();
                break;

            case "meet":
                EventDatabase.mInstance = null;

                PreferencesNorralix.setIdEvent(idEvent, this);
                intent.putExtra("type", "meet");
                startActivity(intent);
                finish();

                break;

            case "noti":
                EventDatabase.mInstance = null;

                PreferencesNorralix.setIdEvent(idEvent, this);
                intent.putExtra("type", "noti");
                startActivity(intent);
                finish();

                break;

            case "1to1":
                EventDatabase.mInstance = null;

                PreferencesNorralix.setIdEvent(idEvent, this);
                intent.putExtra("type", "1to1");
                startActivity(intent);
                finish();

                break;


            // Any other type goes to the splash screen without changing the stored event id.
            default:
                Intent splash = new Intent(this, SplashScreenActivity.class);
                startActivity(splash);
                finish();
                break;
        }
    }
}
