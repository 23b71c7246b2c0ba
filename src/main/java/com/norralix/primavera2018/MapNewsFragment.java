/*
 * Loads the event's news from the server into a RecyclerView and shows one item in a dialog when
 * it is tapped. onCreateView ties the adapter to the fragment's own newsArrayList, shows the
 * spinner and calls getNews; a swipe calls getNews again. A reply is parsed into a fresh list,
 * which replaces newsArrayList only when its error field is 0. showList then stops the spinner and
 * refresh indicator, updates the adapter and shows the empty page when there is no news. Both
 * network listeners skip all work once the fragment is no longer added.
 */
package com.norralix.primavera2018;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.adapter.NewsAdapter;
import com.norralix.primavera2018.api.ParseLocalTime;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.ImageNews;
import com.norralix.primavera2018.model.News;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

/**
 * Lists the event's news from the server (news_get_event), newest as the server orders them, on
 * open and on swipe. Tapping one shows its date, text and all its images.
 */
public class MapNewsFragment extends Fragment {

    /**
     * Final and owned by this fragment. The adapter is handed this same list, so every change must
     * be followed by notifyDataSetChanged, which showList does.
     */
    private final ArrayList<News> newsArrayList = new ArrayList<>();
    private NewsAdapter newsAdapter;
    private SwipeRefreshLayout refreshLayout;
    private SpinKitView spinKitView;
    private EmptyPage emptyPage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_news, container, false);

        emptyPage = view.findViewById(R.id.no_news);
        emptyPage.setTextView1(getString(R.string.news_empty_title));
        spinKitView = view.findViewById(R.id.spin_kit_news);
        refreshLayout = view.findViewById(R.id.swipeRefreshNews);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNews();
            }
        });

        newsAdapter = new NewsAdapter(getActivity(), newsArrayList, new NewsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(News item) {
                showNews(item);
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_news);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(newsAdapter);

        // The spinner covers only the first load. Swipe reloads use the refresh indicator instead,
        // and showList hides both.
        spinKitView.setVisibility(View.VISIBLE);
        getNews();
        return view;
    }

    /**
     * Builds the dialog body fresh on each tap. ParseLocalTime.getNewsDate formats the date, and
     * when it returns null the raw server date is shown. The content is rendered as HTML. Each
     * image with a non-empty URL gets its own ImageView that keeps the image's aspect ratio, with
     * the image description as its content description; empty URLs are skipped.
     */
    private void showNews(News news) {
        View view = getLayoutInflater().inflate(R.layout.dialog_news, null);
        String date = ParseLocalTime.getNewsDate(news.getDate());
        ((TextView) view.findViewById(R.id.news_detail_date)).setText(date == null ? news.getDate() : date);
        ((TextView) view.findViewById(R.id.news_detail_text)).setText(Html.fromHtml(news.getContent()));
        LinearLayout images = view.findViewById(R.id.news_detail_images);
        for (ImageNews imageNews : news.getImageArrayList()) {
            if (!imageNews.getImage().equals("")) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setAdjustViewBounds(true);
                imageView.setContentDescription(imageNews.getDescription());
                images.addView(imageView);
                // Picasso loads the image asynchronously, so the view is added first and fills in
                // when the image arrives.
                Picasso.get().load(imageNews.getImage()).into(imageView);
            }
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(news.getTitle())
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Posts action, event, token, device language and os. After a reply, showList runs even when
     * parsing failed, so the spinner and the refresh indicator always stop. A parse failure also
     * shows the no-internet toast and keeps the previous list.
     */
    private void getNews() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers the reply on the main thread, possibly after the user
                        // has left. Without this check, getActivity() could be null and the views
                        // already gone.
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseJSONgetNews(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                            }
                            showList();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    showList();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "news_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                // Sends only the language code, for example "es" on a device set to Spanish.
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /** Replaces the list with results[{title, date, content, images[{id, description, image}]}]. */
    private void parseJSONgetNews(String response) throws JSONException {
        JSONObject main_object = new JSONObject(response);
        // When the error field is not 0, nothing is replaced and the news already on screen stays.
        if (main_object.getInt("error") == 0) {
            JSONArray results = main_object.getJSONArray("results");
            // Items are collected here first, so a JSONException part way through, such as an item
            // without "images", leaves newsArrayList exactly as it was.
            ArrayList<News> parsed = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject json_news = results.getJSONObject(i);
                News news = new News();
                news.setTitle(json_news.getString("title"));
                news.setDate(json_news.getString("date"));
                news.setContent(json_news.getString("content"));
                JSONArray images = json_news.getJSONArray("images");
                for (int j = 0; j < images.length(); j++) {
                    JSONObject json_image = images.getJSONObject(j);
                    ImageNews imageNews = new ImageNews();
                    imageNews.setId(json_image.getInt("id"));
                    imageNews.setDescription(json_image.getString("description"));
                    imageNews.setImage(json_image.getString("image"));
                    news.getImageArrayList().add(imageNews);
                }
                parsed.add(news);
            }
            // The clear and the refill happen only after every item has parsed, so the list is
            // either fully replaced or not touched.
            newsArrayList.clear();
            newsArrayList.addAll(parsed);
        }
    }

    /**
     * Runs after every request outcome, whether success, parse failure or network error, so the
     * loading indicators never stay on.
     */
    private void showList() {
        spinKitView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        newsAdapter.notifyDataSetChanged();
        emptyPage.setVisibility(newsArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
