/*
 * Shows a swipeable pager of exhibitor profiles and lets the user mark the one on screen as a
 * favourite. onCreate takes the exhibitor list and start index from the intent and builds one
 * ProfileExhibitor2Fragment per exhibitor. It then opens the pager at that index and refreshes the
 * star icon whenever the page changes. Tapping the star sends a POST to the events API. A
 * background task parses the reply and, on error 0, writes the flag to the local database; back on
 * the main thread it updates the in-memory exhibitor and redraws the icon from the database.
 */
package com.norralix.primavera2018.exhibitor2;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.exhibitor.DetailExhibitorActivity;
import com.norralix.primavera2018.exhibitor.Exhibitor;
import com.norralix.primavera2018.exhibitor.ExhibitorDAOImplem;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailExhibitor2Activity extends AppCompatActivity {

    /**
     * Position of the page on screen; starts at the intent index and follows onPageSelected.
     */
    public static int currentPage;

    private FragmentPagerAdapter adapterViewPager;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private int indexExhibitor;

    public static ViewPager viewPagerDetail;
    private List<Fragment> detailContactFragments;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    /**
     * Replaced in onCreate by the list from the intent; the pager, the fragments and the favourite
     * lookups all index into it by page position.
     */
    public static ArrayList<Exhibitor> exhibitorArrayList;

    /**
     * Exhibitor of the page on screen; the star tap reads its in-memory favourite flag to pick set
     * or unset.
     */
    private Exhibitor auxExhibitor;

    /**
     * Kept from onCreateOptionsMenu so toggleContactFav can change the star icon later.
     */
    private Menu menu;

    public static final String REGISTER_URL = "https://events.example/api/index.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_exhibitor2);

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();

        exhibitorArrayList = new ArrayList<>();

        indexExhibitor = getIntent().getIntExtra("indexExhibitor",0);

        if(getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        // Gives the background_profile_box drawable taken from resources a 2 px stroke in the
        // event colour.
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.background_profile_box);
        drawable.setStroke(2, PreferencesNorralix.getColor(this));

        viewPagerDetail = (ViewPager) findViewById(R.id.viewPagerDetailExhibitor);

        // The intent must carry a serializable list of exhibitors under this key and an index
        // inside it, or the get below throws.
        exhibitorArrayList = (ArrayList<Exhibitor>) getIntent().getSerializableExtra("listaExhibitors");
        indexExhibitor = getIntent().getIntExtra("indexExhibitor",0);
        auxExhibitor = exhibitorArrayList.get(indexExhibitor);

        detailContactFragments = new ArrayList<>();
        // One fragment per exhibitor, keyed only by id, so pager position i shows
        // exhibitorArrayList.get(i).
        for (Exhibitor cont : exhibitorArrayList) {
            detailContactFragments.add(ProfileExhibitor2Fragment.newInstance(cont.getId()));
        }

        // Uses the pager adapter defined in DetailExhibitorActivity over this fragment list.
        adapterViewPager = new DetailExhibitorActivity.MyPagerAdapter(getSupportFragmentManager(), detailContactFragments);
        viewPagerDetail.setAdapter(adapterViewPager);
        // true draws pages from last to first, so a page on the left is drawn over the page on its
        // right while the transformer shrinks it.
        viewPagerDetail.setPageTransformer(true, new ZoomOutPageTransformer());
        // Seleccionamos el item que escogimos en la vista principal
        viewPagerDetail.setCurrentItem(indexExhibitor);
        currentPage = indexExhibitor;

        viewPagerDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage and auxExhibitor in step with the visible page, then redraws
                // the star from the database for that exhibitor.
                currentPage = position;
                auxExhibitor = exhibitorArrayList.get(currentPage);

                toggleContactFav(auxExhibitor);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:

                finish();


                return true;
            case R.id.item_favorite_exhibitor:
                // The star picks its request from the in-memory flag: 0 sends set, any other value
                // sends unset.
                if (auxExhibitor.getFavorite() == 0)
                    setFavorite();
                else
                    unsetFavorite();
                // After break the item also reaches the superclass handler, whose result is
                // returned.
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Captures the exhibitor shown now, posts a set-favourite request with the event id and
     * session token from preferences, and hands the reply text to parseSetFavorite; the error
     * listener is empty, so a failed request changes nothing.
     */
    private void setFavorite(){
        final Exhibitor target = auxExhibitor;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new parseSetFavorite(target).execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("action", "exhibitor_set_favorite");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                // The exhibitor is captured when the star is tapped, so a later swipe does not
                // change it.
                params.put("exhibitor", String.valueOf(target.getId()));
                return params;
            }
        };
        // Volley sends the request off the main thread and calls the listeners back on it.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Same flow as setFavorite, with the exhibitor_unset_favorite action and parseUnsetFavorite.
     */
    private void unsetFavorite(){
        final Exhibitor target = auxExhibitor;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new parseUnsetFavorite(target).execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("action", "exhibitor_unset_favorite");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("exhibitor", String.valueOf(target.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Runs on the AsyncTask's worker thread. The reply must hold an int "error" and a string
     * "error_name", or a JSONException is thrown. Only error 0 stores favourite 1 for the target;
     * for example, {"error":2,"error_name":"x"} returns false with no write.
     */
    private boolean parseJSONSetFavorite(String response, Exhibitor target) throws JSONException {
        JSONObject obj_response = new JSONObject(response);
        int errorInt = obj_response.getInt("error");
        String errorString = obj_response.getString("error_name");
        if(errorInt == 0) {
            exhibitorDAOImplem.updateFavorite(eventDatabase,target.getId(),1);
        }
        return errorInt == 0;
    }

    /**
     * Mirror of parseJSONSetFavorite, storing favourite 0 when error is 0.
     */
    private boolean parseJSONUnsetFavorite(String response, Exhibitor target) throws JSONException {
        JSONObject obj_response = new JSONObject(response);
        int errorInt = obj_response.getInt("error");
        String errorString = obj_response.getString("error_name");
        if(errorInt == 0) {
            exhibitorDAOImplem.updateFavorite(eventDatabase,target.getId(),0);
        }
        return errorInt == 0;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the exhibitor menu, hides its contact item and sets the star for auxExhibitor,
        // which onCreate has already chosen.
        getMenuInflater().inflate(R.menu.menu_exhibitors, menu);
        this.menu = menu;

        MenuItem contact = menu.findItem(R.id.item_contact_exhibitor);

        contact.setVisible(false);
        toggleContactFav(auxExhibitor);
        return true;
    }

    /**
     * Reloads the exhibitor by id rather than trusting the passed object, so the icon shows the
     * stored flag: 0 gives the empty star, any other value the filled one. It needs menu, which
     * onCreateOptionsMenu sets.
     */
    public void toggleContactFav(Exhibitor auxEx){
        Exhibitor recogido = exhibitorDAOImplem.selectExhibitor(eventDatabase,auxEx.getId());
        if( recogido.getFavorite() == 0)
            menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
        else
            menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
    }


    /**
     * Pager adapter over a fixed fragment list: the count is the list size and item i is the i-th
     * fragment.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            if (fm.getFragments() != null) {
                fm.getFragments().clear();
            }
            this.fragments = fragments;
        }
        @Override
        public int getCount() {
            return fragments.size();
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Pages on the left or at rest keep full size, while a page coming in from the right fades and
     * shrinks in place.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            // Pages more than one page width away are hidden.
            if (position < -1) { // [-Infinity,-1)
                view.setAlpha(0);
            } else if (position <= 0) { // [-1,0]
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);
            } else if (position <= 1) { // (0,1]
                view.setAlpha(1 - position);
                // Cancels the normal slide so the page stays behind the current one. At position
                // 0.5 on a 1080 px page the shift is -540 px, alpha 0.5 and scale 0.75 + 0.25 *
                // 0.5 = 0.875; at position 1 alpha is 0 and scale 0.75.
                view.setTranslationX(pageWidth * -position);
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else { // (1,+Infinity]
                view.setAlpha(0);
            }
        }
    }

    /**
     * Once parsing ends, the icon shows the stored favourite of the exhibitor now shown.
     */
    private class parseUnsetFavorite extends AsyncTask<String, String, String> {
        /**
         * Exhibitor captured when the request was sent, which may differ from the one shown when
         * the reply arrives.
         */
        private final Exhibitor target;

        parseUnsetFavorite(Exhibitor target) {
            this.target = target;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A true result means the database already holds favourite 0; a JSON error or a
                // non-zero code returns null.
                if (parseJSONUnsetFavorite(params[0], target))
                    return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The in-memory flag changes only on success, so after a failure the next star tap
            // still sends the matching request.
            if (s != null)
                target.setFavorite(0);
            toggleContactFav(auxExhibitor);
        }
    }

    /**
     * Once parsing ends, the icon shows the stored favourite of the exhibitor now shown.
     */
    private class parseSetFavorite extends AsyncTask<String, String, String> {
        /**
         * Exhibitor captured when the set request was sent.
         */
        private final Exhibitor target;

        parseSetFavorite(Exhibitor target) {
            this.target = target;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A true result means the database already holds favourite 1; otherwise null is
                // returned.
                if (parseJSONSetFavorite(params[0], target))
                    return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only a successful reply marks the captured exhibitor as a favourite in memory.
            if (s != null)
                target.setFavorite(1);
            toggleContactFav(auxExhibitor);
        }
    }
}
