/*
 * Shows a points leaderboard for the current event. On view creation it posts a ranking request
 * through the shared Volley queue and parses the JSON reply on an AsyncTask into rankingArray. On
 * the main thread it then fills a three-slot podium from the first three entries, passes entries
 * from the fourth onward to the RecyclerView through rankingList, and may add a row for the
 * current user. Names, images and positions come from the local event database through the
 * attendee DAO, looked up by each entry's user id. The type argument picks which server action is
 * requested.
 */
package com.norralix.primavera2018.gamification;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.DetailAttendeeActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapRankingGamificationFragment extends Fragment {

    private RecyclerView recyclerView;
    private RankingAdapter rankingAdapter;
    /**
     * Holds every parsed entry in server order. parseJSONgetRankings fills it in the background
     * and onPostExecute reads it afterwards.
     */
    private ArrayList<RankingGamification> rankingArray;
    /**
     * This is the same list instance handed to RankingAdapter, so it must be refilled in place and
     * never reassigned. It only receives entries from index 3 onward, so podium entries never
     * appear in the recycler.
     */
    private ArrayList<RankingGamification> rankingList;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private SpinKitView spinKit;
    private AttendeeDAOImplem mAttendeeDAOImplem;
    private CircleImageView image1, image2, image3, selfImage;
    private TextView name1, name2, name3, points1, points2, points3, selfName, selfPoints, selfPosition, selfPuntuation, selfNoImage, noImage1, noImage2, noImage3;
    private ConstraintLayout selfLayout;
    private NestedScrollView nestedLayout;
    private RelativeLayout photo2, photo3;
    /**
     * Read by getParams: 1 sends "gamification_get_ranking" and any other value sends
     * "gamaction_get_ranking". The constructor sets 1, but onCreate overwrites it from the
     * arguments.
     */
    private int type;
    private LinearLayout emptyPage;

    public MapRankingGamificationFragment() {
        // Both lists are created here so that they exist before onCreateView passes rankingList to
        // the adapter.
        rankingArray = new ArrayList<>();
        rankingList = new ArrayList<>();
        type = 1;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Turning on the options menu makes onPrepareOptionsMenu run, and that method clears every
        // item while this fragment is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    /**
     * Stores type in the arguments Bundle, which onCreate reads back. onCreate calls
     * getArguments() without a null check, so the fragment must be built here or be given
     * arguments holding "type".
     */
    public static MapRankingGamificationFragment newInstance(int type) {
        MapRankingGamificationFragment fragment = new MapRankingGamificationFragment();
        Bundle args = new Bundle();
        args.putInt("type",type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 when the key is absent, and with 0 getParams sends the second
        // action.
        type = getArguments().getInt("type");
    }

    @Override
    public void onResume() {
        // Only delegates. The ranking is fetched in onCreateView, not on resume.
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_map_ranking_gamification, container, false);
        this.daoFactory = new DAOFactory();
        this.eventDatabase = EventDatabase.getInstance(getActivity());
        this.mAttendeeDAOImplem = this.daoFactory.createAttendeeDAO();
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerRankings);
        this.spinKit = (SpinKitView) rootView.findViewById(R.id.spin_kit_ranking);
        this.emptyPage = (LinearLayout) rootView.findViewById(R.id.no_ranking);

        // The spinner stays visible until either onPostExecute or the error listener hides it.
        spinKit.setVisibility(View.VISIBLE);

        name1 = (TextView) rootView.findViewById(R.id.ranking_name_1);
        name2 = (TextView) rootView.findViewById(R.id.ranking_name_2);
        name3 = (TextView) rootView.findViewById(R.id.ranking_name_3);
        image1 = (CircleImageView) rootView.findViewById(R.id.ranking_number1);
        image2 = (CircleImageView) rootView.findViewById(R.id.ranking_number2);
        image3 = (CircleImageView) rootView.findViewById(R.id.ranking_number3);
        points1 = (TextView) rootView.findViewById(R.id.ranking_score_1);
        points2 = (TextView) rootView.findViewById(R.id.ranking_score_2);
        points3 = (TextView) rootView.findViewById(R.id.ranking_score_3);

        selfImage = (CircleImageView) rootView.findViewById(R.id.ranking_self_image);
        selfNoImage = (TextView) rootView.findViewById(R.id.ranking_self_noimage);
        selfName = (TextView) rootView.findViewById(R.id.ranking_self_name);
        selfPoints = (TextView) rootView.findViewById(R.id.ranking_self_points);
        selfPosition = (TextView) rootView.findViewById(R.id.ranking_self_position);
        selfPuntuation = (TextView) rootView.findViewById(R.id.ranking_self_puntuation);
        selfLayout = (ConstraintLayout) rootView.findViewById(R.id.ranking_self_score);
        nestedLayout = (NestedScrollView) rootView.findViewById(R.id.layoutDetailRanking);

        photo3 = (RelativeLayout) rootView.findViewById(R.id.photo_3th);
        photo2 = (RelativeLayout) rootView.findViewById(R.id.photo_2nd);

        noImage1 = (TextView) rootView.findViewById(R.id.noImage1);
        noImage2 = (TextView) rootView.findViewById(R.id.noImage2);
        noImage3 = (TextView) rootView.findViewById(R.id.noImage3);

        // The three podium score labels take the event color from preferences for their text.
        points1.setTextColor(PreferencesNorralix.getColor(getActivity()));
        points2.setTextColor(PreferencesNorralix.getColor(getActivity()));
        points3.setTextColor(PreferencesNorralix.getColor(getActivity()));

        // A single GradientDrawable is shared by all three score labels: a rounded white fill with
        // a thin outline in the event color. Because they share it, any later change to this
        // drawable shows on all three.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(100);
        drawable.setStroke(2, PreferencesNorralix.getColor(getActivity()));
        drawable.setColor(Color.WHITE);
        points1.setBackground(drawable);
        points2.setBackground(drawable);
        points3.setBackground(drawable);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        // A row click wraps the clicked attendee in a one-element list and opens
        // DetailAttendeeActivity at index 0 with "single" set to 1. The empty bundle adds no
        // extras. The podium image listeners build the same intent.
        rankingAdapter = new RankingAdapter(getContext(), rankingList, new RankingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RankingGamification item, Attendee attendee) {
                ArrayList<Attendee> att = new ArrayList<>();
                att.clear();
                att.add(attendee);
                Intent intent = new Intent(getContext(), DetailAttendeeActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("indexAttendee", 0);
                intent.putExtra("listaAttendees", att);
                intent.putExtra("single", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        // With nested scrolling off, the list scrolls as part of the enclosing NestedScrollView
        // instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(rankingAdapter);

        // The content stays hidden until onPostExecute chooses between the results and the empty
        // page.
        nestedLayout.setVisibility(View.GONE);

        // This runs each time the view is created, so recreating the view fetches the ranking
        // again.
        getRankings();
        return rootView;
    }

    /**
     * Builds a form-encoded POST request. A success response goes to parseRankings. An error hides
     * the spinner, the user's own row and the content.
     */
    private void getRankings() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley can deliver the callback after the fragment is detached. At that
                        // point context and views are not usable, so the response is dropped.
                        if(getActivity() != null && MapRankingGamificationFragment.this.isAdded()) {
                            Log.e("notiloge", "onResponse: " + response);
                            // Parsing runs on an AsyncTask. Each response needs a new instance
                            // because an AsyncTask can only be executed once.
                            new parseRankings().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(getActivity() != null && MapRankingGamificationFragment.this.isAdded()) {
                            // The error path does not change emptyPage, so that view keeps
                            // whatever visibility it had.
                            spinKit.setVisibility(View.GONE);
                            selfLayout.setVisibility(View.GONE);
                            nestedLayout.setVisibility(View.GONE);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                if(type == 1) {
                    params.put("action", "gamification_get_ranking");
                } else {
                    params.put("action", "gamaction_get_ranking");
                }
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Expects a top-level object with an integer "error" and a "results" array. A missing key or a
     * wrong type throws a JSONException to the caller.
     */
    private void parseJSONgetRankings(String jsonString) throws JSONException {
        JSONObject obj = new JSONObject(jsonString);
        int error = obj.getInt("error");
        obj.getString("error_name");
        // Results are read only when error is 0. For any other value rankingArray stays empty and
        // onPostExecute shows the empty page.
        if (error == 0) {
            RankingGamification rankingGamification;
            JSONObject jsonObject;
            JSONArray array = obj.getJSONArray("results");
            for (int i = 0; i < array.length(); i++) {
                jsonObject = array.getJSONObject(i);
                rankingGamification = new RankingGamification();
                // Each field is set only if its key is present. Otherwise the entry keeps whatever
                // RankingGamification starts with.
                if (jsonObject.has("user")) {
                    rankingGamification.setUser(jsonObject.getInt("user"));
                }
                if (jsonObject.has("points")) {
                    rankingGamification.setPoints(jsonObject.getInt("points"));
                }
                // "score" takes precedence over "points" when both are present
                if (jsonObject.has("score")) {
                    rankingGamification.setPoints(jsonObject.getInt("score"));
                }
                // Entries are added in array order and never sorted, so index i is shown as rank
                // i+1. For example, results [{"user":7,"points":40}] produce a single entry for
                // user 7 with 40 points.
                rankingArray.add(rankingGamification);
            }
        }
    }

    /**
     * doInBackground always returns null, so onPostExecute ignores its argument and reads
     * rankingArray instead. onPostExecute runs on the main thread.
     */
    private class parseRankings extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... strings) {
            try {
                // rankingArray is cleared here, before parsing, so a new response replaces the
                // previous rows instead of appending to them. If parsing throws partway through,
                // rankingArray keeps only the rows added before the failure.
                rankingArray.clear();
                parseJSONgetRankings(strings[0]);
            } catch (JSONException e) {
                // The exception is only printed. onPostExecute still runs with whatever
                // rankingArray holds.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(isAdded() && getActivity() != null) {
                RankingGamification gamification;

                // With one entry, the second and third podium slots are hidden. With two entries,
                // only the third is hidden. INVISIBLE keeps their space, so the remaining slots
                // stay in place. Zero entries are handled after the loop.
                if(rankingArray.size() == 1){
                    photo3.setVisibility(View.INVISIBLE);
                    points3.setVisibility(View.INVISIBLE);
                    name3.setVisibility(View.INVISIBLE);
                    image3.setVisibility(View.INVISIBLE);
                    photo2.setVisibility(View.INVISIBLE);
                    points2.setVisibility(View.INVISIBLE);
                    name2.setVisibility(View.INVISIBLE);
                    image2.setVisibility(View.INVISIBLE);
                }else if(rankingArray.size() == 2){
                    photo3.setVisibility(View.INVISIBLE);
                    points3.setVisibility(View.INVISIBLE);
                    name3.setVisibility(View.INVISIBLE);
                    image3.setVisibility(View.INVISIBLE);
                }

                // Clearing first means the adapter shows only this response's rows.
                rankingList.clear();
                for (int i = 0; i < rankingArray.size(); i++) {
                    gamification = rankingArray.get(i);

                    // Show the current user's own score row only when they are outside the top 10
                    if(selfLayout.getVisibility() != View.VISIBLE) {
                        // The stored id is converted with Integer.valueOf and compared to the
                        // entry's user id.
                        if (gamification.getUser() == Integer.valueOf(PreferencesNorralix.getId(getContext()))) {
                            if(i >= 10) {
                                selfPosition.setVisibility(View.GONE);
                                Attendee attendee = mAttendeeDAOImplem.selectAttendee(eventDatabase, gamification.getUser());
                                // selfPuntuation holds the one-based rank, i + 1.
                                selfPuntuation.setText(String.valueOf(i + 1));
                                selfPosition.setText(attendee.getPosition(getContext()));
                                selfPoints.setText(gamification.getPoints() + " " + getActivity().getResources().getString(R.string.points));
                                // An empty image URL switches to a letter placeholder: the first
                                // character of the name, or "-" when the name is empty.
                                if (!attendee.getImg(getContext()).equals("")) {
                                    Picasso.get().load(attendee.getImg(getContext())).into(selfImage);
                                } else {
                                    selfImage.setVisibility(View.INVISIBLE);
                                    selfNoImage.setVisibility(View.VISIBLE);
                                    if (!attendee.getName(getContext()).equals("")) {
                                        String char_first = String.valueOf(attendee.getName(getContext()).charAt(0));
                                        selfNoImage.setText(char_first);
                                    } else {
                                        selfNoImage.setText("-");
                                    }
                                    // This cast requires the placeholder's layout background to be
                                    // a shape drawable. Otherwise it throws a ClassCastException.
                                    GradientDrawable shape = (GradientDrawable) selfNoImage.getBackground();
                                    shape.setStroke(1, Color.WHITE);
                                    shape.setColor(PreferencesNorralix.getColor(getContext()));
                                    selfNoImage.setBackground(shape);
                                }
                                // An empty name is treated as a deleted user and shown with the
                                // user_deleted string.
                                if (attendee.getName(getContext()).equals("")) {
                                    selfName.setText(getActivity().getResources().getString(R.string.user_deleted));
                                } else {
                                    selfName.setText(attendee.getName(getContext()) + " " + attendee.getLastName(getContext()));
                                }

                                selfLayout.setVisibility(View.VISIBLE);
                            }else {
                                selfLayout.setVisibility(View.GONE);
                            }
                        }else {
                            selfLayout.setVisibility(View.GONE);
                        }
                    }

                    // Indices 0, 1 and 2 go to the first, second and third podium slots. Every
                    // later entry goes to the list.
                    if (i == 0) {
                        // The attendee is looked up by user id in the local event database. The
                        // result is used without a null check.
                        final Attendee attendee = mAttendeeDAOImplem.selectAttendee(eventDatabase, gamification.getUser());
                        if (attendee.getName(getContext()).equals("")) {
                            name1.setText(getContext().getResources().getString(R.string.user_deleted));
                        } else {
                            name1.setText(attendee.getName(getContext()) + " " + attendee.getLastName(getContext()));
                        }
                        if (!attendee.getImg(getContext()).equals("")) {
                            Picasso.get().load(attendee.getImg(getContext())).into(image1);
                            // The click listener is attached only on the image path, so a letter
                            // placeholder opens nothing when tapped.
                            image1.setOnClickListener(v -> {
                                ArrayList<Attendee> att = new ArrayList<>();
                                att.clear();
                                att.add(attendee);
                                Intent intent = new Intent(getContext(), DetailAttendeeActivity.class);
                                Bundle bundle = new Bundle();
                                intent.putExtra("indexAttendee", 0);
                                intent.putExtra("listaAttendees", att);
                                intent.putExtra("single", 1);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            });
                        } else {
                            // The placeholder replaces the image. GONE removes the image view from
                            // layout, so the letter circle takes its place.
                            noImage1.setVisibility(View.VISIBLE);
                            image1.setVisibility(View.GONE);
                            if (!attendee.getName(getContext()).equals("")) {
                                String char_first = String.valueOf(attendee.getName(getContext()).charAt(0));
                                noImage1.setText(char_first);
                            } else {
                                noImage1.setText("-");
                            }
                            GradientDrawable shape = (GradientDrawable) noImage1.getBackground();
                            shape.setColor(PreferencesNorralix.getColor(getContext()));
                            noImage1.setBackground(shape);
                        }
                        // Produces, for example, "40 " followed by the localized points word.
                        points1.setText(gamification.getPoints() + " " + getActivity().getResources().getString(R.string.points));
                    } else if (i == 1) {
                        // Same steps as first place, applied to the second slot's views.
                        final Attendee attendee = mAttendeeDAOImplem.selectAttendee(eventDatabase, gamification.getUser());
                        if (attendee.getName(getContext()).equals("")) {
                            name2.setText(getContext().getResources().getString(R.string.user_deleted));
                        } else {
                            name2.setText(attendee.getName(getContext()) + " " + attendee.getLastName(getContext()));
                        }
                        if (!attendee.getImg(getContext()).equals("")) {
                            Picasso.get().load(attendee.getImg(getContext())).into(image2);
                            image2.setOnClickListener(v -> {
                                ArrayList<Attendee> att = new ArrayList<>();
                                att.clear();
                                att.add(attendee);
                                Intent intent = new Intent(getContext(), DetailAttendeeActivity.class);
                                Bundle bundle = new Bundle();
                                intent.putExtra("indexAttendee", 0);
                                intent.putExtra("listaAttendees", att);
                                intent.putExtra("single", 1);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            });
                        } else {
                            noImage2.setVisibility(View.VISIBLE);
                            image2.setVisibility(View.GONE);
                            if (!attendee.getName(getContext()).equals("")) {
                                String char_first = String.valueOf(attendee.getName(getContext()).charAt(0));
                                noImage2.setText(char_first);
                            } else {
                                noImage2.setText("-");
                            }
                            GradientDrawable shape = (GradientDrawable) noImage2.getBackground();
                            shape.setColor(PreferencesNorralix.getColor(getContext()));
                            noImage2.setBackground(shape);
                        }
                        points2.setText(gamification.getPoints() + " " + getActivity().getResources().getString(R.string.points));
                    } else if (i == 2) {
                        // Same steps as first place, applied to the third slot's views.
                        final Attendee attendee = mAttendeeDAOImplem.selectAttendee(eventDatabase, gamification.getUser());
                        if (attendee.getName(getContext()).equals("")) {
                            name3.setText(getContext().getResources().getString(R.string.user_deleted));
                        } else {
                            name3.setText(attendee.getName(getContext()) + " " + attendee.getLastName(getContext()));
                        }
                        if (!attendee.getImg(getContext()).equals("")) {
                            Picasso.get().load(attendee.getImg(getContext())).into(image3);
                            image3.setOnClickListener(v -> {
                                ArrayList<Attendee> att = new ArrayList<>();
                                att.clear();
                                att.add(attendee);
                                Intent intent = new Intent(getContext(), DetailAttendeeActivity.class);
                                Bundle bundle = new Bundle();
                                intent.putExtra("indexAttendee", 0);
                                intent.putExtra("listaAttendees", att);
                                intent.putExtra("single", 1);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            });
                        } else {
                            noImage3.setVisibility(View.VISIBLE);
                            image3.setVisibility(View.GONE);
                            if (!attendee.getName(getContext()).equals("")) {
                                String char_first = String.valueOf(attendee.getName(getContext()).charAt(0));
                                noImage3.setText(char_first);
                            } else {
                                noImage3.setText("-");
                            }
                            GradientDrawable shape = (GradientDrawable) noImage3.getBackground();
                            shape.setColor(PreferencesNorralix.getColor(getContext()));
                            noImage3.setBackground(shape);
                        }
                        points3.setText(gamification.getPoints() + " " + getActivity().getResources().getString(R.string.points));
                    } else {
                        // Recycler position j therefore holds rank j + 4.
                        rankingList.add(gamification);
                    }
                }


                // A full refresh is needed because rankingList was cleared and refilled in place.
                rankingAdapter.notifyDataSetChanged();
                spinKit.setVisibility(View.GONE);
                // An empty array, including one left empty by a non-zero error or an early parse
                // failure, shows the empty page and hides the content and the user's own row.
                if(rankingArray.size() == 0){
                    emptyPage.setVisibility(View.VISIBLE);
                    selfLayout.setVisibility(View.GONE);
                    nestedLayout.setVisibility(View.GONE);
                }else {
                    emptyPage.setVisibility(View.GONE);
                    nestedLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only delegates. Visibility changes do not trigger a refetch.
        super.setUserVisibleHint(isVisibleToUser);
    }
}
