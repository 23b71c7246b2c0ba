/*
 * Builds the same event home screen of a background or stream above a grid of menu tiles, but does
 * all the work inside onCreateView and finds its views in the view it has just inflated. It loads
 * the event's Meetmap record, menu entries and categories from the local database and selects a
 * stream embed. Entries are filtered into dynamicMenuArrayList through addMenu and shown through
 * HomeLayoutAdapter. The column count depends only on whether the device is a tablet, and the
 * adapter is built even when no tile survives filtering. The host activity must implement
 * MenuHomeClicked to receive clicks.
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
import com.norralix.primavera2018.interfaces.MenuHomeClicked;
import com.norralix.primavera2018.model.DynamicMenu;
import com.norralix.primavera2018.model.MECategory;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.model.Menu;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MapHomeLayoutFragment extends Fragment {

    /**
     * Host that receives tile clicks; the cast in onCreateView throws ClassCastException if the
     * activity does not implement MenuHomeClicked.
     */
    private MenuHomeClicked menuClick;
    private HomeLayoutAdapter homeAdapter;
    private GridLayoutManager layoutManager;
    /**
     * Filled only by addMenu and recreated on every onCreateView, so each new view starts from an
     * empty tile list.
     */
    private ArrayList<DynamicMenu> dynamicMenuArrayList;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;
    private MenuDAOImplem menuDAOImplem;
    private MECategoriesDAOImplem meCategoriesDAOImplem;
    private RecyclerView recyclerView;
    private ArrayList<Menu> menuArrayList = new ArrayList<>();
    private ArrayList<MECategory> meCategoryArrayList = new ArrayList<>();
    private ImageView imageView;
    private Meetmap meetmap;
    private WebView streaming_youtube;


    /**
     * Turning the options menu on makes onPrepareOptionsMenu run, and that method empties the
     * menu, so no toolbar items appear with this screen.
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
        // Everything that follows uses this inflated view for lookups, so it works before the
        // fragment's view is attached to the activity.
        View view = inflater.inflate(R.layout.fragment_map_home_layout, container, false);

        dynamicMenuArrayList = new ArrayList<>();

        menuClick = (MenuHomeClicked) getActivity();

        //Ouvre la base de données
        eventDatabase = EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        meCategoriesDAOImplem = daoFactory.createMECategoriesDAOImplem();

        // Later lines read this record without a null check, so the current event must have a
        // record with non-null background and streaming strings.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));
        menuArrayList = menuDAOImplem.selectMenu(eventDatabase, getActivity(), 1);
        meCategoryArrayList = meCategoriesDAOImplem.select(new EventDatabase(getActivity(), 0));

        imageView = view.findViewById(R.id.background_home_layout);
        streaming_youtube = view.findViewById(R.id.streaming_home_layout);

        recyclerView = view.findViewById(R.id.recycler_view_home_layout);

        // An empty background string leaves the image view as the layout defines it.
        if(!meetmap.getBackground().equals("")){
            Picasso.get().load(meetmap.getBackground()).into(imageView);
        }

        //GET STREAMING
        streaming_youtube.setVisibility(View.GONE);
        // Needed so the embedded player's fullscreen request is served by ChromeClient below.
        streaming_youtube.setWebChromeClient(new ChromeClient());
        WebSettings webSettings = streaming_youtube.getSettings();
        // The embedded players run in script-driven iframes, so JavaScript has to be enabled.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        // With the streaming flag at 1, "youtube" and "vimeo" append the content to their embed
        // path as a video id, and "custom" takes the content as the complete src. An unknown
        // platform or empty content keeps the background.
        if(meetmap.getStreaming_activated() == 1){
            if(meetmap.getStreaming_platform().equals("youtube")){
                if (!meetmap.getStreaming_content().equals("")){
                    final String youtubeIframe = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://www.youtube.com/embed/"+meetmap.getStreaming_content()+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    final String youtubeVideo = "<!DOCTYPE html><html><head><title>"+meetmap.getTitle()+"</title></head><body>"+youtubeIframe+"</body></html>";

                    // Loaded as inline HTML with a null base URL, so the iframe's absolute src is
                    // what loads the player.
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
            // Category tiles use the events icon, the category id as both id and id_nav, atHome 1
            // so they always pass addMenu, page id 0 and empty content.
            for (MECategory meCategory: meCategoryArrayList){
                addMenu(R.drawable.ic_events, meCategory.getId(), meCategory.getId(), 1, meCategory.getName(),0,"");
            }
        }

        for (Menu menu: menuArrayList){

            // The five networking tiles are skipped when the networking module preference is off
            // and the networking-activated value is 2.
            if(!PreferencesNorralix.getNetworkingModule(getActivity()) && PreferencesNorralix.getNetworkingActivated(getActivity()) == 2 && (menu.getId_nav() == R.id.nav_messages || menu.getId_nav() == R.id.nav_board || menu.getId_nav() == R.id.nav_meetings || menu.getId_nav() == R.id.nav_meetings_slots || menu.getId_nav() == R.id.nav_1to1)){
                continue;
            }else {
                // An id_nav of 0 means the entry never becomes a tile.
                if(menu.getId_nav()  != 0){
                    // The network tile needs the social-network permission; once that permission
                    // is granted, entries flagged social 1 are the ones dropped.
                    if((!PreferencesNorralix.getPermsSocialNetworks(getActivity()) && menu.getId_nav() == R.id.nav_network) || (PreferencesNorralix.getPermsSocialNetworks(getActivity()) && menu.getSocial() == 1)){
                        continue;
                    }else {
                        // id_page fills both the id and id_page fields; the entry survives only if
                        // its atHome value is 1.
                        addMenu(menu.getIcon(), menu.getId_page(), menu.getId_nav(), menu.getAtHome(), menu.getTitle(),menu.getId_page(), menu.getContent());
                    }
                }
            }
        }

        // Only the device type matters here: tablets get 3 columns and other devices get 2,
        // whatever the number of tiles.
        if(PreferencesApp.isTablet(getActivity())){
                layoutManager = new GridLayoutManager(getActivity(),  3);
        }
        else{
                layoutManager = new GridLayoutManager(getActivity(),  2);
        }

            // Built unconditionally, so the RecyclerView always receives an adapter; with no tiles
            // the grid simply shows nothing.
            homeAdapter = new HomeLayoutAdapter(getActivity(), dynamicMenuArrayList, new HomeLayoutAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(DynamicMenu item) {

                    // The clicked tile's content becomes the current module, and a page
                    // interaction is recorded for its page id (0 for category tiles) before the
                    // host handles the item.
                    PreferencesNorralix.setCurrModule(getActivity(), item.getContent());

                    AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), item.getId_page());
                    accesPageAPI.addInteraction();

                    menuClick.clickMenuItem(item);
                }
            });

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(homeAdapter);

        // Nested scrolling is off, so the grid does not forward scroll events to a scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);

        return view;
    }


    /**
     * Keeps only entries whose id_atHome equals 1 and appends them in call order, so category
     * tiles come before menu tiles; repeated ids are not filtered.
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
     * Fullscreen support for the embedded player: show saves the window's UI flags and
     * orientation, and hide restores them, so the calls must come in show-then-hide pairs.
     */
    private class ChromeClient extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {}

        /**
         * Null while nothing is fullscreen; otherwise a drawable decoded from a numeric resource
         * id.
         */
        public Bitmap getDefaultVideoPoster()
        {
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getActivity().getResources(), 2130837573);
        }

        /**
         * Removes the video view, restores the saved flags and orientation, then signals the
         * WebView through the stored callback, which exists only after a show.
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
            // A repeated show request while a view is already displayed only closes the current
            // one.
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            this.mOriginalSystemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getActivity().getRequestedOrientation();
            this.mCustomViewCallback = callback;
            ((FrameLayout)getActivity().getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Immersive flags hide the status and navigation bars until onHideCustomView restores
            // the saved visibility.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }
}
