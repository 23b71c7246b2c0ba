/*
 * Only shows the static layout activity_s_p_call_help3; it reads no intent extras and sets up no
 * action bar.
 */
package com.norralix.primavera2018.SpeedMeetings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.primavera2018.R;

public class SPCallHelp3Activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_p_call_help3);

    }
}
