/*
 * Shows a swipeable profile pager for a list of speakers and keeps the action bar in step with the
 * selected page. The title and star follow the current page. Each page selected by swiping logs a
 * visit through AccesPageAPI with the speaker id. The star posts a favourite change to the server,
 * and only a confirmed change updates the in-memory speaker, its stored row and the icon.
 */
package com.norralix.primavera2018;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.SpeakersDAOImplem;
import com.norralix.primavera2018.model.Speaker;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through the speakers of "listaSpeakers", one ProfileSpeakerFragment each, starting at
 * "indexSpeaker". "single" 1 marks a one-speaker list opened from a session, whose caller logged no
 * visit, so the visit is logged here. The star sets or clears the shown speaker's favourite.
 */
public class DetailSpeakerActivity extends AppCompatActivity {

    /**
     * Read from the intent and indexed by page position; each entry also holds the favourite flag
     * the star shows.
     */
    private ArrayList<Speaker> speakerArrayList;
    /**
     * Index of the shown page; updated on every selection and used by drawStar and the favourite
     * action.
     */
    private int currentPage;
    private Menu menu;
    private EventDatabase eventDatabase;
    private SpeakersDAOImplem speakersDAOImplem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_speaker);
        eventDatabase = EventDatabase.getInstance(this);
        speakersDAOImplem = new DAOFactory().createSpeakerDAOImplem();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The extra must be present and indexable at "indexSpeaker", since the code below reads
        // that entry without checks.
        speakerArrayList = (ArrayList<Speaker>) getIntent().getSerializableExtra("listaSpeakers");
        currentPage = getIntent().getIntExtra("indexSpeaker", 0);
        if (getIntent().getIntExtra("single", 0) == 1) {
            new AccesPageAPI(this, 48).addInteractionContent(speakerArrayList.get(currentPage).getId());
        }

        List<Fragment> fragments = new ArrayList<>();
        for (Speaker speaker : speakerArrayList) {
            fragments.add(ProfileSpeakerFragment.newInstance(speaker.getId()));
        }
        ViewPager viewPager = findViewById(R.id.viewPagerDetailSpeaker);
        // One page per list entry, in the same order, so a page position is also a list index.
        viewPager.setAdapter(new DetailSponsorActivity.MyPagerAdapter(getSupportFragmentManager(), fragments));
        // Set before the listener is attached, so the starting page fires no selection and logs no
        // visit here.
        viewPager.setCurrentItem(currentPage);
        setTitle(fullName(speakerArrayList.get(currentPage)));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                setTitle(fullName(speakerArrayList.get(position)));
                // Every swipe to a page logs that speaker, including a return to one already seen.
                new AccesPageAPI(getApplicationContext(), 48).addInteractionContent(speakerArrayList.get(position).getId());
                drawStar();
            }
        });
    }

    private String fullName(Speaker speaker) {
        return speaker.getName().trim() + " " + speaker.getLastname().trim();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat_speakers, menu);
        // Kept so drawStar can change the icon later; the menu may be created after onCreate.
        this.menu = menu;
        menu.findItem(R.id.item_chat_speaker).setVisible(false);
        // The favourite item is shown only when SplashScreenActivity.NEW_FAVS is true.
        menu.findItem(R.id.item_favorite_speaker).setVisible(SplashScreenActivity.NEW_FAVS);
        // Draws the star for the starting page once the menu exists; earlier calls find menu null
        // and do nothing.
        drawStar();
        return true;
    }

    /** Empty star for 0, filled for any other value of the shown speaker's favourite. */
    private void drawStar() {
        if (menu != null) {
            menu.findItem(R.id.item_favorite_speaker).setIcon(speakerArrayList.get(currentPage).getFavorite() == 0
                    ? R.drawable.ic_star_new_empty : R.drawable.ic_star_new);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.item_favorite_speaker) {
            changeFavorite(speakerArrayList.get(currentPage));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts speaker_set_favorite or speaker_unset_favorite for the speaker. Only error 0 changes
     * the flag, in the list and in the speaker table; otherwise error_name is shown.
     */
    private void changeFavorite(final Speaker speaker) {
        // The target value is fixed before sending; e.g. favourite 0 sends speaker_set_favorite
        // and stores 1 on success.
        final int favorite = speaker.getFavorite() == 0 ? 1 : 0;
        StringRequest request = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getInt("error") == 0) {
                            speaker.setFavorite(favorite);
                            Speaker stored = speakersDAOImplem.selectSpeaker(eventDatabase, speaker.getId());
                            // A stored id of 0 is treated as no row for this speaker, so only the
                            // in-memory copy changes.
                            if (stored.getId() != 0) {
                                stored.setFavorite(favorite);
                                speakersDAOImplem.insert(stored, eventDatabase);
                            }
                            // Redraws for the current page, which may be a different speaker if
                            // the user swiped while the request ran.
                            drawStar();
                        } else {
                            Toast.makeText(getApplicationContext(), obj.getString("error_name"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", favorite == 1 ? "speaker_set_favorite" : "speaker_unset_favorite");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("speaker", String.valueOf(speaker.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }
}
