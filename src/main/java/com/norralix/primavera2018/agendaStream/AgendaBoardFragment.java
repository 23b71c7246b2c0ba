/*
 * Shows one board's message thread inside a fragment and lets the user read messages, post text,
 * images or a PDF, like messages and join the board. Every request is a Volley POST to one
 * endpoint, chosen by its action parameter. getBoardsMessages loads older pages using the from
 * cursor and parses them on an AsyncTask. getNewBoardMessages fetches messages after the last
 * cursor; socket events and a ten-second poll started in onResume trigger it. Both paths save rows
 * through the DAO and merge them into the static messageBoardsFinal list via loadMessages2, which
 * nests replies under parents and parks orphans in not_found; setMessageReaded then marks the
 * board read.
 */
package com.norralix.primavera2018.agendaStream;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.github.nkzawa.socketio.client.Socket;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.CustomView.TouchImageView;
import com.norralix.primavera2018.DetailAttendeeActivity;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.boards.BoardMessageAdapter;
import com.norralix.primavera2018.boards.BoardReplyActivity;
import com.norralix.primavera2018.boards.MapBoardFragment;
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
import com.norralix.primavera2018.sqlite.SocketInstance;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class AgendaBoardFragment extends Fragment{

    private static final String STATE_LIST = "State Adapter Data";
    /**
     * Top-level messages in display order, with replies held inside each parent's getBoardsReply
     * list. It is static, so every instance of this fragment shares it, and onCreateView replaces
     * it with a new list. The adapter is handed this same list object, so changes made here appear
     * only after a notify call on the adapter.
     */
    public static ArrayList<MessageBoard> messageBoardsFinal;

    /**
     * Board shown here. It is first taken from the arguments, then reloaded from the local
     * database in onCreateView and onResume so its user list and chat flags are current.
     */
    private Board board;
    private int idBoard;
    /**
     * Stays false until the first page of messages has been applied in AsyncLoad.onPostExecute.
     * Until then a swipe only stops the spinner instead of firing a second page request.
     */
    private boolean refresh_enabled = false;
    /**
     * Paging cursor sent as from to channel_get_messages. Only a positive from in the reply
     * replaces it, so a zero or missing value keeps the previous cursor.
     */
    private int from = 0;
    /**
     * Highest message id treated as fetched, sent as last to channel_get_news. It only moves up:
     * server values and the reply screen's value replace it only when larger, and addMessage moves
     * it by single steps. Reads and writes sit in synchronized(this) blocks because the first-page
     * parse runs on the AsyncTask thread while other updates run on the UI thread.
     */
    private int last = 0;
    /**
     * A value of 1 hides the send bar; any other value shows it once the user has joined the
     * board.
     */
    private int chatDisable;
    private BoardMessageAdapter boardMessageAdapter;

    private DAOFactory daoFactory;
    private ImageView sendMessageBoardId;
    private EventDatabase eventDatabase;
    private RecyclerView.LayoutManager layoutManager;
    private BoardsMessagesDAOImplem boardsMessagesDAOImplem;
    private BoardsDAOImplem boardsDAOImplem;
    private MenuDAOImplem menuDAOImplem;
    private SpinKitView spinKitViewMessages;
    private SpinKitView spinKitView;
    private SwipeRefreshLayout refreshLayout;
    private EmptyPage emptyPageMessages;
    private LinearLayout layoutSendMessage;
    private ConstraintLayout layoutJoin;
    private AttendeeDAOImplem attendeeDAOImplem;
    private Button joinButton;
    private EditText textBoard;
    private RecyclerView recyclerView;
    /**
     * Replies whose parent was not in messageBoardsFinal when they arrived. Each later merge
     * retries them until the parent appears.
     */
    private ArrayList<MessageBoard> not_found = new ArrayList<>();

    /**
     * Request codes that tell onActivityResult which screen returned: camera capture, gallery
     * pick, the reply screen and the PDF chooser. DOC is passed by takeDocuments.
     */
    private final int CAMERA = 3333;
    private final int GALLERY = 4444;
    private final int REPLIES = 5555;
    private final int PDF = 777;
    private final int DOC = 555;
    private Bitmap bitmap;
    /**
     * Absolute path of the temp file the camera app writes to. createImageFile sets it before
     * capture starts, and the CAMERA branch of onActivityResult reads the photo back from it.
     */
    private String mCurrentPhotoPath;
    /**
     * Single endpoint for every request in this class; the action parameter in each request body
     * selects the operation.
     */
    private String REGISTER_URL = "https://events.example/api/index.php";
    private ImageView openDocs;
    private RelativeLayout pdf_layout;
    private TextView pdf_text;
    private ImageView pdf_close;
    /**
     * Base64 text of a picked PDF waiting to be sent. The empty string means no attachment, which
     * sendMessageBoard uses to choose between a text message and a file message.
     */
    private String selected_base64 = "";


    /**
     * Runs the ten-second polling loop set up in onResume; onPause removes all its pending
     * callbacks, which stops the loop until the next resume.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Sent as reply_of with every new message. Nothing in this class changes it from 0, so
     * messages posted here are top-level.
     */
    private int reply_of_message = 0;
    /**
     * Session token read once in onCreateView and used by the join and send requests; the other
     * requests read the token from preferences each time they build their parameters.
     */
    private String tokenShared;
    private String name;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; newInstance
     * is the way to supply the board.
     */
    public AgendaBoardFragment(){
        //Empty constructor
    }

    /**
     * Packs the board as a Serializable argument under the key board so it survives recreation;
     * onCreate reads it back under the same key.
     */
    public static AgendaBoardFragment newInstance(Board info){
        AgendaBoardFragment f = new AgendaBoardFragment();
        Bundle args = new Bundle();
        args.putSerializable("board", info);
        f.setArguments(args);

        return f;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onCreateView, which reads the board's id, name and chat flag straight
        // away.
        board = (Board) getArguments().getSerializable("board");

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(newConfig.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO){
            int hardKeyboardHidden = newConfig.hardKeyboardHidden;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_agenda_board, container, false);
        Log.d("agendaaaaaaaaa", "onCreateView: ");

        // Copies the board fields and resets both cursors and the orphan list, so a recreated view
        // starts a fresh load instead of merging into old state.
        idBoard = board.getId();
        name = board.getName();
        chatDisable = board.getUnableChat();
        refresh_enabled = false;
        from = 0;
        last = 0;
        not_found.clear();

        // Sets up the shared ImageLoader singleton with memory and disk caching; it is initialised
        // again each time the view is created.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);

        textBoard = (EditText) view.findViewById(R.id.sendMessageBoard);
        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit_boards_activity);
        refreshLayout = view.findViewById(R.id.swipeRefreshMessagesBoard);
        spinKitViewMessages = (SpinKitView) view.findViewById(R.id.spinMessagesBoards);
        sendMessageBoardId = view.findViewById(R.id.idMessagesBoards);
        emptyPageMessages = (EmptyPage) view.findViewById(R.id.no_messages_activity_board);
        layoutSendMessage = view.findViewById(R.id.board_layout_activity);
        layoutJoin = view.findViewById(R.id.board_join_channel_layout);
        joinButton = view.findViewById(R.id.board_join_button);
        // A fresh list for each view; the adapter created below holds this same list object.
        messageBoardsFinal = new ArrayList<>();
        openDocs = view.findViewById(R.id.add_photo_message);
        pdf_layout = view.findViewById(R.id.board_pdf_layout);
        pdf_text = view.findViewById(R.id.board_pdf_text);
        pdf_close = view.findViewById(R.id.board_pdf_close);

        // The PDF preview bar stays hidden until a PDF is picked in onActivityResult.
        pdf_layout.setVisibility(View.GONE);

        // Closing the preview also clears the pending file, so the next send goes out as plain
        // text.
        pdf_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdf_layout.setVisibility(View.GONE);
                selected_base64 = "";
            }
        });

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        boardsMessagesDAOImplem = daoFactory.createBoardsMessagesDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();
        menuDAOImplem =  daoFactory.createMenuDAOImplem();

        tokenShared = PreferencesNorralix.getToken(getActivity());

        // Replaces the argument copy with the stored row, so the user list and the chat_images and
        // chat_pdf flags reflect the latest saved state.
        board = boardsDAOImplem.selectBoard(eventDatabase, idBoard);

        recyclerView = (RecyclerView) view.findViewById(R.id.listMessagesBoard);

        // The attach button appears only when the board allows images or PDFs; showPictureDialog
        // then offers only the allowed options.
        if(board.getChat_images() == 1 || board.getChat_pdf() == 1){
            openDocs.setVisibility(View.VISIBLE);
        }else{
            openDocs.setVisibility(View.GONE);
        }

        // Pull to refresh loads an older page using the from cursor; before the first page has
        // arrived it only stops the indicator.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refresh_enabled) {
                    getBoardsMessages();
                }else {
                    if (refreshLayout != null){
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        });

        // The adapter receives the shared list plus callbacks for taps on the author, likes, the
        // replies link and photos.
        boardMessageAdapter = new BoardMessageAdapter(getActivity(), chatDisable, messageBoardsFinal, new BoardMessageAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(MessageBoard item) {
                DAOFactory daoFactory = new DAOFactory();
                // Looks the author up in the host activity's static database; an id of 0 is
                // treated as not found, and then nothing opens.
                Attendee attendee = daoFactory.createAttendeeDAO().selectAttendee(MapNorralixActivity.eventDatabase,item.getUser());

                if(attendee.getId() != 0) {

                    // DetailAttendeeActivity receives a one-element list, index 0 and the single
                    // flag set to 1.
                    ArrayList<Attendee> attendees = new ArrayList<>();

                    attendees.clear();
                    attendees.add(attendee);

                    Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("indexAttendee", 0);
                    intent.putExtra("listaAttendees", attendees);
                    intent.putExtra("single", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void likeMessage(MessageBoard item) {
                // A liked value of 0 means the current user has not liked it, so the tap sends a
                // like; any other value sends an unlike.
                if (item.getLiked() == 0) {
                    likeMessageBoard(action_like, item);
                } else {
                    likeMessageBoard(action_unlike, item);
                }
            }

            @Override
            public void seeReplies(MessageBoard item) {
                // Socket listeners are removed before the reply screen opens; onActivityResult
                // registers them again whatever the result code.
                disconnectSocket();
                Intent intent = new Intent(getActivity(), BoardReplyActivity.class);
                intent.putExtra("objectMessage", item);
                intent.putExtra("board", board);
                intent.putExtra("photo", board.getChat_images());
                // Passes the current last cursor; the reply screen hands back its own last, which
                // onActivityResult merges in.
                intent.putExtra("last", last);
                intent.putExtra("from_agenda", true);
                startActivityForResult(intent, REPLIES);
            }

            @Override
            public void replyMessage(MessageBoard item) {
            }

            @Override
            public void openPhoto(MessageBoard item, ImageView image) {
                // Shows the message's file in a transparent full-screen dialog loaded by Picasso;
                // tapping the image dismisses the dialog.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.open_image_transparent_background, null);
                dialogBuilder.setView(dialogView);
                dialogBuilder.setCancelable(true);

                final AlertDialog alertDialog = dialogBuilder.create();

                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                TouchImageView openImage = dialogView.findViewById(R.id.open_image);

                Picasso.get().load(item.getFile()).into(openImage);


                if (openImage.isZoomed()) {
                    openImage.setZoom(0f);
                }


                openImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();
            }


        }, attendeeDAOImplem, eventDatabase);
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(boardMessageAdapter);

        // Initial send bar visibility; checkJoinChannel just below overrides it and hides the bar
        // for users who have not joined.
        if(chatDisable == 1){
            layoutSendMessage.setVisibility(View.GONE);
        } else {
            layoutSendMessage.setVisibility(View.VISIBLE);
        }

        // Shows either the join panel or the send bar depending on whether the user's id is in the
        // board's user list.
        checkJoinChannel();

        joinButton.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        // Reuses a confirmation dialog layout with join texts; only the yes button calls joinChat,
        // and the dialog cannot be cancelled by tapping outside.
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.dialog_export_leads, null);
                dialogBuilder.setView(dialogView);

                dialogBuilder.setCancelable(false);

                ((ImageView)dialogView.findViewById(R.id.export_leads_icon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_group));
                ((TextView)dialogView.findViewById(R.id.export_leads_title_text)).setText(getResources().getString(R.string.join_title));
                ((TextView)dialogView.findViewById(R.id.export_leads_text)).setText(getResources().getString(R.string.sure));

                final AlertDialog alertDialog = dialogBuilder.create();

                ((ImageButton)dialogView.findViewById(R.id.export_leads_close)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                final Button buttonNo = (Button) dialogView.findViewById(R.id.export_leads_button_no);
                buttonNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                final Button buttonYes = (Button) dialogView.findViewById(R.id.export_leads_button_yes);
                buttonYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        joinChat();
                        alertDialog.dismiss();
                    }
                });
                // Both buttons are tinted in the event colour; the no button then gets an outlined
                // background and text in that colour instead of the fill.
                buttonYes.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
                buttonNo.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setStroke(2, PreferencesNorralix.getColor(getActivity()));
                gradientDrawable.setCornerRadius(5);
                buttonNo.setBackground(gradientDrawable);
                buttonNo.setTextColor(PreferencesNorralix.getColor(getActivity()));

                alertDialog.show();
            }
        });

        // Runs the DAO's delete before the first page request, whose parse inserts each returned
        // message through the same DAO.
        boardsMessagesDAOImplem.delete(eventDatabase);
        getBoardsMessages();

        // Clears the board badge text in the host activity and the bottom navigation badge at the
        // board tab; a boardPosition of -1 skips the navigation step.
        MapNorralixActivity.textViewBoard.setText("");

        if (MapNorralixActivity.boardPosition != -1){
            MapNorralixActivity.bottomNavigation.setNotification(new AHNotification(), MapNorralixActivity.boardPosition);
        }

        // Drawer icon: plain when the stored unread total is 0; otherwise the notification icon,
        // unless MIGA_BOARDS is nonzero.
        if ( PreferencesNorralix.getTotalNoRead(getActivity()) == 0){
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            MapNorralixActivity.textViewBoard.setText("");

        } else {
            if (MapNorralixActivity.MIGA_BOARDS == 0) {
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            } else {
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            }
        }

        sendMessageBoardId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessageBoard();
            }
        });

        openDocs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDocuments();
            }
        });

        // Registered last, after board and the adapter exist, because the socket handlers read
        // both.
        initSocket();

        return view;
    }

    /**
     * Registers three listeners on the shared socket, named from the event id and the board id.
     * Each name is cleared with off first, so calling this again, as onActivityResult does, does
     * not stack duplicate handlers. Handlers switch to the UI thread and do nothing once the
     * fragment is no longer attached to an activity.
     */
    public void initSocket() {
        Socket mSocket = SocketInstance.getInstance();

        if (mSocket != null) {
            String string_receive = "board_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + this.board.getId();
            mSocket.off(string_receive);
            // A new-message event only triggers a channel_get_news fetch from last; the event
            // payload itself is not read.
            mSocket.on(string_receive, args -> ThreadUtils.runOnUiThread(() -> {
                if (isAdded() && getActivity() != null) {
                    getNewBoardMessages();
                }
            }));

            //like mensaje nuevo recibido
            String string_like = "like_board_message_received_"+PreferencesNorralix.getIdEvent(getActivity())+"_"+this.board.getId();
            mSocket.off(string_like);
            mSocket.on(string_like, args -> ThreadUtils.runOnUiThread(() -> {
                if(isAdded() && getActivity() != null) {
                    // The first argument carries the liked message id in string form and is parsed
                    // to an int.
                    int idMessage = Integer.parseInt(String.valueOf(args[0]));
                    // Searches top-level messages first, then each one's replies, and adds 1 to
                    // the first match's count, for example 4 likes becoming 5. The count is saved
                    // and the list redrawn; only the count changes, while the current user's liked
                    // flag is left alone.
                    for(MessageBoard messageBoard: messageBoardsFinal){
                        if(messageBoard.getId() == idMessage){
                            messageBoard.setTimes_liked(messageBoard.getTimes_liked() + 1);
                            boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, messageBoard);
                            boardMessageAdapter.updateReplies();
                            boardMessageAdapter.notifyDataSetChanged();
                            return;
                        }else{
                            for(MessageBoard reply: messageBoard.getBoardsReply()){
                                if(reply.getId() == idMessage){
                                    reply.setTimes_liked(reply.getTimes_liked() + 1);
                                    boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, reply);
                                    boardMessageAdapter.updateReplies();
                                    boardMessageAdapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    }
                }
            }));

            //dislike mensaje nuevo recibido
            String dislike_like_received = "dislike_board_message_received_"+PreferencesNorralix.getIdEvent(getActivity())+"_"+this.board.getId();
            mSocket.off(dislike_like_received);
            mSocket.on(dislike_like_received, args -> ThreadUtils.runOnUiThread(() -> {
                if(isAdded() && getActivity() != null) {
                    // Same search as the like handler but subtracting 1, so 5 likes become 4.
                    int idMessage = Integer.parseInt(String.valueOf(args[0]));
                    for(MessageBoard messageBoard: messageBoardsFinal){
                        if(messageBoard.getId() == idMessage){
                            messageBoard.setTimes_liked(messageBoard.getTimes_liked() - 1);
                            boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, messageBoard);
                            boardMessageAdapter.updateReplies();
                            boardMessageAdapter.notifyDataSetChanged();
                            return;
                        }else{
                            for(MessageBoard reply: messageBoard.getBoardsReply()){
                                if(reply.getId() == idMessage){
                                    reply.setTimes_liked(reply.getTimes_liked() - 1);
                                    boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, reply);
                                    boardMessageAdapter.updateReplies();
                                    boardMessageAdapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    }
                }
            }));
        }
    }

    /**
     * Removes the three listeners using the same names initSocket builds, so the two methods must
     * build identical names or listeners stay attached. Called before opening replies and from
     * onDestroy.
     */
    public void disconnectSocket() {
        Socket mSocket = SocketInstance.getInstance();

        if (mSocket != null) {
            //receive event
            String string_receive = "board_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + this.board.getId();
            mSocket.off(string_receive);

            //like event
            String string_like = "like_board_message_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + this.board.getId();
            mSocket.off(string_like);

            //dislike event
            String dislike_like_received = "dislike_board_message_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + this.board.getId();
            mSocket.off(dislike_like_received);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("agendaaaaaaaaa", "onDestroy: ");

        // Listeners are removed on destroy rather than on pause, so socket updates still arrive
        // while the fragment is paused.
        disconnectSocket();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.d("agendaaaaaaaaa", "onPause: ");

        if(handler != null){
            // Cancels the pending poll; onResume starts a new one, so the loop only runs between
            // resume and pause.
            handler.removeCallbacksAndMessages(null);
        }

        if(refreshLayout != null){
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        Log.d("agendaaaaaaaaa", "onResume: ");

        // Reloads the board so a change to its stored user list is reflected in the join panel
        // when the fragment resumes.
        board = boardsDAOImplem.selectBoard(eventDatabase, idBoard);

        checkJoinChannel();

        if (boardMessageAdapter != null){
            boardMessageAdapter.notifyDataSetChanged();
        }

        super.onResume();

        // Starts a self-rescheduling poll every 10,000 ms. It fetches news only when
        // getNodeChannels is false, when socket events are not relied on; the loop keeps
        // rescheduling in both cases until onPause clears the handler.
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                if (!PreferencesNorralix.getNodeChannels(getActivity())) {

                    getNewBoardMessages();
                }

                handler.postDelayed(runnable, 10000L);
            }
        }, 10000L);

    }

    /**
     * The board's users field is a comma-separated id list, and the user has joined when any entry
     * equals their stored id exactly. Example: users 4,17,22 with id 17 gives joined. An empty
     * users string splits into one empty entry, which matches no id.
     */
    public void checkJoinChannel(){
        String[] usuariosArray = board.getUsers().split(",");
        boolean joined = false;
        for(String user : usuariosArray) {
            if (user.equals(PreferencesNorralix.getId(getActivity()))) {
                joined = true;
            }
        }
        if(joined){
            layoutJoin.setVisibility(View.GONE);
            // Joined users see the send bar unless chat is disabled for the board.
            layoutSendMessage.setVisibility(chatDisable == 1 ? View.GONE : View.VISIBLE);
        } else {
            layoutJoin.setVisibility(View.VISIBLE);
            layoutSendMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Posts board_inscribed. On a reply with error 0 it shows the send bar and appends the user's
     * id to the stored users list, so checkJoinChannel treats them as joined on later loads. A
     * nonzero error or an unparsable reply leaves the join panel as it is.
     */
    private void joinChat() {
        StringRequest stringRequestBoard = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONJoin(response);
                    // parseJSONJoin only logs, so this check is what decides whether the join
                    // takes effect locally.
                    if (new JSONObject(response).getInt("error") != 0) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                layoutJoin.setVisibility(View.GONE);
                layoutSendMessage.setVisibility(chatDisable == 1 ? View.GONE : View.VISIBLE);

                // Example: users 4,22 and id 17 give 4,22,17. With an empty users string the
                // result is ,17, whose empty first entry matches no id.
                String[] userArray = board.getUsers().split(",");
                ArrayList<String> usersList = new ArrayList<>(Arrays.asList(userArray));
                usersList.add(PreferencesNorralix.getId(getActivity()));
                String joinedUserIds = TextUtils.join(",", usersList);
                board.setUsers(joinedUserIds);

                // Saves the board with its new user list through the DAO's insert, which onResume
                // reads back.
                boardsDAOImplem.insert(board, eventDatabase);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure keeps the join panel visible and the send bar hidden.
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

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
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", tokenShared);
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequestBoard);

    }

    private void parseJSONJoin(String response) throws JSONException {
        // Reads error and error_name, throwing JSONException if either is missing, and logs the
        // error code.
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");

        Log.e("HOLAD", "parseJSONJoin: " + error);
    }

    //Mensaje rapido
    public void sendMessageBoard() {
        // With no pending PDF, sends the trimmed text as type 0 and does nothing when the text is
        // blank. With a pending PDF, sends it as type 1 with format pdf plus any text, which may
        // be empty. The send button is swapped for a spinner until the request finishes.
        if (selected_base64.equals("")){
            if (!textBoard.getText().toString().trim().equals("")){
                sendMessageBoardId.setVisibility(View.GONE);
                spinKitViewMessages.setVisibility(View.VISIBLE);

                sendMessageChat(0,"",textBoard.getText().toString().trim(), "");
            }
        }else {
            sendMessageBoardId.setVisibility(View.GONE);
            spinKitViewMessages.setVisibility(View.VISIBLE);

            sendMessageChat(1,selected_base64,textBoard.getText().toString().trim(), "pdf");
        }
    }

    /**
     * Posts board_add_message with the type, base64 file, trimmed text and file_type.
     * parseJSONsendMessageChat adds the message locally; then, when getNodeChannels is set, the
     * reply is enriched with the sender's name and photo and emitted as send_board so other
     * clients hear about it.
     */
    private void sendMessageChat(int type, String base, String message, String format) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    parseJSONsendMessageChat(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The button returns even if parsing failed, so the user can try again.
                sendMessageBoardId.setVisibility(View.VISIBLE);
                spinKitViewMessages.setVisibility(View.GONE);

                if (emptyPageMessages.getVisibility() == View.VISIBLE){
                    emptyPageMessages.setVisibility(View.GONE);
                }

                // Only when socket channels are enabled is the new message broadcast; otherwise
                // other clients pick it up through their polling.
                if (PreferencesNorralix.getNodeChannels(getActivity())) {
                    try {
                        JSONObject all = new JSONObject(response);
                        JSONObject result = all.getJSONObject("result");

                        String user_image = "";
                        String user_name = "";

                        // Sender details come from the local attendee table; an id of 0 means not
                        // found and leaves both fields as empty strings.
                        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(getActivity())));
                        if (attendee.getId() != 0) {
                            user_image = attendee.getImg(getActivity());
                            user_name = attendee.getName(getActivity()) + " " + attendee.getLastName(getActivity());
                        }

                        result.put("user_image", user_image);
                        result.put("user_name", user_name);

                        // Replaces result with the enriched copy before the whole reply is
                        // serialised again and emitted.
                        all.remove("result");
                        all.put("result", result);

                        response = all.toString();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d("responseeeeeeeee", "onResponse: " + response);

                    Socket mSocket = SocketInstance.getInstance();

                    // Emitted payload order: full reply text, board id, event id.
                    Object[] info = {response, board.getId(), PreferencesNorralix.getIdEvent(getActivity())};

                    mSocket.emit("send_board", info);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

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
                params.put("file", base);
                params.put("file_type", format);
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    private void parseJSONsendMessageChat(String response) throws JSONException {
        // On error 0, builds the message from result, marks it read with readed 1, saves it,
        // appends it through addMessage, resets the input, preview and pending file, and marks the
        // board read on the server. The result field is read as a string and parsed again as an
        // object.
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");

        String results = jsonObject.getString("result");

        if (error == 0) {


            JSONObject obj = new JSONObject(results);

            MessageBoard boardsMessagesModel = new MessageBoard();

            int id = obj.getInt("id");
            int user = obj.getInt("user");
            String message = obj.getString("message");
            String date = obj.getString("date");
            int replyOf = obj.getInt("reply_of");
            int timesLiked = obj.getInt("times_liked");
            int liked = obj.getInt("liked");
            int type = obj.getInt("type");
            String file = obj.getString("file");

            boardsMessagesModel.setId(id);
            boardsMessagesModel.setUser(user);
            boardsMessagesModel.setMessage(message);
            boardsMessagesModel.setDate(date);
            boardsMessagesModel.setId_board(idBoard);
            boardsMessagesModel.setReaded(1);
            boardsMessagesModel.setReply_of(replyOf);
            boardsMessagesModel.setTimes_liked(timesLiked);
            boardsMessagesModel.setLiked(liked);
            boardsMessagesModel.setType(type);
            boardsMessagesModel.setFile(file);

            if (obj.has("thumb")){
                boardsMessagesModel.setThumb(obj.getString("thumb"));
            }

            boardsMessagesDAOImplem.insert(boardsMessagesModel, eventDatabase);

            addMessage(boardsMessagesModel);

            textBoard.setText("");
            sendMessageBoardId.setVisibility(View.VISIBLE);
            spinKitViewMessages.setVisibility(View.GONE);
            pdf_layout.setVisibility(View.GONE);
            selected_base64 = "";

            setMessageReaded();
        }


    }

    public void addMessage(MessageBoard message) {
        // Merges one message at the bottom, scrolls to it and redraws. Example for the cursor step
        // below: with last at 40, id 41 sets last to 41, while id 43 leaves it at 40 so the next
        // news fetch still asks for 41 and 42.
        ArrayList<MessageBoard> boards = new ArrayList<>();
        boards.add(message);
        loadMessages2(boards, true);
        layoutManager.scrollToPosition(messageBoardsFinal.size() - 1);
        boardMessageAdapter.updateReplies();
        boardMessageAdapter.notifyDataSetChanged();

        // last moves to this id only when it directly follows last, so no other message is
        // skipped. If a later poll returns it anyway, loadMessages2 skips it.
        synchronized (this) {
            if (message.getId() == last + 1) {
                last = message.getId();
            }
        }
    }

    /**
     * Requests a page with channel_get_messages and the current from cursor, for the first load
     * and for pull to refresh. The reply is parsed off the UI thread by AsyncLoad. On a network
     * failure it shows a toast and stops both the page spinner and the refresh indicator.
     */
    private void getBoardsMessages() {
        StringRequest stringRequestBoard = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("bbbbbbbbbbbbbbbbbb_all", ""+response);

                AsyncLoad tareaAsincrona = new AsyncLoad();
                tareaAsincrona.execute(new String[]{response});
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), ""+getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                spinKitView.setVisibility(View.GONE);

                if (refreshLayout != null){
                    refreshLayout.setRefreshing(false);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "channel_get_messages");
                params.put("channel", String.valueOf(idBoard));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("os", "android");
                params.put("from", String.valueOf(from));
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequestBoard);

    }

    private ArrayList<MessageBoard> parseJSONgetBoardsMessages(String response) throws JSONException {
        // Runs on the AsyncTask thread. Updates from and last from the reply, then on error 0
        // builds one MessageBoard per results entry and saves each to the database before
        // returning them in server order. A missing error or error_name throws, and the caller
        // then gets an empty list.
        ArrayList<MessageBoard> messageBoards = new ArrayList<>();

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");

        // Example: with from at 20, a reply from of 40 sets 40, while a reply from of 0 keeps 20.
        if (jsonObject.has("from")) {
            if (jsonObject.getInt("from") > 0) {
                from = jsonObject.getInt("from");
            }
        }


        // Raise-only update: a reply last of 57 leaves a current last of 60 unchanged.
        synchronized (this) {
            if (jsonObject.has("last")) {
                if (jsonObject.getInt("last") > last) {
                    last = jsonObject.getInt("last");
                }
            }
        }

        // On a nonzero error the cursors above are still applied, but no messages are returned.
        if (error == 0) {

            JSONArray array = jsonObject.getJSONArray("results");

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);

                MessageBoard boardsMessagesModel = new MessageBoard();

                int id = obj.getInt("id");
                int user = obj.getInt("user");
                String message = obj.getString("message");
                String date = obj.getString("date");
                int replyOf = obj.getInt("reply_of");
                int timesLiked = obj.getInt("times_liked");
                int liked = obj.getInt("liked");
                int type = obj.getInt("type");
                String file = obj.getString("file");

                // format and thumb are optional and set only when present in the entry.
                if (obj.has("format")){
                    boardsMessagesModel.setFormat(obj.getString("format"));
                }

                boardsMessagesModel.setFile(file);
                boardsMessagesModel.setType(type);

                boardsMessagesModel.setId(id);
                boardsMessagesModel.setUser(user);
                boardsMessagesModel.setMessage(message);
                boardsMessagesModel.setDate(date);
                boardsMessagesModel.setId_board(idBoard);
                boardsMessagesModel.setReply_of(replyOf);
                boardsMessagesModel.setTimes_liked(timesLiked);
                boardsMessagesModel.setLiked(liked);

                if (obj.has("thumb")){
                    boardsMessagesModel.setThumb(obj.getString("thumb"));
                }

                boardsMessagesDAOImplem.insert(boardsMessagesModel, eventDatabase);

                messageBoards.add(boardsMessagesModel);
            }

        }

        return messageBoards;
    }

    /**
     * Merges a batch into messageBoardsFinal. Top-level messages, reply_of 0, go to the end when
     * insert_down is true and to the front otherwise, skipping any that contains already finds.
     * Replies go to the front of each matching parent's reply list; a reply with no parent yet
     * goes to not_found, and addNotFoundMessages retries every orphan. Example: batch 5, 6 with
     * insert_down false on list 7, 8 gives 6, 5, 7, 8.
     */
    private void loadMessages2(final ArrayList<MessageBoard> messageBoardsTemp, boolean insert_down){
        boolean found;

        //Verificar que todas las respuesta tengan su padre
        //Para determinar si guardar el mensaje como reply
        for(MessageBoard messageBoard: messageBoardsTemp){
            found = false;

            if(messageBoard.getReply_of() == 0){
                //Es mensaje principal, si no existe agregarlo al final o al inicio segun insert_down
                if(!messageBoardsFinal.contains(messageBoard)) {
                    if (insert_down) {
                        messageBoardsFinal.add(messageBoard);
                    } else {
                        messageBoardsFinal.add(0,messageBoard);
                    }
                }
            }else{
                for(MessageBoard messageBoard1: messageBoardsFinal){

                    if(messageBoard.getReply_of() == messageBoard1.getId()){
                        found = true;

                        //Agregar como respuesta en esta
                        if(!messageBoard1.getBoardsReply().contains(messageBoard)) {
                            messageBoard1.getBoardsReply().add(0,messageBoard);
                        }

                    }
                }

                // The retry below can attach an orphan at once when its parent came later in this
                // same batch.
                if(!found){
                    not_found.add(messageBoard);
                }
            }

        }

        addNotFoundMessages();
    }

    /**
     * Second pass over the orphans. A top-level entry goes to the front if absent; a reply whose
     * parent is found goes to the front of that parent's reply list and is flagged added 1, also
     * when it was already there. The list is then rebuilt from the entries still flagged 0, so
     * replies whose parent has not loaded wait for the next merge.
     */
    private void addNotFoundMessages() {
        for(MessageBoard messageBoard: not_found){

            if(messageBoard.getReply_of() == 0){
                //Es mensaje principal, verificar si no existe agregar al inicio
                if(!messageBoardsFinal.contains(messageBoard)) {
                    messageBoardsFinal.add(0, messageBoard);
                }
            }else{
                for(MessageBoard messageBoard1: messageBoardsFinal) {
                    if (messageBoard.getReply_of() == messageBoard1.getId()) {

                        //Agregar como respuesta en esta
                        if (!messageBoard1.getBoardsReply().contains(messageBoard)) {
                            messageBoard.setAdded(1);
                            messageBoard1.getBoardsReply().add(0, messageBoard);
                        }else{
                            messageBoard.setAdded(1);
                        }

                    }
                }
            }

        }

        // The survivors are collected into a new list so not_found is never modified while the
        // loops iterate it.
        ArrayList<MessageBoard> nuevo = new ArrayList<>();

        for (MessageBoard messageBoard : not_found){
            if (messageBoard.getAdded() == 0){
                nuevo.add(messageBoard);
            }
        }

        not_found.clear();
        not_found.addAll(nuevo);
    }

    /**
     * Parses a page reply in doInBackground and merges it on the UI thread in onPostExecute. The
     * first page scrolls to the bottom and redraws everything; later pages are older messages
     * placed at the front and announced as a range insert at position 0 instead of a full redraw.
     */
    private class AsyncLoad extends AsyncTask<String, String, ArrayList<MessageBoard>> {
        @Override
        protected ArrayList<MessageBoard> doInBackground(String... params) {

            ArrayList<MessageBoard> arrayList = new ArrayList<>();
            try {
                arrayList = parseJSONgetBoardsMessages(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return arrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<MessageBoard> result) {
            super.onPostExecute(result);

            spinKitView.setVisibility(View.GONE);

            // sizeAnt gives the insert count: 20 rows before and 30 after means 10 rows reported
            // as inserted at position 0.
            int sizeAnt = messageBoardsFinal.size();

            boolean vacio = false;

            if (messageBoardsFinal.size() == 0) {
                vacio = true;
            }

            int id_anterior = 0;

            if (messageBoardsFinal.size() > 0) {
                id_anterior = messageBoardsFinal.get(0).getId();
            }

            loadMessages2(result, false);

            // An empty list before the merge marks the first page, which is shown scrolled to the
            // newest message.
            if (vacio) {
                layoutManager.scrollToPosition(messageBoardsFinal.size() - 1);
                boardMessageAdapter.updateReplies();
                boardMessageAdapter.notifyDataSetChanged();

            } else {
                boardMessageAdapter.notifyItemRangeInserted(
                        0,
                        messageBoardsFinal.size() - sizeAnt
                );

                boardMessageAdapter.updateReplies();
            }

            // The empty-state page appears only when no top-level message exists after the merge.
            if (messageBoardsFinal.size() > 0) {
                emptyPageMessages.setVisibility(View.GONE);
            } else {
                emptyPageMessages.setVisibility(View.VISIBLE);
            }

            // From here on a swipe may request older pages.
            refresh_enabled = true;

            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

            // Marks the board read on the server after each page load.
            setMessageReaded();
        }
    }

    /**
     * Posts channel_get_news with the last cursor, parses the reply on the UI thread and marks the
     * board read even when parsing failed. Network errors are ignored; the next socket event or
     * poll sends another request.
     */
    private void getNewBoardMessages() {
        StringRequest stringRequestBoard = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                Log.d("bbbbbbbbbbbbbbbbbb_news", ""+response);

                try {
                    parseJSONgetNewBoardMessages(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                setMessageReaded();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "channel_get_news");
                params.put("channel", String.valueOf(idBoard));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("last", String.valueOf(last));
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequestBoard);
    }

    private void parseJSONgetNewBoardMessages(String response) throws JSONException {
        // Raises last as the page parser does, then saves any returned messages, appends them at
        // the bottom, scrolls to the newest and redraws. An empty results array leaves the list
        // untouched.
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");

        // Example: last 60 and a reply last of 65 give 65, so the next fetch asks for messages
        // after 65.
        synchronized (this) {
            if (jsonObject.has("last")) {
                if (jsonObject.getInt("last") > last) {
                    last = jsonObject.getInt("last");
                }
            }
        }

        if (error == 0) {

            ArrayList<MessageBoard> messageBoards = new ArrayList<>();

            JSONArray array = jsonObject.getJSONArray("results");

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);

                MessageBoard boardsMessagesModel = new MessageBoard();

                int id = obj.getInt("id");
                int user = obj.getInt("user");
                String message = obj.getString("message");
                String date = obj.getString("date");
                int replyOf = obj.getInt("reply_of");
                int timesLiked = obj.getInt("times_liked");
                int liked = obj.getInt("liked");
                int type = obj.getInt("type");
                String file = obj.getString("file");

                if (obj.has("format")){
                    boardsMessagesModel.setFormat(obj.getString("format"));
                }

                boardsMessagesModel.setFile(file);
                boardsMessagesModel.setType(type);

                boardsMessagesModel.setId(id);
                boardsMessagesModel.setUser(user);
                boardsMessagesModel.setMessage(message);
                boardsMessagesModel.setDate(date);
                boardsMessagesModel.setId_board(idBoard);
                boardsMessagesModel.setReply_of(replyOf);
                boardsMessagesModel.setTimes_liked(timesLiked);
                boardsMessagesModel.setLiked(liked);

                if (obj.has("thumb")){
                    boardsMessagesModel.setThumb(obj.getString("thumb"));
                }

                boardsMessagesDAOImplem.insert(boardsMessagesModel, eventDatabase);

                messageBoards.add(boardsMessagesModel);
            }

            if (messageBoards.size() > 0) {
                loadMessages2(messageBoards, true);
                layoutManager.scrollToPosition(messageBoardsFinal.size() - 1);
                boardMessageAdapter.updateReplies();
                boardMessageAdapter.notifyDataSetChanged();

            }

        }
    }

    /**
     * Posts board_set_readed for this board; a successful reply clears this board's unread flag in
     * MapBoardFragment's static list. Network errors are ignored.
     */
    private void setMessageReaded() {
        StringRequest stringRequestBoard = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("readedHe", "onResponse: " + response );
                try {
                    parseJSONsetMessageReaded(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_set_readed");
                params.put("board", String.valueOf(idBoard));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequestBoard);

    }

    private void parseJSONsetMessageReaded(String response) throws JSONException {
        // When MapBoardFragment's list exists, sets readed 0 on entries with this board's id,
        // refills the list from a copy and notifies that fragment's adapter.
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");

        if (error == 0) {

            ArrayList<Board> boardsCopy = new ArrayList<>();

            if (MapBoardFragment.boardArrayList != null){

                for (int i = 0; i < MapBoardFragment.boardArrayList.size(); i++) {
                    if (MapBoardFragment.boardArrayList.get(i).getId() == idBoard){
                        MapBoardFragment.boardArrayList.get(i).setReaded(0);
                    }
                }

                boardsCopy.addAll(MapBoardFragment.boardArrayList);
                MapBoardFragment.boardArrayList.clear();
                MapBoardFragment.boardArrayList.addAll(boardsCopy);

                MapBoardFragment.newBoardRecyclerAdapter.notifyDataSetChanged();
            }

        }
    }

    //CLICK en el LIKE
    private String action_like = "board_set_message_like";
    /**
     * Action names sent to the server; parseJSONlikeMessageBoard compares against them with equals
     * to choose which socket event to emit.
     */
    private String action_unlike = "board_unset_message_like";

    /**
     * Posts the like or unlike action for one message; local state changes only after a reply with
     * error 0. Network errors are ignored, so a failed tap leaves the message unchanged.
     */
    private void likeMessageBoard(final String action, final MessageBoard item) {
        StringRequest stringRequestBoard = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    parseJSONlikeMessageBoard(response, action, item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                params.put("message_id", String.valueOf(item.getId()));
                params.put("board", String.valueOf(idBoard));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequestBoard);
    }

    private void parseJSONlikeMessageBoard(String response, String action, MessageBoard item) throws JSONException {
        // On success, emits like_board_message or dislike_board_message with message id, board id
        // and event id when getNodeChannels is set, then flips the local liked flag and count. The
        // direction follows the item's current liked flag, not the action that was sent.
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");

        if (error == 0) {
            if (PreferencesNorralix.getNodeChannels(getActivity())) {
                Socket mSocket = SocketInstance.getInstance();

                if (action.equals(action_like)) {

                    Object[] info = {item.getId(), board.getId(), PreferencesNorralix.getIdEvent(getActivity())};

                    mSocket.emit("like_board_message", info);

                } else if (action.equals(action_unlike)) {

                    Object[] info = {item.getId(), board.getId(), PreferencesNorralix.getIdEvent(getActivity())};

                    mSocket.emit("dislike_board_message", info);
                }
            }

            // Example: liked 0 with 3 likes becomes liked 1 with 4; liked 1 with 4 becomes liked 0
            // with 3.
            if (item.getLiked() == 0) {
                clickLikeMsg(item, 1, 1);
            } else {
                clickLikeMsg(item, 0, -1);
            }

        }
    }

    public void clickLikeMsg(final MessageBoard item, int liked, int like_time) {
        // Saves the liked flag by id, then finds the message among top-level messages or their
        // replies, sets liked, adds like_time to its count and saves the count. The loop does not
        // stop at a match, so every message with that id is updated.
        boardsMessagesDAOImplem.likeMessage(eventDatabase, item.getId(), liked);

        for(MessageBoard message : messageBoardsFinal){
            if(message.getId() == item.getId()){
                message.setLiked(liked);
                message.setTimes_liked(message.getTimes_liked() + like_time);
                boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, message);
            }else{
                for(MessageBoard message1: message.getBoardsReply()){
                    if(message1.getId() == item.getId()){
                        message1.setLiked(liked);
                        message1.setTimes_liked(message1.getTimes_liked() + like_time);
                        boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, message1);
                    }
                }
            }

            boardMessageAdapter.updateReplies();
            boardMessageAdapter.notifyDataSetChanged();
        }
    }

    public void openDocuments(){
       // Attachment entry point: the camera permission is checked first, then the option list
       // opens.
       checkPermisionCamera();
    }

    private void checkPermisionCamera() {
        // Without camera permission it requests it with code 999 and waits for
        // onRequestPermissionsResult; with it, the option dialog opens directly. The gallery and
        // PDF options are behind this same check.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    999);
        }else{
            showPictureDialog();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 999 is handled, and the dialog opens only when the first result is granted; an
        // empty result array means the request was cancelled.
        switch (requestCode) {
            case 999: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPictureDialog();
                }
                return;
            }

        }
    }

    private void showPictureDialog(){
        // Builds the options from the board flags: camera and gallery when chat_images is 1, PDF
        // when chat_pdf is 1. The tapped label is matched back by string comparison, so the three
        // labels must stay distinct. The PDF option opens a chooser for application/pdf that
        // returns with code PDF.
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(getActivity());
        final ArrayList<String> arrayList = new ArrayList<>();

        if (this.board.getChat_images() == 1){
            arrayList.add(getString(R.string.sheet_camera));
            arrayList.add(getString(R.string.sheet_cameraRoll));
        }

        if (this.board.getChat_pdf() == 1){
            arrayList.add(getString(R.string.sheet_pdf));
        }

        final CharSequence[] boardOptions = arrayList.toArray(new String[arrayList.size()]);

        pictureDialog.setItems(boardOptions,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the same list the dialog items were built from.
                        String optionSelect = arrayList.get(which);

                        if(optionSelect.equals(getString(R.string.sheet_camera))){
                            takePhotoFromCamera();
                        }else if(optionSelect.equals(getString(R.string.sheet_cameraRoll))){
                            choosePhotoFromGallary();
                        }else if(optionSelect.equals(getString(R.string.sheet_pdf))){

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            intent.setType("application/pdf");
                            startActivityForResult(Intent.createChooser(intent,"Select File"),PDF);
                        }
                    }
                });
        pictureDialog.show();
    }

    public void choosePhotoFromGallary() {
        // Returns with code GALLERY and the picked image's content URI in the result data.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, GALLERY);
    }

    private void takePhotoFromCamera() {
        // Starts capture only when a camera app can handle the intent and the temp file was
        // created. The photo is written through a FileProvider URI under the app's authority, and
        // the file path stays in mCurrentPhotoPath for onActivityResult. If file creation throws,
        // nothing starts.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Garantizar que hay una actividad de cámara para manejar la intención
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Crea el archivo donde debe ir la foto
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Proseguir sólo si el archivo fue creado satisfactoriamente
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        "com.norralix.primavera2018.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Crear un nombre de archivo para la imagen
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Guarda la ruta del archivo
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void takeDocuments(){
        final Intent fileIntent;

        fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.setType("file/*");

        startActivityForResult(fileIntent, DOC);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // A cancelled reply screen still needs its listeners back, since seeReplies removed them;
        // the OK case registers them in the REPLIES branch below.
        if (requestCode == REPLIES && resultCode != Activity.RESULT_OK) {
            initSocket();
        }

        if (resultCode == Activity.RESULT_OK) {

            if(requestCode == CAMERA){
                // Reads back the photo the camera wrote to the path saved by createImageFile.
                File f = new File(mCurrentPhotoPath);
                Bitmap thumbnail = null;
                try {
                    thumbnail = MediaStore.Images.Media.getBitmap(
                            getActivity().getContentResolver(), Uri.fromFile(f));


                } catch (IOException e) {
                    e.printStackTrace();
                }

                if(thumbnail != null){
                    // Scaled to fit within 1200 px, JPEG-encoded to base64 and sent as type 1 with
                    // format image and no text.
                    String base64 = BitMapToString(scaleDown(thumbnail, 1200, true));
                    spinKitViewMessages.setVisibility(View.VISIBLE);
                    sendMessageChat(1, base64,"", "image");
                }

            }

            // GALLERY, PDF and REPLIES form one if/else-if chain, while CAMERA above is tested on
            // its own.
            if(requestCode == GALLERY) {
                if (data != null) {
                    Uri contentURI = data.getData();
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                        bitmap = scaleDown(bitmap, 1200, true);

                        String base64 = BitMapToString(bitmap);
                        spinKitViewMessages.setVisibility(View.VISIBLE);
                        sendMessageChat(1, base64,"", "image");

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_SHORT).show();
                    }
                }
            }else if (requestCode == PDF){
                // The display name comes from the provider's DISPLAY_NAME column for content URIs
                // or from the file name for file URIs; any other scheme leaves it empty.
                Uri uri = data.getData();

                String uriString = uri.toString();
                File myFile = new File(uriString);
                String path = myFile.getAbsolutePath();
                String displayName = "";

                if (uriString.startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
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

                InputStream inputStream = null;
                try {
                    inputStream = getActivity().getContentResolver().openInputStream(uri);
                    byte[] targetArray = readBytes(inputStream);

                    // The whole file is read into memory and kept as text in selected_base64 until
                    // it is sent or pdf_close clears it.
                    selected_base64 = Base64.encodeToString(targetArray, Base64.DEFAULT);

                    pdf_layout.setVisibility(View.VISIBLE);
                    pdf_text.setText(displayName);
                } catch(Exception e){
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }else if(requestCode == REPLIES){
                initSocket();
                // The reply screen can hand back messages under the messages key; they are merged
                // at the bottom like news.
                if(data.hasExtra("messages")) {

                    ArrayList<MessageBoard> messageBoards = (ArrayList<MessageBoard>) data.getSerializableExtra("messages");

                    loadMessages2(messageBoards, true);
                    boardMessageAdapter.updateReplies();
                    boardMessageAdapter.notifyDataSetChanged();

                    // The cursor is raised to the reply screen's last, not to the highest returned
                    // id, so a message that screen skipped is still fetched here.
                    synchronized (this) {
                        // A missing extra gives 0, which never raises last.
                        int replyLast = data.getIntExtra("last", 0);
                        if(replyLast > last){
                            last = replyLast;
                        }
                    }

                    setMessageReaded();
                }
            }
        }
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns all the bytes; it does not close
     * the stream, which the caller does in its finally block.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how many bytes were read to write them to the byteBuffer
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }

    /**
     * Encodes as JPEG at quality 100, then to base64 with Base64.DEFAULT, which inserts line
     * breaks into the text.
     */
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new  ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte [] b =baos.toByteArray();
        String temp= Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }

    /**
     * Takes the smaller of the two ratios so the image fits inside a maxImageSize square with its
     * aspect kept. Example: 4000x3000 at 1200 gives ratio 0.3 and 1200x900. Smaller images are
     * scaled up: 600x400 gives ratio 2 and 1200x800.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width, height,filter);
    }

}
