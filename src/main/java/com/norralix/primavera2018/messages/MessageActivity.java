/*
 * Shows one chat conversation with another attendee and keeps it current. Stored messages are
 * loaded from the local database, with a type-8 date header row before each new day. Updates then
 * arrive two ways: through "GetData" local broadcasts, and, when socket chats are off, through a
 * server poll every five seconds. Texts and images go out as "chat_add" posts. A good reply is
 * parsed, stored and appended; a failed text is saved as not sent and resent by each later poll.
 * After loading or sending, the chat is marked read in the database and on the server. The new
 * unread total is then written to preferences and pushed into MapNorralixActivity's static
 * widgets.
 */
package com.norralix.primavera2018.messages;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.CustomView.RoundedBitmap;
import com.norralix.primavera2018.DetailAttendeeActivity;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.ParseLocalTime;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.MenuDAOImplem;
import com.norralix.primavera2018.gallery.DetailPhotoMessage;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.norralix.primavera2018.sqlite.SocketInstance;
import com.norralix.primavera2018.messages2.MapMessages2Fragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared by the UI callbacks, the Volley listeners and the AsyncTasks.
 * messageArrayList, the adapter's backing list, is changed in main-thread callbacks.
 */
public class MessageActivity extends AppCompatActivity {

    /**
     * Holds texts whose chat_add post failed. The poll tick resends rows with send 0, and a
     * successful reply deletes the row whose ref matches.
     */
    private MessagesNotSendDAOImplem mMessagesNotSendDAOImplem;

    /**
     * Used for the chat_add and chat_set_readed posts; polling posts to a separate chat.php script
     * instead.
     */
    private static final String REGISTER_URL = "https://chatservice.example/api/index.php";
    /**
     * Read once in onCreate. The poll skips the server fetch while it is the empty string;
     * setMessageReaded reads the token from preferences again instead.
     */
    private String tokenShared;
    private int EVENT_INT;

    private Bundle bundle;

    /**
     * Backs the adapter. It holds server messages, date header rows (type 8, id 0) and pending
     * texts added after a failed send (id 0).
     */
    private ArrayList<Message> messageArrayList;
    private RecyclerView recyclerView;
    private Messages2Adapter messageAdapter;
    private LinearLayoutManager linearLayoutManager;
    private EditText message;
    private ImageView imageAttendee;
    private TextView noImage;
    private TextView nameAttendee;
    private TextView companyAttendee;
    private LinearLayout msgLayout;

    private SpinKitView spinKitView;
    private ImageButton sendMessageId;
    private SpinKitView spinKitViewMessages;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MessagesDAOImplem messagesDAOImplem;

    //campos del mensaje
    private boolean exist;
    /**
     * Day of the previous message in dd/MM/yyyy form, as made by parseDate. Each message's day is
     * compared with it to decide whether a header row goes in first.
     */
    private String date;
    /**
     * The other user's id, from the "idUser" extra. It filters incoming messages by chat_to and is
     * sent as the "user" parameter of every request.
     */
    private int id;
    /**
     * Blocks a second send of the typed text while one is in flight. sendMessage sets it; it is
     * cleared by a good reply with insertIndex >= 0 or by any error.
     */
    private boolean sending_message = false;

    /**
     * Comes from the "attendee" extra. onCreate and updateBadge dereference it without a null
     * check, so the extra has to be present.
     */
    private Attendee currentAttendee;

    private MenuDAOImplem menuDAOImplem;

    private ImageButton openDocs;
    private Bitmap bitmap;

    /**
     * Request codes matched in onActivityResult. DOC is only passed by takeDocuments.
     */
    private final int CAMERA = 3333;
    private final int GALLERY = 4444;
    private final int DOC = 555;

    /**
     * Set by createImageFile before the camera starts, then read back when the CAMERA result
     * arrives.
     */
    private String mCurrentPhotoPath;

    /**
     * Set when rows are added or pending rows dropped; it makes the refresh scroll to the bottom
     * and is reset after each refresh.
     */
    private boolean removed = false;

    /**
     * Random value from 1 to 9999 per typed send; getParams sends this field as the "ref"
     * parameter. It starts at 9999.
     */
    private int ref = 9999;

    /**
     * Created on the main thread, so the poll runnable runs there. runnable keeps the most recent
     * posting so it can be removed.
     */
    private Handler handler = new Handler();
    private int FIVE_SECONDS = 5000;
    private Runnable runnable;


    /**
     * LocalBroadcastManager.getInstance returns one manager per process whatever context is
     * passed, so this removes the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();

    }


    /**
     * Merges messages from "GetData" broadcasts into the list, then drops pending rows the server
     * has now confirmed. Example: [header, msg 10, pending text] plus a broadcast carrying msg 11
     * for this chat gives [header, msg 10, msg 11], then scrolls to the end.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "messages" extra skips the whole refresh, including the read update.
            ArrayList<Message> messageList = (ArrayList<Message>) intent.getSerializableExtra("messages");

            if (messageList != null){
                for (Message mRest : messageList){
                    boolean esta = false;

                    // Duplicates are found by id with a linear scan of the shown list for each
                    // incoming message.
                    for (Message mContact : messageArrayList){
                        if (mContact.getId() == mRest.getId()){
                            esta = true;
                        }
                    }

                    if (!esta){

                        // Messages whose chat_to is not this conversation's id are ignored here.
                        if (mRest.getChat_to() == id){
                            removed = true;
                            messageArrayList.add(mRest);
                        }
                    }
                }

                if(messageAdapter!=null){

                    for (int i = 0; i < messageArrayList.size(); i++) {
                        Message currentMessage = messageArrayList.get(i);
                        // Id 0 marks rows never confirmed by the server. The type check spares
                        // date headers, which also have id 0.
                        if (currentMessage.getId() ==0 && currentMessage.getType()!= 8) {//si estoy enviando el mensaje lo borro y le pongo el id real
                            messageArrayList.remove(i);
                            removed = true;
                        }
                    }

                    if (removed) recyclerView.scrollToPosition(messageArrayList.size()-1);
                    messageAdapter.notifyDataSetChanged();
                }

                // Runs after every non-null broadcast, even when nothing new was added.
                setMessageReaded();

                removed = false;

                Log.d("sockettttttttt", "onCreate: chat detail local broadcast : " + messageList.size());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // Listens for the GetData action; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, new IntentFilter("GetData"));

        //IMAGE LOADER

        final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        // Every ImageLoader display uses memory and disk caching by default after this.
        ImageLoader.getInstance().init(config);


        //IMAGE LOADER

        Toolbar toolbar = findViewById(R.id.toolbarMessages);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The toolbar takes the colour kept in preferences.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(((PreferencesNorralix.getColor(MessageActivity.this)))));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        sending_message = false;

        messageArrayList = new ArrayList<>();
        exist=false;
        date="";

        eventDatabase = EventDatabase.getInstance(MessageActivity.this);
        daoFactory = new DAOFactory();
        messagesDAOImplem = daoFactory.createMessageDAOImplem();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        mMessagesNotSendDAOImplem = daoFactory.createMessageNotSendDAOImplem();

        imageAttendee = findViewById(R.id.photoToolbarMessages);
        nameAttendee = findViewById(R.id.nameToolbarMessages);
        companyAttendee = findViewById(R.id.companyToolbarMessages);
        noImage = findViewById(R.id.photoToolbarMessagesNoImage);

        tokenShared = PreferencesNorralix.getToken(MessageActivity.this);
        EVENT_INT = PreferencesNorralix.getIdEvent(MessageActivity.this);

        message =findViewById(R.id.sendMessage);
        msgLayout =findViewById(R.id.msgLayout);

        spinKitView = findViewById(R.id.spin_kit_messages_activity);
        sendMessageId = findViewById(R.id.sendMessageId);

        GradientDrawable drawable = new GradientDrawable();//rounded corners
        drawable.setColor(PreferencesNorralix.getColor(getApplicationContext()));
        drawable.setCornerRadius(100);
        sendMessageId.setBackground(drawable);

        GradientDrawable drawableMsg = new GradientDrawable();//rounded corners
        drawableMsg.setColor(getResources().getColor(R.color.white));
        drawableMsg.setCornerRadius(100);
        drawableMsg.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
        msgLayout.setBackground(drawableMsg);


        spinKitViewMessages = findViewById(R.id.spinMessages);

        openDocs = findViewById(R.id.add_document);

        // The attach button shows only when the "messages" menu entry has pro equal to 1;
        // selectMenu must return a row.
        if (menuDAOImplem.selectMenu(eventDatabase,"messages").getPro() == 1){
            openDocs.setVisibility(View.VISIBLE);
        }else{
            openDocs.setVisibility(View.GONE);
        }


        // The extras must include "idUser", "name" and "attendee"; "urlImage" may be null or
        // empty.
        bundle = getIntent().getExtras();
        id = bundle.getInt("idUser");
        final String name = bundle.getString("name");
        String urlImage = bundle.getString("urlImage");

        currentAttendee = (Attendee) bundle.getSerializable("attendee");

        nameAttendee.setText(name+" "+((currentAttendee!=null) ? currentAttendee.getLastName(this) : ""));
        companyAttendee.setText((currentAttendee!=null) ? currentAttendee.getCompany(this) : "");

        // Takes this chat's unread count off the stored total. Example: a total of 7 with noRead 3
        // stores 4.
        updateBadge(PreferencesNorralix.getMessagesNoRead(getApplicationContext()) - currentAttendee.getNoRead());

        // With no image URL, a coloured circle shows the first letter of the name instead.
        if (urlImage!=null && !urlImage.equals("")) {
            Picasso.get().load(urlImage).transform(new RoundedBitmap.BitmapTransform()).into(imageAttendee);
            imageAttendee.setVisibility(View.VISIBLE);
            noImage.setVisibility(View.GONE);

        } else {

            imageAttendee.setVisibility(View.GONE);
            noImage.setVisibility(View.VISIBLE);

            // "-" is shown when the attendee's name is empty.
            String letra = "-";

            if (!currentAttendee.getName(getApplicationContext()).equals("")) {
                char letraChar = currentAttendee.getName(getApplicationContext()).charAt(0);
                letra = String.valueOf(letraChar);
                noImage.setText(letra);
            } else {
                noImage.setText(letra);
            }
            noImage.setAlpha(0.7f);

            // The cast needs the layout to give noImage a GradientDrawable background.
            GradientDrawable drawableNoImage = (GradientDrawable) noImage.getBackground();//rounded corners
            drawableNoImage.setColor(PreferencesNorralix.getColor(getApplicationContext()));
            noImage.setBackground(drawableNoImage);

        }

        recyclerView = findViewById(R.id.recycler_messages);
        linearLayoutManager = new LinearLayoutManager(this);

        messageArrayList.clear();
        // The spinner hides at once when the database already has messages for this chat;
        // otherwise the first poll or a broadcast hides it.
        if (messagesDAOImplem.selectMessages(eventDatabase,id).size()>0){
            spinKitView.setVisibility(View.GONE);
        }
        exist=false;
        date="";
        Log.e("messageheader","onCreate: ");
        // Builds rows in stored order. Two messages on one day and one on the next give header,
        // msg, msg, header, msg.
        for (Message message : messagesDAOImplem.selectMessages(eventDatabase,id)){

            // a date separator is inserted whenever the day changes
            exist = date.equals(parseDate(ParseLocalTime.parseDateTime(message.getDate())));
            date = parseDate(ParseLocalTime.parseDateTime(message.getDate()));
            if (!exist){
                Message dateHeader = new Message();
                try {
                    // If the date cannot be parsed, the header is still added but with no text.
                    dateHeader.setMessage(parseFecha(ParseLocalTime.parseDateTime(message.getDate())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Type 8 marks a date header row; the receiver and the poll both rely on it.
                dateHeader.setType(8);
                messageArrayList.add(dateHeader);
                Log.e("messageheader111111","onCreate: ");
            }
            Log.e("messageheader2222222","onCreate: ");
            messageArrayList.add(message);

        }

        // A click on an image message (type 1) opens the photo viewer with the message's file URL;
        // other types do nothing.
        messageAdapter = new Messages2Adapter(messageArrayList, this, new Messages2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Message message) {
                if(message.getType()==1){
                    Intent intent = new Intent(getApplicationContext(), DetailPhotoMessage.class);
                    intent.putExtra("url",message.getFile());
                    startActivity(intent);
                }
            }

            @Override
            public void onMessageClick(Message message) {
                Log.e("messsend3","run: "+MapNorralixActivity.MESSAGE_SENDING);
            }
        });


        recyclerView.setAdapter(messageAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        messageAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(messageArrayList.size()-1);
        // The view cache is sized to the row count at creation time.
        recyclerView.setItemViewCacheSize(messageArrayList.size());

        // Opening the chat marks it read at once.
        setMessageReaded();

        // onResume follows onCreate, removes this posting and posts a new one, so one poll chain
        // runs.
        getNewMessagesChat();
        // With socket chats on, no poll fetch will hide the spinner, so it is hidden here.
        if (PreferencesNorralix.getNodeChats(getApplicationContext())) {
            spinKitView.setVisibility(View.GONE);
        }




    }

    /**
     * Stores the new unread total and updates MapNorralixActivity's static widgets directly. Those
     * views must already exist when this runs.
     */
    public void updateBadge(int value) {
        //Numero de mensajes sin leer
        PreferencesNorralix.setMessagesNoRead(getApplicationContext(),value);

        // When MIGA_MESSAGE is 0, the same value is stored as the miga count too.
        if (MapNorralixActivity.MIGA_MESSAGE==0){
            PreferencesNorralix.setMessagesNoReadMiga(getApplicationContext(),value);
        }

        // Zeroed so a later subtraction of this attendee's count removes nothing more.
        currentAttendee.setNoRead(0);

        //Eliminar numero de mensajes de la side bar
        MapNorralixActivity.textViewMessages.setText("");

        //Se actualiza el contador de mensajes leidos en chat
        if (MapNorralixActivity.messagesPosition !=-1){
            // An empty AHNotification clears the badge on the messages tab; -1 means there is no
            // such tab.
            MapNorralixActivity.bottomNavigation.setNotification(new AHNotification(),MapNorralixActivity.messagesPosition);
        }


        // The drawer icon follows the overall unread total in preferences, not just the value
        // stored above.
        if (PreferencesNorralix.getTotalNoRead(getApplicationContext())==0){
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            MapNorralixActivity.textViewMessages.setText("");
        }else {

            if (MapNorralixActivity.MIGA_MESSAGE==0) {//notificacion en direct
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            } else {

                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            }
        }

    }

    /**
     * The first run is 100 ms later. Each run then posts itself again five seconds on, until
     * onPause, the home button or onResume removes it.
     */
    public void getNewMessagesChat(){

        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                // poll the server only when socket chats are off
                if (!tokenShared.equals("") && (!PreferencesNorralix.getNodeChats(getApplicationContext()))) {
                    getMessagesUser();
                }

                // Texts that could not be sent wait in messages_not_send (send 0) and go again with
                // each poll until the server takes them; send 1 marks one on its way.
                for (MessageNotSend waiting : mMessagesNotSendDAOImplem.selectMessageNotSends(eventDatabase, id)) {
                    // Marking the row send 1 first stops the next tick from resending it while
                    // this post is still in flight.
                    if (waiting.getSend() == 0) {
                        mMessagesNotSendDAOImplem.updateSend(eventDatabase, waiting.getRef());
                        Message again = new Message();
                        again.setMessage(waiting.getMessage());
                        again.setRef(waiting.getRef());
                        // insertIndex -1 keeps a resend from clearing the draft, resetting
                        // sending_message or adding a pending row on failure.
                        sendMessageChat(again, 0, "", -1);
                    }
                }

                handler.postDelayed(runnable, FIVE_SECONDS);
            }
        }, 100);



    }


    /**
     * Opens attendee detail with a one-item list holding this chat's attendee at index 0.
     */
    public void onClickImage(View view) {
        ArrayList<Attendee> attendees = new ArrayList<>();
        attendees.add(currentAttendee);

        Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
        intent.putExtra("listaAttendees",attendees);
        intent.putExtra("indexAttendee",0);
        startActivity(intent);
    }


    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into day, the R.string.of text, full month name in the default
     * locale, a comma and the year. It throws ParseException on other input.
     */
    private String parseFecha(String fecha) throws ParseException {

        Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fecha);

        final Calendar cal = Calendar.getInstance();
        cal.setTime(date1);
        int dia = cal.get(Calendar.DATE);
        SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
        String month_name = month_date.format(cal.getTime());
        int year = cal.get(Calendar.YEAR);
        return dia+" "+getApplicationContext().getString(R.string.of)+" "+month_name+", "+year;

    }

    /**
     * Keeps the part before the first space and reorders YYYY-MM-DD into DD/MM/YYYY. Input without
     * three dash-separated parts throws ArrayIndexOutOfBoundsException.
     */
    public String parseDate(String fecha)  {
        String[] parts = fecha.split(" ")[0].split("-");

        return parts[2]+"/"+parts[1]+"/"+parts[0];

    }

    /**
     * Converts dp to pixels with the screen's display metrics.
     */
    public static float dpToPx(Context context, float valueInDp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, context.getResources().getDisplayMetrics());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // Polling stops before the activity finishes with its transition.
            handler.removeCallbacks(runnable);
            supportFinishAfterTransition();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This clears the polling runnable along with every other callback. onResume starts
        // polling again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first means a resume never leaves two poll chains running.
        handler.removeCallbacks(runnable);
        getNewMessagesChat();
    }

    /**
     * Whitespace-only input is ignored. Otherwise it hides the send button, shows the spinner and
     * posts the text with a fresh ref.
     */
    public void sendMessage(View view) {

        if (!message.getText().toString().trim().equals("")) {
            if (sending_message)return;
            sending_message = true;
            sendMessageId.setVisibility(View.GONE);
            spinKitViewMessages.setVisibility(View.VISIBLE);
            Random r = new Random();
            // nextInt(9999) gives 0 to 9998, so ref ranges from 1 to 9999.
            ref = r.nextInt(9999) + 1;
            sendMessageId.setClickable(false);
            Message msgContact = new Message();
            msgContact.setMessage(message.getText().toString());
            msgContact.setRef(ref);
            msgContact.setSender("me");
            msgContact.setSend(0);
            msgContact.setChat_to(id);
            // Downstream, insertIndex is only checked for being >= 0; here it marks a send typed
            // by the user.
            final int index = messageArrayList.size();
            sendMessageChat(msgContact, 0, "", index);
        }

    }

    /**
     * type 0 is text and type 1 an image with base64 data in file; insertIndex -1 marks retries
     * and images.
     */
    private void sendMessageChat(final Message messageContact, final int type, final String file, final int insertIndex){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("testchato1","sendMessage: "+response);

                try {
                    parseJSONsendMessageChat(response,insertIndex);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Deletes the not-sent row with messageContact's ref whatever the parse outcome,
                // because the server did answer.
                new RemoveMessageNotSend().execute(messageContact);
                setMessageReaded();
                sendMessageId.setClickable(true);

                if ((PreferencesNorralix.getNodeChats(getApplicationContext()))) {
                    // With socket chats on, the raw reply is emitted so other clients get the
                    // message.
                    SocketInstance.getInstance().emit("send_message", response, id, PreferencesNorralix.getIdEvent(getApplicationContext()));
                }

                sendMessageId.setVisibility(View.VISIBLE);
                spinKitViewMessages.setVisibility(View.GONE);
                // Only the user's text send (insertIndex >= 0) took the draft and set the flag.
                if (insertIndex >= 0) {
                    sending_message = false;
                    message.setText("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sending_message = false;
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                sendMessageId.setVisibility(View.VISIBLE);
                spinKitViewMessages.setVisibility(View.GONE);
                MapNorralixActivity.MESSAGE_SENDING=0;
                sendMessageId.setClickable(true);
                // Only texts are queued for resend; a failed image is dropped after the toast.
                if (type == 0) {
                    MessageNotSend waiting = new MessageNotSend();
                    waiting.setChat_to(id);
                    waiting.setSender("me");
                    waiting.setMessage(messageContact.getMessage());
                    waiting.setRef(messageContact.getRef());
                    waiting.setSend(0);
                    mMessagesNotSendDAOImplem.insert(waiting, eventDatabase);
                }
                // A new text shows at once as pending (send 0); its server copy replaces it.
                if (type == 0 && insertIndex >= 0) {
                    messageArrayList.add(messageContact);
                    messageAdapter.notifyDataSetChanged();
                    message.setText("");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();
                //Adding parameters

                params.put("action", "chat_add");
                // ref comes from the activity's ref field rather than from messageContact.
                params.put("token",tokenShared);
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("user",String.valueOf(id));
                params.put("message",messageContact.getMessage());
                params.put("type",String.valueOf(type));
                params.put("file",file);
                params.put("ref",String.valueOf(ref));
                params.put("os","android");
                params.put("lang",Locale.getDefault().getLanguage());


                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * The reply holds error, error_name and result. result is itself a JSON string, so it is
     * parsed a second time.
     */
    private void parseJSONsendMessageChat(String json, int insertIndex) throws JSONException {

        int error;
        String error_name;
        String result;

        JSONObject jsonObjectM = new JSONObject(json);

        error = jsonObjectM.getInt("error");
        error_name = jsonObjectM.getString("error_name");
        result = jsonObjectM.getString("result");



        if (error==0) {

            JSONObject jsonMessage = new JSONObject(result);

            int messageId;
            int chatTo;
            String idContact;
            String sentence;
            String date;
            int readed;

            Message messageNew = new Message();
            messageId = jsonMessage.getInt("id");
            chatTo=jsonMessage.getInt("chat_to");
            idContact=jsonMessage.getString("sender");
            sentence=jsonMessage.getString("message");
            date=jsonMessage.getString("date");
            readed = jsonMessage.getInt("readed");

            Log.e("testchato55","sendMessage: "+messageArrayList.size());

            messageNew.setId(messageId);
            messageNew.setChat_to(chatTo);
            messageNew.setSender(idContact);
            // Turns escaped \' sequences back into plain apostrophes.
            String sentenceScaped = sentence.replace("\\'","'");
            messageNew.setMessage(sentenceScaped);
            messageNew.setDate(date);
            messageNew.setReaded(readed);
            messageNew.setSend(1);
            // Integer.parseInt throws if the stored own id is not numeric.
            messageNew.setUser_chat(Integer.parseInt(PreferencesNorralix.getId(getApplicationContext())));

            int msgType = jsonMessage.getInt("type");
            String msgFile = jsonMessage.getString("file");

            messageNew.setType(msgType);
            messageNew.setFile(msgFile);

            // Moves the last-ID mark up so later polls and read posts start after this message.
            if (messageNew.getId() > PreferencesNorralix.getMessagesLastID(getApplicationContext())){
                PreferencesNorralix.setMessagesLastID(getApplicationContext(),messageNew.getId());
            }
                Log.e("messageambapostrof","parseJSONgetMessagesUser: "+sentenceScaped);
                Log.e("testchato2","sendMessage: "+messageNew.getMessage());

            // The new message is skipped if the list already contains an equal one.
            if (!messageArrayList.contains(messageNew)){
                messageArrayList.add(messageNew);
            }

            messagesDAOImplem.insert(messageNew,eventDatabase);

            messageAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(messageArrayList.size()-1);




        }else{
            Toast.makeText(getApplicationContext(),""+error_name,Toast.LENGTH_SHORT).show();
        }
        // The global sending flag and the button are reset on both branches.
        MapNorralixActivity.MESSAGE_SENDING=0;
        sendMessageId.setClickable(true);
        sendMessageId.setVisibility(View.VISIBLE);
        spinKitViewMessages.setVisibility(View.GONE);

    }

    /**
     * Asks the server for messages newer than the stored last ID. AsyncLoadMessages parses the
     * reply off the main thread; an error only hides the spinner.
     */
    private void getMessagesUser() {

        StringRequest stringRequest;

        stringRequest = new StringRequest(Request.Method.POST, "https://chatservice.example/api/chat.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("ggggggggggggggg",""+response);

                new AsyncLoadMessages().execute(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spinKitView.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();
                //Adding parameters

                params.put("action", "chat_get_my_messages");
                params.put("token",tokenShared);
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("user",String.valueOf(id));
                params.put("last",PreferencesNorralix.getMessagesLastID(getApplicationContext())+"");
                params.put("os","android");
                params.put("lang",Locale.getDefault().getLanguage());


                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Runs inside AsyncLoadMessages.doInBackground, so it must not touch views or the shown list.
     * It checks shownMessages, a copy of the shown list taken on the main thread. New messages are
     * collected in loadedMessages; onPostExecute adds them and refreshes the adapter.
     */
    private void parseJSONgetMessagesUser(String json, ArrayList<Message> shownMessages, ArrayList<Message> loadedMessages) throws JSONException {

        int error;
        int total;
        int utc;
        String error_name;

        JSONObject jObj = new JSONObject(json);

        error = jObj.getInt("error");
        error_name = jObj.getString("error_name");
        // total bounds the loop, so a total larger than the results array throws JSONException and
        // ends the parse early.
        total = jObj.getInt("total");
        // The one utc value from the reply is stored on each message.
        utc = jObj.getInt("utc");

        if (error==0){

            JSONArray jsonArray = jObj.getJSONArray("results");


            for (int i = 0; i<total; i++){
                JSONObject jsonMessage = jsonArray.getJSONObject(i);

                int messageId;
                int chatTo;
                String idContact;
                String sentence;
                String date;
                int readed;

                Message messageNew = new Message();
                messageId = jsonMessage.getInt("id");
                chatTo=jsonMessage.getInt("chat_to");
                idContact=jsonMessage.getString("sender");
                sentence=jsonMessage.getString("message");
                date=jsonMessage.getString("date");
                readed = jsonMessage.getInt("readed");


                messageNew.setId(messageId);
                messageNew.setChat_to(chatTo);
                messageNew.setSender(idContact);
                messageNew.setMessage(sentence);
                messageNew.setDate(date);
                messageNew.setReaded(readed);
                messageNew.setUtc(utc);
                messageNew.setUser_chat(Integer.parseInt(PreferencesNorralix.getId(getApplicationContext())));

                int msgType = jsonMessage.getInt("type");
                String msgFile = jsonMessage.getString("file");

                messageNew.setType(msgType);
                messageNew.setFile(msgFile);

                // A message counts as known if it is already collected in this parse or its id is
                // in the shown copy.
                boolean esta = loadedMessages.contains(messageNew);
                for (Message mRest : shownMessages){
                    if (mRest.getId() == messageId){
                        esta = true;
                    }
                }

                // The last-ID mark moves even for known messages.
                if (messageNew.getId() > PreferencesNorralix.getMessagesLastID(getApplicationContext())){
                    PreferencesNorralix.setMessagesLastID(getApplicationContext(),messageNew.getId());
                }

                if (!esta){

                    // Every new message is written to the database, but only those for this chat
                    // join loadedMessages.
                    if (messageNew.getChat_to() == id){
                        loadedMessages.add(messageNew);

                    }
                    messagesDAOImplem.insert(messageNew,eventDatabase);

                }


            }



        }

    }

    /**
     * Marks the chat read locally on a background thread, then tells the server. On the reply the
     * chat list is updated and the badge is recomputed from the database.
     */
    private void setMessageReaded(){


        new parseSetReaded().execute();

        StringRequest stringRequest;

        stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONsetMessageReaded(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Counts every unread message addressed to the user's own id across all chats.
                int noTotalReaded = messagesDAOImplem.selectAllNotReaded(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(getApplicationContext()))).size();

                updateBadge(noTotalReaded);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();
                //Adding parameters

                params.put("action", "chat_set_readed");
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("user",String.valueOf(id));
                params.put("last",PreferencesNorralix.getMessagesLastID(getApplicationContext())+"");
                params.put("os","android");
                params.put("lang",Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);



    }
    /**
     * Sets readed to 1 on each unread message between the user's own id and this chat's id,
     * writing each back through insert.
     */
    private class parseSetReaded extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {

            int idMy = Integer.parseInt(PreferencesNorralix.getId(getApplicationContext()));
            for (Message messageNew : messagesDAOImplem.selectNotReaded(eventDatabase, idMy, id)){
                messageNew.setReaded(1);
                messagesDAOImplem.insert(messageNew,eventDatabase);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }

    private void parseJSONsetMessageReaded(String json) throws JSONException {

        int error;
        String error_name;

        JSONObject jObj = new JSONObject(json);

        error = jObj.getInt("error");
        error_name = jObj.getString("error_name");

        if (error==0){

            // Skipped when the activity was opened with a "detail" extra. Otherwise this user's
            // row in the shared chat list is zeroed and redrawn, which needs chatAdapter whenever
            // attChats exists.
            if (!bundle.containsKey("detail")){
                if (MapMessages2Fragment.attChats!=null) {
                    for (int g = 0; g < MapMessages2Fragment.attChats.size(); g++) {
                        if (MapMessages2Fragment.attChats.get(g).getId() == id) {
                            MapMessages2Fragment.attChats.get(g).setNoRead(0);
                        }
                    }
                    MapMessages2Fragment.chatAdapter.notifyDataSetChanged();
                }
            }

        }

    }

    /**
     * Field initialisers run when the task is created in onResponse on the main thread, so
     * shownMessages is a snapshot of the list taken there.
     */
    private class AsyncLoadMessages extends AsyncTask<String, String, String> {
        private final ArrayList<Message> loadedMessages = new ArrayList<>();
        private final ArrayList<Message> shownMessages = new ArrayList<>(messageArrayList);

        @Override
        protected String doInBackground(String... result) {

            try {
                parseJSONgetMessagesUser(result[0], shownMessages, loadedMessages);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            spinKitView.setVisibility(View.GONE);

            // removed is set whenever the poll brought anything, so the list scrolls to the end.
            for (Message messageNew : loadedMessages){
                removed = true;
                if (!messageArrayList.contains(messageNew)){
                    messageArrayList.add(messageNew);
                }
            }

            if(messageAdapter!=null){

                // Drops pending rows the server has now confirmed, in the same way as the
                // broadcast receiver.
                for (int i = 0; i < messageArrayList.size(); i++) {

                    Message currentMessage = messageArrayList.get(i);

                    if (currentMessage.getId() ==0 && currentMessage.getType()!= 8) {//si estoy enviando el mensaje lo borro y le pongo el id real
                        messageArrayList.remove(i);
                        removed = true;
                    }
                }

                if (removed) recyclerView.scrollToPosition(messageArrayList.size()-1);
                messageAdapter.notifyDataSetChanged();
            }
            // Every poll tick therefore also sends a read request.
            setMessageReaded();
            removed = false;
        }
    }

    /**
     * Deletes the not-sent row by ref on a background thread.
     */
    private class RemoveMessageNotSend extends AsyncTask<Message, String, Message> {
        @Override
        protected Message doInBackground(Message... result) {

            mMessagesNotSendDAOImplem.deleteMessageNotSend(result[0].getRef(),eventDatabase);


            return result[0];
        }

        @Override
        protected void onPostExecute(Message message) {
            super.onPostExecute(message);


        }
    }

    public void openDocuments(View view) {
        checkPermisionCamera();

    }

    private void checkPermisionCamera(){

        // Code 999 is the one onRequestPermissionsResult checks; the dialog opens directly when
        // permission is already held.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},999);
        }else{
            showPictureDialog();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 999: {
                // A denied or cancelled request does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPictureDialog();
                }
                return;
            }
        }
    }

    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(MessageActivity.this);
        String[] pictureDialogItems = new String[]{getString(R.string.sheet_camera),getString(R.string.sheet_cameraRoll)};
        // Item 0 opens the camera and item 1 the gallery.
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                takePhotoFromCamera();
                                break;
                            case 1:
                                choosePhotoFromGallary();
                                break;

                        }
                    }
                });


        pictureDialog.show();
    }

    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // The result comes back as GALLERY with the chosen image's URI.
        startActivityForResult(galleryIntent, GALLERY);
    }

    private void takePhotoFromCamera() {

        // Nothing happens if no camera app can handle the intent or the file cannot be made.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match the FileProvider declared for the app, or getUriForFile
                // throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.norralix.primavera2018.provider",
                        photoFile);


                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA);
            }

        }


    }

    /**
     * Makes a uniquely named JPEG temp file in the app's external pictures folder and records its
     * path for the CAMERA result.
     */
    private File createImageFile() throws IOException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void takeDocuments() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("file/*");
        startActivityForResult(intent, DOC);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and photos are ignored.
        if (resultCode == RESULT_OK) {

            if (requestCode == GALLERY && data != null) {

                Uri filePath = data.getData();
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                    // Scaled so the longer side becomes 1200 px, then JPEG-encoded to base64 and
                    // posted as an image message (type 1) with empty text.
                    bitmap = scaleDown(bitmap, 1200, true);

                    String base64Image = BitMapToString(bitmap);

                    sendMessageId.setClickable(false);
                    spinKitViewMessages.setVisibility(View.VISIBLE);

                    sendMessageChat(new Message(),1,base64Image,-1);


                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(MessageActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
                }


            } else if (requestCode == CAMERA) {

                // The camera wrote the full image to this path through EXTRA_OUTPUT, so data is
                // not read.
                File file = new File(mCurrentPhotoPath);
                Bitmap cameraBitmap = null;
                try {
                    cameraBitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), Uri.fromFile(file));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (cameraBitmap != null) {

                    cameraBitmap = scaleDown(cameraBitmap, 1200, true);

                    String base64Image = BitMapToString(cameraBitmap);

                    sendMessageId.setClickable(false);
                    spinKitViewMessages.setVisibility(View.VISIBLE);

                    sendMessageChat(new Message(),1,base64Image,-1);

                }

            }

        }
    }

    /**
     * JPEG at quality 100; Base64.DEFAULT wraps lines, so the string contains newlines.
     */
    public String BitMapToString(Bitmap userImage1) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        userImage1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Scales by the smaller of the two ratios, keeping the aspect ratio; smaller images are scaled
     * up too. Example with max 1200: 2400x1800 gives ratio min(0.5, 0.667) = 0.5, so 1200x900;
     * 600x400 gives ratio 2, so 1200x800.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }

}
