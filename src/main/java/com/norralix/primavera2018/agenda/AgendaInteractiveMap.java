package com.norralix.primavera2018.agenda;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.iMaps.InteractiveMap;
import com.norralix.primavera2018.iMaps.InteractiveMapsDAOImplem;
import com.norralix.primavera2018.iMaps.MapInteractiveMapFragment;
import com.norralix.primavera2018.iMaps.PointMap;
import com.norralix.primavera2018.sqlite.EventDatabase;

/**
 * Shows the interactive map that contains the agenda item's point, which is passed in the "imap"
 * extra.
 */
public class AgendaInteractiveMap extends AppCompatActivity {

    private int idPoint = 0;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private InteractiveMapsDAOImplem interactiveMapsDAOImplem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_interactive_map);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(
                    new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        eventDatabase = EventDatabase.getInstance(getApplication());
        daoFactory = new DAOFactory();
        interactiveMapsDAOImplem = daoFactory.createInteractiveMapsDAOImplem();

        Intent intent = getIntent();
        // A missing extra yields 0, which this screen treats as "no point": no map is loaded.
        idPoint = intent.getIntExtra("imap", 0);

        int id = 0;
        if(idPoint != 0) {
            // find the map that contains the requested point
            for (InteractiveMap interactiveMap : interactiveMapsDAOImplem.select(eventDatabase)){
                // Every map is scanned with no early exit, so if the point appears in several
                // maps, the last one wins.
                for(PointMap pointMap: interactiveMap.getPointMapArrayList()){
                    if(idPoint == pointMap.getIdPoint()){
                        id = interactiveMap.getId();
                    }
                }
            }
        }

        // A map id still at 0 means the point was found in no map. The screen then shows only the
        // action bar.
        if(id != 0 && idPoint != 0) {
            MapInteractiveMapFragment fragment = new MapInteractiveMapFragment(id, idPoint);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_agenda_map, fragment);
            ft.commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes this activity, returning to whichever screen opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }else{ return super.onOptionsItemSelected(item); }
        return true;
    }
}
