/*
 * Shows one discussion board's messages and lets the user join the board, post text, images or
 * PDFs, like messages and open a message's replies, keeping the list, a local database and a
 * remote API in step through POST requests. onCreate loads the board from the local store, clears
 * cached messages and asks for the first page; AsyncLoad parses pages on a worker thread, and
 * loadMessages2 nests replies under their parents, parking replies whose parent is absent in
 * not_found. Two cursors are shared across threads: from pages back through the history on
 * swipe-refresh, and last holds the highest message id known, which the 10-second poll started in
 * onResume and stopped in onPause sends with each request. A picked photo or PDF is held as Base64
 * in selected_base64 until the send button posts it. After loads, sends and returns from the reply
 * screen, the board is marked read, and static lists, badges and icons owned by other screens are
 * updated.
 */
package com.norralix.primavera2018.boards;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.CustomView.TouchImageView;
import com.norralix.primavera2018.DetailAttendeeActivity;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.BoardsDAOImplem;
import com.norralix.primavera2018.dao.BoardsMessagesDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.MenuDAOImplem;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Board;
import com.norralix.primavera2018.model.MessageBoard;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class BoardMessagesActivity extends AppCompatActivity {

    /**
     * Read once in onCreate and used by joinChat and sendMessageChat; the other requests read the
     * token from preferences again on each call.
     */
    private String tokenShared;
    /**
     * Every request in this class posts to this one endpoint and selects the operation with the
     * action parameter, such as board_add_message or channel_get_news.
     */
    private String REGISTER_URL = "https://api.example/api/index.php";

    private int idBoard;
    private String name;
    /**
     * Value 1 hides the message composer in onCreate and is also handed to the adapter, which
     * decides what that means for each row.
     */
    private int chatDisable;
    private Board board;

    private BoardsDAOImplem boardsDAOImplem;

    private EditText textBoard;

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;

    private SpinKitView spinKitView;

    private ImageView sendMessageBoardId;
    private SpinKitView spinKitViewMessages;
    private EmptyPage emptyPageMessages;

    /**
     * Stays false until the first page has been merged in AsyncLoad.onPostExecute, so a swipe
     * before that only stops the refresh spinner instead of starting a second page request.
     */
    private boolean refresh_enabled = false;
    private SwipeRefreshLayout refreshLayout;

    private BoardsMessagesDAOImplem boardsMessagesDAOImplem;

    private AttendeeDAOImplem attendeeDAOImplem;

    private LinearLayout layoutSendMessage;
    private ConstraintLayout layoutJoin;
    private Button joinButton;

    /**
     * Paging cursor sent by getBoardsMessages; it is replaced only by a positive "from" in a page
     * response, so it stays 0 until the server supplies one.
     */
    private int from = 0;
    /**
     * Highest message id known here, sent by the poll; it only grows, raised by page and poll
     * responses, by addMessage and by the reply screen's result, always under a lock on the
     * activity because page parsing runs on a worker thread.
     */
    private int last = 0;

    /**
     * Replies whose parent is not yet among the top-level messages; each loadMessages2 call
     * retries them through addNotFoundMessages, so they appear once their parent loads.
     */
    private ArrayList<MessageBoard> not_found = new ArrayList<>();
    /**
     * Request codes that onActivityResult switches on; they must stay distinct from each other and
     * from the literal codes used there and for the permission request.
     */
    private final int CAMERA = 3333;
    private final int GALLERY = 4444;
    private final int PDF = 777;
    private final int REPLIES = 5555;
    /**
     * Set by createImageFile just before the camera starts and carried through
     * onSaveInstanceState, because the CAMERA result reads the photo from this path even if the
     * activity was recreated meanwhile.
     */
    private String mCurrentPhotoPath;
    private RelativeLayout pdf_layout;
    private TextView pdf_text;
    private ImageView pdf_close;
    private RelativeLayout image_layout;
    private ImageView image_image;
    private ImageView image_close;
    private Bitmap bitmap;

    /**
     * Pending attachment as Base64; an empty string means none is selected, and the send button
     * uses that to choose between a text message and a file message.
     */
    private String selected_base64 = "";
    /**
     * Either "image" or "pdf" while an attachment is selected, sent as file_type and stored as the
     * new message's format.
     */
    private String selected_file_type = "";
    private MenuDAOImplem menuDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;

    private ImageView openDocs;

    private BoardMessageAdapter boardMessageAdapter;

    private static final String STATE_LIST = "State Adapter Data";
    /**
     * Top-level messages shown by the adapter, with replies nested in each item's getBoardsReply
     * list; new messages go to the bottom and older pages to the top. It is static and rebuilt in
     * each onCreate.
     */
    public static ArrayList<MessageBoard> messageBoardsFinal;

    /**
     * Created during activity construction on the main thread, so its posted polls run there and
     * may touch views directly.
     */
    private Handler handler = new Handler();
    private Runnable runnable;

    /**
     * Sent as reply_of with every post; nothing in this class assigns it, so messages sent from
     * this screen carry 0.
     */
    private int reply_of_message = 0;

    /**
     * The like toggle picks one of these two actions from the message's current liked flag.
     */
    private String action_like = "board_set_message_like";
    private String action_unlike = "board_unset_message_like";

    /**
     * Returns the default display's width in pixels, read from its metrics through the window
     * manager.
     */
    public static int getWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    private final int DOC = 555;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_messages);

        // Restores the camera photo path before any result can arrive, so a CAMERA result after
        // recreation still finds its file.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }

        // Applies the language saved in preferences when one is set; with an empty value the
        // system locale is kept.
        if(!PreferencesNorralix.getAppLang(BoardMessagesActivity.this).equals("")) {
            PreferencesApp.setLocale(BoardMessagesActivity.this, PreferencesNorralix.getAppLang(BoardMessagesActivity.this));
        }

        // The launching intent must carry extras; a missing idBoard or chatDisabled reads as 0 and
        // a missing name as null.
        Bundle extras = getIntent().getExtras();
        idBoard = extras.getInt("idBoard");
        name = extras.getString("name");
        chatDisable = extras.getInt("chatDisabled");

        // Resets the paging state and the pending replies so a new instance starts from the newest
        // page.
        refresh_enabled = false;
        from = 0;
        last = 0;

        not_found.clear();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable( new ColorDrawable(PreferencesNorralix.getColor(BoardMessagesActivity.this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(name);
        }

        // Sets up the image loader with memory and disk caching as defaults for the images that
        // are loaded through it.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(defaultOptions).build();
        ImageLoader.getInstance().init(config);

        //Selected PDF preview
        pdf_layout = (RelativeLayout) findViewById(R.id.board_pdf_layout);
        pdf_text = (TextView) findViewById(R.id.board_pdf_text);
        pdf_close = (ImageView) findViewById(R.id.board_pdf_close);

        // A corner radius of 200 px is larger than half of a small icon, so the white background
        // is drawn as a circle behind the close icon.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(200);
        shape.setColor(Color.WHITE);
        pdf_close.setBackground(shape);

        pdf_layout.setVisibility(View.GONE);

        // Closing the PDF preview drops the pending attachment, so the next send goes out as plain
        // text.
        pdf_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdf_layout.setVisibility(View.GONE);
                selected_base64 = "";
                selected_file_type = "";
            }
        });

        //Selected image preview
        image_layout = (RelativeLayout) findViewById(R.id.board_image_layout);
        image_image = (ImageView) findViewById(R.id.board_image_image);
        image_close = (ImageView) findViewById(R.id.board_image_close);

        GradientDrawable shape2 = new GradientDrawable();
        shape2.setCornerRadius(200);
        shape2.setColor(Color.WHITE);
        image_close.setBackground(shape2);

        image_layout.setVisibility(View.GONE);

        // Same as the PDF close button: hides the preview and clears the attachment and its type.
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_layout.setVisibility(View.GONE);
                selected_base64 = "";
                selected_file_type = "";
            }
        });

        //INIT OBJECTS
        textBoard = (EditText) findViewById(R.id.sendMessageBoard);
        spinKitView = (SpinKitView) findViewById(R.id.spin_kit_boards_activity);

        //messages
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshMessagesBoard);
        spinKitViewMessages = (SpinKitView) findViewById(R.id.spinMessagesBoards);
        sendMessageBoardId = (ImageView) findViewById(R.id.idMessagesBoards);
        emptyPageMessages = (EmptyPage) findViewById(R.id.no_messages_activity_board);

        layoutSendMessage = (LinearLayout) findViewById(R.id.board_layout_activity);
        layoutJoin =(ConstraintLayout) findViewById(R.id.board_join_channel_layout);
        joinButton = (Button) findViewById(R.id.board_join_button);

        //DB
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(BoardMessagesActivity.this);
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        boardsMessagesDAOImplem = daoFactory.createBoardsMessagesDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();
        menuDAOImplem = daoFactory.createMenuDAOImplem();

        //HTTP
        tokenShared = PreferencesNorralix.getToken(BoardMessagesActivity.this);

        //BOARD
        board = boardsDAOImplem.selectBoard(eventDatabase, idBoard);
        openDocs = (ImageView) findViewById(R.id.add_photo_message);

        //MESSAGES
        messageBoardsFinal = new ArrayList<>();

        // INIT RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.listMessagesBoard);


        // The attach button is shown only when the board allows images or PDFs, matching the
        // options showPictureDialog can offer.
        if (board.getChat_images() == 1 || board.getChat_pdf() == 1) {
            openDocs.setVisibility(View.VISIBLE);
        }else{
            openDocs.setVisibility(View.GONE);
        }

        //BUTTONS

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sendMessageBoardId.setImageTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getApplicationContext())));
        }

        sendMessageBoardId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without an attachment the trimmed text must be non-empty, so "   " sends
                // nothing; with an attachment an empty text is allowed. The button hides and a
                // spinner shows until the request answers.
                if (selected_base64.equals("")) {

                    if(!textBoard.getText().toString().trim().equals("")) {
                        sendMessageBoardId.setVisibility(View.GONE);
                        spinKitViewMessages.setVisibility(View.VISIBLE);
                        sendMessageChat(0, "", textBoard.getText().toString().trim(), "");
                    }

                }else{
                    sendMessageBoardId.setVisibility(View.GONE);
                    spinKitViewMessages.setVisibility(View.VISIBLE);
                    sendMessageChat(1, selected_base64, textBoard.getText().toString().trim(), selected_file_type);
                }
            }
        });


        // The attach button always asks about the camera permission first; the picker dialog opens
        // after the answer.
        openDocs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermisionCamera();
            }
        });

        //PAGE SWIPED REFRESHLAYOUT MESSAGES
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Each swipe after the first page asks for the next page using the current from
                // cursor; its result is prepended by AsyncLoad.
                if(refresh_enabled) {
                    getBoardsMessages();
                }else{

                    if(refreshLayout!=null) {
                        refreshLayout.setRefreshing(false);
                    }

                }

            }
        });

        // The adapter receives the shared list and forwards row actions back here: open the
        // author, toggle a like, show replies, reply, and open a photo.
        boardMessageAdapter = new BoardMessageAdapter(BoardMessagesActivity.this, chatDisable, messageBoardsFinal,
                new BoardMessageAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(MessageBoard messageBoard) {

                        // Looks the author up through the map screen's static database; an id of 0
                        // is treated as no attendee found and nothing opens.
                        Attendee attendee = new DAOFactory().createAttendeeDAO().selectAttendee(MapNorralixActivity.eventDatabase, messageBoard.getUser());

                        if(attendee.getId()!=0){

                            ArrayList<Attendee> all_attendees_list = new ArrayList<>();
                            all_attendees_list.clear();
                            all_attendees_list.add(attendee);

                            // The detail screen gets a one-element list with index 0 and single
                            // set to 1, so it shows just this attendee.
                            Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);

                            Bundle bundle = new Bundle();
                            intent.putExtra("indexAttendee", 0);
                            intent.putExtra("listaAttendees", all_attendees_list);
                            intent.putExtra("single", 1);

                            intent.putExtras(bundle);

                            BoardMessagesActivity.this.startActivity(intent);

                        }

                    }

                    @Override
                    public void likeMessage(MessageBoard messageBoard) {

                        // Liked 0 sends the like action and any other value sends the unlike
                        // action; the counters change only after the server answers.
                        if(messageBoard.getLiked()==0) {
                            likeMessageBoard(action_like, messageBoard);
                        }else{
                            likeMessageBoard(action_unlike, messageBoard);
                        }
                    }

                    @Override
                    public void seeReplies(MessageBoard messageBoard) {

                        // The reply screen gets the message, the board, the image flag and the
                        // current last id; its result is handled under REPLIES in
                        // onActivityResult.
                        Intent intent = new Intent(getApplicationContext(), BoardReplyActivity.class);
                        intent.putExtra("objectMessage", messageBoard);
                        intent.putExtra("board", board);
                        intent.putExtra("photo", board.getChat_images());
                        intent.putExtra("last",last);
                        startActivityForResult(intent, REPLIES);

                    }

                    @Override
                    public void replyMessage(MessageBoard messageBoard) {

                    }

                    // Opens the message's file in a borderless dialog with a zoomable image; a tap
                    // on the image closes it.
                    @Override
                    public void openPhoto(MessageBoard messageBoard, ImageView imageView) {

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BoardMessagesActivity.this);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        View dialogView = inflater.inflate(R.layout.open_image_transparent_background, null);
                        dialogBuilder.setView(dialogView);
                        dialogBuilder.setCancelable(true);

                        final AlertDialog alertDialog = dialogBuilder.create();

                        // A transparent window background lets only the image show over the dimmed
                        // screen.
                        alertDialog.getWindow().setBackgroundDrawable(
                                new ColorDrawable(android.graphics.Color.TRANSPARENT));

                        final TouchImageView dialog_image = (TouchImageView) dialogView.findViewById(R.id.open_image);

                        Picasso.get().load(messageBoard.getFile()).into(dialog_image);

                        // Resets any zoom so the picture opens at its fitted size.
                        if (dialog_image.isZoomed()) {
                            dialog_image.setZoom(0);
                        }

                        dialog_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });

                        alertDialog.show();
                    }
                },
                attendeeDAOImplem,
                eventDatabase

        );

        // A vertical linear list; positions run from the top, so scrolling to size minus one shows
        // the newest message.
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(boardMessageAdapter);

        //layout send message
        if(chatDisable==1){
            layoutSendMessage.setVisibility(View.GONE);
        }else{
            layoutSendMessage.setVisibility(View.VISIBLE);
        }

        //join
        checkJoinChannel();

        joinButton.setBackgroundColor(PreferencesNorralix.getColor(BoardMessagesActivity.this.getApplicationContext()));

        // Opens a confirmation dialog that cannot be dismissed by tapping outside; only the close,
        // No and Yes buttons end it, and only Yes calls joinChat.
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BoardMessagesActivity.this);
                LayoutInflater inflater2 = (LayoutInflater) BoardMessagesActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                View dialogView2 = inflater2.inflate(R.layout.dialog_export_leads, null);
                dialogBuilder.setView(dialogView2);
                dialogBuilder.setCancelable(false);

                final ImageView icon_leads = (ImageView) dialogView2.findViewById(R.id.export_leads_icon);
                icon_leads.setImageDrawable(getResources().getDrawable(R.drawable.ic_group));

                final TextView title_leads = (TextView) dialogView2.findViewById(R.id.export_leads_title_text);
                title_leads.setText(getResources().getString(R.string.join_title));

                final TextView text_leads = (TextView) dialogView2.findViewById(R.id.export_leads_text);
                text_leads.setText(getResources().getString(R.string.sure));

                final AlertDialog alertDialog = dialogBuilder.create();

                ImageButton close = (ImageButton) dialogView2.findViewById(R.id.export_leads_close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                final Button no = (Button) dialogView2.findViewById(R.id.export_leads_button_no);
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                final Button yes = (Button) dialogView2.findViewById(R.id.export_leads_button_yes);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        joinChat();
                        alertDialog.dismiss();
                    }
                });

                // Tints both buttons with the app color taken from preferences.
                yes.getBackground().setColorFilter(PreferencesNorralix.getColor(BoardMessagesActivity.this.getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                no.getBackground().setColorFilter(PreferencesNorralix.getColor(BoardMessagesActivity.this.getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

                // The No button then gets an outlined rounded shape in the same color, with text
                // in that color.
                GradientDrawable shape = new GradientDrawable();
                shape.setStroke(2, PreferencesNorralix.getColor(BoardMessagesActivity.this.getApplicationContext()));
                shape.setCornerRadius(5);
                no.setBackground(shape);

                no.setTextColor(PreferencesNorralix.getColor(BoardMessagesActivity.this.getApplicationContext()));

                alertDialog.show();

                BoardMessagesActivity.this.setTitle(name);

            }
        });

        //DELETE MESSAGES
        boardsMessagesDAOImplem.delete(eventDatabase);

        // The first page is requested with from equal to 0.
        getBoardsMessages();

        // Clears the board badges on the map screen's static views because the user is now looking
        // at the board.
        MapNorralixActivity.textViewBoard.setText("");

        if (MapNorralixActivity.boardPosition != -1) {
            MapNorralixActivity.bottomNavigation.setNotification(new AHNotification(), MapNorralixActivity.boardPosition);
        }

        // The drawer icon keeps its notification variant only while the unread total in
        // preferences is above 0 and the boards flag on the map screen is 0.
        if (PreferencesNorralix.getTotalNoRead(getApplicationContext()) == 0) {

            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            MapNorralixActivity.textViewBoard.setText("");

        } else if (MapNorralixActivity.MIGA_BOARDS == 0) {
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);

        } else {
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera file path across recreation; onCreate reads it back.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The home arrow closes this screen; the info item opens the board details for the
            // same id.
            case android.R.id.home:
                this.finish();
                return true;
            case R.id.info_board:
                Intent infoIntent = new Intent(getApplicationContext(), BoardDetailActivity.class);
                infoIntent.putExtra("id_board", idBoard);
                startActivity(infoIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removing every callback stops the polling chain started in onResume, so no request is
        // sent while the screen is hidden.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // Stops any swipe spinner so it is not left running when the user comes back.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    protected void onResume() {

        // Redraws the rows so any change made to shared message objects while the screen was
        // hidden shows up.
        if (boardMessageAdapter != null) {
            boardMessageAdapter.notifyDataSetChanged();
        }

        // Reloads the board so a join stored elsewhere is reflected before checkJoinChannel reads
        // its users.
        board = boardsDAOImplem.selectBoard(eventDatabase, idBoard);

        checkJoinChannel();

        super.onResume();

        // Poll for new messages every 10 seconds while visible
        handler.postDelayed(runnable = new Runnable() {
            public void run() {

                getNewBoardMessages();

                handler.postDelayed(runnable, 10000);
            }
        }, 10000);
    }

    /**
     * Splits the comma-separated user ids and compares each with the own id as whole strings, so
     * id "12" matches "4,30,12" while id "3" does not match "30".
     */
    public void checkJoinChannel(){

        String [] array = board.getUsers().split(",");
        boolean found = false;

        for (String string : array) {
            if(string.equals(PreferencesNorralix.getId(BoardMessagesActivity.this))){
                found = true;
            }
        }

        if(found){
            layoutJoin.setVisibility(View.GONE);
        }else{
            layoutJoin.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_info_board, menu);
        return true;
    }

    private void joinChat() {

        // Asks the server to add the user to this board; on success the join bar hides and the
        // board's user list in the local store gains the own id.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // Throws when error or error_name is missing, which ends in the catch
                            // and leaves everything unchanged.
                            parseJSONJoin(response);
                            if (new JSONObject(response).getInt("error") != 0) {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        layoutJoin.setVisibility(View.GONE);

                        // After a success with error 0 the own id is appended to users and the
                        // board is stored. checkJoinChannel then finds it on the next resume.
                        // Example: "4,30" becomes "4,30,12". Any other outcome changes nothing.
                        String [] array = board.getUsers().split(",");
                        final List<String> arrayModificated = new ArrayList<>(Arrays.asList(array));

                        arrayModificated.add(PreferencesNorralix.getId(getApplicationContext()));
                        board.setUsers(TextUtils.join(",", arrayModificated));

                        boardsDAOImplem.insert(board, eventDatabase);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On a network failure the composer hides and the join bar stays visible,
                        // so the user can try again.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        layoutSendMessage.setVisibility(View.GONE);
                        layoutJoin.setVisibility(View.VISIBLE);
                        spinKitViewMessages.setVisibility(View.GONE);

                    }

                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_inscribed");
                params.put("board", String.valueOf(idBoard));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", tokenShared);
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;

            }

        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Checks that the response has error and error_name, throwing JSONException otherwise, and
     * logs the error code.
     */
    private void parseJSONJoin(String response) throws JSONException {

        JSONObject node = new JSONObject(response);

        int error = node.getInt("error");
        String error_name = node.getString("error_name");

        Log.e("HOLAD", "parseJSONJoin: " + error);

    }

    /**
     * Posts one message: type 0 with an empty file for text, or type 1 with Base64 data in file
     * and "image" or "pdf" in file_type.
     */
    private void sendMessageChat(final int type, final String file, final String message, final String format) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // Whether the parse succeeds or not, the send button comes back and
                            // the spinner hides once the server answers.
                            parseJSONsendMessageChat(response, format);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        sendMessageBoardId.setVisibility(View.VISIBLE);
                        spinKitViewMessages.setVisibility(View.GONE);

                        // Hides the empty-board view because a message was just posted.
                        if (emptyPageMessages.getVisibility() == View.VISIBLE) {
                            emptyPageMessages.setVisibility(View.GONE);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On a network failure the text and any attachment stay in place, so a new
                        // tap sends them again.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        sendMessageBoardId.setVisibility(View.VISIBLE);
                        spinKitViewMessages.setVisibility(View.GONE);

                    }

                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_add_message");
                params.put("board", String.valueOf(idBoard));
                params.put("os", "android");
                params.put("message", message);
                params.put("reply_of", String.valueOf(reply_of_message));
                params.put("token", tokenShared);
                params.put("type", String.valueOf(type));
                params.put("file", file);
                params.put("file_type", format);
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                return params;

            }

        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Reads error first; only when it is 0 does it parse the "result" string as a second JSON
     * object describing the stored message.
     */
    private void parseJSONsendMessageChat(String response, String format) throws JSONException {

        JSONObject node = new JSONObject(response);

        int error = node.getInt("error");
        String error_name = node.getString("error_name");

        String result = node.getString("result");

        if (error == 0) {

            JSONObject jSONObject = new JSONObject(result);

            //VALUES

            MessageBoard messageBoard = new MessageBoard();

            int id = jSONObject.getInt("id");
            int user = jSONObject.getInt("user");
            String message = jSONObject.getString("message");
            String date = jSONObject.getString("date");
            int reply_of = jSONObject.getInt("reply_of");
            int times_liked = jSONObject.getInt("times_liked");
            int liked = jSONObject.getInt("liked");
            int type = jSONObject.getInt("type");
            String file = jSONObject.getString("file");

            messageBoard.setId(id);
            messageBoard.setUser(user);
            messageBoard.setMessage(message);

            messageBoard.setDate(date);
            messageBoard.setId_board(idBoard);
            // The own message is stored as already read, and its format comes from the caller
            // because this response is not read for one.
            messageBoard.setReaded(1);
            messageBoard.setReply_of(reply_of);
            messageBoard.setTimes_liked(times_liked);
            messageBoard.setLiked(liked);
            messageBoard.setType(type);
            messageBoard.setFile(file);
            messageBoard.setFormat(format);

            // The thumbnail is optional and is set only when the response has it.
            if(jSONObject.has("thumb")) {
                messageBoard.setThumb(jSONObject.getString("thumb"));
            }

            //INSERT DB
            boardsMessagesDAOImplem.insert(messageBoard, eventDatabase);

            // Shows the message at the bottom and raises last only when it directly follows it.
            addMessage(messageBoard);

            // The composer and the attachment are cleared only on success, so a rejected message
            // can be sent again as it was.
            textBoard.setText("");
            textBoard.setHint(getResources().getString(R.string.placeholder_messageBox));

            sendMessageBoardId.setVisibility(View.VISIBLE);
            spinKitViewMessages.setVisibility(View.GONE);

            pdf_layout.setVisibility(View.GONE);
            image_layout.setVisibility(View.GONE);

            selected_base64 = "";
            selected_file_type = "";

            // Tells the server the board is read now that the own message is the newest.
            setMessageReaded();

        }

    }

    /**
     * Appends one message and scrolls to the bottom. It raises last to this id only when it
     * directly follows last, so no other message is skipped; the poll skips it if returned again.
     */
    public void addMessage(MessageBoard messageBoard) {

        // addMessage reuses loadMessages2 with a one-element list, so a reply still nests under
        // its parent.
        ArrayList<MessageBoard> virtualListBoards = new ArrayList<>();
        virtualListBoards.add(messageBoard);

        loadMessages2(virtualListBoards, true);

        // Scrolls to the last top-level item so the new message is visible.
        layoutManager.scrollToPosition(messageBoardsFinal.size()-1);
        boardMessageAdapter.updateReplies();
        boardMessageAdapter.notifyDataSetChanged();

        synchronized (BoardMessagesActivity.this) {
            if (messageBoard.getId() == last + 1) {
                last = messageBoard.getId();
            }
        }

    }

    /**
     * Requests one page of messages starting at the from cursor; the response is parsed and merged
     * by AsyncLoad.
     */
    private void getBoardsMessages() {

        StringRequest messagesRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("bbbbbbbbbbbbbbbbbb_all", "" + response);

                        // Parsing and database inserts run on a worker thread; AsyncTask.execute
                        // runs such tasks one after another.
                        new AsyncLoad().execute(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(getApplicationContext(),  getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        // On failure the loading spinner and the swipe spinner stop, and
                        // refresh_enabled is left as it was.
                        spinKitView.setVisibility(View.GONE);

                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }

                    }

                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("action", "channel_get_messages");
                parametros.put("channel", String.valueOf(idBoard));
                parametros.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                parametros.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                parametros.put("os", "android");
                parametros.put("from", String.valueOf(from));
                parametros.put("lang", Locale.getDefault().getLanguage());

                return parametros;

            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(messagesRequest);

    }

    /**
     * Parses a page response on a worker thread and merges it into the shown list on the main
     * thread.
     */
    private class AsyncLoad extends AsyncTask<String, String, ArrayList<MessageBoard>> {

        @Override
        protected ArrayList<MessageBoard> doInBackground(String... strings) {

            ArrayList<MessageBoard> messageBoards = new ArrayList<>();

            try {
                // A malformed response drops the whole page and returns an empty list, so
                // onPostExecute still ends the refresh and shows the empty view when nothing is
                // loaded.
                messageBoards = parseJSONgetBoardsMessages(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return messageBoards;
        }

        @Override
        protected void onPostExecute(ArrayList<MessageBoard> messageBoards) {
            super.onPostExecute(messageBoards);

            spinKitView.setVisibility(View.GONE);

            // The size before merging gives how many rows were added at the top: 20 before and 35
            // after means rows 0 to 14 are new.
            int size_original = messageBoardsFinal.size();

            boolean empty = messageBoardsFinal.size() == 0;

            if (messageBoardsFinal.size() > 0) {
                messageBoardsFinal.get(0).getId();
            }

            // Older pages are prepended to the top of the list
            loadMessages2(messageBoards, false);

            // On the first load the list scrolls to its end and redraws fully; later pages are
            // announced as a range inserted at position 0 so the visible rows stay where they are.
            if (empty) {

                layoutManager.scrollToPosition(messageBoardsFinal.size() - 1);
                boardMessageAdapter.updateReplies();
                boardMessageAdapter.notifyDataSetChanged();

            } else {

                boardMessageAdapter.notifyItemRangeInserted(0, messageBoardsFinal.size() - size_original);
                boardMessageAdapter.updateReplies();
            }

            if (messageBoardsFinal.size() > 0) {
                emptyPageMessages.setVisibility(View.GONE);
            } else {
                emptyPageMessages.setVisibility(View.VISIBLE);
            }

            // From here on a swipe loads the next page.
            refresh_enabled = true;

            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

            // Marks the board read once a page has been shown.
            setMessageReaded();
        }

    }

    /**
     * Turns a page response into MessageBoard objects, writes each to the local store and returns
     * them in response order.
     */
    private ArrayList<MessageBoard> parseJSONgetBoardsMessages(String response) throws JSONException {

        ArrayList<MessageBoard> virtualListBoards = new ArrayList<>();

        JSONObject node = new JSONObject(response);
        JSONObject jsonObject;

        int error = node.getInt("error");
        String error_name = node.getString("error_name");

        // The cursors are updated before error is checked, so a response reporting an error still
        // moves from and last when it carries them.
        synchronized (BoardMessagesActivity.this) {
            if (node.has("from") && node.getInt("from") > 0) {
                from = node.getInt("from");
            }

            // last is raised only upward, so an older page cannot pull it back below a newer id
            // that was already seen.
            if(node.has("last") &&  node.getInt("last") > last){
                last = node.getInt("last");
            }
        }

        if (error == 0) {

            JSONArray array = node.getJSONArray("results");

            for (int i = 0; i < array.length(); i++) {
                jsonObject = array.getJSONObject(i);

                //VALUES
                MessageBoard messageBoard = new MessageBoard();

                int id = jsonObject.getInt("id");
                int user = jsonObject.getInt("user");
                String message = jsonObject.getString("message");
                String date = jsonObject.getString("date");
                int reply_of = jsonObject.getInt("reply_of");
                int times_liked = jsonObject.getInt("times_liked");
                int liked = jsonObject.getInt("liked");
                int type = jsonObject.getInt("type");
                String file = jsonObject.getString("file");

                // Format is optional in page items and is left unset when the key is missing.
                if(jsonObject.has("format")) {
                    messageBoard.setFormat(jsonObject.getString("format"));
                }

                messageBoard.setFile(file);
                messageBoard.setType(type);

                messageBoard.setId(id);
                messageBoard.setUser(user);
                messageBoard.setMessage(message);

                messageBoard.setDate(date);
                messageBoard.setId_board(idBoard);
                messageBoard.setReply_of(reply_of);
                messageBoard.setTimes_liked(times_liked);
                messageBoard.setLiked(liked);

                if(jsonObject.has("thumb")) {
                    messageBoard.setThumb(jsonObject.getString("thumb"));
                }

                //INSERT DB
                boardsMessagesDAOImplem.insert(messageBoard, eventDatabase);

                virtualListBoards.add(messageBoard);
            }

        }

        return virtualListBoards;

    }

    /**
     * Top-level messages (reply_of 0) go to the end when add is true or to the front otherwise;
     * with add false, input [5,6,7] ends up as 7,6,5 ahead of the existing items. Replies go into
     * their parent's reply list, and only top-level items are searched for a parent.
     */
    private void loadMessages2(ArrayList<MessageBoard> messageBoards, boolean add) {

        for(MessageBoard newMessage : messageBoards){

            if(newMessage.getReply_of()==0){

                // The duplicate check uses List.contains, so what counts as the same message
                // depends on MessageBoard.equals.
                if(!messageBoardsFinal.contains(newMessage)) {
                    if (add) {
                        messageBoardsFinal.add(newMessage);
                    } else {
                        messageBoardsFinal.add(0, newMessage);
                    }
                }

            }else{

                boolean found = false;

                for(MessageBoard actualMensaje : messageBoardsFinal){

                    if(newMessage.getReply_of() == actualMensaje.getId()){

                        found = true;

                        if(!actualMensaje.getBoardsReply().contains(newMessage)){
                            // Each new reply is put at the front of its parent's reply list,
                            // unless the list already contains it.
                            actualMensaje.getBoardsReply().add(0, newMessage);
                        }

                    }

                }

                // Replies whose parent is not loaded yet are kept for later
                if(!found){
                    not_found.add(newMessage);
                }

            }

        }

        // Retries the parked replies, which also catches a reply placed before its parent in the
        // same batch.
        addNotFoundMessages();

    }

    /**
     * Attaches each parked reply whose parent is now shown and keeps the others; for a batch
     * [reply to 9, message 9], the reply is parked first and attached here once message 9 has been
     * added.
     */
    private void addNotFoundMessages(){

        for(MessageBoard newMess : not_found){

            if(newMess.getReply_of()==0){

                if(!messageBoardsFinal.contains(newMess)) {
                    messageBoardsFinal.add(0, newMess);
                }

            }else{

                for(MessageBoard actualMensaje : messageBoardsFinal){

                    if(newMess.getReply_of() == actualMensaje.getId()){

                        // Both branches mark the reply as placed so it is removed from the pending
                        // list below.
                        if(actualMensaje.getBoardsReply().contains(newMess)){

                            newMess.setAdded(1);

                        }else{

                            newMess.setAdded(1);
                            actualMensaje.getBoardsReply().add(0, newMess);

                        }

                    }

                }

            }

        }

        // The pending list is rebuilt after the loop because removing items while iterating over
        // it would throw ConcurrentModificationException.
        List<MessageBoard> newList = new ArrayList<MessageBoard>();

        for(MessageBoard newMessage : not_found){

            if(newMessage.getAdded()==0){
                newList.add(newMessage);
            }
        }

        not_found.clear();
        not_found.addAll(newList);

    }

    /**
     * Poll request for messages after last; failures are ignored and the next tick tries again.
     */
    private void getNewBoardMessages() {

        StringRequest getNewBoardMessages = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("bbbbbbbbbbbbbbbbbb_news", "" + response);

                        try {
                            parseJSONgetNewBoardMessages(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs after every poll response, even an empty one, so the board stays
                        // marked read while the screen is open.
                        setMessageReaded();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("action", "channel_get_news");
                parametros.put("channel", String.valueOf(idBoard));
                parametros.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                parametros.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                parametros.put("os", "android");
                parametros.put("lang", Locale.getDefault().getLanguage());
                parametros.put("last", String.valueOf(last));

                return parametros;

            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(getNewBoardMessages);

    }

    /**
     * Parses a poll response, raises last if the response carries a higher value, stores each
     * message and appends them at the bottom.
     */
    private void parseJSONgetNewBoardMessages(String response) throws JSONException {

        JSONObject node = new JSONObject(response);
        JSONObject jsonObject;

        int error = node.getInt("error");
        String error_name = node.getString("error_name");

        synchronized (BoardMessagesActivity.this) {
            if(node.has("last") &&  node.getInt("last") > last){
                last = node.getInt("last");
            }
        }

        if (error == 0) {

            ArrayList<MessageBoard> newList = new ArrayList<>();

            JSONArray array = node.getJSONArray("results");

            for (int i = 0; i < array.length(); i++) {
                jsonObject = array.getJSONObject(i);

                //VALUES
                MessageBoard messageBoard = new MessageBoard();

                int id = jsonObject.getInt("id");
                int user = jsonObject.getInt("user");
                String message = jsonObject.getString("message");
                String date = jsonObject.getString("date");
                int reply_of = jsonObject.getInt("reply_of");
                int times_liked = jsonObject.getInt("times_liked");
                int liked = jsonObject.getInt("liked");
                int type = jsonObject.getInt("type");
                String file = jsonObject.getString("file");

                if(jsonObject.has("format")) {
                    messageBoard.setFormat(jsonObject.getString("format"));
                }

                messageBoard.setFile(file);
                messageBoard.setType(type);

                messageBoard.setId(id);

                messageBoard.setUser(user);
                messageBoard.setMessage(message);

                messageBoard.setDate(date);
                messageBoard.setId_board(idBoard);

                messageBoard.setReply_of(reply_of);
                messageBoard.setTimes_liked(times_liked);
                messageBoard.setLiked(liked);

                if(jsonObject.has("thumb")) {
                    messageBoard.setThumb(jsonObject.getString("thumb"));
                }

                //INSERT DB
                boardsMessagesDAOImplem.insert(messageBoard, eventDatabase);

                newList.add(messageBoard);

            }

            // The list is touched only when messages arrived, so an empty poll does not scroll
            // away from where the user is reading.
            if(newList.size()>0) {

                loadMessages2(newList, true);
                layoutManager.scrollToPosition(messageBoardsFinal.size()-1);
                boardMessageAdapter.updateReplies();
                boardMessageAdapter.notifyDataSetChanged();

            }

        }

    }

    /**
     * Tells the server that the user has read this board; the answer updates the list on the
     * boards screen.
     */
    private void setMessageReaded() {

        StringRequest setMessageReaded = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("readedHe", "onResponse: " + response);

                        try {
                            parseJSONsetMessageReaded(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("action", "board_set_readed");
                parametros.put("board", String.valueOf(idBoard));
                parametros.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                parametros.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                parametros.put("os", "android");
                parametros.put("lang", Locale.getDefault().getLanguage());

                return parametros;

            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(setMessageReaded);

    }

    /**
     * On success clears the read flag of this board in the boards screen's static list and redraws
     * that screen's adapter; both must already exist.
     */
    private void parseJSONsetMessageReaded(String response) throws JSONException {

        JSONObject node = new JSONObject(response);

        int error = node.getInt("error");
        String error_name = node.getString("error_name");

        if (error == 0) {

            ArrayList<Board> aux_list = new ArrayList<>();

            for (int i = 0; i < MapBoardFragment.boardArrayList.size(); i++) {

                if (MapBoardFragment.boardArrayList.get(i).getId() == idBoard) {
                    MapBoardFragment.boardArrayList.get(i).setReaded(0);
                }

            }

            // Copying out, clearing and adding back leaves the same boards in the same order.
            aux_list.addAll(MapBoardFragment.boardArrayList);
            MapBoardFragment.boardArrayList.clear();
            MapBoardFragment.boardArrayList.addAll(aux_list);

            MapBoardFragment.newBoardRecyclerAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Sends a like or unlike for one message; failures are ignored and leave the counters
     * unchanged.
     */
    private void likeMessageBoard(final String action, final MessageBoard messageBoard) {

        StringRequest likeMessageBoard = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            parseJSONlikeMessageBoard(response, action, messageBoard);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("action", action);
                parametros.put("message_id", String.valueOf(messageBoard.getId()));
                parametros.put("board", String.valueOf(idBoard));
                parametros.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                parametros.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                parametros.put("os", "android");
                parametros.put("lang", Locale.getDefault().getLanguage());
                return parametros;

            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(likeMessageBoard);

    }

    private void parseJSONlikeMessageBoard(String response, String action, MessageBoard messageBoard) throws JSONException {

        JSONObject node = new JSONObject(response);

        int error = node.getInt("error");
        String error_name = node.getString("error_name");

        if (error == 0) {

            // The flip uses the message's liked flag at response time: liked 0 with 4 likes
            // becomes liked 1 with 5, liked 1 with 5 goes back to 0 with 4.
            if(messageBoard.getLiked()==0){
                clickLikeMsg(messageBoard, 1, +1);
            }else{
                clickLikeMsg(messageBoard, 0, -1);
            }

        }

    }

    /**
     * Stores the new flag, then finds the message among top-level items and their direct replies,
     * changes its counter by quantity and stores the new total.
     */
    public void clickLikeMsg(MessageBoard messageBoard, int liked, int quantity) {

        boardsMessagesDAOImplem.likeMessage(eventDatabase, messageBoard.getId(), liked);

        for(MessageBoard newMensaje : messageBoardsFinal){

            if(newMensaje.getId() == messageBoard.getId()){
                newMensaje.setLiked(liked);
                newMensaje.setTimes_liked(newMensaje.getTimes_liked() + quantity);
                boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, newMensaje);
            }else {

                for(MessageBoard replies : newMensaje.getBoardsReply() ){

                    if(replies.getId() == messageBoard.getId()){
                        replies.setLiked(liked);
                        replies.setTimes_liked(replies.getTimes_liked() + quantity);
                        boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, replies);
                    }

                }

            }

            // This redraw runs once for every top-level item visited, not only for the one that
            // changed.
            boardMessageAdapter.updateReplies();
            boardMessageAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Camera permission is asked before any option is shown, including gallery and PDF. If it is
     * denied, the dialog opens without the camera option. The request code 999 must match
     * onRequestPermissionsResult.
     */
    private void checkPermisionCamera(){

        // The runtime permission check matters only on API 23 and later; older versions grant
        // permissions at install.
        if (ContextCompat.checkSelfPermission(BoardMessagesActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BoardMessagesActivity.this, new String[]{Manifest.permission.CAMERA}, 999);
        } else {
            showPictureDialog();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 999: {
                // Granted or not, the dialog opens; it offers the camera only with the grant.
                showPictureDialog();
                return;
            }
        }
    }

    /**
     * Builds the picker from the board's flags: the camera needs chat_images and the granted
     * permission, the gallery needs chat_images, and PDF needs chat_pdf.
     */
    private void showPictureDialog(){

        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);

        List<String> options = new ArrayList<>();

        if (board.getChat_images() == 1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                options.add(getString(R.string.sheet_camera));
            options.add(getString(R.string.sheet_cameraRoll));
        }

        if (board.getChat_pdf() == 1) {
            options.add(getString(R.string.sheet_pdf));
        }

        final List<String> finalOptions = options;

        String [] optionLabels = new String[options.size()];
        optionLabels = options.toArray(optionLabels);

        pictureDialog.setItems(optionLabels, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Options are matched by label text because positions shift: with images on, the
            // camera denied and PDFs on, the list is [gallery, PDF] and item 1 is the PDF.
            String opcion = finalOptions.get(which);

            if (opcion.equals(getString(R.string.sheet_camera))) {
                takePhotoFromCamera();
            }

            if (opcion.equals(getString(R.string.sheet_cameraRoll))) {
                choosePhotoFromGallary();
            }

            if (opcion.equals(getString(R.string.sheet_pdf))) {

                // Lets any app that provides content pick a PDF; the result arrives under the PDF
                // request code.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("application/pdf");
                BoardMessagesActivity.this.startActivityForResult(Intent.createChooser(intent, "Select File"), PDF);

            }

        }

        });

        pictureDialog.show();

    }

    /**
     * Picks from the shared image collection; the chosen URI is read in the GALLERY case.
     */
    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, GALLERY);
    }

    private void takePhotoFromCamera() {
        // The camera starts only if some app can take the picture and the output file could be
        // created; otherwise nothing happens.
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
                // The authority string must match a FileProvider declared in the app manifest, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.norralix.primavera2018.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                this.startActivityForResult(takePictureIntent, CAMERA);
            }
        }
    }

    /**
     * Creates an empty JPEG file in the app's own external pictures folder; createTempFile adds a
     * unique part between prefix and suffix so two shots in the same second do not clash.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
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

    private void takeDocuments(){
        Intent chooseFile;
        chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        // Opens a content chooser filtered by the given MIME type and reports back under the DOC
        // request code.
        chooseFile.setType("file/*");
        startActivityForResult(chooseFile, DOC);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, so a cancelled pick keeps any earlier
        // selection.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case GALLERY:
                    if (data != null) {
                        Uri contentURI = data.getData();
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(BoardMessagesActivity.this.getContentResolver(), contentURI);

                            // The image is fitted into 1200 px on its longer side before encoding,
                            // to bound the size of the Base64 upload.
                            bitmap = scaleDown(bitmap, 1200, true);

                            selected_base64 = BitMapToString(bitmap);
                            selected_file_type = "image";
                            pdf_layout.setVisibility(View.GONE);
                            image_layout.setVisibility(View.VISIBLE);
                            image_image.setImageBitmap(bitmap);

                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(BoardMessagesActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;

                case PDF:

                    // The chosen document's URI must be present here; its display name is read for
                    // the preview label.
                    Uri uri = data.getData();
                    String uriString = uri.toString();

                    File myFile = new File(uriString);
                    myFile.getAbsolutePath();
                    String displayName = "";

                    // Content URIs give the name from the provider's display name column, file
                    // URIs give the last path segment, and any other scheme leaves the label
                    // empty.
                    if (uriString.startsWith("content://")) {
                        Cursor cursor = null;
                        try {
                            cursor = BoardMessagesActivity.this.getApplicationContext().getContentResolver().query(uri, null, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } else if (uriString.startsWith("file://")) {
                        displayName = myFile.getName();
                    }

                    InputStream pdfStream = null;
                    try {
                        pdfStream = getContentResolver().openInputStream(uri);
                        // The whole PDF is read into memory and encoded; if reading fails, the
                        // previous selection and previews stay as they were.
                        selected_base64 = Base64.encodeToString(readBytes(pdfStream), Base64.DEFAULT);
                        selected_file_type = "pdf";
                        image_layout.setVisibility(View.GONE);
                        pdf_layout.setVisibility(View.VISIBLE);
                        pdf_text.setText(displayName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (pdfStream != null) {
                            try {
                                pdfStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    break;

                case CAMERA:

                    // Reads the photo the camera wrote to the saved path; if it cannot be decoded,
                    // nothing changes.
                    File imgFile = new File(mCurrentPhotoPath);
                    Bitmap myBitmap = null;
                    try {
                        myBitmap = MediaStore.Images.Media.getBitmap(BoardMessagesActivity.this.getApplicationContext().getContentResolver(), Uri.fromFile(imgFile));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (myBitmap != null) {
                        myBitmap = scaleDown(myBitmap, 1200, true);
                        selected_base64 = BitMapToString(myBitmap);
                        selected_file_type = "image";
                        pdf_layout.setVisibility(View.GONE);
                        image_layout.setVisibility(View.VISIBLE);
                        image_image.setImageBitmap(myBitmap);
                    }

                    break;

                // Image with text returned by another screen, sent right away
                case 1234:

                    // The picture is sent right away as a type 1 image message with the returned
                    // text; unlike gallery and camera picks, it is encoded without scaling down.
                    try {

                        Uri image_uri = (Uri) data.getParcelableExtra("image");
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), image_uri);
                        String encodedImage = BitMapToString(bitmap);
                        String messageText = data.getStringExtra("text");
                        sendMessageBoardId.setVisibility(View.GONE);
                        spinKitViewMessages.setVisibility(View.VISIBLE);
                        sendMessageChat(1, encodedImage, messageText, "image");

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;

                // Messages sent on the reply screen come back here and are appended. last is
                // raised to the reply screen's last, so no message it skipped is lost here.
                case REPLIES:

                    if(data.hasExtra("messages")){

                        // The returned list goes through loadMessages2, so new replies nest under
                        // their parents and duplicates are skipped.
                        ArrayList messages = (ArrayList<MessageBoard>) data.getSerializableExtra("messages");

                        loadMessages2(messages, true);
                        boardMessageAdapter.updateReplies();
                        boardMessageAdapter.notifyDataSetChanged();

                        synchronized (BoardMessagesActivity.this) {
                            int replyLast = data.getIntExtra("last", 0);
                            if(replyLast > last){
                                last = replyLast;
                            }
                        }

                        setMessageReaded();

                    }

                    break;

            }

        }

    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1 and returns all the bytes;
     * closing the stream is left to the caller.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int len = 0;

        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        return byteBuffer.toByteArray();

    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and then as Base64; the DEFAULT flag wraps the
     * output into lines.
     */
    public String BitMapToString(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] b = baos.toByteArray();
        String encoded = Base64.encodeToString(b, Base64.DEFAULT);
        return encoded;

    }

    /**
     * Scales by the smaller of the two ratios so the image fits in a square of maxImageSize:
     * 4000x3000 with 1200 gives ratio 0.3 and 1200x900, while 600x400 gives ratio 2 and is
     * enlarged to 1200x800.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());

        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height, filter);
        return newBitmap;
    }

}
