/*
 * Shows a swipeable set of sponsor detail pages, one per sponsor in the list carried by the
 * launching intent, opening at the index it also carries. onCreate builds one fragment per
 * sponsor: an exhibitor profile page when the sponsor links to an exhibitor found in the local
 * database, and a sponsor detail page otherwise. Because of this, pager position and list index
 * always match. A page listener keeps the current sponsor, the title and the favourite star in
 * step with the visible page. Tapping the star posts a set or unset request through Volley. An
 * AsyncTask parses the reply, updates the local database and the in-memory sponsor, then redraws
 * the star.
 */
package com.norralix.primavera2018;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.CatSponsor2DAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.SponsorDAOImplem;
import com.norralix.primavera2018.exhibitor.Exhibitor;
import com.norralix.primavera2018.exhibitor.ExhibitorDAOImplem;
import com.norralix.primavera2018.exhibitor2.ProfileExhibitor2Fragment;
import com.norralix.primavera2018.model.Sponsor;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailSponsorActivity extends AppCompatActivity {

    private List<Fragment> sponsorPages;
    /**
     * Static, so the pager, the sponsor list and the current page index are shared by every
     * instance of this activity and can be read from other classes; each onCreate overwrites them.
     */
    public static ViewPager viewPagerDetail;
    private FragmentPagerAdapter adapterViewPager;
    public static ArrayList<Sponsor> sponsorArrayList;
    private String tokenShared,fCategory;
    /**
     * Starting page, read from the intent with 0 as default; onCreateOptionsMenu keeps using it
     * for the star, since nothing changes it after onCreate.
     */
    private int indexSponsor = 0;
    /**
     * The sponsor the star acts on; it starts as the one at indexSponsor and moves with every page
     * selection.
     */
    private Sponsor sponsor = new Sponsor();
    private int sponsorPosition;
    private Menu menu;
    private EventDatabase eventDatabase;
    private SponsorDAOImplem sponsorDAOImplem;
    private DAOFactory daoFactory;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    public static int currentPage;
    private ExhibitorDAOImplem exhibitorDAOImplem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_sponsor);
        eventDatabase=EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        sponsorDAOImplem=daoFactory.createSponsorDAOImplem();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        sponsorArrayList = new ArrayList<>();
        tokenShared = PreferencesNorralix.getToken(this);
        indexSponsor = getIntent().getIntExtra("indexSponsor", 0);

        if(getSupportActionBar()!=null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        // Recolours the stroke of the profile box drawable with the event colour, 2 pixels wide;
        // without mutate() the change reaches the state shared by drawables loaded from this same
        // resource.
        GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.background_profile_box);
        gradientDrawable.setStroke(2, PreferencesNorralix.getColor(this));

        viewPagerDetail = (ViewPager) findViewById(R.id.viewPagerDetailSponsor);

        // Replaces the empty list made above with the one from the intent; the intent must supply
        // it and indexSponsor must lie within it, or the get below throws.
        sponsorArrayList = (ArrayList<Sponsor>) getIntent().getSerializableExtra("listaSponsors");

        sponsor=sponsorArrayList.get(indexSponsor);

        sponsorPages = new ArrayList<>();
        for(Sponsor sp : sponsorArrayList){
            // Exhibitor id 0 means no link, and a linked id whose local lookup gives id 0 also
            // falls back to the sponsor page, so every sponsor adds exactly one page in list
            // order.
            if(sp.getExhibitor()!=0){
                Exhibitor ex = exhibitorDAOImplem.selectExhibitor(eventDatabase,sp.getExhibitor());
                if(ex.getId()!=0){
                    sponsorPages.add(ProfileExhibitor2Fragment.newInstance(ex.getId()));
                }else{
                    sponsorPages.add(DetailSponsorFragment.newInstance(sp));
                }
            }else{
                sponsorPages.add(DetailSponsorFragment.newInstance(sp));
            }
        }

        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager(), sponsorPages);
        viewPagerDetail.setAdapter(adapterViewPager);

        // true reverses drawing order so the left page is drawn over the right one while the
        // transformer shrinks and fades the right one behind it.
        viewPagerDetail.setPageTransformer(true, new ZoomOutPageTransformer());
        // The listener is added after this call, so the opening page never runs onPageSelected:
        // the title stays empty and the star comes from onCreateOptionsMenu.
        viewPagerDetail.setCurrentItem(indexSponsor);
        currentPage = indexSponsor;
        viewPagerDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }
            @Override
            public void onPageSelected(int i) {
                // Page i is sponsorArrayList entry i, so the list is indexed directly; menu is
                // assigned in onCreateOptionsMenu and must exist before the first swipe.
                currentPage=i;
                setTitle(sponsorArrayList.get(currentPage).getName());
                sponsorPosition = currentPage;
                sponsor=sponsorArrayList.get(currentPage);
                // Reports the shown sponsor's id through AccesPageAPI on every selection,
                // including a return to a page already seen.
                new AccesPageAPI(getApplicationContext(),53).addInteractionContent(sponsor.getId());
                // A networking setting of 2 hides the chat item; any other value leaves it as it
                // is.
                if(PreferencesNorralix.getNetworkingActivated(getApplicationContext())==2){
                    menu.findItem(R.id.item_chat_speaker).setVisible(false);
                }
                // A favourite flag of 0 gets the empty star; any other value gets the filled one.
                if(sponsor.getFavorite()==0){
                    menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
                }else {
                    menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        public MyPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            // Empties the list the fragment manager returns, when it returns one, before the
            // prebuilt page list is taken.
            if(fragmentManager.getFragments()!=null){
                fragmentManager.getFragments().clear();
            }
            // Only the reference is stored; getItem hands out these same instances, so each page
            // keeps the arguments given by its newInstance call.
            this.fragments=fragments;
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return fragments.size();
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The up arrow just closes this activity and returns to whatever started it.
            case android.R.id.home:
                finish();
                return true;
            case R.id.item_favorite_speaker:
                // Chooses by the current sponsor's in-memory flag: 0 sends the set request,
                // anything else the unset request; the icon changes only once the reply has been
                // parsed.
                Log.e("esopifav", "onOptionsItemSelected: "+sponsor.getFavorite() );
                if(sponsor.getFavorite()==0){
                    setFavorite();
                }else {
                    unsetFavorite();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat_speakers,menu);
        this.menu = menu;
        // This local shadows the field, so any build of the menu shows the star for the starting
        // sponsor, not for the one selected since.
        Sponsor sponsor = sponsorArrayList.get(indexSponsor);

        menu.findItem(R.id.item_chat_speaker).setVisible(false);

        if(sponsor.getFavorite()==0){
            menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
        }else {
            menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
        }

        // SplashScreenActivity.NEW_FAVS decides whether the star appears at all; when false the
        // item is hidden and favourites cannot be toggled from here.
        if(SplashScreenActivity.NEW_FAVS){
            menu.findItem(R.id.item_favorite_speaker).setVisible(true);
        }else {
            menu.findItem(R.id.item_favorite_speaker).setVisible(false);
        }

        return true;
    }

    private void setFavorite(){
        // target is also handed to the parsing task, so on success the database row and the
        // in-memory flag that change belong to the tapped sponsor.
        final Sponsor target = sponsor;
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("asjdnakd", "onResponse: "+response );
                        Log.e("asjdnakd2", "onResponse: "+target.getId() );
                        new parseSetFavorite(target).execute(response);
                    }
                }, new Response.ErrorListener() {

            // A network error is dropped: no task runs, so the database, the flag and the icon
            // stay as they were.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body, so the event id and token are
                // read at send time, not at tap time.
                Map<String, String> params = new HashMap<>();
                params.put("action", "sponsor_set_favorite");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                // The sponsor is captured when the star is tapped, so a later swipe does not
                // change it.
                params.put("sponsor", String.valueOf(target.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void unsetFavorite(){
        // Same flow as setFavorite with the unset action; the reply goes to parseUnsetFavorite.
        final Sponsor target = sponsor;
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new parseUnsetFavorite(target).execute(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "sponsor_unset_favorite");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("sponsor", String.valueOf(target.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Expects an object with an integer "error" and a string "error_name". A missing key throws
     * JSONException, which the task catches, so nothing is stored. Only error 0 writes favorite=1
     * to the database for the tapped sponsor; the task then sets it on the sponsor itself.
     */
    private boolean parseJSONSetFavorite(String response, Sponsor target) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        // Unlike the unset call, a failed set shows nothing to the user; the value read here is
        // discarded.
        jsonObject.getString("error_name");
        if (error==0){
            sponsorDAOImplem.updateFavorite(eventDatabase,target.getId(),1);
        }
        return error==0;
    }

    /**
     * Same response shape as the set call. A non-zero error shows error_name in a toast instead of
     * changing anything; the toast is posted to the UI thread, since this runs on the task's.
     */
    private boolean parseJSONUnsetFavorite(String response, Sponsor target) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String errorname = jsonObject.getString("error_name");
        if (error==0){
            // Clears the stored flag for the tapped sponsor; its in-memory flag is cleared later
            // in onPostExecute.
            sponsorDAOImplem.updateFavorite(eventDatabase,target.getId(),0);
        }else {
            runOnUiThread(() -> Toast.makeText(getApplicationContext(),""+errorname,Toast.LENGTH_SHORT).show());
        }
        return error==0;
    }

    /**
     * Parses off the main thread. Once parsing ends, the star shows the stored favourite of the
     * sponsor now shown.
     */
    private class parseUnsetFavorite extends AsyncTask<String,String,String> {
        private final Sponsor target;

        parseUnsetFavorite(Sponsor target) {
            this.target = target;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Anything other than a parsed error 0 gives null, malformed JSON included, so
                // onPostExecute leaves the flag untouched.
                if (parseJSONUnsetFavorite(strings[0], target))
                    return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null)
                target.setFavorite(0);
            // Example: tap on page 2, swipe to page 3 before the reply; page 2's flag becomes 0,
            // yet the icon shows page 3's flag, which this reply did not change.
            menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(sponsor.getFavorite()==0 ? R.drawable.ic_star_new_empty : R.drawable.ic_star_new));
        }
    }

    /**
     * Mirror of parseUnsetFavorite for the set call.
     */
    private class parseSetFavorite extends AsyncTask<String,String,String> {
        private final Sponsor target;

        parseSetFavorite(Sponsor target) {
            this.target = target;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                if (parseJSONSetFavorite(strings[0], target))
                    return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null)
                target.setFavorite(1);
            menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(sponsor.getFavorite()==0 ? R.drawable.ic_star_new_empty : R.drawable.ic_star_new));
        }
    }


    public class ZoomOutPageTransformer implements ViewPager.PageTransformer{
        /**
         * Smallest scale, reached by a page a full width right of centre.
         */
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();

            // position is the page's offset from the centred page in page widths: 0 is centred, -1
            // is one width to the left, 1 is one width to the right.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                page.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                page.setAlpha(1);
                // Resets what the (0,1] branch sets, since the same page passes into this range as
                // it slides left past centre.
                page.setTranslationX(0);
                page.setScaleX(1);
                page.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                page.setAlpha(1 - position);

                // Counteract the default slide transition
                page.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // Example: position 0.5 gives alpha 0.5, a translation of minus half the width
                // that keeps the page in place, and scale 0.75 + 0.25 × 0.5 = 0.875; at position 1
                // the page reaches scale 0.75 and alpha 0.
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);


            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                page.setAlpha(0);
            }
        }
    }
}
