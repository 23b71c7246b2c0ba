/*
 * Shows the event's delegates in a vertical list, with a filter screen, a search screen and a
 * horizontal strip of newly arrived attendees. onActivityCreated looks up the views through the
 * host activity and builds the list adapter around the static list attendesView. It then starts
 * load_attendees, which reads the delegates from the local database in the background, sorts them
 * by the stored sort preference, and swaps them into that list on the main thread. Filter screens
 * report back through onActivityResult, which copies MapNorralixActivity.att_filter into the same
 * list, while reset_attendees restores the full sorted list and hides the filter banner. When the
 * stored new-attendee count is positive, the badge and counters are reset and, if the feature is
 * enabled, loadNewAttendees fills the horizontal strip from JSON saved in preferences.
 */
package com.norralix.primavera2018;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.google.gson.reflect.TypeToken;
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.DynamicJoin.FieldsSelectedAdapter;
import com.norralix.primavera2018.DynamicJoin.Join;
import com.norralix.primavera2018.adapter.AttendeeAdapterHorizontal;
import com.norralix.primavera2018.adapter.AttendeeAdapterRecycler;
import com.norralix.primavera2018.adapter.RolesSelectedAdapter;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.MeetmapDAOImplem;
import com.norralix.primavera2018.dynamicFilter.FilterAttendeeTags;
import com.norralix.primavera2018.messages.MessageActivity;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.model.Sort.SortName;
import com.norralix.primavera2018.model.Sort.SortOrder;
import com.norralix.primavera2018.model.Sort.SortScore;
import com.norralix.primavera2018.model.Sort.SortSurname;
import com.norralix.primavera2018.singleton.GsonSingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;

public class MapDelegates2Fragment extends Fragment {
    private RecyclerView listViewNews;
    private RecyclerView listViewAttendees;
    private LinearLayout exploreNewsLinear;
    private Button exploreNewsText;
    /**
     * Selections last returned by FilterAttendeeTags, sent back to it when the filter screen
     * reopens so it shows the same state; reset_attendees empties it.
     */
    private ArrayList<Join> joinArrayListFilter;
    private AttendeeDAOImplem attendeeDAO;
    private MeetmapDAOImplem meetmapDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private Meetmap meetmap;
    private AttendeeAdapterRecycler attendeeAdapter;
    private AttendeeAdapterHorizontal attendee2Adapter;
    /**
     * Replaced as a whole by loadNewAttendees with the parsed JSON list, and handed to the
     * horizontal adapter after that.
     */
    private ArrayList<Attendee> newAttendeesArray = new ArrayList<>();
    /**
     * Backing list of attendeeAdapter. Loads, filter results and resets all clear and refill this
     * same instance instead of assigning a new one, so the adapter keeps a valid reference and
     * notifyDataSetChanged is enough.
     */
    public static ArrayList<Attendee> attendesView;
    /**
     * Banner that lists the active filter or role selections; it is visible only while at least
     * one selection is applied.
     */
    public static LinearLayout linearLayout;
    public static FieldsSelectedAdapter fieldsSelectedAdapter;
    public static RecyclerView recyclerSub;
    public static RecyclerView.LayoutManager lManager;
    private ImageButton imageButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_delegates2, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this the fragment is not asked to build or handle menu items, so the filter and
        // search actions would not appear.
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Clears items put there by the activity or other fragments, so only the entries from
        // menu_delegates are shown.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_delegates, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Request code 1 is matched in onActivityResult, and the previous selections go along so
        // the filter screen opens with its prior state.
        if (id == R.id.meu_delegates_filter) {

            Intent filterActivity = new Intent(getActivity(), FilterAttendeeTags.class);
            filterActivity.putExtra("join", joinArrayListFilter);
            startActivityForResult(filterActivity, 1);
            return true;

        } else if (id == R.id.menu_delegates_search) {
            Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
            searchIntent.putExtra("delegates", 1);
            startActivity(searchIntent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        joinArrayListFilter = new ArrayList<>();
        eventDatabase = EventDatabase.getInstance(getActivity());
        // Reads the Meetmap row for the event id kept in preferences.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));
        // The views are found through the activity rather than the inflated view; this works
        // because by onActivityCreated the fragment's layout is attached to the activity's
        // hierarchy.
        linearLayout = (LinearLayout) getActivity().findViewById(R.id.layoutFilterListDelegate);

        imageButton = (ImageButton) getActivity().findViewById(R.id.hideFiltersDelegate);
        listViewAttendees = (RecyclerView) getActivity().findViewById(R.id.listMapDelegate);

        // Starts hidden, because no filter has been applied when the fragment is created.
        linearLayout.setVisibility(View.GONE);

        listViewNews = (RecyclerView) getActivity().findViewById(R.id.listExploreNews);
        exploreNewsLinear = (LinearLayout) getActivity().findViewById(R.id.linearExploreNews);
        exploreNewsText = (Button) getActivity().findViewById(R.id.explore_news_text);

        recyclerSub = (RecyclerView) getActivity().findViewById(R.id.listFilterDelegate);
        // Horizontal manager for the strip of selected filters or roles shown inside the banner.
        lManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerSub.setLayoutManager(lManager);

        // A fresh empty list is created on every onActivityCreated before the adapter is built, so
        // the static list always belongs to the latest instance.
        attendesView = new ArrayList<>();
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hide-filters button reloads the unfiltered, sorted delegates in the
                // background instead of undoing the filter locally.
                new reset_attendees().execute();
            }
        });
        Log.e("attendeesviw", "onActivityCreated: " + attendesView.size());
        // adapter for all delegates
        attendeeAdapter = new AttendeeAdapterRecycler(getContext(), attendesView, new AttendeeAdapterRecycler.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee attendee, CircleImageView view) {


                int id = attendee.getId();

                // Finds the clicked attendee's position by id. There is no break, so with
                // duplicate ids the last match wins, and index stays 0 when the id is not found.
                int index = 0;
                for (int in = 0; in < attendesView.size(); in++) {
                    if (attendesView.get(in).getId() == id) {
                        index = in;
                    }
                }
                // The detail screen receives the attendee id, the extra "delegates" set to 1, and
                // the position in attendesView.
                Intent detailAttendee = new Intent(getActivity(), DetailAttendeeActivity.class);
                Bundle bundle = new Bundle();
                detailAttendee.putExtra("idAttendee", attendee.getId());
                detailAttendee.putExtra("delegates", 1);
                detailAttendee.putExtra("indexAttendee", index);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "profile");

                detailAttendee.putExtras(bundle);
                startActivity(detailAttendee);

            }

            @Override
            public void openMessageAttendee(Attendee attendee) {
                // Opens the conversation with this attendee and passes the id, name, image URL and
                // the serialized attendee, with "detail" marking where it was opened from.
                Intent messageActivity = new Intent(getContext(), MessageActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("idUser", attendee.getId());
                bundle2.putString("name", attendee.getName(getContext()));
                bundle2.putString("urlImage", attendee.getImg(getContext()));
                bundle2.putSerializable("attendee", attendee);
                bundle2.putString("detail", "detailActivity");

                messageActivity.putExtras(bundle2);
                startActivity(messageActivity);
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());


        listViewAttendees.setLayoutManager(mLayoutManager);
        listViewAttendees.setAdapter(attendeeAdapter);

        // load the delegates in the background
        load_attendees loadAttendees = new load_attendees();
        // Runs asynchronously, so the list stays empty until onPostExecute fills attendesView.
        loadAttendees.execute();
        // The new-attendee block runs only when the stored counter is positive, and the counter is
        // set to 0 inside the block.
        if (PreferencesNorralix.getNewAtteCount(getContext()) > 0) {
            // case Explore new is displayed, when there are some news attendees

            Log.e("testatt11111", "onActivityCreated: " + PreferencesNorralix.getNewAtteCount(getContext()));
            // The button background is cast to GradientDrawable, so the layout must give it a
            // shape drawable or the cast throws. Its corners are squared and it is tinted with the
            // event color.
            GradientDrawable bgShape = (GradientDrawable) exploreNewsText.getBackground();
            bgShape.setCornerRadius(0.0f);
            bgShape.setColor(PreferencesNorralix.getColor(getContext()));
            exploreNewsText.setBackground(bgShape);


            exploreNewsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exploreNewsLinear.setVisibility(View.GONE);
                }
            });
            // For example, a count of 3 gives the label "3 nuevos".
            exploreNewsText.setText(PreferencesNorralix.getNewAtteCount(getContext()) + " nuevos");
            newAttendeesArray.clear();
            // An explorePosition of -1 means there is no explore tab. Otherwise an empty
            // AHNotification clears that tab's badge.
            if (MapNorralixActivity.explorePosition != -1) {
                MapNorralixActivity.bottomNavigation.setNotification(new AHNotification(), MapNorralixActivity.explorePosition);
            }
            // Zeroing both counters keeps this block from running again the next time the fragment
            // is created.
            PreferencesNorralix.setNewAtteCount(0, getContext());
            PreferencesNorralix.setNewAtteCountMiga(0, getContext());
            // The drawer icon with a notification mark is chosen only while the unread total is
            // non-zero.
            if (PreferencesNorralix.getTotalNoRead(getContext()) == 0)
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            else
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            // The strip is shown only when NEW_ATTENDEES_ACTIVATED equals 1, and only then is the
            // saved JSON parsed.
            if (SplashScreenActivity.NEW_ATTENDEES_ACTIVATED == 1) {
                // case show explore new activated
                exploreNewsLinear.setVisibility(View.VISIBLE);
                loadNewAttendees loadNewAttendees = new loadNewAttendees();
                loadNewAttendees.execute();
            } else
                exploreNewsLinear.setVisibility(View.GONE);
        } else {

            exploreNewsLinear.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the filter menu item and 2 from the role filter. On RESULT_OK,
        // the filtered list is read from MapNorralixActivity.att_filter, not from the Intent. The
        // Intent only carries the selections used for the banner, so data must be non-null.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {

                Log.e("testres1", "onActivityResult: ");


                // "fields" holds only the selected entries, which drive the banner, while "join"
                // holds the whole filter state kept for reopening.
                ArrayList listSearchSelected = (ArrayList) data.getSerializableExtra("fields");
                ArrayList<Join> listSearchAll = (ArrayList<Join>) data.getSerializableExtra("join");
                joinArrayListFilter.clear();
                // joinArrayListFilter is used when user open again the filter screen, so we keep the state of filters used
                joinArrayListFilter.addAll(listSearchAll);
                attendesView.clear();
                attendesView.addAll(MapNorralixActivity.att_filter);

                attendeeAdapter.notifyDataSetChanged();
                // An empty selection hides the banner, even though attendesView still received the
                // filtered list.
                if (listSearchSelected.size() == 0) {
                    // case no filters selected, hide the banner with selected filters
                    linearLayout.setVisibility(View.GONE);
                } else {
                    // show banner with selected filters
                    linearLayout.setVisibility(View.VISIBLE);
                    fieldsSelectedAdapter = new FieldsSelectedAdapter(listSearchSelected, getActivity());
                    recyclerSub.setAdapter(fieldsSelectedAdapter);
                }
            }
        } else if (requestCode == 2) {
            // filter delegates by role

            Log.e("testres2", "onActivityResult: ");
            if (resultCode == Activity.RESULT_OK) {

                // Role selections chosen on the role filter screen, which become the banner
                // content here.
                ArrayList listCategoyrsSelected = (ArrayList) data.getSerializableExtra("allRoles");


                attendesView.clear();
                attendesView.addAll(MapNorralixActivity.att_filter);

                attendeeAdapter.notifyDataSetChanged();

                if (listCategoyrsSelected.size() == 0) {
                    // case there is no filters selected
                    linearLayout.setVisibility(View.GONE);
                } else {
                    // show banner with roles selected
                    linearLayout.setVisibility(View.VISIBLE);
                    RolesSelectedAdapter rolesSelectedAdapter = new RolesSelectedAdapter(listCategoyrsSelected, getActivity());
                    recyclerSub.setAdapter(rolesSelectedAdapter);
                }
            }
        } else if (attendeeAdapter != null){
            // Any other request code, once the adapter exists, reloads all delegates from the
            // database on the main thread and re-sorts them. This happens, for example, on return
            // from the search screen.
            attendesView.clear();
            attendesView.addAll(attendeeDAO.getDelegates(eventDatabase));

            // Sort preference values: 0 is order, 1 is score, 2 is name and 3 is surname. Any
            // other value keeps the database order, so a value of 2 sorts with SortName.
            if(PreferencesNorralix.getFilterDelegates(getContext()) == 0){
                Collections.sort(attendesView, new SortOrder());
            }else if(PreferencesNorralix.getFilterDelegates(getContext()) == 1){
                Collections.sort(attendesView, new SortScore());
            }else if(PreferencesNorralix.getFilterDelegates(getContext()) == 2){
                Collections.sort(attendesView, new SortName(getContext()));
            } else if(PreferencesNorralix.getFilterDelegates(getContext()) == 3) {
                Collections.sort(attendesView, new SortSurname(getContext()));
            }

            attendeeAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onResume() {

        super.onResume();


    }

    /**
     * Loads the fall-down layout animation, refreshes the adapter and schedules the animation for
     * the next layout pass. The RecyclerView must already have an adapter, because getAdapter() is
     * dereferenced.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();

        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Background load of all delegates. The sort is applied with the same preference values as in
     * onActivityResult before the result goes back to the main thread.
     */
    private class load_attendees extends AsyncTask<String, String, ArrayList<Attendee>> {


        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {


            ArrayList<Attendee> list = attendeeDAO.getDelegates(eventDatabase);
            // getContext() is called on the worker thread. If the fragment is detached before this
            // runs, the context is null.
            if(PreferencesNorralix.getFilterDelegates(getContext()) == 0){
                Collections.sort(list, new SortOrder());
            }else if(PreferencesNorralix.getFilterDelegates(getContext()) == 1){
                Collections.sort(list, new SortScore());
            }else if(PreferencesNorralix.getFilterDelegates(getContext()) == 2){
                Collections.sort(list, new SortName(getContext()));
            } else if(PreferencesNorralix.getFilterDelegates(getContext()) == 3) {
                Collections.sort(list, new SortSurname(getContext()));
            }

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> listResult) {
            super.onPostExecute(listResult);
            // Attendees clear and addAll

            if (isAdded() && getActivity() != null) {
                attendesView.clear();
                attendesView.addAll(listResult);


                attendeeAdapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Parses the new attendees saved in preferences in the background, then shows them in the
     * horizontal strip and clears the saved data.
     */
    private class loadNewAttendees extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {
            // TypeToken supplies the generic type, so Gson builds an ArrayList of Attendee instead
            // of raw maps.
            newAttendeesArray = GsonSingleton.getInstance().fromJson(PreferencesNorralix.getAttendeesNew(getContext()), new TypeToken<ArrayList<Attendee>>() {
            }.getType());
            Log.e("geternewatt", "doInBackground: " + newAttendeesArray.size());
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // When the fragment is detached, it returns before clearing preferences, so the saved
            // list stays for a later attempt.
            if (!isAdded() || getContext() == null) {
                return;
            }
            // Clearing the JSON and both counters makes these attendees appear in the strip only
            // once.
            PreferencesNorralix.setAttendeesNew(getContext(), "");
            PreferencesNorralix.setNewAtteCount(0, getContext());
            PreferencesNorralix.setNewAtteCountMiga(0, getContext());
            // RecyclerView for the news
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            listViewNews.setLayoutManager(mLayoutManager);

            // Each call adds another decoration to the same RecyclerView, so this must run once
            // per view.
            listViewNews.addItemDecoration(new SimpleDividerItemDecoration(getContext()));

            for (Attendee d : newAttendeesArray) {
                Log.e("fsfafsa", "onPostExecute: " + d.getId());
            }
            // adapter for the new attendees
            attendee2Adapter = new AttendeeAdapterHorizontal(getContext(), newAttendeesArray, new AttendeeAdapterHorizontal.OnItemClickListener() {
                @Override
                public void onItemClick(Attendee attendee) {
                    Log.e("fsfafsa2", "onPostExecute: " + attendee.getId());
                    Log.e("fsfafsa2", "onPostExecute: " + attendee.getName(getContext()));
                    Intent detailAttendee = new Intent(getActivity(), DetailAttendeeActivity.class);
                    Bundle bundle = new Bundle();
                    detailAttendee.putExtra("idAttendee", attendee.getId());

                    detailAttendee.putExtras(bundle);
                    startActivity(detailAttendee);
                }
            });

            listViewNews.setAdapter(attendee2Adapter);
            attendee2Adapter.notifyDataSetChanged();
            exploreNewsLinear.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Performs the same database read and sort as load_attendees, and also drops every filter when
     * the result arrives.
     */
    private class reset_attendees extends AsyncTask<String, String, ArrayList<Attendee>> {


        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {
            ArrayList<Attendee> list = attendeeDAO.getDelegates(eventDatabase);

            if(PreferencesNorralix.getFilterDelegates(getContext()) == 0){
                Collections.sort(list, new SortOrder());
            }else if(PreferencesNorralix.getFilterDelegates(getContext()) == 1){
                Collections.sort(list, new SortScore());
            }else if(PreferencesNorralix.getFilterDelegates(getContext()) == 2){
                Collections.sort(list, new SortName(getContext()));
            } else if(PreferencesNorralix.getFilterDelegates(getContext()) == 3) {
                Collections.sort(list, new SortSurname(getContext()));
            }

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> listResult) {
            super.onPostExecute(listResult);

            if (isAdded() && getActivity() != null) {

                // Emptying the stored filter state makes the filter screen reopen with nothing
                // selected.
                joinArrayListFilter.clear();
                attendesView.clear();
                attendesView.addAll(listResult);

                linearLayout.setVisibility(View.GONE);


                attendeeAdapter.notifyDataSetChanged();

            }
        }
    }
}
