/*
 * Shows the current event's attendees from the local database in a list (a three-column grid on
 * tablets), sorted by a sort mode stored in preferences, with a filter action and a horizontal
 * strip of newly arrived attendees. onActivityCreated does all setup: it loads the event's
 * meetmap, whose dynamic_join flag picks the tag filter (request 1) or the role filter (request
 * 2), starts an async load and posts a polling runnable. Filter activities hand their results back
 * through MapNorralixActivity.att_filter, which onActivityResult copies into attendesView while
 * the filter panel shows the match count. The panel's reset button reloads the full list and
 * clears the selection state kept in static fields of the filter activities.
 */
package com.norralix.primavera2018;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.google.gson.reflect.TypeToken;
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.DynamicJoin.FilterAttendeeDynamicActivity;
import com.norralix.primavera2018.DynamicJoin.Join;
import com.norralix.primavera2018.adapter.AttendeeAdapterHorizontal;
import com.norralix.primavera2018.adapter.AttendeeAdapterRecycler;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.MeetmapDAOImplem;
import com.norralix.primavera2018.dynamicFilter.FilterAttendeeActivity;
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

public class MapExploreFragment extends Fragment {

    private RecyclerView listViewAttendees;
    private AttendeeAdapterRecycler attendeeAdapter;
    /**
     * Backing list of attendeeAdapter; public static, so code outside this fragment can read or
     * change what the list shows. Every reload clears and refills this same instance, because the
     * adapter keeps a reference to it.
     */
    public static ArrayList<Attendee> attendesView;
    private TextView results_filter;
    /**
     * Filter results panel; while it is visible a filter is applied, and the polling runnable
     * checks this before replacing the list.
     */
    public static RelativeLayout linearLayout;
    private ImageButton imageButton;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAO;
    private MeetmapDAOImplem meetmapDAOImplem;
    /**
     * Loaded once in onActivityCreated; its dynamic_join value decides which filter activity the
     * menu opens and which reset path the panel button takes, and both dereference it.
     */
    private Meetmap meetmap;
    /**
     * Join selection last returned by the tag filter, sent back to it on the next launch so
     * earlier choices reappear; the reset button empties it.
     */
    private ArrayList<Join> joinArrayListFilter;
    private LinearLayout exploreNewsLinear;
    private Button exploreNewsText;
    private RecyclerView listViewNews;
    /**
     * New attendees shown in the horizontal strip; loadNewAttendees replaces this reference with
     * the list parsed from preferences.
     */
    private ArrayList<Attendee> newAttendeesArray;
    private AttendeeAdapterHorizontal attendee2Adapter;

    public MapExploreFragment() {
        // Required empty public constructor
    }


    /**
     * Only inflates; views are looked up and wired in onActivityCreated, once the activity's
     * hierarchy contains this layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_map_explore, container, false);


        return view;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers the fragment for options-menu callbacks, so onPrepareOptionsMenu and
        // onOptionsItemSelected run for it.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each of the three items is dereferenced without a null check, so the menu must define
        // all three ids.
        MenuItem item_list = menu.findItem(R.id.change_to_list);
        MenuItem item_bubble = menu.findItem(R.id.change_to_bubbles);
        MenuItem item_filter = menu.findItem(R.id.map_filtrar);


        // The list switch is hidden in every case and the filter action is always offered.
        item_list.setVisible(false).setEnabled(false);
        item_filter.setVisible(true).setEnabled(true);

        // When the home setting equals 1 the bubbles switch is hidden as well.
        if (PreferencesNorralix.getHomeActivated(getActivity()) == 1) {
            item_bubble.setVisible(false).setEnabled(false);
            item_list.setVisible(false).setEnabled(false);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if (item.getItemId() == R.id.map_filtrar) {

            // Dynamic-join events use the tag filter, which receives the previous join selection
            // as an extra; other events use the role filter. The request codes 1 and 2 route the
            // results in onActivityResult.
            if (meetmap.getDynamic_join()==1){
                Intent intent = new Intent(getActivity(), FilterAttendeeTags.class);
                intent.putExtra("join", joinArrayListFilter);
                startActivityForResult(intent, 1);

            }else{
                Intent intent = new Intent(getActivity(), FilterAttendeeActivity.class);
                startActivityForResult(intent, 2);
            }



            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The DAOs and the database singleton must exist before anything below queries attendees
        // or the meetmap.
        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        eventDatabase = EventDatabase.getInstance(getActivity());
        joinArrayListFilter = new ArrayList<>();

        // Meetmap of the event whose id is stored in preferences.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));



        // Views are looked up through the activity rather than the fragment's own view, so these
        // ids must be unique within the activity's layout.
        results_filter = (TextView) getActivity().findViewById(R.id.filter_results);
        linearLayout = (RelativeLayout) getActivity().findViewById(R.id.layoutFilterList);
        imageButton = (ImageButton) getActivity().findViewById(R.id.hideFilters);
        exploreNewsLinear =getActivity().findViewById(R.id.linearExploreNews);
        exploreNewsText = getActivity().findViewById(R.id.explore_news_text);
        listViewAttendees = (RecyclerView) getActivity().findViewById(R.id.listMapExplore);
        listViewNews = (RecyclerView) getActivity().findViewById(R.id.listExploreNews);

        // Rounded badge in the event color with a thin white border; the count starts as "0 " plus
        // the results title until a filter result arrives.
        GradientDrawable btnShape = new GradientDrawable();
        btnShape.setCornerRadius(4);
        btnShape.setStroke(1, Color.WHITE);
        btnShape.setColor(PreferencesNorralix.getColor(getActivity()));
        results_filter.setBackground(btnShape);
        results_filter.setText("0 " + getResources().getString(R.string.filter_results_title));

        // Hidden at start because no filter is applied yet.
        linearLayout.setVisibility(View.GONE);

        //Lista que se carga desde la base de datos
        attendesView = new ArrayList<>();
        newAttendeesArray = new ArrayList<>();

        // Reset button: reloads the full attendee list, sorts it by the stored sort mode, then
        // stores mode 0 for later loads. Each branch also clears the selection state of the filter
        // activity it uses, so that filter reopens empty.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (meetmap.getDynamic_join()==1){

                    // Dynamic-join path: besides the reload, it clears the tag filter's suggested
                    // flag and the stored join selection, so the next FilterAttendeeTags launch
                    // gets an empty list.
                    linearLayout.setVisibility(View.GONE);
                    attendesView.clear();
                    attendesView.addAll(attendeeDAO.onlyAttendees(eventDatabase, getActivity()));
                    // Sort mode 0, 1, 2 or 3 selects SortOrder, SortScore, SortName or
                    // SortSurname; any other value leaves the DAO order unchanged. Every reload in
                    // this class uses the same mapping.
                    if (PreferencesNorralix.getFilterAttendees(getContext()) == 0) {
                        Collections.sort(attendesView, new SortOrder());
                    } else if (PreferencesNorralix.getFilterAttendees(getContext()) == 1) {
                        Collections.sort(attendesView, new SortScore());
                    } else if (PreferencesNorralix.getFilterAttendees(getContext()) == 2) {
                        Collections.sort(attendesView, new SortName(getContext()));
                    } else if (PreferencesNorralix.getFilterAttendees(getContext()) == 3) {
                        Collections.sort(attendesView, new SortSurname(getContext()));
                    }
                    attendeeAdapter.notifyDataSetChanged();
                    // The stored mode is reset only after the sort above, so this reload still
                    // uses the previous mode.
                    PreferencesNorralix.setFilterAttendees(0, getContext());
                    FilterAttendeeDynamicActivity.suggestedSelectedFinal = false;
                    joinArrayListFilter.clear();


                }else{
                    linearLayout.setVisibility(View.GONE);
                    attendesView.clear();
                    attendesView.addAll(attendeeDAO.onlyAttendees(eventDatabase, getActivity()));
                    if (PreferencesNorralix.getFilterAttendees(getContext()) == 0) {
                        Collections.sort(attendesView, new SortOrder());
                    } else if (PreferencesNorralix.getFilterAttendees(getContext()) == 1) {
                        Collections.sort(attendesView, new SortScore());
                    } else if (PreferencesNorralix.getFilterAttendees(getContext()) == 2) {
                        Collections.sort(attendesView, new SortName(getContext()));
                    } else if (PreferencesNorralix.getFilterAttendees(getContext()) == 3) {
                        Collections.sort(attendesView, new SortSurname(getContext()));
                    }
                    attendeeAdapter.notifyDataSetChanged();
                    // Role filter path: the selected role and every subrole position in
                    // FilterAttendeeActivity's static state go back to 0.
                    FilterAttendeeActivity.rolePosition = 0;
                    for (int i = 0; i < FilterAttendeeActivity.subrolesPosition.length; i++) {
                        FilterAttendeeActivity.subrolesPosition[i] = 0;
                    }
                    PreferencesNorralix.setFilterAttendees(0, getContext());
                    FilterAttendeeActivity.suggestedSelectedFinal = false;

                }

            }
        });


        // The task's onPostExecute runs on the main thread only after this method returns, so
        // attendeeAdapter, created further down, exists by then.
        new load_attendees().execute();



        // Polls the database 1 s after setup. It reloads and checks again every 4 s only while the
        // in-memory list size differs from the stored attendee count. Once the two sizes match,
        // nothing is reposted and the polling stops for good. While the filter panel is shown the
        // poll only reposts, so an applied filter is not replaced by the full list.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Once the fragment is no longer attached the runnable returns without reposting,
                // which also ends the polling.
                if (isAdded() && getActivity()!=null) {
                    if (linearLayout.getVisibility() == View.VISIBLE) {
                        handler.postDelayed(this, 4000);
                    } else if (attendesView.size() != attendeeDAO.onlyAttendees(eventDatabase, getActivity()).size()) {
                        refresh_attendees();
                        handler.postDelayed(this, 4000);
                    }


                }
            }
        }, 1000);

        Log.e("testatt", "onActivityCreated: "+PreferencesNorralix.getNewAtteCount(getContext()));

        // The new-attendee count is a preference set outside this fragment; when it is positive
        // the banner is styled and labelled, e.g. a count of 3 gives "3 nuevos".
        if (PreferencesNorralix.getNewAtteCount(getContext()) > 0) {
            Log.e("testatt11111", "onActivityCreated: "+PreferencesNorralix.getNewAtteCount(getContext()));
            // Casts the banner's background to GradientDrawable, then recolors it in the event
            // color with square corners.
            GradientDrawable background =  (GradientDrawable)exploreNewsText.getBackground();
            background.setCornerRadius(0);
            background.setColor(PreferencesNorralix.getColor(getContext()));
            exploreNewsText.setBackground(background);
            exploreNewsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the banner hides the whole strip.
                    exploreNewsLinear.setVisibility(View.GONE);

                }
            });

            exploreNewsText.setText(PreferencesNorralix.getNewAtteCount(getContext())+" nuevos");
            newAttendeesArray.clear();


            // An explore position of -1 skips the badge update; otherwise an empty AHNotification
            // is set on that bottom-navigation tab.
            if (MapNorralixActivity.explorePosition != -1) {
                MapNorralixActivity.bottomNavigation.setNotification(new AHNotification(), MapNorralixActivity.explorePosition);
            }
            // Both counters are zeroed before the strip loads, so reopening the fragment does not
            // show the banner again for the same batch.
            PreferencesNorralix.setNewAtteCount(0, getContext());
            PreferencesNorralix.setNewAtteCountMiga(0, getContext());
            // The drawer icon uses the notification variant only while the unread total is not
            // zero.
            if (PreferencesNorralix.getTotalNoRead(getContext()) == 0) {
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            }else{
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            }
            // The strip is filled only when SplashScreenActivity's flag is 1; otherwise the count
            // has still been consumed above but the strip stays hidden.
            if(SplashScreenActivity.NEW_ATTENDEES_ACTIVATED==1){
                exploreNewsLinear.setVisibility(View.VISIBLE);
                new loadNewAttendees().execute();

            }else{
                exploreNewsLinear.setVisibility(View.GONE);


            }

        }else{
            exploreNewsLinear.setVisibility(View.GONE);
        }




        //Aqui se carga la lista con onclick a cada item y la imagen
        Log.e("attendeesviw", "onActivityCreated: "+attendesView.size());
        // Item taps open the attendee detail with idAttendee and explore=1; the message action
        // opens MessageActivity with the id, name, image URL, the attendee itself and a "detail"
        // marker in the bundle.
        attendeeAdapter = new AttendeeAdapterRecycler(getContext(),attendesView, new AttendeeAdapterRecycler.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee item, CircleImageView imageView2) {
                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("idAttendee",item.getId());
                intent.putExtra("explore",1);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), imageView2,"profile");
                intent.putExtras(bundle);


                startActivity(intent);
            }

            @Override
            public void openMessageAttendee(Attendee attendee) {
                Intent intent = new Intent(getContext(), MessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idUser",attendee.getId());
                bundle.putString("name",attendee.getName(getContext()));
                bundle.putString("urlImage",attendee.getImg(getContext()));
                bundle.putSerializable("attendee", attendee);
                bundle.putString("detail","detailActivity");
                intent.putExtras(bundle);


                startActivity(intent);
            }
        });
        // Tablets get a three-column grid, phones a single-column list.
        if (PreferencesApp.isTablet(getActivity())) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
            listViewAttendees.setLayoutManager(gridLayoutManager);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            listViewAttendees.setLayoutManager(layoutManager);
        }
        listViewAttendees.setAdapter(attendeeAdapter);


    }

    /**
     * Reads the attendees off the main thread and applies them in onPostExecute, which does
     * nothing if the fragment was detached in the meantime.
     */
    private class load_attendees extends AsyncTask<String, String, ArrayList<Attendee>> {
        @Override
        protected ArrayList<Attendee> doInBackground(String... strings) {
            return attendeeDAO.onlyAttendees(eventDatabase, getActivity());
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees) {
            super.onPostExecute(attendees);

            if (isAdded() && getActivity()!=null) {
                Log.e("attendeeviw", "onPostExecute: "+attendees.size());
                // Clears and refills rather than reassigning, so the adapter, which keeps this
                // list instance, sees the new rows.
                attendesView.clear();
                attendesView.addAll(attendees);
                if (PreferencesNorralix.getFilterAttendees(getContext()) == 0) {
                    Collections.sort(attendesView, new SortOrder());
                } else if (PreferencesNorralix.getFilterAttendees(getContext()) == 1) {
                    Collections.sort(attendesView, new SortScore());
                } else if (PreferencesNorralix.getFilterAttendees(getContext()) == 2) {
                    Collections.sort(attendesView, new SortName(getContext()));
                } else if (PreferencesNorralix.getFilterAttendees(getContext()) == 3) {
                    Collections.sort(attendesView, new SortSurname(getContext()));
                }
                attendeeAdapter.notifyDataSetChanged();
            }



        }


    }

    /**
     * Same reload and sort as load_attendees, but run synchronously on the calling thread; the
     * polling runnable calls it.
     */
    public void refresh_attendees() {
        if (isAdded() && getActivity()!=null) {
            attendesView.clear();
            attendesView.addAll(attendeeDAO.onlyAttendees(eventDatabase, getActivity()));
            if (PreferencesNorralix.getFilterAttendees(getContext()) == 0) {
                Collections.sort(attendesView, new SortOrder());
            } else if (PreferencesNorralix.getFilterAttendees(getContext()) == 1) {
                Collections.sort(attendesView, new SortScore());
            } else if (PreferencesNorralix.getFilterAttendees(getContext()) == 2) {
                Collections.sort(attendesView, new SortName(getContext()));
            } else if (PreferencesNorralix.getFilterAttendees(getContext()) == 3) {
                Collections.sort(attendesView, new SortSurname(getContext()));
            }
            attendeeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 1 is the tag filter. The filtered list is read from
        // MapNorralixActivity.att_filter, not from the result intent. The returned join selection
        // is kept for the next filter launch.
        if (requestCode == 1) {
            // On RESULT_OK the intent must carry the "fields" and "join" extras, since both lists
            // are used without null checks.
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<Attendee> att_filter = MapNorralixActivity.att_filter;
                ArrayList<String> fields = (ArrayList<String>) data.getSerializableExtra("fields");
                ArrayList<Join> auxJoin = (ArrayList<Join>) data.getSerializableExtra("join");
                joinArrayListFilter.clear();
                joinArrayListFilter.addAll(auxJoin);

                attendesView.clear();
                attendesView.addAll(att_filter);
                attendeeAdapter.notifyDataSetChanged();




                // An empty fields list means no criteria were chosen, so the panel stays hidden;
                // otherwise it shows the match count, e.g. 5 filtered attendees gives "5 " plus
                // the results title.
                if (fields.size() == 0) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    results_filter.setText(att_filter.size() + " " + getResources().getString(R.string.filter_results_title));
                }
            }
        }else if(requestCode==2) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<Attendee> att_filter = MapNorralixActivity.att_filter;
                ArrayList<?> allRole = (ArrayList<?>) data.getSerializableExtra("allRoles");

                attendesView.clear();
                attendesView.addAll(att_filter);
                attendeeAdapter.notifyDataSetChanged();
                if (allRole.size() == 0) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    results_filter.setText(att_filter.size() + " " + getResources().getString(R.string.filter_results_title));
                }
            }

        }else{
            // Any other request code reloads and re-sorts the full list, provided the adapter has
            // been created.
            if (attendeeAdapter != null) {
                attendesView.clear();
                attendesView.addAll(attendeeDAO.onlyAttendees(eventDatabase, getActivity()));
                if (PreferencesNorralix.getFilterAttendees(getContext()) == 0) {
                    Collections.sort(attendesView, new SortOrder());
                } else if (PreferencesNorralix.getFilterAttendees(getContext()) == 1) {
                    Collections.sort(attendesView, new SortScore());
                } else if (PreferencesNorralix.getFilterAttendees(getContext()) == 2) {
                    Collections.sort(attendesView, new SortName(getContext()));
                } else if (PreferencesNorralix.getFilterAttendees(getContext()) == 3) {
                    Collections.sort(attendesView, new SortSurname(getContext()));
                }
                attendeeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Loads the fall-down layout animation, rebinds every item and schedules the animation for the
     * next layout pass; the RecyclerView must already have an adapter.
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
     * Writes each entry of newAttendeesArray to the database and inserts it at position 0 of
     * attendesView, so for entries A then B the list starts with B, A; the adapter is notified
     * afterwards only while the fragment is attached.
     */
    private class insertAttendees extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {


            for (Attendee attendee : newAttendeesArray) {
                attendeeDAO.dynamicInsert(attendee, eventDatabase, getContext());
                attendesView.add(0, attendee);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String a) {
            super.onPostExecute(a);
            if(isAdded() && getActivity()!=null) {
                attendeeAdapter.notifyDataSetChanged();
            }


        }
    }

    /**
     * Parses the JSON list of new attendees saved in preferences with the shared Gson instance off
     * the main thread, then builds the horizontal strip in onPostExecute.
     */
    private class loadNewAttendees extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {


            newAttendeesArray = GsonSingleton.getInstance().fromJson(PreferencesNorralix.getAttendeesNew(getContext()), new TypeToken<ArrayList<Attendee>>() {
            }.getType());

            Log.e("geternewatt", "doInBackground: "+newAttendeesArray.size() );

            return null;
        }

        @Override
        protected void onPostExecute(String a) {
            super.onPostExecute(a);
            if(isAdded() && getActivity()!=null) {
                // Clears the saved JSON and both counters, so this batch is shown only once.
                PreferencesNorralix.setAttendeesNew(getContext(), "");
                PreferencesNorralix.setNewAtteCount(0, getContext());
                PreferencesNorralix.setNewAtteCountMiga(0, getContext());

                //Aqui se carga la lista con onclick a cada item y la imagen

                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                // Horizontal, non-reversed layout with a divider decoration between items.
                listViewNews.setLayoutManager(layoutManager);
                listViewNews.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
                for (Attendee item: newAttendeesArray
                        ) {
                    Log.e("fsfafsa", "onPostExecute: "+item.getId() );

                }
                // Taps open the attendee detail by id only, without the explore extra that the
                // main list sends.
                attendee2Adapter = new AttendeeAdapterHorizontal(getContext(), newAttendeesArray, new AttendeeAdapterHorizontal.OnItemClickListener() {
                    @Override
                    public void onItemClick(Attendee item) {
                        Log.e("fsfafsa2", "onPostExecute: "+item.getId() );
                        Log.e("fsfafsa2", "onPostExecute: "+item.getName(getContext()) );

                        Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                        Bundle bundle = new Bundle();
                       intent.putExtra("idAttendee",item.getId());
                        intent.putExtras(bundle);


                       startActivity(intent);

                    }
                });
                listViewNews.setAdapter(attendee2Adapter);
                attendee2Adapter.notifyDataSetChanged();
                // The strip is made visible only after its adapter is attached.
                exploreNewsLinear.setVisibility(View.VISIBLE);


            }


        }
    }


}
