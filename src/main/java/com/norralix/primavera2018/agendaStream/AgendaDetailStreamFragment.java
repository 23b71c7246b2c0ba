/*
 * Shows one agenda session: a video player above a tab pager with an info tab and optional board,
 * questions and polls tabs, plus a menu to bookmark the session or open its map. onCreateView
 * builds all of it from the Agenda handed over through newInstance and read back in onCreate. It
 * records in stream_exists and chat_exists what it added. A layout listener reads those flags to
 * hide the player while the keyboard is up on the board tab. onResume and onPause post access
 * records to the server, and the bookmark items set typeAgenda before changeFav posts it and
 * parseChangeFav applies the result to the menu, the shared agenda list and the local database.
 */
package com.norralix.primavera2018.agendaStream;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.agenda.Agenda;
import com.norralix.primavera2018.agenda.AgendaDAOImplem;
import com.norralix.primavera2018.agenda.AgendaInteractiveMap;
import com.norralix.primavera2018.agenda.MapAgendaFragment;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.BoardsDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Board;
import com.norralix.primavera2018.polls.MapNativePollsFragment;
import com.norralix.primavera2018.polls.PollSession;
import com.norralix.primavera2018.qas.NativeQAItemFragment;
import com.norralix.primavera2018.qas.QANative;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AgendaDetailStreamFragment extends Fragment {


    /**
     * Hosts the player for every supported platform, not only YouTube, and is hidden whenever no
     * player page is loaded.
     */
    private WebView streaming_youtube;

    private ViewPagerAdapter adapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Filled in onCreate from the arguments; the other methods use it without a null check.
     */
    private Agenda agendaSelected;

    private AgendaDAOImplem agendaDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;

    /**
     * Kept from onPrepareOptionsMenu so parseChangeFav can swap the two bookmark items after the
     * server answers.
     */
    private Menu menu;
    /**
     * Server action that changeFav sends, either "session_set" or "session_unset";
     * onOptionsItemSelected sets it before each changeFav call.
     */
    private String typeAgenda = "";

    /**
     * Becomes true only after a player page is loaded, so the keyboard listener never shows a
     * WebView that has nothing in it.
     */
    private boolean stream_exists = false;

    private BoardsDAOImplem boardsDAOImplem;
    /**
     * True when a board tab was added; that tab then always sits at position 1, right after the
     * info tab.
     */
    private boolean chat_exists = false;
    /** The keyboard layout listener, taken off the window again when the view goes. */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;


    /**
     * Stores the agenda as a Serializable argument under "agenda", so onCreate can read it back
     * even when the system recreates the fragment.
     */
    public static AgendaDetailStreamFragment newInstance(Agenda agenda) {
        AgendaDetailStreamFragment fragment = new AgendaDetailStreamFragment();
        Bundle args = new Bundle();
        args.putSerializable("agenda", agenda);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            agendaSelected = (Agenda) getArguments().getSerializable("agenda");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Agenda_access", "onResume: add access");
        // Type "0" marks entering the page; onPause sends the matching "1", so every resume/pause
        // pair posts two records.
        addInteraccion("0");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Agenda_access", "onPause: remove access");
        addInteraccion("1");
    }

    /**
     * Posts the access record and does not wait for it; both listeners are empty, so a reply or a
     * network failure changes nothing on screen.
     */
    public void addInteraccion(final String type) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://norralix.com/api/access.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "io_access_set");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("type", type);
                params.put("device", "android");
                params.put("os", "android");
                params.put("page", "5");
                params.put("content", String.valueOf(agendaSelected.getId()));

                return params;
            }

        };

        // Adding the request to the queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_agenda_detail_stream, container, false);

        // Applies the stored app language only when one is saved; an empty value leaves the
        // current locale in place.
        if (!PreferencesNorralix.getAppLang(getActivity()).equals("")) {
            PreferencesApp.setLocale(getActivity(), PreferencesNorralix.getAppLang(getActivity()));
        }

        // Outlines the profile box drawable with a 2-pixel stroke in the event color.
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.background_profile_box);
        drawable.setStroke(2, (PreferencesNorralix.getColor(getActivity())));

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();

        boardsDAOImplem = daoFactory.createBoardsDAOImplem();

        //Creo el Streaming si es que tengo.

        stream_exists = false;
        chat_exists = false;

        streaming_youtube = (WebView) mView.findViewById(R.id.detail_agenda_streaming_youtube);
        viewPager = (ViewPager) mView.findViewById(R.id.agenda_detail_view_pager);
        tabLayout = (TabLayout) mView.findViewById(R.id.agenda_detail_tabs);

        // The info tab is always added first, so it is always at position 0.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(AgendaInfoFragment.newInstance(agendaSelected), "Info");

        // Number of tabs added besides the info tab
        int count = 0;

        // Clears the registered room to 0 before the checks below, so the only room left
        // registered is this session's Q&A session, if it has one.
        PreferencesNorralix.registerSala(0, "", getActivity());
        // The board tab needs three things: the channel flag set to 1, a nonzero channel id, and a
        // local board lookup that returns a nonzero id.
        if (agendaSelected.getChannel_activated() == 1) {
            if (agendaSelected.getChannel() != 0) {
                Board board = boardsDAOImplem.selectBoard(eventDatabase, agendaSelected.getChannel());
                if (board.getId() != 0) {
                    chat_exists = true;
                    adapter.addFragment(AgendaBoardFragment.newInstance(board), getResources().getString(R.string.detail_agenda_board));
                    count = count + 1;
                }
            }
        }


        // The questions tab starts from an empty list and is added only when Q&A is on and the
        // session id is nonzero.
        if (agendaSelected.getQa_activated() == 1) {
            if (agendaSelected.getQa_session() != 0) {
                PreferencesNorralix.registerSala(agendaSelected.getQa_session(), "", getActivity());
                ArrayList<QANative> questions = new ArrayList<>();
                adapter.addFragment(NativeQAItemFragment.newInstance(questions, 2), getResources().getString(R.string.detail_agenda_questions));
                count = count + 1;
            }
        }

        if (agendaSelected.getPoll_activated() == 1) {
            if (agendaSelected.getPoll_session() != 0) {
                // The polls tab gets a PollSession that carries only the session id.
                PollSession pollSession = new PollSession();
                pollSession.setId(agendaSelected.getPoll_session());
                adapter.addFragment(MapNativePollsFragment.newInstance(pollSession, true), getResources().getString(R.string.detail_agenda_polls));
                count = count + 1;
            }
        }


        // Example: with no board, questions or polls, count stays 0 and the tab strip is hidden,
        // leaving only the info page.
        if (count == 0) {
            tabLayout.setVisibility(View.GONE);
        }

        viewPager.setAdapter(adapter);
        // Runs after setAdapter so the tabs take their titles from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any tab change closes the soft keyboard, so text typed on one tab doesn't keep
                // the keyboard open over another.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tabLayout.getApplicationWindowToken(), 0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // ChromeClient handles the player's fullscreen mode.
        streaming_youtube.setWebChromeClient(new ChromeClient());
        WebSettings webSettings = streaming_youtube.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);


        // The player shows only when streaming is on, the platform is "youtube", "vimeo" or
        // "custom", and the content is nonempty. Every other case hides the WebView and leaves
        // stream_exists false.
        if (agendaSelected.getStreaming_activated() == 1) {
            if (agendaSelected.getStreaming_platform().equals("youtube")) {
                if (!agendaSelected.getStreaming_content().equals("")) {

                    // For YouTube the content is appended to the embed path. It is HTML-escaped
                    // first, so a quote in it can't end the src attribute.
                    String iframeHtml = "<iframe style=\"margin:0;width:100%\" width=100% height=100% " +
                            "src=\"https://www.youtube.com/embed/" + TextUtils.htmlEncode(agendaSelected.getStreaming_content()) + "\" " +
                            "frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" " +
                            "allowfullscreen></iframe>";

                    String html = "<!DOCTYPE html>" +
                            "<html>" +
                            "<head>" +
                            "<title>" + agendaSelected.getName() + "</title>" +
                            "</head>" +
                            "<body>" +
                            iframeHtml +
                            "</body>" +
                            "</html>";
                    // Loads only the iframe markup with a null base URL.
                    streaming_youtube.loadDataWithBaseURL(null, iframeHtml, "text/html", "utf-8", null);
                    stream_exists = true;
                } else {
                    streaming_youtube.setVisibility(View.GONE);
                }
            } else if (agendaSelected.getStreaming_platform().equals("vimeo")) {
                if (!agendaSelected.getStreaming_content().equals("")) {

                    // For Vimeo the content is appended to the player path and escaped the same
                    // way.
                    String iframeHtml = "<iframe style=\"margin:0;width:100%\" width=100% height=100% " +
                            "src=\"https://player.vimeo.com/video/" + TextUtils.htmlEncode(agendaSelected.getStreaming_content()) + "\" " +
                            "frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" " +
                            "allowfullscreen></iframe>";

                    String html = "<!DOCTYPE html>" +
                            "<html>" +
                            "<head>" +
                            "<title>" + agendaSelected.getName() + "</title>" +
                            "</head>" +
                            "<body>" +
                            iframeHtml +
                            "</body>" +
                            "</html>";
                    streaming_youtube.loadDataWithBaseURL(null, iframeHtml, "text/html", "utf-8", null);
                    stream_exists = true;
                } else {
                    streaming_youtube.setVisibility(View.GONE);
                }
            } else if (agendaSelected.getStreaming_platform().equals("custom")) {
                if (!agendaSelected.getStreaming_content().equals("")) {

                    // For "custom" the escaped content is used as the whole iframe address.
                    String iframeHtml = "<iframe style=\"margin:0;width:100%\" width=100% height=100% " +
                            "src=\"" + TextUtils.htmlEncode(agendaSelected.getStreaming_content()) + "\" " +
                            "frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" " +
                            "allowfullscreen></iframe>";

                    String html = "<!DOCTYPE html>" +
                            "<html>" +
                            "<head>" +
                            "<title>" + agendaSelected.getName() + "</title>" +
                            "</head>" +
                            "<body>" +
                            iframeHtml +
                            "</body>" +
                            "</html>";
                    streaming_youtube.loadDataWithBaseURL(null, iframeHtml, "text/html", "utf-8", null);
                    stream_exists = true;
                } else {
                    streaming_youtube.setVisibility(View.GONE);
                }
            } else {
                // An unknown platform name hides the player.
                streaming_youtube.setVisibility(View.GONE);
            }
        } else {
            streaming_youtube.setVisibility(View.GONE);
        }


        // Normalizes the event color to bare hex digits. Example: "1A2B3C" becomes "#1A2B3C" and
        // then "1A2B3C" again, and "#1A2B3C" also ends as "1A2B3C".
        String sColor = PreferencesNorralix.getColorString(getActivity());
        if (!sColor.contains("#")) {
            sColor = "#" + sColor;
        }
        sColor = sColor.replace("#", "");

        tabLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        tabLayout.setSelectedTabIndicatorColor(PreferencesNorralix.getColor(getActivity()));
        // Unselected tab text uses the event color with alpha 0x80, about half opaque. Example:
        // "#801A2B3C" for unselected and "#1A2B3C" for selected.
        tabLayout.setTabTextColors(Color.parseColor("#80" +  sColor),Color.parseColor("#" + sColor));


        final LinearLayout activityRootView = (LinearLayout) mView.findViewById(R.id.rootAgendaDetailStreaming);
        // Runs on every layout pass and guesses whether the keyboard is open from how much of the
        // root view the visible window frame leaves out.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);
                        // Example: a root view 2000 px high with a visible frame from 0 to 1100
                        // gives 900, which is over 500, so the keyboard counts as open.
                        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                        if (heightDiff > 500) {
                            Log.d("keyboarddddddd", "onGlobalLayout: keyboard opened");
                            // Hides the player only while the board tab (position 1 when
                            // chat_exists) is selected, so the chat input keeps its room above the
                            // keyboard.
                            if (chat_exists && tabLayout.getSelectedTabPosition() == 1) {
                                if (stream_exists && streaming_youtube.getVisibility() == View.VISIBLE) {
                                    streaming_youtube.setVisibility(View.GONE);
                                }
                            }

                        } else {
                            Log.d("keyboarddddddd", "onGlobalLayout: keyboard closed");
                            // Once the keyboard closes, brings back a player that was loaded but
                            // hidden.
                            if (stream_exists && streaming_youtube.getVisibility() == View.GONE) {
                                streaming_youtube.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener went to the window's observer, which outlives this view.
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Both bookmark items run the same logic: the action depends on the stored my flag and not
        // on which icon was tapped.
        switch (item.getItemId()) {
            case R.id.item_agenda_bookmark_activated:
                // A my value of 0 asks to bookmark; any other value asks to remove the bookmark.
                if (agendaSelected.getMy() == 0) {
                    typeAgenda = "session_set";
                } else {
                    typeAgenda = "session_unset";
                }
                changeFav();
                break;
            case R.id.item_agenda_bookmark:

                if (agendaSelected.getMy() == 0) {
                    typeAgenda = "session_set";
                } else {
                    typeAgenda = "session_unset";
                }
                changeFav();

                break;

            case R.id.item_agenda_location:

                // Opens the interactive map for this session's imap id; the item is visible only
                // when that id is nonzero.
                Intent agenda_map = new Intent(getActivity(), AgendaInteractiveMap.class);
                agenda_map.putExtra("imap", agendaSelected.getImap());
                startActivity(agenda_map);

                break;
        }

        // Every item, handled or not, also goes on to the superclass.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this, the fragment's onPrepareOptionsMenu would never be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears and re-inflates the menu on every prepare, so each item's visibility is set again
        // from the agenda's current state.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_agenda_bookmark, menu);

        this.menu = menu;

        // Bookmarking is offered only when slot and limited are both 0. Then exactly one of the
        // two bookmark items shows, picked by the my flag; otherwise both are hidden.
        if (agendaSelected.getSlot() == 0 && agendaSelected.getLimited() == 0) {

            if (agendaSelected.getMy() == 1) {
                menu.findItem(R.id.item_agenda_bookmark).setVisible(false);
                menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(true);
            } else {
                menu.findItem(R.id.item_agenda_bookmark).setVisible(true);
                menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(false);
            }
        } else {
            menu.findItem(R.id.item_agenda_bookmark).setVisible(false);
            menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(false);
        }

        if (agendaSelected.getImap() == 0) {
            menu.findItem(R.id.item_agenda_location).setVisible(false);
        } else {
            menu.findItem(R.id.item_agenda_location).setVisible(true);
        }

    }

    /**
     * Posts the action in typeAgenda for this agenda; the reply goes to parseChangeFav.
     */
    public void changeFav() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://norralix.com/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    parseChangeFav(response);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The reply can arrive after the fragment is detached, when there is no
                        // activity to show a toast on.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", typeAgenda);
                params.put("id", String.valueOf(agendaSelected.getId()));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));

                return params;
            }

        };

        // Adding the request to the queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Expects a JSON object with an int "error" and a string "error_name". Error 0 means the
     * server applied the change, so the my flag is flipped between 0 and 1.
     */
    public void parseChangeFav(String response) throws JSONException, IOException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");


        if (error == 0) {
            // The menu items are swapped only for sessions that are not limited, which matches the
            // bookmark visibility rule in onPrepareOptionsMenu. Limited sessions only get their
            // flag flipped.
            if (agendaSelected.getLimited() == 0) {
                if (agendaSelected.getMy() == 0) {
                    menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(true);
                    menu.findItem(R.id.item_agenda_bookmark).setVisible(false);
                    agendaSelected.setMy(1);

                    // Copies the new flag to every entry with the same id in the list that
                    // MapAgendaFragment keeps, so the list view agrees with this screen.
                    if (MapAgendaFragment.agendas != null) {
                        for (Agenda agenda : MapAgendaFragment.agendas) {
                            if (agendaSelected.getId() == agenda.getId()) {
                                agenda.setMy(1);
                            }
                        }
                    }

                } else {
                    menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(false);
                    menu.findItem(R.id.item_agenda_bookmark).setVisible(true);
                    agendaSelected.setMy(0);

                    if (MapAgendaFragment.agendas != null) {
                        for (Agenda agenda : MapAgendaFragment.agendas) {
                            if (agendaSelected.getId() == agenda.getId()) {
                                agenda.setMy(0);
                            }
                        }
                    }
                }
            } else {
                if (agendaSelected.getMy() == 0) {
                    agendaSelected.setMy(1);

                    if (MapAgendaFragment.agendas != null) {
                        for (Agenda agenda : MapAgendaFragment.agendas) {
                            if (agendaSelected.getId() == agenda.getId()) {
                                agenda.setMy(1);
                            }
                        }
                    }
                } else {
                    agendaSelected.setMy(0);
                    if (MapAgendaFragment.agendas != null) {
                        for (Agenda agenda : MapAgendaFragment.agendas) {
                            if (agendaSelected.getId() == agenda.getId()) {
                                agenda.setMy(0);
                            }
                        }
                    }
                }
            }

            // Saves the flipped flag to the local database only after the server reports success.
            agendaDAOImplem.updateAgenda(agendaSelected, eventDatabase);


        } else {
            // Any nonzero error leaves the flag and menu as they were and shows the server's
            // message.
            Toast.makeText(getActivity(), error_name, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps pages and titles in two parallel lists that share one index. All pages are added in
     * onCreateView before viewPager.setAdapter runs.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            mFragmentList.clear();
            mFragmentTitleList.clear();
            if (manager.getFragments() != null) {
                manager.getFragments().clear();
            }
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        void clearFragments() {
            mFragmentTitleList.clear();
            mFragmentList.clear();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    /**
     * Shows the web player's fullscreen view over the whole window and puts the window back when
     * it leaves fullscreen.
     */
    private class ChromeClient extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {
        }

        public Bitmap getDefaultVideoPoster() {
            // Returns no poster while nothing is in fullscreen.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getActivity().getResources(), 2130837573);
        }

        /**
         * Undoes onShowCustomView step by step: removes the fullscreen view, restores the saved
         * system UI flags and orientation, then tells the WebView that fullscreen has ended.
         */
        public void onHideCustomView() {
            ((FrameLayout) getActivity().getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            getActivity().setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback) {
            // A second show request while one view is already up ends fullscreen instead of
            // stacking another view.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // Saves the system UI flags and the requested orientation before changing them, so
            // onHideCustomView can restore them.
            this.mOriginalSystemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getActivity().getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout) getActivity().getWindow().getDecorView()).addView(this.mCustomView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Hides the status and navigation bars in immersive mode, so the video uses the full
            // screen.
            getActivity().getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }


}
