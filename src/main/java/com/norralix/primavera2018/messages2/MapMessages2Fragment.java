/*
 * Shows the user's list of chat conversations and opens a single conversation in MessageActivity.
 * After setup, it either asks the server for messages newer than the last stored id and saves them
 * to the local database, or, when node chats are enabled in preferences, reads only the local
 * database. Either way loadChats rebuilds the list from the stored messages: one entry per chat
 * partner, with an unread count. That list is copied into the static attChats shown by the static
 * chatAdapter. The host activity can start a reload through the UpdateMessages callback, and
 * onResume reloads after a conversation was opened from here.
 */
package com.norralix.primavera2018.messages2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.interfaces.MenuHomeClicked;
import com.norralix.primavera2018.interfaces.UpdateMessages;
import com.norralix.primavera2018.messages.ChatAdapter;
import com.norralix.primavera2018.messages.Message;
import com.norralix.primavera2018.messages.MessageActivity;
import com.norralix.primavera2018.messages.MessagesDAOImplem;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by MapNorralixActivity, because onCreateView casts getActivity() to it, and the
 * dialogs cast it to MenuHomeClicked.
 */
public class MapMessages2Fragment extends Fragment {

    private int EVENT_INT;

    /**
     * Static, so it is shared by every instance of this fragment; it is recreated, and the list it
     * shows is replaced, on each onActivityCreated.
     */
    public static ChatAdapter chatAdapter;
    public static ArrayList<Attendee> attChats ;
    public static ArrayList<Message> attMessages;

    private RecyclerView listviewMessage;
    private AttendeeDAOImplem attendeeDAOImplem;
    private MessagesDAOImplem messagesDAOImplem;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;

    private Attendee attendee;

    private String tokenShared;

    private int idChatTo;

    private LinearLayout noMessages;
    private LinearLayout noInternetLayout;
    private SpinKitView spinKitView;

    private String REGISTER_URL = "https://events.example/api/index.php";

    private Handler handler;
    private Runnable runnable;
    private int TEN_SECONDS = 10000;

    private int userId;

    private Context appContext;

    /**
     * Set when a conversation is opened from here, so onResume knows to refresh the list on the
     * way back; onActivityCreated resets it to false.
     */
    private boolean loaded = false;

    public MapMessages2Fragment() {
        // Required empty public constructor
        handler = new Handler();
    }

    /**
     * The id picks a chat partner whose conversation is opened right away; 0 opens none.
     */
    public static MapMessages2Fragment newInstance(int id) {
        MapMessages2Fragment fragment = new MapMessages2Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        args.putInt("id", id);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("HEEEEY", "onCreate: ");

        if (getArguments() != null) {
            userId = getArguments().getInt("id", 0);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The application context, unlike getActivity(), can still be used by the background tasks
        // after the fragment is detached.
        appContext = context.getApplicationContext();

        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Clears whatever the host put in the menu, so this screen shows no options menu items.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_messages, container, false);

        ((MapNorralixActivity) getActivity()).updateApi(new UpdateMessages() {
            @Override
            public void updateMessages() {
                // The callback can fire after the fragment has been removed; this check keeps
                // loadChats from touching views that are gone.
                if(isAdded() && getActivity()!=null) {
                    Log.d("sockettttttttt", "updateMessages: show");

                    loadChats();
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listviewMessage = getActivity().findViewById(R.id.listMapMessage);

        // A value of 2 hides the list and shows a dialog that cannot be dismissed, whose Ok button
        // sends the user back to the main menu; the rest of the setup below still runs.
        if(PreferencesNorralix.getNetworkingActivated(getContext())==2) {
            listviewMessage.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.networking_title))
                    .setMessage(getString(R.string.networking_desc))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            MenuHomeClicked activity = (MenuHomeClicked)getActivity();

                            if(activity!=null)
                                activity.clickMenuMain();

                        }
                    })
                    .show();

        }

        noInternetLayout = getActivity().findViewById(R.id.no_internet_messages);
        noInternetLayout.setVisibility(View.GONE);
        loaded = false;
        tokenShared = getActivity().getSharedPreferences("HMPrefs", Context.MODE_PRIVATE).getString("token", "");

        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());

        noMessages = getActivity().findViewById(R.id.no_messages);
        noMessages.setVisibility(View.GONE);

        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        messagesDAOImplem = daoFactory.createMessageDAOImplem();
        eventDatabase = EventDatabase.getInstance(getActivity());

        attChats = new ArrayList<>();
        attMessages = new ArrayList<>();

        spinKitView = getActivity().findViewById(R.id.spin_kit_messages);

        // Tapping a row records an interaction for that attendee and opens MessageActivity with
        // the id, name, image URL and the attendee itself.
        chatAdapter = new ChatAdapter(getContext(), attChats, new ChatAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee attendee, CircleImageView civ) {

                loaded=true;

                idChatTo = attendee.getId();

                String name = attendee.getName(getActivity());

                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 11);

                accesPageAPI.addInteractionContent(attendee.getId());

                Intent i = new Intent(getActivity(),MessageActivity.class);

                Bundle bundle = new Bundle();

                bundle.putInt("idUser",idChatTo);
                bundle.putString("name",name);
                bundle.putString("urlImage",attendee.getImg(getActivity()));
                bundle.putSerializable("attendee", attendee);

                i.putExtras(bundle);
                startActivity(i);

            }
        });

        // A non-zero id from newInstance opens that conversation straight away, using the same
        // steps as a tap on a row.
        if(userId!=0){
            loaded = true;
            Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, userId);
            idChatTo = userId;
            String name = attendee.getName(getActivity());

            AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 11);

            accesPageAPI.addInteractionContent(attendee.getId());

            Intent i = new Intent(getActivity(),MessageActivity.class);

            Bundle bundle = new Bundle();

            bundle.putInt("idUser",idChatTo);
            bundle.putString("name",name);
            bundle.putString("urlImage",attendee.getImg(getActivity()));
            bundle.putSerializable("attendee", attendee);

            i.putExtras(bundle);
            startActivity(i);
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());

        listviewMessage.setLayoutManager(layoutManager);

        listviewMessage.setAdapter(chatAdapter);


        // When a previous sync has stored messages (last id not 0), the cached chats are shown at
        // once and the server fetch then brings them up to date; with no stored messages the
        // spinner stays until the response has been parsed.
        if(!PreferencesNorralix.getNodeChats(getActivity())) {
            if (PreferencesNorralix.getMessagesLastID(getActivity()) != 0) {
                spinKitView.setVisibility(View.GONE);
                noMessages.setVisibility(View.GONE);
                loadChats();
            }
            getAttendeesChats();
        }else{
            spinKitView.setVisibility(View.GONE);
            noMessages.setVisibility(View.GONE);
            loadChats();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        handler.removeCallbacks(runnable); //stop handler when fragment not visible
    }

    @Override
    public void onResume() {

        super.onResume();

        SharedPreferences preferences = getActivity().getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("message", "");
        editor.apply();

        // Starts with no delay and reposts itself every TEN_SECONDS ms until onPause removes it.
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                handler.postDelayed(runnable, TEN_SECONDS);
            }
        }, 0);

        // Rebuilds from the database, which may have changed while MessageActivity was in front.
        if(loaded){
            loadChats();
        }

    }

    /**
     * Posts the request through the shared Volley queue; a successful response goes to parseChats
     * off the main thread, and an error leaves the cached list as it is.
     */
    private void getAttendeesChats() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/chat.php"
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                noInternetLayout.setVisibility(View.GONE);
                new parseChats().execute(response);
            }

        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                if(getActivity()!=null) {
                    if(isAdded()){

                        spinKitView.setVisibility(View.GONE);
                        noMessages.setVisibility(View.GONE);
                        // With nothing stored yet there is nothing to show offline, so the
                        // no-internet layout and a dialog that cannot be dismissed are shown, and
                        // the dialog's Ok button leads back to the main menu; otherwise the error
                        // is silent.
                        if(PreferencesNorralix.getMessagesLastID(getActivity())==0){
                            noInternetLayout.setVisibility(View.VISIBLE);

                            new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                    .setTitle(getString(R.string.no_internet_popup_title))
                                    .setMessage(getString(R.string.no_internet_popup_text))
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener(){

                                        public void onClick(DialogInterface dialog, int id) {

                                            MenuHomeClicked activity = (MenuHomeClicked)getActivity();

                                            if(activity!=null)
                                                activity.clickMenuMain();

                                        }
                                    })
                                    .show();

                        }else
                            noInternetLayout.setVisibility(View.GONE);
                    }
                }

            }

        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "chat_get_my_messages");
                // The highest message id stored so far, which parseJSONgetAttendeesChats raises as
                // new messages arrive.
                params.put("last", "" + PreferencesNorralix.getMessagesLastID(getContext()));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("device","android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os","android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };


        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Runs on a background thread. It only stores messages when error is 0, and error_name and utc
     * must be present or the parse throws. The top-level utc is given to every message, and
     * user_chat is set to the user's own id.
     */
    private void parseJSONgetAttendeesChats(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        int utc = jsonObject.getInt("utc");

        if (error == 0){

            JSONArray results = jsonObject.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {
                JSONObject obj = results.getJSONObject(i);
                Message message = new Message();

                int id = obj.getInt("id");

                int chat_to = obj.getInt("chat_to");

                String sender = obj.getString("sender");

                String text = obj.getString("message");

                String date = obj.getString("date");

                int readed = obj.getInt("readed");

                message.setId(id);
                message.setChat_to(chat_to);
                message.setSender(sender);
                message.setMessage(text);
                message.setDate(date);
                message.setReaded(readed);
                message.setUtc(utc);

                int type = obj.getInt("type");

                String file = obj.getString("file");

                message.setType(type);
                message.setFile(file);

                // Integer.parseInt throws NumberFormatException when the stored id is not numeric.
                message.setUser_chat(Integer.parseInt(PreferencesNorralix.getId(appContext)));

                // Keeps the stored high-water mark at the largest id seen; for example, with 120
                // stored and results 121 and 125, it ends at 125 whatever the order of the
                // results.
                if(message.getId()> PreferencesNorralix.getMessagesLastID(appContext)){
                    PreferencesNorralix.setMessagesLastID(appContext, message.getId());
                }

                messagesDAOImplem.insert(message, eventDatabase);


            }//end for
        }

    }

    /**
     * A JSONException stops the parse partway; messages inserted before it stay stored, and
     * onPostExecute still hides the spinner and reloads.
     */
    private class parseChats extends AsyncTask<String,Void,Void> {



        @Override
        protected Void doInBackground(String... params) {
            try {
                parseJSONgetAttendeesChats(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            spinKitView.setVisibility(View.GONE);
            loadChats();
        }
    }

    public void loadChats(){

        new loadChatsTask().execute();


    }

    /**
     * Builds the new list in its own field in the background and swaps it into attChats only in
     * onPostExecute, on the main thread, so the adapter's list never changes during a background
     * read.
     */
    private class loadChatsTask extends AsyncTask<Void, Void, Void>{

        private final ArrayList<Attendee> chats = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {

            int idAttendee = Integer.parseInt(PreferencesNorralix.getId(appContext));

            ArrayList<String> idsAttendees = new ArrayList<>();

            ArrayList<Message> messages =  messagesDAOImplem.selectAll(eventDatabase,idAttendee);

            for(Message message:messages){
                // Keeps the first message seen for each chat_to, so the list follows the order of
                // selectAll; for example, chat_to values 5, 7, 5 give attendees 5 and then 7.
                if(! idsAttendees.contains(""+message.getChat_to())){

                    idsAttendees.add(""+message.getChat_to());

                    Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, message.getChat_to());

                    // An id of 0 is taken to mean that the attendee is not stored locally, so that
                    // conversation is left out.
                    if(attendee.getId()!=0) {
                        attendee.setNoRead(messagesDAOImplem.selectNotReaded(eventDatabase, idAttendee, message.getChat_to()).size());
                        chats.add(attendee);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            attChats.clear();
            attChats.addAll(chats);
            chatAdapter.notifyDataSetChanged();

            // The empty-state layout shows only when no conversation has a known attendee.
            if (attChats.size()==0){
                noMessages.setVisibility(View.VISIBLE);
            }else{
                noMessages.setVisibility(View.GONE);
            }

        }
    }



}
