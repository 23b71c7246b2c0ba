/*
 * A network fetch and a database observer meet in showList. getVideos posts the request,
 * parseJSONgetVideos rewrites the stored rows, and the LiveData observer hands the new rows to
 * showList, which sorts a copy into the adapter's list. Chip taps only change sort and run
 * showList again, without any request. endLoad runs after every response or error and hides the
 * spinner, and showList reads the spinner to decide whether the empty page shows. videoDao must be
 * set in onCreateView before onViewCreated subscribes to it.
 */
package com.norralix.primavera2018.videos;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.RoomDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

/**
 * Lists the event's videos under two sort chips, latest first (0) or by name (1). The list shows
 * the Room table video_table, which video_get_event refills on each open and on swipe, so the
 * stored videos still show offline. A tap opens the video in the browser.
 */
public class MapVideosFragment extends Fragment {

    /**
     * The adapter holds this exact list, so it is refilled in place and never reassigned. Copying
     * storedVideos into it before sorting leaves the observer's list untouched.
     */
    private final ArrayList<Video> videoArrayList = new ArrayList<>();
    /**
     * The latest rows from the database observer, in stored order. It stays empty until the first
     * emission.
     */
    private List<Video> storedVideos = new ArrayList<>();
    /**
     * Matches the VideoFilter types: 0 for latest first, 1 for name. It lasts across chip taps but
     * not into a new fragment instance.
     */
    private int sort = 0;
    private VideosAdapter videosAdapter;
    private VideosFilterAdapter videosFilterAdapter;
    private VideoDao videoDao;
    private SwipeRefreshLayout refreshLayout;
    private SpinKitView spinKitView;
    private EmptyPage emptyPage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this, onPrepareOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing removes every item, the host activity's included, while this fragment is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_videos, container, false);

        emptyPage = view.findViewById(R.id.no_videos);
        emptyPage.setTextView1(getString(R.string.videos_empty_title));
        spinKitView = view.findViewById(R.id.spin_kit_videos);
        // Shown before the first fetch starts. showList treats a visible spinner as loading and
        // keeps the empty page hidden meanwhile.
        spinKitView.setVisibility(View.VISIBLE);
        refreshLayout = view.findViewById(R.id.swipeRefreshVideos);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getVideos();
            }
        });

        ArrayList<VideoFilter> videoFilterArrayList = new ArrayList<>();
        videoFilterArrayList.add(new VideoFilter(getString(R.string.text_lattest), 0));
        videoFilterArrayList.add(new VideoFilter(getString(R.string.sort_name), 1));
        RecyclerView filterRecycler = view.findViewById(R.id.videos_filter_recycler);
        videosFilterAdapter = new VideosFilterAdapter(getActivity(), videoFilterArrayList, new VideosFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoFilter item) {
                // A chip tap only re-sorts the stored rows and sends no request.
                sort = item.getType();
                videosFilterAdapter.setType(sort);
                showList();
            }
        });
        FlexboxLayoutManager layoutManagerFilter = new FlexboxLayoutManager(getActivity());
        layoutManagerFilter.setFlexDirection(FlexDirection.ROW);
        filterRecycler.setLayoutManager(layoutManagerFilter);
        filterRecycler.setAdapter(videosFilterAdapter);
        // Marks the chip of the current sort, which is 0 on a fresh view.
        videosFilterAdapter.setType(sort);

        videosAdapter = new VideosAdapter(videoArrayList, new VideosAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Video video) {
                openVideo(video);
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_videos);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(videosAdapter);

        // Set here, before onViewCreated subscribes to it and before any response can reach
        // parseJSONgetVideos.
        videoDao = RoomDatabase.getDatabase(getActivity()).videoDao();
        getVideos();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view's lifecycle, so the subscription ends when the view is destroyed and a
        // recreated view subscribes again. Every change to this event's rows, including the delete
        // and the insert in parseJSONgetVideos, repaints the list.
        videoDao.getAllEvent(PreferencesNorralix.getIdEvent(getActivity())).observe(getViewLifecycleOwner(), videos -> {
            storedVideos = videos;
            showList();
        });
    }

    /**
     * youtube and vimeo videos carry the video id in url, as sessions' streaming content does;
     * any other platform carries the whole address.
     */
    private void openVideo(Video video) {
        String url = video.getUrl();
        // For platform youtube and url abc123, the address becomes the watch page with v=abc123.
        // For vimeo the id is appended to the site root.
        if (video.getPlatform().equals("youtube")) {
            url = "https://www.youtube.com/watch?v=" + url;
        } else if (video.getPlatform().equals("vimeo")) {
            url = "https://vimeo.com/" + url;
        }
        PreferencesApp.openUrl(url, getActivity());
    }

    private void getVideos() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response can arrive after the fragment has left its activity. This
                        // check then skips parsing and view updates, since both need the activity
                        // and the views.
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseJSONgetVideos(response);
                            } catch (JSONException e) {
                                // A malformed response is only logged. endLoad still runs, so the
                                // spinner stops and the stored list stays on screen.
                                e.printStackTrace();
                            }
                            endLoad();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    // On a network error the stored videos stay on screen, and only the toast
                    // tells the user.
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    endLoad();
                }
            }
        }) {
            // Volley calls this when it builds the form body, so the event and the token are read
            // at send time, not when the request was created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "video_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Replaces this event's stored videos with results[{id, name, desc, url, image, date,
     * platform}], kept in server order. The observer then repaints the list.
     */
    private void parseJSONgetVideos(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // Any nonzero error leaves the stored videos unchanged.
        if (jsonObject.getInt("error") != 0) {
            return;
        }
        JSONArray results = jsonObject.getJSONArray("results");
        int event = PreferencesNorralix.getIdEvent(getActivity());
        List<Video> videos = new ArrayList<>();
        // Every item is parsed before anything is deleted, so a missing key in any item throws
        // before storage changes.
        for (int i = 0; i < results.length(); i++) {
            JSONObject object = results.getJSONObject(i);
            Video video = new Video();
            video.setId(object.getInt("id"));
            video.setName(object.getString("name"));
            video.setDesc(object.getString("desc"));
            video.setUrl(object.getString("url"));
            video.setImage(object.getString("image"));
            video.setDate(object.getString("date"));
            video.setPlatform(object.getString("platform"));
            // Order is 1-based and follows the server: the third result gets 3, and getAllEvent
            // sorts by it.
            video.setOrder(i + 1);
            video.setEvent(event);
            videos.add(video);
        }
        // Deleting only this event's rows keeps other events' videos in the shared table. The
        // insert that follows replaces any row whose id is still present.
        videoDao.deleteAllEvent(event);
        videoDao.insertAll(videos);
    }

    private void endLoad() {
        refreshLayout.setRefreshing(false);
        // Hidden before showList runs, so an empty result can show the empty page.
        spinKitView.setVisibility(View.GONE);
        showList();
    }

    /**
     * Sorts the stored videos: latest date first (dates are "yyyy-MM-dd HH:mm:ss", so text order
     * is time order), or by name ignoring case.
     */
    private void showList() {
        videoArrayList.clear();
        videoArrayList.addAll(storedVideos);
        if (sort == 0) {
            // Comparing b to a sorts in descending order. With equal years, a month written "05"
            // comes before "04" because the first differing character is larger.
            Collections.sort(videoArrayList, (a, b) -> b.getDate().compareTo(a.getDate()));
        } else {
            // Case is ignored, so "apple" and "Apple" compare as equal and sort next to each
            // other.
            Collections.sort(videoArrayList, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        }
        videosAdapter.notifyDataSetChanged();
        // While the first fetch runs the spinner stands in for the empty page.
        boolean empty = videoArrayList.isEmpty() && spinKitView.getVisibility() != View.VISIBLE;
        // Once a load has ended, an empty list shows the empty page. That includes a failed first
        // load with nothing stored.
        emptyPage.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
