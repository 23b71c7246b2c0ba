/*
 * Shows a list of speed-meeting sessions handed in by the caller and sends a tap on a session to
 * one of two screens, chosen by the "type" extra. With type 1 it opens the request screen for the
 * exhibitor given in the "host" extra and waits for its result. With type 2 it opens the meeting
 * list for that session. A successful request sets a flag, and leaving through the up button or
 * the back key then reports RESULT_OK to the caller.
 */
package com.norralix.primavera2018.exhibitor2;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SpeedMeetings.SPListMeetingsActivity;
import com.norralix.primavera2018.SpeedMeetings.SPSession;
import com.norralix.primavera2018.SpeedMeetings.SPSessionAdapter;
import com.norralix.primavera2018.SpeedMeetings.SendSPRequestActivity;
import com.norralix.primavera2018.api.PreferencesNorralix;

import java.util.ArrayList;

public class ExhibitorSessionActivity extends AppCompatActivity {

    private ArrayList<SPSession> sessionsArrayList;
    private RecyclerView recyclerView;
    private SPSessionAdapter adapter;
    private int type; //1 solicitar cita en perfil exhibitor  2 mis citas
    private int host;
    /**
     * Set once the request screen started with code 100 returns RESULT_OK, and read only when this
     * screen closes.
     */
    private boolean new_meeting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor_session);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(getString(R.string.select_sesion_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        new_meeting = false;
        recyclerView = (RecyclerView)findViewById(R.id.recycler_speedmeetings_sessions);

        // The sessions arrive as one serialized list under "sessions"; if the caller sent none,
        // this is null.
        sessionsArrayList = (ArrayList<SPSession>)getIntent().getSerializableExtra("sessions");
        // Both extras default to 0 when absent, and with type 0 a tap on a session does nothing,
        // since only 1 and 2 are handled.
        type = getIntent().getIntExtra("type",0);
        host = getIntent().getIntExtra("host",0);

        adapter = new SPSessionAdapter(getApplicationContext(), sessionsArrayList, false, new SPSessionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SPSession item) {
                if (type == 1){
                    Intent intent = new Intent(getApplicationContext(), SendSPRequestActivity.class);
                    intent.putExtra("session", item);
                    intent.putExtra("user",host);
                    intent.putExtra("type_exhiibtor",1);
                    // Request code 100 links this launch to onActivityResult, which marks a new
                    // meeting only for that code.
                    startActivityForResult(intent,100);
                }else if (type == 2){
                    Intent intent = new Intent(getApplicationContext(), SPListMeetingsActivity.class);
                    intent.putExtra("session", item);
                    intent.putExtra("screen", 2);
                    intent.putExtra("activated", true);
                    // Started without waiting for a result, so nothing done on that screen changes
                    // new_meeting.
                    startActivity(intent);
                }
            }
        });

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The caller only needs RESULT_OK, so an empty intent is enough; with no new meeting
            // no result is set and the caller gets the default RESULT_CANCELED.
            if(new_meeting) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Same result rule as the up button, so both ways out report a new meeting in the same
        // way.
        if (new_meeting) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other outcome, such as leaving the request screen without sending, leaves the flag
        // as it was, so a meeting made earlier is still reported.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100){

                new_meeting = true;
            }
        }
    }
}
