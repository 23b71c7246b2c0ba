/*
 * Shows one exhibitor at a time in a swipeable ViewPager of ProfileExhibitorFragment pages, built
 * from the serialized exhibitor list and start index passed in the Intent. A page change listener
 * keeps currentPage and auxExhibitor on the exhibitor on screen, and toggleContactFav refreshes
 * the menu for it: the contact item is hidden when there is no phone, mail or user, and the star
 * follows the favourite flag stored in the database. Tapping the star posts a set or unset request
 * through Volley; the reply is parsed in an AsyncTask that writes the new flag to the database and
 * the list, and the icon changes only if the same exhibitor is still shown. The contact item opens
 * a bottom sheet with dial, mail and message actions.
 */
package com.norralix.primavera2018.exhibitor;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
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
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norralix.primavera2018.DetailAttendeeActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailExhibitorActivity extends AppCompatActivity  {

    /**
     * Null until onCreateOptionsMenu runs; toggleContactFav and the star updates in onPostExecute
     * read items from it.
     */
    private Menu menu;
    /**
     * The exhibitor on screen; onPostExecute compares against it by reference to know whether a
     * reply still concerns the visible page.
     */
    private Exhibitor auxExhibitor;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    /**
     * Start page and list index of the exhibitor to open, taken from the Intent extra with 0 as
     * default.
     */
    private int indexExhibitor;


    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private String fCategory;
    private BottomSheetDialog mBottomSheetDialog;

    private String tokenShared;
    public static final String REGISTER_URL = "https://events-api.example/api/index.php";
    private DAOFactory daoFactory;

    private EventDatabase eventDatabase;
    private FragmentPagerAdapter adapterViewPager;
    /**
     * Static, so these fields always refer to the pager, list and page of the most recently
     * created instance.
     */
    public static ViewPager viewPagerDetail;


    public static ArrayList<Exhibitor> exhibitorArrayList;       //array para los datos que llegan del anterior activity
    public static int currentPage;                             //para saber en que página estamos
    private List<Fragment>  detailContactFragments;             //array de fragments

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_exhibitor);

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory= new DAOFactory();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        // This empty list is replaced below by the list carried in the Intent.
        exhibitorArrayList = new ArrayList<>();
        tokenShared = PreferencesNorralix.getToken(this);
        this.indexExhibitor= getIntent().getIntExtra("indexExhibitor", 0);
        Log.e("indexisispoik", "onCreate: "+indexExhibitor  );

        if(getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }


        // Gives the background_profile_box drawable a 2-pixel stroke in the event colour stored in
        // preferences.
        GradientDrawable gradientDrawableStatus = (GradientDrawable) getResources().getDrawable(R.drawable.background_profile_box);
        gradientDrawableStatus.setStroke(2,PreferencesNorralix.getColor(this));

        viewPagerDetail = (ViewPager) findViewById(R.id.viewPagerDetailExhibitor);


        //recibo los argumentos y los vinculo con un array exhibitorArrayList
        exhibitorArrayList= (ArrayList<Exhibitor>) getIntent().getSerializableExtra("listaExhibitors");
        indexExhibitor=      getIntent().getIntExtra("indexExhibitor",0);

        // The Intent must carry a non-null list that has an entry at indexExhibitor, otherwise
        // this get throws.
        auxExhibitor = exhibitorArrayList.get(indexExhibitor);   //este index lo propago con la lista para que me ponga .favorite cuando se inicia

        //conecto con los fragments del viewpager
        detailContactFragments = new ArrayList<>();
        // One fragment per exhibitor in list order, so pager position i matches list index i,
        // which onPageSelected relies on.
        for (Exhibitor exhibitor: exhibitorArrayList) {
            detailContactFragments.add(ProfileExhibitorFragment.newInstance(exhibitor.getId() ));
        }
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager(), detailContactFragments);
        viewPagerDetail.setAdapter(adapterViewPager);

        viewPagerDetail.setPageTransformer(true, new ZoomOutPageTransformer());
        // The page is chosen before the listener is added, so onPageSelected does not fire for the
        // start page; onCreateOptionsMenu sets its menu state instead.
        viewPagerDetail.setCurrentItem(indexExhibitor);
        currentPage = indexExhibitor;
        viewPagerDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }
            @Override
            public void onPageSelected(int i) {
                // Keeps currentPage and auxExhibitor in step with the pager, then refreshes the
                // menu items for the newly shown exhibitor.
                currentPage= i;
                auxExhibitor= exhibitorArrayList.get(currentPage);
                toggleContactFav(auxExhibitor);
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int id = item.getItemId();
        // The Up arrow in the action bar closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.item_contact_exhibitor) {
            // A new bottom sheet is built on each tap, with its actions wired for whichever
            // exhibitor is on screen at that moment.
            mBottomSheetDialog = new BottomSheetDialog(this);
            View bottomSheetLayout = getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null);
            mBottomSheetDialog.setContentView(bottomSheetLayout);
            mBottomSheetDialog.show();

            LinearLayout phoneLayout = bottomSheetLayout.findViewById(R.id.bottom_sheet_phone);
            LinearLayout mailLayout = bottomSheetLayout.findViewById(R.id.bottom_sheet_mail);
            LinearLayout messageLayout = bottomSheetLayout.findViewById(R.id.bottom_sheet_message);

            // Empty phone hides the row; otherwise ACTION_DIAL opens the dialer with the number
            // filled in, without placing the call.
            if (this.auxExhibitor.getPhone().equals("")) {
                phoneLayout.setVisibility(View.GONE);
            }else{
                phoneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + auxExhibitor.getPhone()));
                        startActivity(intent);
                    }
                });
            }

            if (this.auxExhibitor.getMail().equals("")) {
                mailLayout.setVisibility(View.GONE);
            }else{
                mailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // The address goes both in the mailto URI and in EXTRA_EMAIL; any
                            // exception while starting the chooser ends in an "Error" toast.
                            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",auxExhibitor.getMail(), null));
                            String[] mail={auxExhibitor.getMail()};
                            i.putExtra(Intent.EXTRA_EMAIL, mail);
                            startActivity(Intent.createChooser(i, "Send email..."));
                        }catch(Exception e){
                            Toast.makeText(getApplicationContext(),"Error",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            // A user value of 0 means no linked attendee, so the message row is hidden.
            if (this.auxExhibitor.getUser() == 0) {
                messageLayout.setVisibility(View.GONE);
            }else{
                attendeeDAOImplem = daoFactory.createAttendeeDAO();
                messageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The attendee is looked up in the local database when tapped and sent as
                        // a one-item list with index 0 and single set to 1.
                        Attendee user = attendeeDAOImplem.selectAttendee(eventDatabase, auxExhibitor.getUser());
                        ArrayList<Attendee> attendees = new ArrayList<>();
                        attendees.add(user);
                        Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                        intent.putExtra("listaAttendees", attendees);
                        intent.putExtra("indexAttendee", 0);
                        intent.putExtra("single", 1);
                        startActivity(intent);
                    }
                });
            }
        } else if (id == R.id.item_favorite_exhibitor) {
            // Chooses set or unset from the in-memory flag of auxExhibitor, which the parse
            // methods update once the server accepts a change.
            if(this.auxExhibitor.getFavorite() == 0){
                setFavorite();
            }else{
                unsetFavorite();
            }
        }
        // All handled items also fall through to the superclass, so its result is what gets
        // returned for them.
        return super.onOptionsItemSelected(item);
    }

    private void setFavorite(){
        // Exhibitor and page are fixed when the request is made, so a reply that arrives after a
        // swipe still updates the exhibitor that was tapped.
        final Exhibitor exhibitorFav = auxExhibitor;
        final int pageFav = currentPage;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("asjdnakd", "onResponse: "+ response );
                        new parseSetFavorite(exhibitorFav, pageFav).execute(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The request is sent as POST form fields: action, event id, session token and
                // exhibitor id.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action","exhibitor_set_favorite");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                // The exhibitor is the one shown when the star was tapped.
                params.put("exhibitor",String.valueOf(exhibitorFav.getId()));
                return params;
            }

        };

        // Volley delivers the response on the main thread, which then hands parsing and the
        // database write to an AsyncTask.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void unsetFavorite(){
        final Exhibitor exhibitorFav = auxExhibitor;
        final int pageFav = currentPage;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new parseUnsetFavorite(exhibitorFav, pageFav).execute(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action","exhibitor_unset_favorite");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("exhibitor",String.valueOf(exhibitorFav.getId()));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }



    /**
     * A reply missing "error" or "error_name" throws before the check, so nothing is stored. Only
     * error == 0 updates the database, the list entry and the exhibitor.
     */
    private boolean parseJSONSetFavorite(String response, Exhibitor exhibitor, int page)throws JSONException {
        JSONObject result = new JSONObject(response);
        int error = result.getInt("error");
        String errorName = result.getString("error_name");
        if (error == 0) {
            // The database is written first, then the list entry at page and the exhibitor object,
            // which are usually the same object since auxExhibitor is taken from the list.
            exhibitorDAOImplem.updateFavorite(eventDatabase, exhibitor.getId(), 1);
            // exhibitor and page are the ones captured when the star was tapped.
            exhibitorArrayList.get(page).setFavorite(1);
            exhibitor.setFavorite(1);
            return true;
        }
        return false;
    }

    /**
     * Mirror of parseJSONSetFavorite that writes 0 instead of 1, under the same rules for missing
     * keys and non-zero error.
     */
    private boolean parseJSONUnsetFavorite(String response, Exhibitor exhibitor, int page)throws JSONException {
        JSONObject result = new JSONObject(response);
        int error = result.getInt("error");
        String errorName = result.getString("error_name");
        if (error == 0) {
            // Clearing the stored flag lets toggleContactFav show the empty star when this
            // exhibitor's page is selected again.
            exhibitorDAOImplem.updateFavorite(eventDatabase, exhibitor.getId(), 0);
            exhibitorArrayList.get(page).setFavorite(0);
            exhibitor.setFavorite(0);
            return true;
        }
        return false;
    }

    /**
     * The parse and database write run in the background. onPostExecute sets the filled star only
     * when the reply had error == 0 and the exhibitor is still the one shown.
     */
    private class parseSetFavorite extends AsyncTask<String,String,String>{
        private final Exhibitor exhibitor;
        private final int page;
        parseSetFavorite(Exhibitor exhibitor, int page) {
            this.exhibitor = exhibitor;
            this.page = page;
        }
        /**
         * Returns "ok" only when the server reported error 0; a non-zero error or malformed JSON
         * gives null and leaves the icon alone.
         */
        protected String doInBackground(String... strings) {
            try {
                if (parseJSONSetFavorite(strings[0], exhibitor, page)) {
                    return "ok";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // If the user swiped to another exhibitor, the star is left as it is; the flag is
            // already saved, so toggleContactFav shows it when that page returns.
            if (s == null || exhibitor != auxExhibitor) {
                return;
            }
            menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
        }
    }

    /**
     * Same as above with the empty star.
     */
    private class parseUnsetFavorite extends AsyncTask<String,String,String>{
        private final Exhibitor exhibitor;
        private final int page;
        parseUnsetFavorite(Exhibitor exhibitor, int page) {
            this.exhibitor = exhibitor;
            this.page = page;
        }
        /**
         * Runs off the main thread, so the database write in parseJSONUnsetFavorite does not block
         * the UI.
         */
        protected String doInBackground(String... strings) {
            try {
                if (parseJSONUnsetFavorite(strings[0], exhibitor, page)) {
                    return "ok";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Same guard as the set task: a failed reply or a page change since the tap leaves the
            // icon unchanged.
            if (s == null || exhibitor != auxExhibitor) {
                return;
            }

            menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
        }
    }


    @Override
    public void onBackPressed() {
        // Ends the activity directly before the default back handling runs.
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_exhibitors, menu);
        // The menu is stored before toggleContactFav runs, since that method reads items from it.
        this.menu = menu;
        // Sets the contact item and star for the start exhibitor, because onPageSelected never
        // fires for the first page.
        toggleContactFav(exhibitorArrayList.get(indexExhibitor));
        return true;
    }

    // Codigo para ocultar el boton si no tiene datos para cada exhibitor
    public void toggleContactFav(Exhibitor exhibitor) {
        // The favourite flag is read from the database row for this id, while contact visibility
        // uses the fields of the object passed in.
        Exhibitor exhibitorDatabase = exhibitorDAOImplem.selectExhibitor(eventDatabase, exhibitor.getId());
        // The contact item is hidden only when phone and mail are both empty and user is 0; any
        // one of them keeps it visible.
        if (exhibitor.getPhone().equals("") && exhibitor.getMail().equals("") && (exhibitor.getUser() == 0)) {
            menu.findItem(R.id.item_contact_exhibitor).setVisible(false);
        }else{
            menu.findItem(R.id.item_contact_exhibitor).setVisible(true);
        }

        // A stored value of 0 shows the empty star; any other value shows the filled one.
        if(exhibitorDatabase.getFavorite() == 0){
            menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
        }else{
            menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
        }
    }


    //clase para el transform del viewpager  //
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        /**
         * Smallest scale a page reaches, when it is one full page width to the right of centre.
         */
        private static final float MIN_SCALE = 0.75f;

        public void transformPage(View view, float position) {
            // position is 0 for the centred page, -1 one width to the left and 1 one width to the
            // right.
            int pageWidth = view.getWidth();

            // Pages more than one width away are made fully transparent.
            if (position < -1) { // [-Infinity,-1) a la izquierda
                view.setAlpha(0);
            } else if (position <= 0) {  // [-1,0]
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);
            } else if (position <= 1) { // (0,1]
                view.setAlpha(1 - position);
                // Shifting by -position widths cancels the pager's own scroll, so the right-hand
                // page stays in place while it fades and shrinks; at 0.5 alpha is 0.5, scale 0.75
                // + 0.25 * 0.5 = 0.875.
                view.setTranslationX(pageWidth * -position);
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else { // (1,+Infinity]
                view.setAlpha(0);
            }
        }
    }

    // clase pagerAdapter //
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        //  array de los fragments
        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fragmentManager, List<Fragment> frags) {
            super(fragmentManager);
            // Clears the list returned by getFragments before this adapter's fragments are used.
            if( fragmentManager.getFragments() != null ){         //limpio los fragments existentes
                fragmentManager.getFragments().clear();
            }
            fragments = frags;
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            // One page per fragment in the list, and therefore one per exhibitor.
            return fragments.size();
        }

        // leo el array de Fragments para devolver el fragment necesario
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only for a position it holds no fragment for, and
            // the fragments are all created ahead of time in onCreate.
            return fragments.get(position);
        }

    }

}
