/*
 * Shows a single poll session. It tints the action bar with the colour from PreferencesNorralix,
 * enables the up arrow, and puts a MapNativePollsFragment, built from the PollSession in the
 * "session" intent extra, into the detail container. Pressing the up arrow closes the activity.
 */
package com.norralix.primavera2018.polls;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;

public class PollSessionDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_session_detail);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }
        //Habilitar el up
        if (getSupportActionBar() != null) { getSupportActionBar().setDisplayHomeAsUpEnabled(true); }

        Intent i = getIntent();
        // The caller must put a Serializable PollSession under the "session" key; if the extra is
        // missing this is null, and null goes straight to the fragment factory.
        PollSession sessionAux = (PollSession) i.getSerializableExtra("session");

        setTitle("");

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // This runs on every onCreate, including recreation, so the container always receives a
        // new fragment built from the intent's session.
        Fragment fragment = MapNativePollsFragment.newInstance(sessionAux, false);

        ft.replace(R.id.detail_poll_session_content, fragment);
        ft.commit();



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // finish returns to the previous screen, and the method then still falls through to
            // the superclass handler.
            case android.R.id.home:

                finish();

                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
