/*
 * Shows the event's notifications from the local store and keeps that store in step with the
 * server. onCreateView starts loadNotis for the stored rows and getNotis for the server at the
 * same time; a swipe calls getNotis again. parseNotis handles a noti_get_event reply on a worker
 * thread: it deletes the stored notifications and inserts the new ones. On success it starts
 * loadNotis to reload them sorted and calls setNotisReaded to post noti_set_readed. When that
 * reply has error 0, clearBadges zeroes the unread counters and the badges held in
 * MapNorralixActivity's statics.
 */
package com.norralix.primavera2018;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.norralix.primavera2018.api.ParseLocalTime;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.NotisDAOImplem;
import com.norralix.primavera2018.model.Notification;
import com.norralix.primavera2018.model.Sort.SortNotifications;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

/**
 * The event's notifications, newest first, the unread ones marked. The stored ones show at once;
 * noti_get_event refreshes them on open and on swipe. Once shown they are marked read on the
 * server (noti_set_readed) and the hub's notification badges are cleared.
 */
public class MapNotificationsFragment extends Fragment {

    /**
     * The list behind NotisAdapter, filled only by loadNotis, clearing it and refilling it in
     * place.
     */
    private final ArrayList<Notification> notificationArrayList = new ArrayList<>();
    private NotisAdapter notisAdapter;
    private NotisDAOImplem notisDAOImplem;
    private EventDatabase eventDatabase;
    private SwipeRefreshLayout refreshLayout;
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
        View view = inflater.inflate(R.layout.fragment_map_notifications, container, false);
        eventDatabase = EventDatabase.getInstance(getActivity());
        notisDAOImplem = new DAOFactory().createNotisDAOImplem();

        emptyPage = view.findViewById(R.id.no_notifications);
        emptyPage.setTextView1(getString(R.string.notifications_empty_title));
        refreshLayout = view.findViewById(R.id.swipeRefreshNotifications);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotis();
            }
        });
        notisAdapter = new NotisAdapter(getActivity());
        ((ListView) view.findViewById(R.id.list_notifications)).setAdapter(notisAdapter);

        // Both start now. The stored rows appear as soon as loadNotis finishes, and the server
        // copy replaces them later through parseNotis and a second loadNotis.
        new loadNotis().execute();
        getNotis();
        return view;
    }

    private void getNotis() {
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(notiRequest("noti_get_event", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Parsing and the database writes move to a worker thread, and the reply string
                // reaches doInBackground as strings[0].
                new parseNotis().execute(response);
            }
        }));
    }

    /**
     * Called only after a successful parse, so the server is told the notifications were read just
     * after they are stored and shown. Badges are cleared only when this reply has error 0; a
     * failed or unreadable reply leaves them as they were.
     */
    private void setNotisReaded() {
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(notiRequest("noti_set_readed", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (new JSONObject(response).getInt("error") == 0 && isAdded() && getActivity() != null) {
                        clearBadges();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Shared builder for both actions. Each request uses the same endpoint and form fields apart
     * from action. Both share one error listener, which stops the refresh indicator and shows the
     * no-internet toast.
     */
    private StringRequest notiRequest(final String action, Response.Listener<String> listener) {
        return new StringRequest(Request.Method.POST, "https://events.example/api/index.php", listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            refreshLayout.setRefreshing(false);
                            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                // getParams runs when Volley builds the body, so it reads the event id and token
                // through whatever getActivity() returns at send time.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
    }

    /** Same clearing as the other modules do for their badges: prefs, drawer entry, bottom bar, drawer icon. */
    private void clearBadges() {
        // Both counters are zeroed before getTotalNoRead is read below for the drawer icon. That
        // icon is ic_menu_drawer when the total is 0 and ic_menu_drawer_noti otherwise.
        PreferencesNorralix.setNotisNoRead(getActivity(), 0);
        PreferencesNorralix.setNotisNoReadMiga(getActivity(), 0);
        if (MapNorralixActivity.textViewNotis != null) {
            MapNorralixActivity.textViewNotis.setText("");
        }
        // The bottom bar is skipped when notificationPosition is -1 or the bar is null. Otherwise
        // an empty AHNotification replaces the badge on that tab.
        if (MapNorralixActivity.notificationPosition != -1 && MapNorralixActivity.bottomNavigation != null) {
            MapNorralixActivity.bottomNavigation.setNotification(new AHNotification(), MapNorralixActivity.notificationPosition);
        }
        if (MapNorralixActivity.toggle != null) {
            MapNorralixActivity.toggle.setHomeAsUpIndicator(PreferencesNorralix.getTotalNoRead(getActivity()) == 0
                    ? R.mipmap.ic_menu_drawer : R.mipmap.ic_menu_drawer_noti);
        }
    }

    /** Replaces the stored notifications with results[{id, user, message, date, readed}], in the server's order. */
    private class parseNotis extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                JSONObject main_object = new JSONObject(strings[0]);
                // A non-zero error returns before the delete, so the stored notifications survive
                // a refused request.
                if (main_object.getInt("error") != 0) {
                    return false;
                }
                JSONArray results = main_object.getJSONArray("results");
                // A JSONException after this point returns false, and the store then holds only
                // the rows inserted before it. For example, if the third row lacks "message", two
                // rows remain.
                notisDAOImplem.delete(eventDatabase);
                for (int i = 0; i < results.length(); i++) {
                    JSONObject json_noti = results.getJSONObject(i);
                    Notification notification = new Notification();
                    notification.setId(json_noti.getInt("id"));
                    notification.setUser(json_noti.getInt("user"));
                    notification.setMessage(json_noti.getString("message"));
                    notification.setDate(json_noti.getString("date"));
                    // The server's flag is inverted here: readed 0 stores newNoti 1, and any other
                    // value stores 0.
                    notification.setNewNoti(json_noti.getInt("readed") == 0 ? 1 : 0);
                    // The result index is stored as the order, so the third result gets 2 and the
                    // server's position is kept with each row.
                    notification.setOrder(i);
                    notisDAOImplem.insert(notification, eventDatabase);
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean parsed) {
            if (isAdded() && getActivity() != null) {
                // The indicator stops whether parsing succeeded or not. The reload and the
                // mark-read request follow only on success.
                refreshLayout.setRefreshing(false);
                if (parsed) {
                    new loadNotis().execute();
                    setNotisReaded();
                }
            }
        }
    }

    private class loadNotis extends AsyncTask<String, String, ArrayList<Notification>> {

        @Override
        protected ArrayList<Notification> doInBackground(String... strings) {
            ArrayList<Notification> notifications = notisDAOImplem.select(eventDatabase);
            // The stored rows are sorted with SortNotifications before they reach the list.
            Collections.sort(notifications, new SortNotifications());
            return notifications;
        }

        @Override
        protected void onPostExecute(ArrayList<Notification> notifications) {
            if (isAdded() && getActivity() != null) {
                notificationArrayList.clear();
                notificationArrayList.addAll(notifications);
                notisAdapter.notifyDataSetChanged();
                emptyPage.setVisibility(notificationArrayList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** One row per notification: the message, its date, and a dot in the event colour while new. */
    private class NotisAdapter extends ArrayAdapter<Notification> {

        /**
         * ArrayAdapter is given notificationArrayList, so getItem and the row count read that list
         * directly, and notifyDataSetChanged after a refill is enough to update the rows.
         */
        NotisAdapter(Context context) {
            super(context, R.layout.item_listview_notification, notificationArrayList);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows are reused, so every field below is set on each call, leaving nothing
            // from the previous notification.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_listview_notification, parent, false);
            }
            Notification notification = getItem(position);
            TextView message = view.findViewById(R.id.notification_message);
            message.setText(notification.getMessage());
            // New notifications show in bold, and all others reset to normal because the row may
            // be a recycled bold one.
            message.setTypeface(null, notification.getNewNoti() == 1 ? Typeface.BOLD : Typeface.NORMAL);
            ((TextView) view.findViewById(R.id.notification_date)).setText(ParseLocalTime.parseDayHour(notification.getDate()));
            View dot = view.findViewById(R.id.notification_new);
            // INVISIBLE, unlike GONE, keeps the dot's space in the row layout while hiding it for
            // read notifications.
            dot.setVisibility(notification.getNewNoti() == 1 ? View.VISIBLE : View.INVISIBLE);
            ((GradientDrawable) dot.getBackground().mutate()).setColor(PreferencesNorralix.getColor(getContext()));
            return view;
        }
    }
}
