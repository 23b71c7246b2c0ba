/*
 * Builds the event home screen: a background image, or an embedded video stream in its place,
 * above a grid of menu tiles. All the work happens in onActivityCreated, once the host activity
 * exists. It reads the current event's Meetmap record, menu entries and event categories from the
 * local database, and looks up its views through the activity. It then picks a stream embed,
 * filters entries into dynamicMenuArrayList through addMenu, and chooses a column count before
 * attaching the adapter. The host activity must implement MenuHomeClicked, because every tile
 * click is forwarded to it, and ChromeClient lets the embedded player go fullscreen over the
 * window.
 */
package com.norralix.primavera2018.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.MECategoriesDAOImplem;
import com.norralix.primavera2018.dao.MeetmapDAOImplem;
import com.norralix.primavera2018.dao.MenuDAOImplem;
import com.norralix.primavera2018.iMaps.InteractiveMapsDAOImplem;
import com.norralix.primavera2018.interfaces.MenuHomeClicked;
import com.norralix.primavera2018.model.DynamicMenu;
import com.norralix.primavera2018.model.MECategory;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.model.Menu;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MapHomeFragment extends Fragment {

    /**
     * Host activity that receives tile clicks; it is cast in onActivityCreated, so an activity not
     * implementing MenuHomeClicked fails there with ClassCastException.
     */
    private MenuHomeClicked menuClick;
    private HomeAdapter homeAdapter;
    private GridLayoutManager layoutManager;
    /**
     * Tiles shown in the grid, appended only by addMenu; it is recreated at the start of each
     * onActivityCreated, so a rerun does not stack duplicates onto old entries.
     */
    private ArrayList<DynamicMenu> dynamicMenuArrayList;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;
    private MenuDAOImplem menuDAOImplem;
    private MECategoriesDAOImplem meCategoriesDAOImplem;
    private InteractiveMapsDAOImplem interactiveMapsDAOImplem;
    private RecyclerView recyclerView;
    /**
     * Starts empty but is replaced by the DAO result in onActivityCreated, so the loops below
     * iterate whatever the database returned.
     */
    private ArrayList<Menu> menuArrayList = new ArrayList<>();
    private ArrayList<MECategory> meCategoryArrayList = new ArrayList<>();
    private ImageView imageView;
    private Meetmap meetmap;
    private WebView streaming_youtube;


    /**
     * Registering for the options menu is what makes onPrepareOptionsMenu run, and that method
     * clears every item, so no toolbar actions show while this fragment is displayed.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    public void onPrepareOptionsMenu(final android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; views are found later through the activity, whose hierarchy includes
        // this layout by the time onActivityCreated runs.
        View view = inflater.inflate(R.layout.fragment_map_home, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        dynamicMenuArrayList = new ArrayList<>();

        menuClick = (MenuHomeClicked) getActivity();

        //Ouvre la base de données
        eventDatabase = EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        meCategoriesDAOImplem = daoFactory.createMECategoriesDAOImplem();
        interactiveMapsDAOImplem = daoFactory.createInteractiveMapsDAOImplem();

        // The code below reads this record without a null check, so a record must exist for the
        // current event id and its background, platform and content strings must be non-null, or a
        // NullPointerException follows.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));
        menuArrayList = menuDAOImplem.selectMenu(eventDatabase, getActivity(), 1);
        meCategoryArrayList = meCategoriesDAOImplem.select(new EventDatabase(getActivity(), 0));

        imageView = getActivity().findViewById(R.id.background_home);
        streaming_youtube = getActivity().findViewById(R.id.streaming_home);

        recyclerView = getActivity().findViewById(R.id.recycler_view_home);

        // An empty background string leaves the image view with whatever its layout gives it.
        if(!meetmap.getBackground().equals("")){
            Picasso.get().load(meetmap.getBackground()).into(imageView);
        }

        //GET STREAMING
        streaming_youtube.setVisibility(View.GONE);
        // Without this client the embedded player's fullscreen request would not be handled;
        // ChromeClient below places the video over the window.
        streaming_youtube.setWebChromeClient(new ChromeClient());
        WebSettings webSettings = streaming_youtube.getSettings();
        // The embedded players are script-driven iframes, so JavaScript must be on for them to
        // play.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        // Streaming flag 1 enables the embed, and the platform string picks the iframe source: for
        // "youtube" and "vimeo" the content is appended to that platform's embed path as a video
        // id, while for "custom" it is used as the whole src URL. Any other platform, or empty
        // content, keeps the background image.
        if(meetmap.getStreaming_activated() == 1){
            if(meetmap.getStreaming_platform().equals("youtube")){
                if (!meetmap.getStreaming_content().equals("")){
                    final String youtubeIframe = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://www.youtube.com/embed/"+meetmap.getStreaming_content()+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    final String youtubeVideo = "<!DOCTYPE html><html><head><title>"+meetmap.getTitle()+"</title></head><body>"+youtubeIframe+"</body></html>";

                    // The markup is loaded inline with no base URL, so the iframe's absolute src
                    // is what actually fetches the player.
                    streaming_youtube.loadDataWithBaseURL(null, youtubeIframe, "text/html", "utf-8", null);

                    imageView.setVisibility(View.GONE);

                    streaming_youtube.setVisibility(View.VISIBLE);
                }
            }else if(meetmap.getStreaming_platform().equals("vimeo")){
                if (!meetmap.getStreaming_content().equals("")){
                    final String vimeoIframe = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://player.vimeo.com/video/"+meetmap.getStreaming_content()+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    final String vimeoVideo = "<!DOCTYPE html><html><head><title>"+meetmap.getTitle()+"</title></head><body>"+vimeoIframe+"</body></html>";

                    streaming_youtube.loadDataWithBaseURL(null, vimeoIframe, "text/html", "utf-8", null);

                    imageView.setVisibility(View.GONE);

                    streaming_youtube.setVisibility(View.VISIBLE);
                }
            }else if(meetmap.getStreaming_platform().equals("custom")){
                if (!meetmap.getStreaming_content().equals("")){
                    final String customIframe = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\""+meetmap.getStreaming_content()+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    final String customVideo = "<!DOCTYPE html><html><head><title>"+meetmap.getTitle()+"</title></head><body>"+customIframe+"</body></html>";

                    streaming_youtube.loadDataWithBaseURL(null, customIframe, "text/html", "utf-8", null);

                    imageView.setVisibility(View.GONE);

                    streaming_youtube.setVisibility(View.VISIBLE);
                }
            }
        }

        //Si l'utilisateur est sur le HUB, alors on affiche les évents catégories
        if(PreferencesNorralix.getIdEvent(getActivity()) == PreferencesNorralix.getHubEvent(getActivity())){
            // Each category becomes a tile with the events icon, its id used both as id and as
            // id_nav, atHome fixed to 1 so addMenu always keeps it, page id 0 and empty content.
            for (MECategory meCategory: meCategoryArrayList){
                addMenu(R.drawable.ic_events, meCategory.getId(), meCategory.getId(), 1, meCategory.getName(),0,"");
            }
        }

        for (Menu menu: menuArrayList){

            // Messaging, board, meetings, meeting slots and one-to-one tiles are dropped when the
            // networking module is off and the networking-activated preference equals 2.
            if(!PreferencesNorralix.getNetworkingModule(getActivity()) && PreferencesNorralix.getNetworkingActivated(getActivity()) == 2 && (menu.getId_nav() == R.id.nav_messages || menu.getId_nav() == R.id.nav_board || menu.getId_nav() == R.id.nav_meetings || menu.getId_nav() == R.id.nav_meetings_slots || menu.getId_nav() == R.id.nav_1to1)){
                continue;
            }else {
                // Entries with id_nav 0 are never shown.
                if(menu.getId_nav()  != 0){
                     // Without the social-network permission the network tile is hidden; with it,
                     // entries flagged social 1 are hidden instead.
                     if((!PreferencesNorralix.getPermsSocialNetworks(getActivity()) && menu.getId_nav() == R.id.nav_network) || (PreferencesNorralix.getPermsSocialNetworks(getActivity()) && menu.getSocial() == 1)){
                        continue;
                    }else {
                        // The page id is passed as both id and id_page; addMenu still drops the
                        // entry unless its atHome value is 1.
                        addMenu(menu.getIcon(), menu.getId_page(), menu.getId_nav(), menu.getAtHome(), menu.getTitle(),menu.getId_page(), menu.getContent());
                    }
                }
            }
        }

        // Computed once every entry is in, hub categories included. Up to 6 entries give 2
        // columns; 7 or more give 3.
        if(dynamicMenuArrayList.size() <= 6){
            layoutManager = new GridLayoutManager(getActivity(),  2);

        }
        else{
            layoutManager = new GridLayoutManager(getActivity(),  3);
        }

        // For this one event id the grid is forced back to 2 columns whatever the count; the
        // tablet rule below can still override it.
        if(PreferencesNorralix.getIdEvent(getContext()) == 5143){
            layoutManager = new GridLayoutManager(getActivity(),  2);
        }

        // The adapter is built only when at least one entry exists; with none it stays null when
        // handed to the RecyclerView.
        if(dynamicMenuArrayList.size() > 0){
            homeAdapter = new HomeAdapter(getActivity(), dynamicMenuArrayList, new HomeAdapter.OnItemClickListener() {
                @Override public void onItemClick(DynamicMenu item) {

                    // On click, the tile's content is stored as the current module and an
                    // interaction is recorded against its page id (0 for category tiles). Only
                    // then is the item handed to the host, so the host already sees the updated
                    // module.
                    PreferencesNorralix.setCurrModule(getActivity(), item.getContent());

                    AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), item.getId_page());
                    accesPageAPI.addInteraction();

                    menuClick.clickMenuItem(item);
                }
            });
        }

        // On tablets this replaces every earlier choice: 1 entry gives 1 column, 0 or 2 to 4 give
        // 2, and 5 or more give 4. For example, 7 entries use 4 columns here instead of 3.
        if(PreferencesApp.isTablet(getActivity())){
            if(dynamicMenuArrayList.size() == 1){
                layoutManager = new GridLayoutManager(getActivity(),  1);
            }else{
                if(dynamicMenuArrayList.size() < 5 ){
                    layoutManager = new GridLayoutManager(getActivity(),  2);
                }else{
                    layoutManager = new GridLayoutManager(getActivity(),  4);
                }
            }
        }

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(homeAdapter);

        // With nested scrolling off, the grid does not pass scroll events on to a scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Appends a tile only when id_atHome is 1 and silently ignores any other value; no check
     * against duplicate ids is made.
     */
    public void addMenu(int icon, int id, int id_nav, int id_atHome ,String name, int id_page, String content){
        if(id_atHome == 1){
            DynamicMenu dynamicMenu = new DynamicMenu();

            dynamicMenu.setIcon(icon);
            dynamicMenu.setId(id);
            dynamicMenu.setName(name);
            dynamicMenu.setId_nav(id_nav);
            dynamicMenu.setId_page(id_page);
            dynamicMenu.setContent(content);

            dynamicMenuArrayList.add(dynamicMenu);
        }
    }

    /**
     * Handles fullscreen video from the WebView. The window's UI flags and orientation are saved
     * when the video is shown and restored when it is hidden, so the two callbacks must alternate.
     */
    private class ChromeClient extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {}

        /**
         * Returns null while no fullscreen view is up, otherwise decodes a drawable resource given
         * by its numeric id.
         */
        public Bitmap getDefaultVideoPoster()
        {
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getActivity().getResources(), 2130837573);
        }

        /**
         * Undoes onShowCustomView: removes the video view from the decor view, restores the saved
         * UI flags and orientation, then notifies the WebView through the saved callback. It
         * assumes a show came first, since the callback is null otherwise.
         */
        public void onHideCustomView()
        {
            ((FrameLayout)getActivity().getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            getActivity().setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            // A second show request while a view is already up only hides the current one; the new
            // view is not displayed.
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            // Saved before any change so that onHideCustomView can put these values back.
            this.mOriginalSystemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getActivity().getRequestedOrientation();
            this.mCustomViewCallback = callback;
            ((FrameLayout)getActivity().getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Sticky immersive flags hide the status and navigation bars while the video view
            // fills the window.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }
}
