/*
 * Shows question-and-answer items in a two-tab pager ("Live" and "My"). It fetches them with
 * Volley POST requests, caches them in a local database through the DAO objects, and copies them
 * into the static qasArrayList that both tab fragments are built from. SplashScreenActivity.NEW_QA
 * picks the mode: the older mode loads one full list plus a list of screens and filters by the
 * chosen screen, while the newer mode loads live and then my session items. Each response is
 * parsed on an AsyncTask whose onPostExecute builds the pager with loadQA the first time and
 * refreshes the tabs with updateAdapter after that. Two Handler loops repeat the fetches while the
 * fragment is resumed, and currItem keeps the selected tab across rebuilds.
 */
package com.norralix.primavera2018.qas;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenActivity;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.interfaces.MenuHomeClicked;
import com.norralix.primavera2018.qasNew.QASessionDAOImplem;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapNativeQAFragment extends Fragment  {

    private TabLayout tabLayout;
    private SpinKitView spinKitView;
    /**
     * Static, so it always holds the pager from the most recent onCreateView; loadQA and
     * updateAdapter both use it.
     */
    public static ViewPager viewPager;
    private NativeQAItemFragment liveFrag;
    private NativeQAItemFragment myFrag;
    private NativeQAAdapter adapterQA;

    private EventDatabase eventDatabase;
    private QANativeDAOImplem qaNativeDAOImplem;

    /**
     * Application context for preference reads during background parsing.
     */
    private Context appContext;

    private ScreenDAOImplem screenDAOImplem;

    private DAOFactory daoFactory;

    private QASessionDAOImplem qaSessionDAOImplem;

    /**
     * Every load clears and refills this same list object rather than replacing it. Both tab
     * fragments are built from it in loadQA.
     */
    public static ArrayList<QANative> qasArrayList = new ArrayList<>();

    /**
     * Filled by parseJSONgetQAs on the background thread and copied into qasArrayList only in
     * parseQAs.onPostExecute, after the background work has finished.
     */
    private ArrayList<QANative> auxList = new ArrayList<>();

    /**
     * Set by dialogScreen and consumed once by parseQAs.onPostExecute, which then stops the loops
     * and rebuilds the pager instead of only refreshing it.
     */
    private boolean roomChanged = false;

    /**
     * Owners of the two polling loops; startHandler posts to them, and onPause and the room-change
     * path clear them.
     */
    private Handler handler = new Handler();
    private Handler handler2 = new Handler();

    /**
     * Stays true until the first successful parse builds the pager; after that the parse tasks
     * only call updateAdapter. The error paths call loadQA directly and leave this flag unchanged.
     */
    private boolean firstTimeAdapter = true;
    public static ViewPagerAdapter adapter;

    /**
     * Filled by parseJSONgetScreens and read by dialogScreen; list positions match the dialog's
     * item positions.
     */
    private ArrayList<Screen> screenArrayList = new ArrayList<>();
    /**
     * The screen picked in the dialog; it starts at 0 and "" until the user picks one.
     */
    private int screen_selected = 0;
    private String screen_name = "";

    /**
     * Index in screenArrayList of the stored room; it stays -1 until dialogScreen finds a match.
     */
    private int selectedPos = -1;

    /**
     * The tab index saved by the polling runnables before each fetch and restored by loadQA and
     * updateAdapter, so a refresh does not jump back to the first tab.
     */
    public static int currItem = 0;
    public static int mPageLastScreen=0;

    /**
     * The screen id used to filter the older-mode list; 0 means no filter, so every item is kept.
     */
    private int preferencesRoomId = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this the fragment's options-menu callbacks are not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Removes everything, including what onCreateOptionsMenu inflated, so in NEW_QA mode the
        // fragment shows no menu items at all; the older mode inflates the menu again.
        menu.clear();

        if (!SplashScreenActivity.NEW_QA){
            getActivity().getMenuInflater().inflate(R.menu.menu_qas, menu);
            // Assumes menu_qas has at least one item. mutate() gives this drawable its own state,
            // so the white tint does not spread to other uses of the same icon.
            Drawable drawable = menu.getItem(0).getIcon();
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both loops so nothing is fetched while the fragment is not in the foreground;
        // onResume starts them again through startHandler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler2.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startHandler();
    }

    /**
     * Every call replaces the self-repeating pair: the first runs after 15 s and then every 15 s,
     * the second after 55 s and then every 55 s. The second does nothing outside NEW_QA mode.
     * onPause and the room-change path in parseQAs clear them.
     */
    private void startHandler(){
        handler.removeCallbacksAndMessages(null);
        handler2.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Saved before the request so the rebuild or refresh that follows returns to the
                // tab the user is on.
                currItem = viewPager.getCurrentItem();

                if (SplashScreenActivity.NEW_QA){
                    // Argument 0 makes the live parse refresh the tabs itself instead of chaining
                    // to the my request.
                    getQASessionsLive(0);
                }else{
                    getQAs();
                }

                // run again in 15 seconds
                handler.postDelayed(this, 15000);
            }
        }, 15000);


        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                currItem = viewPager.getCurrentItem();

                if (SplashScreenActivity.NEW_QA){
                    getQASessionsMy();
                }

                // run again in 55 seconds
                handler2.postDelayed(this, 55000);
            }
        }, 55000);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_qas, menu);
        Drawable drawable = menu.getItem(0).getIcon();
        drawable.mutate();
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item opens the screen dialog; the item id is not checked.
        dialogScreen();

        return super.onOptionsItemSelected(item);
    }

    private void dialogScreen() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        final ArrayList<String> screenNames = new ArrayList<>();

        // On the first opening selectedPos is still -1, so roomChanged stays false and the first
        // pick goes through the normal load path. Any later opening sets it to true, so the next
        // parse rebuilds the pager.
        if (selectedPos == -1) {
            roomChanged = false;
        } else {
            roomChanged = true;
        }

        // Builds the dialog labels in list order and finds the stored room. If no screen matches,
        // selectedPos keeps its previous value, which may still be -1.
        for (int i = 0; i < screenArrayList.size(); i++) {
            Screen s = screenArrayList.get(i);
            screenNames.add(s.getName());
            if (preferencesRoomId == s.getId()) selectedPos = i;
        }

        CharSequence[] charSequence = screenNames.toArray(new CharSequence[screenNames.size()]);

        // With no known position the first entry is preselected. The dialog therefore always has a
        // checked item, so getCheckedItemPosition below returns a valid index.
        if (selectedPos == -1) {
            alertDialog.setSingleChoiceItems(charSequence, 0, null);
        } else {
            alertDialog.setSingleChoiceItems(charSequence, selectedPos, null);
        }

        alertDialog.setPositiveButton(getContext().getResources().getString(R.string.select), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The position maps straight into screenArrayList because screenNames was built in
                // the same order.
                int selectPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                String screen_selected_name = screenNames.get(selectPosition);
                screen_selected = screenArrayList.get(selectPosition).getId();
                screen_name = screenArrayList.get(selectPosition).getName();
                // Updating the filter before getQAs makes the next parseJSONgetQAs keep only items
                // whose screen equals this id. For example, picking id 4 keeps only rows with
                // screen 4.
                preferencesRoomId = screen_selected;
                spinKitView.setVisibility(View.VISIBLE);
                PreferencesNorralix.registerSala(screen_selected, screen_name, getContext());
                getActivity().setTitle(PreferencesNorralix.getSalaName(getContext()));
                getQAs();
            }
        });
        alertDialog.setTitle("Screen");

        // The dialog appears only when screens have loaded. It cannot be cancelled, so the user
        // has to pick one.
        if (screenArrayList.size() > 0) {
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
        PreferencesNorralix.registerSala(screen_selected, screen_name, getContext());
    }

    public MapNativeQAFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_native_qa, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs_QA);
        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit_QA);
        viewPager = (ViewPager) view.findViewById(R.id.viewpagerQA);
        // The tabs take their labels from the adapter's getPageTitle once loadQA sets an adapter.
        tabLayout.setupWithViewPager(viewPager);
        // 0 means no screen has been stored yet; in that case parseJSONgetScreens opens the
        // dialog.
        preferencesRoomId = PreferencesNorralix.getSalaId(getContext());

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        appContext = getActivity().getApplicationContext();
        qaNativeDAOImplem = daoFactory.createQANativeDAOImplem();

        screenDAOImplem = daoFactory.createScreenDAOImplem();

        qaSessionDAOImplem = daoFactory.createQASessionDAOImplem();

        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getContext()));

        // A new view always starts on the Live tab.
        currItem = 0;

        // Argument 1 chains the live request into the my request, so the pager is built once,
        // after both have been cached. The older mode sends the list and screen requests at the
        // same time.
        if (SplashScreenActivity.NEW_QA){
            getQASessionsLive(1);
        }else{
            getQAs();
            getScreens();
        }

        getActivity().setTitle(PreferencesNorralix.getSalaName(getContext()));


        return view;
    }

    /**
     * Rebuilds the pager with new tab fragments, both reading the shared qasArrayList: index 0 is
     * "Live", index 1 is "My". Detaching the old adapter first drops the old pages before the new
     * ones are added. It also starts the polling loops while the fragment is resumed.
     */
    public void loadQA() {
        // Keeps the old adapter's pages out of the way while the new tab fragments are added.
        viewPager.setAdapter(null);

        adapter = new ViewPagerAdapter(getChildFragmentManager());

        liveFrag = NativeQAItemFragment.newInstance(qasArrayList, 0);
        myFrag = NativeQAItemFragment.newInstance(qasArrayList, 1);

        adapter.addFragment(liveFrag, "Live");
        adapter.addFragment(myFrag, "My");

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currItem);
        adapter.notifyDataSetChanged();

        updateAdapter();

        // While paused the loops stay stopped; onResume starts them again.
        if (isResumed()) {
            startHandler();
        }

    }

    public void updateAdapter() {
        Log.e("QASARRMAP", "updateAdapter: "+qasArrayList.size() );
        // liveFrag and myFrag are set only in loadQA, so this must not run before loadQA; the
        // parse tasks reach it only once firstTimeAdapter is false.
        liveFrag.updateData();
        myFrag.updateData();
        viewPager.setCurrentItem(currItem);

        spinKitView.setVisibility(View.GONE);
    }


    /*--------------------Ferramentas alternativas(nativas)---------------------------------------*/
    private void getQAs() {
        // Parsing and database writes are handed to parseQAs so they run off the main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response can arrive after the fragment has been detached; in that
                        // case it is dropped.
                        if (isAdded() && (getActivity() != null)) {
                            new parseQAs().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if ((getActivity() != null) && (isAdded())) {
                            spinKitView.setVisibility(View.GONE);

                            // On failure the cached table is the fallback. When it is empty, the
                            // user gets a blocking dialog that goes back to the main menu.
                            if (qaNativeDAOImplem.select(eventDatabase).size() == 0) {
                                final AlertDialog.Builder alertDialog =
                                        new AlertDialog.Builder(getContext())
                                                .setTitle(getString(R.string.no_internet_popup_title))
                                                .setMessage(getString(R.string.no_internet_popup_text))
                                                .setCancelable(false)
                                                .setPositiveButton("Ok",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // The hosting activity must implement
                                                                // MenuHomeClicked or this cast throws.
                                                                MenuHomeClicked mActivity = (MenuHomeClicked) getActivity();
                                                                if (mActivity != null) {
                                                                    mActivity.clickMenuMain();
                                                                }
                                                            }
                                                        });
                                alertDialog.show();
                            } else {
                                // Cached rows go in exactly as select returns them, without the
                                // screen filter that parseJSONgetQAs applies.
                                qasArrayList.clear();
                                qasArrayList.addAll(qaNativeDAOImplem.select(eventDatabase));
                                loadQA();
                            }
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Event id and token are read from stored preferences each time the request is
                // sent, so changes made between polls are picked up.
                Map<String, String> map = new HashMap<>();
                map.put("action", "qa_get_list");
                map.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                map.put("token", PreferencesNorralix.getToken(getActivity()));
                map.put("os", "android");
                return map;
            }
        };
        //adding the string request to request queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Reads the older-mode envelope. getInt and getString throw JSONException when error or
     * error_name is missing, and that ends the parse.
     */
    private void parseJSONgetQAs(String jsonResponse) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonResponse);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        // When error is nonzero nothing is inserted and auxList is not cleared. The table emptied
        // in doInBackground stays empty, and onPostExecute shows the previous auxList again.
        if (error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");

            auxList.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                QANative qan = new QANative();

                int id = obj.getInt("id");
                String name = obj.getString("name");
                String question = obj.getString("question");
                int user = obj.getInt("user");
                int state = obj.getInt("state");
                int play = obj.getInt("play");
                String date_created = obj.getString("date_created");
                String date_accepted = obj.getString("date_accepted");
                int my_like = obj.getInt("my_like");
                int likes = obj.getInt("likes");
                int screen = obj.getInt("screen");
                int anonymous = obj.getInt("anonymous");

                qan.setId(id);
                qan.setName(name);
                qan.setQuestion(question);
                qan.setUser(user);
                qan.setState(state);
                qan.setPlay(play);
                qan.setDate_created(date_created);
                qan.setDate_accepted(date_accepted);
                qan.setMy_like(my_like);
                qan.setLikes(likes);
                qan.setScreen(screen);
                qan.setAnonymous(anonymous);
                // Every row is cached whatever its screen; only the in-memory list is filtered.
                // With preferencesRoomId 3 and rows for screens 3, 5 and 3, the table gets three
                // rows and auxList gets two.
                qaNativeDAOImplem.insert(qan, eventDatabase);
                if (preferencesRoomId != 0) {
                    if (qan.getScreen() == preferencesRoomId) {
                        auxList.add(qan);
                    }
                } else {
                    auxList.add(qan);
                }

            }
        }
    }

    /**
     * Clears the cached table, re-parses the list in the background, and then publishes auxList on
     * the main thread.
     */
    private class parseQAs extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... jsonCompres) {
            try {
                qaNativeDAOImplem.delete(eventDatabase);
                // A JSONException partway through leaves whatever rows and auxList entries were
                // written so far; onPostExecute still runs and publishes them.
                parseJSONgetQAs(jsonCompres[0]);
                Log.e("QASPRINT", "doInBackground: "+jsonCompres[0] );
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The fragment may have been detached while the task ran; in that case nothing is
            // touched.
            if (isAdded() && getActivity() != null) {

                qasArrayList.clear();
                qasArrayList.addAll(auxList);

                if (roomChanged) {
                    Log.e("roomchan", "onPostExecute: ROOMCHANGED TRUE");
                    // The loops are stopped here because loadQA starts them again when the
                    // fragment is resumed, replacing the old pair.
                    handler.removeCallbacksAndMessages(null);
                    handler2.removeCallbacksAndMessages(null);
                    roomChanged = false;
                    loadQA();
                } else {
                    if (firstTimeAdapter) {
                        // The first successful parse builds the pager; later parses only refresh
                        // the tab fragments in place.
                        loadQA();
                        spinKitView.setVisibility(View.GONE);
                        firstTimeAdapter = false;
                    } else {
                        spinKitView.setVisibility(View.GONE);
                        updateAdapter();
                    }

                }

            }
        }
    }

    private void getScreens() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && (getActivity() != null)) {
                            // The screen table is emptied before parsing so it holds only the
                            // latest response. On a failed request the error listener does
                            // nothing, so no screen dialog appears.
                            screenDAOImplem.delete(eventDatabase);
                            Log.e("SCREIN", "onResponse: "+response );
                            try {
                                parseJSONgetScreens(response);
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if ((getActivity() != null)) {
                            if (isAdded()) {

                            }
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("action", "poll_get_screens");
                map.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                map.put("token", PreferencesNorralix.getToken(getActivity()));
                map.put("os", "android");
                return map;
            }
        };
        //adding the string request to request queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetScreens(String jsonResponse) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonResponse);


        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        // total is read but nothing uses it after this point.
        int total = -1;

        if (error == 0) {
            total = jsonObject.getInt("total");


            JSONArray jsonArray = jsonObject.getJSONArray("results");

            for (int i = 0; i < jsonArray.length(); i++) {

                Screen s = new Screen();
                JSONObject obj = jsonArray.getJSONObject(i);


                int id = obj.getInt("id");
                String name = obj.getString("name");

                s.setId(id);
                s.setName(name);

                screenDAOImplem.insert(s, eventDatabase);
                // Appended without clearing first; dialogScreen reads this list.
                screenArrayList.add(s);

            }

            // With no stored screen, the user is asked right away, before the first list is
            // filtered.
            if (PreferencesNorralix.getSalaId(getContext()) == 0) {
                dialogScreen();
            }
        }
    }


    //-------------------Ferramentas live -----------------------------//

    private void getQASessionsLive(final int loadMy) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (isAdded() && (getActivity() != null)) {
                            // Each task gets the loadMy flag, which decides whether it chains to
                            // getQASessionsMy or refreshes the tabs.
                            new parseQASessionsLive(loadMy).execute(response);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Falls back to the whole cached table and rebuilds the pager. Because
                        // loadQA calls startHandler when resumed, each failure also restarts both
                        // timers.
                        if ((isAdded()) && (getActivity() != null)) {
                            qasArrayList.clear();
                            qasArrayList.addAll(qaNativeDAOImplem.select(eventDatabase));
                            loadQA();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("action", "qa_get_session_live");
                map.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                map.put("token", PreferencesNorralix.getToken(getActivity()));
                map.put("lang", Locale.getDefault().getLanguage());
                map.put("os", "android");
                // The session sent is the stored screen id, the same one the parse stamps on each
                // row and the delete uses to pick rows.
                map.put("session", String.valueOf(PreferencesNorralix.getSalaId(getContext())));


                return map;
            }
        };
        //adding the string request to request queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Parses live session items. Fields guarded by has() may be absent, and a missing one leaves
     * the QANative default untouched.
     */
    private void parseJSONgetQASessionsLive(String jsonResponse) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonResponse);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");


        if (error == 0) {

            JSONArray jsonArray = jsonObject.getJSONArray("results");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject obj = jsonArray.getJSONObject(i);

                QANative qan = new QANative();

                int id = obj.getInt("id");
                String question = obj.getString("question");
                int user = obj.getInt("user");
                int play = obj.getInt("play");
                int anonymous = obj.getInt("anonymous");
                qan.setId(id);
                qan.setQuestion(question);
                qan.setUser(user);
                qan.setPlay(play);
                // The screen comes from the stored preference, not the response, so deleteLive can
                // remove these rows by the same id next time.
                qan.setScreen(PreferencesNorralix.getSalaId(appContext));
                qan.setAnonymous(anonymous);


                if (obj.has("state")) {
                    int state = obj.getInt("state");
                    qan.setState(state);
                }
                qan.setState(1);

                if (obj.has("name")) {
                    String name = obj.getString("name");
                    qan.setName(name);
                }
                // When both keys are present, user_name wins because it is set last.
                if (obj.has("user_name")) {
                    String name = obj.getString("user_name");
                    qan.setName(name);
                }
                if (obj.has("my_like")) {
                    int my_like = obj.getInt("my_like");
                    qan.setMy_like(my_like);
                }
                if (obj.has("likes")) {
                    int likes = obj.getInt("likes");
                    qan.setLikes(likes);
                }

                Log.d("qaaaaaaaaaaa-live", "parseJSONgetQASessionsLive: " + qan.getQuestion());

                // Rows go only to the database; the task's onPostExecute reads them back with
                // select.
                qaNativeDAOImplem.insert(qan, eventDatabase);
            }
        }
    }

    /**
     * Requests the user's own session items. Called from the live task on the first load and every
     * 55 s from the second loop.
     */
    private void getQASessionsMy() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && (getActivity() != null)) {
                            new parseQASessionsMy().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same fallback as the live request: show every cached row and rebuild the
                        // pager.
                        if (isAdded() && (getActivity() != null)) {
                            qasArrayList.clear();
                            qasArrayList.addAll(qaNativeDAOImplem.select(eventDatabase));
                            loadQA();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("action", "qa_get_session_my");
                map.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                map.put("token", PreferencesNorralix.getToken(getActivity()));
                map.put("lang", Locale.getDefault().getLanguage());
                map.put("os", "android");
                map.put("session", String.valueOf(PreferencesNorralix.getSalaId(getContext())));

                return map;
            }
        };
        //adding the string request to request queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Same parsing as the live variant, except that state is taken from the response when present.
     */
    private void parseJSONgetQASessionsMy(String jsonResponse) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonResponse);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");


        if (error == 0) {

            JSONArray jsonArray = jsonObject.getJSONArray("results");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject obj = jsonArray.getJSONObject(i);

                QANative qan = new QANative();

                int id = obj.getInt("id");
                String question = obj.getString("question");
                int user = obj.getInt("user");
                int play = obj.getInt("play");
                int anonymous = obj.getInt("anonymous");
                qan.setId(id);
                qan.setQuestion(question);
                qan.setUser(user);
                qan.setPlay(play);
                qan.setScreen(PreferencesNorralix.getSalaId(appContext));
                qan.setAnonymous(anonymous);


                if (obj.has("state")) {
                    int state = obj.getInt("state");
                    qan.setState(state);
                }

                if (obj.has("name")) {
                    String name = obj.getString("name");
                    qan.setName(name);
                }
                if (obj.has("user_name")) {
                    String name = obj.getString("user_name");
                    qan.setName(name);
                }
                if (obj.has("my_like")) {
                    int my_like = obj.getInt("my_like");
                    qan.setMy_like(my_like);
                }
                if (obj.has("likes")) {
                    int likes = obj.getInt("likes");
                    qan.setLikes(likes);
                }

                Log.d("qaaaaaaaaaaa-my", "parseJSONgetQASessionsMy: " + qan.getQuestion());

                qaNativeDAOImplem.insert(qan, eventDatabase);
            }
        }
    }

    /**
     * Replaces only the my rows for the stored screen, then republishes the whole table.
     */
    private class parseQASessionsMy extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... jsonCompres) {
            try {
                // deleteMy gets the same screen id that parseJSONgetQASessionsMy stamps on its
                // rows, so only those rows are replaced.
                qaNativeDAOImplem.deleteMy(eventDatabase, PreferencesNorralix.getSalaId(appContext));
                parseJSONgetQASessionsMy(jsonCompres[0]);

            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (isAdded() && getActivity() != null) {
                qasArrayList.clear();
                // The whole table, live and my rows alike, is loaded; both tab fragments are built
                // from this one list.
                qasArrayList.addAll(qaNativeDAOImplem.select(eventDatabase));


                if (firstTimeAdapter) {
                    loadQA();
                    spinKitView.setVisibility(View.GONE);
                    firstTimeAdapter = false;
                } else {
                    spinKitView.setVisibility(View.GONE);
                    updateAdapter();
                }
            }
        }
    }

    /**
     * Replaces the live rows for the stored screen, then either chains to the my request or
     * publishes the table.
     */
    private class parseQASessionsLive extends AsyncTask<String, String, String> {

        /**
         * 1 on the first load from onCreateView; 0 from the 15 s loop.
         */
        int loadMy;

        public parseQASessionsLive(int loadMy) {
            this.loadMy = loadMy;
        }

        @Override
        protected String doInBackground(String... jsonCompres) {
            try {
                // deleteLive and the parser use the same stored screen id, so only this screen's
                // live rows are swapped.
                qaNativeDAOImplem.deleteLive(eventDatabase, PreferencesNorralix.getSalaId(appContext));
                parseJSONgetQASessionsLive(jsonCompres[0]);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (isAdded() && getActivity() != null) {
                // With loadMy 1 the pager is not built yet; parseQASessionsMy builds it once the
                // my rows are cached too. With 0, the live refresh is published right away.
                if (loadMy == 1) {
                    getQASessionsMy();
                } else {
                    qasArrayList.clear();
                    qasArrayList.addAll(qaNativeDAOImplem.select(eventDatabase));

                    if (firstTimeAdapter) {
                        loadQA();
                        spinKitView.setVisibility(View.GONE);
                        firstTimeAdapter = false;
                    } else {
                        spinKitView.setVisibility(View.GONE);
                        updateAdapter();
                    }
                }

            }
        }
    }

    /**
     * Holds a fixed list of already-created fragments, and getItem returns those instances instead
     * of creating new ones. Titles are kept in a parallel list at the same indices.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private FragmentManager mFragmentManager;

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            mFragmentManager = manager;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Must be called before the adapter is set on the pager; loadQA adds Live at 0 and My at
         * 1.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Supplies the tab labels that setupWithViewPager shows.
            return mFragmentTitleList.get(position);
        }
    }

}
