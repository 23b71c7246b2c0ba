/*
 * Shows one board message as a header, with its replies listed below, and lets the user like
 * messages, join the board and send text, image or PDF replies. New replies arrive in one of two
 * ways: a poll of the server every 10 seconds, or socket events when the screen came from the
 * agenda with node channels on. Both paths store messages in the local database and in the
 * in-memory reply list the adapter shows. A like is sent to the server first; on success it
 * updates the local database, this screen and the static list of the screen that opened it. On
 * back or home, the socket listeners are removed and the messages gathered here, plus the newest
 * known id, are returned as the activity result.
 */
package com.norralix.primavera2018.boards;

import android.Manifest;
import android.app.Activity;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.nkzawa.socketio.client.Socket;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.CustomView.TouchImageView;
import com.norralix.primavera2018.DetailAttendeeActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.agendaStream.AgendaBoardFragment;
import com.norralix.primavera2018.api.ParseLocalTime;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.BoardsDAOImplem;
import com.norralix.primavera2018.dao.BoardsMessagesDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Board;
import com.norralix.primavera2018.model.MessageBoard;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.norralix.primavera2018.sqlite.SocketInstance;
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

public class BoardReplyActivity extends AppCompatActivity {
    private RecyclerView recyclerReply;
    private BoardMessageReplyAdapter adapter;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private TextView comment, dateAttendee, nameAttendee, companyAttendee, times_liked;
    private ImageView attendeeBoard, uploadImage, liked, sendMessageBoardId;
    private TextView noImage;
    private EditText textBoard;
    private Attendee att;
    private String tokenShared;
    private BoardsMessagesDAOImplem boardsMessagesDAOImplem;
    private BoardsDAOImplem boardsDAOImplem;
    /**
     * last is the highest message id known for this board. It starts from the caller's "last"
     * extra, is sent as the "last" parameter of every poll, only ever rises from poll responses
     * and own sends, and is returned to the caller on exit.
     */
    private int idBoard, last;
    private SpinKitView boardRefresh, spinKitViewMessages;
    private MessageBoard messageBoard;
    private Board board;
    private Button joinChannel;
    private LinearLayout layoutSendMessage;
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell camera,
     * gallery and PDF results apart. DOC is used only by takeDocuments.
     */
    private final int CAMERA = 3333;
    private final int GALLERY = 4444;
    private final int DOC = 555;
    private final int PDF = 777;
    private ImageView pdf_close, image_close;
    private ImageView addPhoto;
    private TextView pdf_text;
    private RelativeLayout pdf_layout;
    private RelativeLayout image_layout;
    private ImageView image_image;
    private LinearLayout message_pdf_layout;
    private TextView message_pdf_text;

    /**
     * Set in onCreate from the presence of the "from_agenda" extra. It chooses between socket and
     * polling updates, and picks which screen's static list likeMessageList keeps in step.
     */
    private boolean from_agenda = false;
    private Bitmap bitmap;
    private String mCurrentPhotoPath;
    /**
     * The pending attachment: its Base64 content and its type, "pdf" or "image". An empty
     * selected_base64 means no attachment, and the send button checks exactly this. A new pick
     * overwrites the previous one, so at most one attachment is pending at a time.
     */
    private String selected_base64 = "";
    private String selected_file_type = "";
    /**
     * Replies shown by the adapter. The list is handed to the adapter once and afterwards only
     * changed in place (cleared, refilled, appended), each change followed by
     * notifyDataSetChanged.
     */
    private ArrayList<MessageBoard> messageBoardsFinal = new ArrayList<MessageBoard>();
    private String REGISTER_URL = "https://backend.example/api/index.php";
    private String action_like = "board_set_message_like",
            action_unlike = "board_unset_message_like";

    /**
     * The id of the header message. Each sent message carries it as reply_of, and polled messages
     * join the visible list only when their reply_of equals the header's id.
     */
    private int reply_of_message = 0;

    /**
     * Runs the polling runnable on the main thread; onPause removes all of its pending callbacks.
     */
    private Handler handler = new Handler();

    /**
     * Messages received by polling or sent from this screen while it is open. They are returned to
     * the caller under "messages", and each poll skips ids already held here.
     */
    private ArrayList<MessageBoard> new_messages = new ArrayList<>();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back builds the same result as the home button in onOptionsItemSelected: socket
        // listeners are removed first, then the collected messages and last are returned with
        // RESULT_OK before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            disconnectSocket();
            Intent returnIntent = new Intent();
            returnIntent.putExtra("messages", new_messages);
            returnIntent.putExtra("last", last);
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
            return true;
        }
        // Other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first poll runs 10 seconds after resuming. The runnable then reposts itself every 10
        // seconds as long as polling applies, which is every case except agenda mode with node
        // channels on, where socket events drive updates. When the condition is false it stops
        // rescheduling. onPause clears the chain, so resuming starts exactly one new one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!from_agenda || (from_agenda && !PreferencesNorralix.getNodeChannels(getApplicationContext()))) {
                    getNewBoardMessages();
                    handler.postDelayed(this, 10000);
                }
            }
        }, 10000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler!=null)handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app writes to the file at mCurrentPhotoPath. Saving the path lets the CAMERA
        // branch of onActivityResult find the photo even if this activity was recreated while the
        // camera was in front.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else, so a camera result that arrives after recreation still
        // has its file path.
        if (savedInstanceState != null)
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        setContentView(R.layout.activity_board_reply);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.reply_title);
        }

        // The locale is changed only when a language has been stored; an empty value keeps the
        // device language.
        if (!PreferencesNorralix.getAppLang(this).equals("")) {
            PreferencesApp.setLocale(this, PreferencesNorralix.getAppLang(this));
        }

        pdf_layout = (RelativeLayout) findViewById(R.id.board_pdf_layout);
        pdf_text = (TextView) findViewById(R.id.board_pdf_text);
        pdf_close = (ImageView) findViewById(R.id.board_pdf_close);
        // The PDF preview starts hidden. Its close button hides it and clears the pending
        // attachment, so the next send goes out as plain text.
        pdf_layout.setVisibility(View.GONE);
        pdf_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdf_layout.setVisibility(View.GONE);
                selected_base64 = "";
                selected_file_type = "";
            }
        });

        image_layout = (RelativeLayout) findViewById(R.id.board_image_layout);
        image_image = (ImageView) findViewById(R.id.board_image_image);
        image_close = (ImageView) findViewById(R.id.board_image_close);
        // The image preview works like the PDF preview: hidden at start, and closing it drops the
        // pending attachment.
        image_layout.setVisibility(View.GONE);
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_layout.setVisibility(View.GONE);
                selected_base64 = "";
                selected_file_type = "";
            }
        });

        // Only the presence of the extra matters, not its value.
        if (getIntent().hasExtra("from_agenda"))
            from_agenda = true;
        else
            from_agenda = false;

        new_messages.clear();

        // Without a "last" extra the count starts at 0.
        last = getIntent().getIntExtra("last", 0);

        // Both extras must be present: messageBoard and board are used below without null checks,
        // and the board id comes from the message, not from board.
        messageBoard = (MessageBoard) getIntent().getSerializableExtra("objectMessage");
        board = (Board) getIntent().getSerializableExtra("board");
        tokenShared = PreferencesNorralix.getToken(getApplicationContext());
        idBoard = messageBoard.getId_board();

        reply_of_message = messageBoard.getId();

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(BoardReplyActivity.this);
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        boardsMessagesDAOImplem = daoFactory.createBoardsMessagesDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();

        layoutSendMessage = (LinearLayout) findViewById(R.id.layout_chatbar_Reply);
        comment = (TextView) findViewById(R.id.feed_comment_reply2);
        dateAttendee = (TextView) findViewById(R.id.feed_time_reply2);
        nameAttendee = (TextView) findViewById(R.id.feed_name_reply2);
        companyAttendee = (TextView) findViewById(R.id.feed_company_reply2);
        attendeeBoard = (ImageView) findViewById(R.id.feed_photo_reply2);
        times_liked = (TextView) findViewById(R.id.feed_number_likes_reply2);
        liked = (ImageView) findViewById(R.id.feed_like_reply2);
        uploadImage = (ImageView) findViewById(R.id.feed_upload_image_reply2);
        sendMessageBoardId = (ImageView)findViewById(R.id.idMessagesBoardsReply);
        textBoard = (EditText)findViewById(R.id.sendMessageBoardReply);
        spinKitViewMessages = (SpinKitView)findViewById(R.id.spinMessagesBoardsReply);
        addPhoto = (ImageView)findViewById(R.id.add_photo_message_reply);
        noImage = (TextView) findViewById(R.id.noImageBoard);
        joinChannel = (Button)findViewById(R.id.board_join_button);
        message_pdf_layout = (LinearLayout) findViewById(R.id.mes_pdf_layout);
        message_pdf_text = (TextView) findViewById(R.id.mes_pdf_text);

        // The attach button appears when the board allows images, PDFs or both. showPictureDialog
        // later lists only the allowed choices.
        if (board.getChat_images() == 1 || board.getChat_pdf() == 1) {
            addPhoto.setVisibility(View.VISIBLE);
        } else {
            addPhoto.setVisibility(View.GONE);
        }

        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermisionCamera();
            }
        });

        // setImageTintList exists only from API 21 (Lollipop), so older devices keep the icon's
        // own colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            sendMessageBoardId.setImageTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getApplicationContext())));

        sendMessageBoardId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no attachment, text that is empty after trimming sends nothing. With an
                // attachment, the text may be empty and the message is sent as type 1 with the
                // file and its type. In both cases the send icon becomes a spinner until the
                // request answers.
                if (selected_base64.equals("")) {
                    if (!textBoard.getText().toString().trim().equals("")) {
                        sendMessageBoardId.setVisibility(View.GONE);
                        spinKitViewMessages.setVisibility(View.VISIBLE);
                        sendMessageChat(0, "", textBoard.getText().toString().trim(), "");
                    }
                } else {
                    sendMessageBoardId.setVisibility(View.GONE);
                    spinKitViewMessages.setVisibility(View.VISIBLE);
                    sendMessageChat(1, selected_base64, textBoard.getText().toString().trim(), selected_file_type);
                }
            }
        });

        // The author of the header message is looked up in the local database by user id. The
        // calls below assume the lookup returns an Attendee object.
        att = attendeeDAOImplem.selectAttendee(eventDatabase, messageBoard.getUser());

        comment.setText(messageBoard.getMessage());
        dateAttendee.setText(ParseLocalTime.parseDayHour(messageBoard.getDate()));

        nameAttendee.setText(att.getName(getApplicationContext()) + " " + att.getLastName(getApplicationContext()));

        if (!att.getCompany(getApplicationContext()).equals("")) {
            companyAttendee.setText(att.getCompany(getApplicationContext()));
            companyAttendee.setVisibility(View.VISIBLE);
        } else
            companyAttendee.setVisibility(View.GONE);


        // When the image value is null, the view is left as it is. When it is empty, the photo is
        // hidden and a coloured circle shows the first letter of the name, or "-" for an empty
        // name. The cast requires the noImage background to be a GradientDrawable.
        if (att.getImg(getApplicationContext()) != null) {
            if (!att.getImg(getApplicationContext()).equals("")) {
                Picasso.get()
                        .load(att.getImg(getApplicationContext()))
                        .into(attendeeBoard);
            } else {
                attendeeBoard.setVisibility(View.INVISIBLE);
                noImage.setVisibility(View.VISIBLE);

                if (!att.getName(getApplicationContext()).equals(""))
                    noImage.setText(String.valueOf(att.getName(getApplicationContext()).charAt(0)));
                else
                    noImage.setText("-");

                noImage.setAlpha(0.7f);

                GradientDrawable shape2 = (GradientDrawable) noImage.getBackground();
                shape2.setColor(PreferencesNorralix.getColor(getApplicationContext()));
                noImage.setBackground(shape2);
            }
        }

        if (messageBoard.getTimes_liked() == 0)
            times_liked.setText("0");
        else
            times_liked.setText(messageBoard.getTimes_liked() + "");

        if (messageBoard.getLiked() == 0)
            liked.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
        else
            liked.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_board));


        // The current liked flag decides the action: 0 sends a like and anything else an unlike.
        // true marks the header, so clickLikeMsg updates the header views rather than the reply
        // list.
        liked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageBoard.getLiked() == 0)
                    likeMessageBoard(action_like, messageBoard, true);
                else
                    likeMessageBoard(action_unlike, messageBoard, true);
            }
        });

        // A file counts as a PDF when its format is "pdf" or its name contains ".pdf", for example
        // "agenda.pdf" with an empty format. A PDF shows its name and opens the URL when tapped;
        // any other file is loaded as a cropped image that opens full size in a dialog.
        if (!messageBoard.getFile().equals("")) {
            if(messageBoard.getFormat().equals("pdf") || messageBoard.getFile().contains(".pdf")){
                message_pdf_layout.setVisibility(View.VISIBLE);
                uploadImage.setVisibility(View.GONE);
                message_pdf_text.setText(messageBoard.getFile());
                message_pdf_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferencesApp.openUrl(messageBoard.getFile(), getApplicationContext());
                    }
                });
            } else {
                message_pdf_layout.setVisibility(View.GONE);
                uploadImage.setVisibility(View.VISIBLE);
                Picasso.get().load(messageBoard.getFile()).fit().centerCrop().into(uploadImage);
                uploadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Full-size viewer: a transparent dialog holding a zoomable image that
                        // starts unzoomed, and a tap on the image closes it.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BoardReplyActivity.this);

                        final AlertDialog alertDialog;

                        LayoutInflater inflater = (LayoutInflater)BoardReplyActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                        View dialogView = inflater.inflate(R.layout.open_image_transparent_background, null);
                        dialogBuilder.setView(dialogView);

                        dialogBuilder.setCancelable(true);

                        alertDialog = dialogBuilder.create();

                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        final TouchImageView iv = (TouchImageView) dialogView.findViewById(R.id.open_image);

                        Picasso.get().load(messageBoard.getFile()).into(iv);

                        if (iv.isZoomed())
                            iv.setZoom(0);

                        alertDialog.show();

                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                });
            }
        } else {
            message_pdf_layout.setVisibility(View.GONE);
            uploadImage.setVisibility(View.GONE);
        }

        recyclerReply = (RecyclerView) findViewById(R.id.feed_reply_messages);
        // The adapter reports three actions: a tap on an author opens that attendee's detail
        // screen, a like toggles the like, and a photo tap opens the full-size viewer. Attendee
        // detail is skipped when the looked-up attendee has id 0.
        adapter = new BoardMessageReplyAdapter(getApplicationContext(), messageBoardsFinal, new BoardMessageReplyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MessageBoard messageBoard) {
                Attendee att = new DAOFactory().createAttendeeDAO().selectAttendee(eventDatabase, messageBoard.getUser());

                if (att.getId() != 0) {
                    ArrayList<Attendee> attendeeArrayList = new ArrayList<Attendee>();
                    attendeeArrayList.clear();
                    attendeeArrayList.add(att);

                    final Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);

                    Bundle b = new Bundle();

                    intent.putExtra("indexAttendee", 0);
                    intent.putExtra("listaAttendees", attendeeArrayList);
                    intent.putExtra("single", 1);
                    intent.putExtras(b);

                    startActivity(intent);
                }
            }

            @Override
            public void likeMessage(MessageBoard messageBoard) {
                // false marks a reply, so clickLikeMsg searches messageBoardsFinal and nested
                // replies instead of updating the header.
                if (messageBoard.getLiked() == 0)
                    likeMessageBoard(action_like, messageBoard, false);
                else
                    likeMessageBoard(action_unlike, messageBoard, false);
            }

            @Override
            public void openPhoto(final MessageBoard messageBoard, final ImageView uploadImage) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BoardReplyActivity.this);

                final AlertDialog alertDialog;

                LayoutInflater inflater = (LayoutInflater)BoardReplyActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.open_image_transparent_background, null);
                dialogBuilder.setView(dialogView);

                dialogBuilder.setCancelable(true);

                alertDialog = dialogBuilder.create();

                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                final TouchImageView iv = (TouchImageView) dialogView.findViewById(R.id.open_image);

                Picasso.get().load(messageBoard.getFile()).into(iv);

                if (iv.isZoomed())
                    iv.setZoom(0);

                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();
            }
        }, attendeeDAOImplem, eventDatabase);
        LinearLayoutManager repliesLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerReply.setLayoutManager(repliesLayoutManager);
        recyclerReply.setAdapter(adapter);
        recyclerReply.setNestedScrollingEnabled(false);

        if (board.getUnableChat() == 1)
            layoutSendMessage.setVisibility(View.GONE);
        else
            layoutSendMessage.setVisibility(View.VISIBLE);

        boolean isJoined = false;

        // Membership is an exact string match of the stored user id against the comma-separated
        // users list. For example, "4,17,23" with id "17" shows the chat bar, while id "7" shows
        // the join button, because "17" does not equal "7".
        String[] users = board.getUsers().split(",");
        for (String userId: users) {
            if (userId.equals(PreferencesNorralix.getId(BoardReplyActivity.this)))
                isJoined = true;
        }

        if (!isJoined) {
            layoutSendMessage.setVisibility(View.GONE);
            joinChannel.setVisibility(View.VISIBLE);
        } else {
            layoutSendMessage.setVisibility(View.VISIBLE);
            joinChannel.setVisibility(View.GONE);
        }

        joinChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        joinChannel.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));
        // Shows a confirmation dialog that reuses the export-leads layout with join texts and
        // theme-coloured buttons. Only the yes button calls joinChat.
        joinChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BoardReplyActivity.this);

                LayoutInflater inflater = (LayoutInflater )BoardReplyActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.dialog_export_leads, null);
                dialogBuilder.setView(dialogView);

                dialogBuilder.setCancelable(false);

                ImageView iv = (ImageView) dialogView.findViewById(R.id.export_leads_icon);
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_group));

                TextView joinTitle = (TextView) dialogView.findViewById(R.id.export_leads_title_text);
                joinTitle.setText(getResources().getString(R.string.join_title));

                TextView joinText = (TextView) dialogView.findViewById(R.id.export_leads_text);
                joinText.setText(getResources().getString(R.string.sure));

                final AlertDialog alertDialog = dialogBuilder.create();

                ImageButton export_leads_close = (ImageButton) dialogView.findViewById(R.id.export_leads_close);
                export_leads_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                Button export_leads_button_no = (Button) dialogView.findViewById(R.id.export_leads_button_no);
                export_leads_button_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                Button export_leads_button_yes = (Button) dialogView.findViewById(R.id.export_leads_button_yes);
                export_leads_button_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        joinChat();
                        alertDialog.dismiss();
                    }
                });

                export_leads_button_yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                export_leads_button_no.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

                GradientDrawable shape = new GradientDrawable();
                shape.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                shape.setCornerRadius(5);

                export_leads_button_no.setBackground(shape);

                export_leads_button_no.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

                alertDialog.show();

                setTitle(board.getName());
            }
        });

        // Socket listeners are registered first, then stored replies are loaded from the database
        // in the background. A socket event arriving before the load finishes is kept, because the
        // load replaces the list only on the UI thread.
        initSocket();

        new getRepliesTask().execute();
    }

    public void initSocket() {
        // Socket updates are used only in agenda mode with node channels on; otherwise the polling
        // loop in onResume does the work. Each channel name ends with the event id and board id,
        // for example "board_received_12_5" for event 12 and board 5.
        if (from_agenda && PreferencesNorralix.getNodeChannels(getApplicationContext())) {
            Socket socket = SocketInstance.getInstance();
            if (socket != null) {
                final BoardReplyActivity contextActivity = this;

                String channelReceived = "board_received_" + PreferencesNorralix.getIdEvent(getApplicationContext()) + "_" + board.getId();
                // off before on removes any handler left by an earlier registration, so reopening
                // the screen does not stack duplicate handlers on the shared socket.
                socket.off(channelReceived);
                socket.on(channelReceived, (args) -> {
                    // Socket callbacks arrive off the main thread, so the work moves to the UI
                    // thread and is dropped once the activity is finishing.
                    contextActivity.runOnUiThread(() -> {
                        if (contextActivity.isFinishing())
                            return;

                        // A new-message event carries no content here; it triggers a poll, which
                        // fetches everything after last.
                        getNewBoardMessages();
                    });
                });

                String channelLike = "like_board_message_received_" + PreferencesNorralix.getIdEvent(getApplicationContext()) + "_" + board.getId();
                socket.off(channelLike);
                socket.on(channelLike, (args) -> {
                    contextActivity.runOnUiThread(() -> {
                        if (contextActivity.isFinishing())
                            return;

                        // The event's first argument is the liked message id, in any type whose
                        // string form is an integer. Each event adds one to the matching message's
                        // count, then saves it to the database and copies it to the opener's list.
                        int message_id = Integer.parseInt(String.valueOf(args[0]));

                        if (message_id == messageBoard.getId()) {
                            messageBoard.setTimes_liked(messageBoard.getTimes_liked() + 1);

                            boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, messageBoard);

                            if (messageBoard.getTimes_liked() == 0)
                                times_liked.setText("0");
                            else
                                times_liked.setText(messageBoard.getTimes_liked() + "");

                            likeMessageList(messageBoard);
                        } else {
                            // Searches the top-level replies, then the nested replies of each, and
                            // stops at the first message whose id matches. An id that matches
                            // nothing changes nothing.
                            for (MessageBoard mb: messageBoardsFinal) {
                                if (mb.getId() == message_id) {
                                    mb.setTimes_liked(mb.getTimes_liked() + 1);

                                    boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, mb);

                                    adapter.notifyDataSetChanged();

                                    likeMessageList(mb);
                                    return;
                                } else {
                                    for (MessageBoard iValue: mb.getBoardsReply()) {
                                        if (iValue.getId() == message_id) {
                                            iValue.setTimes_liked(iValue.getTimes_liked() + 1);

                                            boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, iValue);

                                            adapter.notifyDataSetChanged();

                                            likeMessageList(iValue);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    });
                });

                String channelDislike = "dislike_board_message_received_" + PreferencesNorralix.getIdEvent(getApplicationContext()) + "_" + board.getId();
                socket.off(channelDislike);
                // Mirrors the like handler, but subtracts one from the matching message's count.
                socket.on(channelDislike, (args) -> {
                    contextActivity.runOnUiThread(() -> {
                        if (contextActivity.isFinishing())
                            return;

                        int message_id = Integer.parseInt(String.valueOf(args[0]));

                        if (message_id == messageBoard.getId()) {
                            messageBoard.setTimes_liked(messageBoard.getTimes_liked() - 1);

                            boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, messageBoard);

                            if (messageBoard.getTimes_liked() == 0)
                                times_liked.setText("0");
                            else
                                times_liked.setText(messageBoard.getTimes_liked() + "");

                            likeMessageList(messageBoard);
                        } else {
                            for (MessageBoard mb: messageBoardsFinal) {
                                if (mb.getId() == message_id) {
                                    mb.setTimes_liked(mb.getTimes_liked() - 1);

                                    boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, mb);

                                    adapter.notifyDataSetChanged();

                                    likeMessageList(mb);
                                    return;
                                } else {
                                    for (MessageBoard iValue: mb.getBoardsReply()) {
                                        if (iValue.getId() == message_id) {
                                            iValue.setTimes_liked(iValue.getTimes_liked() - 1);

                                            boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, iValue);

                                            adapter.notifyDataSetChanged();

                                            likeMessageList(iValue);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    });
                });
            }
        }
    }

    /**
     * Removes the three listeners under the same names initSocket built. The socket is a shared
     * instance that outlives this screen, so without this its handlers would keep calling into a
     * finished activity.
     */
    public void disconnectSocket() {
        Socket socket = SocketInstance.getInstance();
        if (socket != null) {
            String channelReceived = "board_received_" + PreferencesNorralix.getIdEvent(getApplicationContext()) + "_" + board.getId();
            socket.off(channelReceived);

            String channelLike = "like_board_message_received_" + PreferencesNorralix.getIdEvent(getApplicationContext()) + "_" + board.getId();
            socket.off(channelLike);

            String channelDislike = "dislike_board_message_received_" + PreferencesNorralix.getIdEvent(getApplicationContext()) + "_" + board.getId();
            socket.off(channelDislike);
        }
    }

    /**
     * Copies the liked flag and count of mb onto the message with the same id in the opener's
     * static list. In agenda mode that is AgendaBoardFragment's list, otherwise
     * BoardMessagesActivity's. Top-level messages are checked before their nested replies, and the
     * search stops at the first match. A null list is skipped.
     */
    public void likeMessageList(MessageBoard mb) {
        if (from_agenda) {
            if (AgendaBoardFragment.messageBoardsFinal == null)
                return;

            for (MessageBoard mBoard: AgendaBoardFragment.messageBoardsFinal) {
                if (mBoard.getId() == mb.getId()) {
                    mBoard.setLiked(mb.getLiked());
                    mBoard.setTimes_liked(mb.getTimes_liked());
                    return;
                } else {
                    for (MessageBoard iBoard: mBoard.getBoardsReply()) {
                        if (iBoard.getId() == mb.getId()) {
                            iBoard.setLiked(mb.getLiked());
                            iBoard.setTimes_liked(mb.getTimes_liked());
                            return;
                        }
                    }
                }
            }
        } else {
            if (BoardMessagesActivity.messageBoardsFinal == null)
                return;

            for (MessageBoard mBoard: BoardMessagesActivity.messageBoardsFinal) {
                if (mBoard.getId() == mb.getId()) {
                    mBoard.setLiked(mb.getLiked());
                    mBoard.setTimes_liked(mb.getTimes_liked());
                    return;
                } else {
                    for (MessageBoard iBoard: mBoard.getBoardsReply()) {
                        if (iBoard.getId() == mb.getId()) {
                            iBoard.setLiked(mb.getLiked());
                            iBoard.setTimes_liked(mb.getTimes_liked());
                            return;
                        }
                    }
                }
            }
        }
    }

    private void getNewBoardMessages () {
        // Asks the server for board messages after last. The error listener does nothing, so a
        // failed request simply waits for the next 10-second poll or socket event.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("bbbbbbbbbbbbbbbbbb_news", ""+response);
                try {
                    parseJSONgetNewBoardMessages(response);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "channel_get_news");
                params.put("channel", String.valueOf(idBoard));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("last", String.valueOf(last));

                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetNewBoardMessages(String response) throws JSONException{
        JSONObject jsonresponse = new JSONObject(response);

        // Each response must contain integer "error" and string "error_name"; a missing key throws
        // JSONException, which the caller prints, and the response is then ignored.
        int error = jsonresponse.getInt("error");
        String errorName = jsonresponse.getString("error_name");

        // last only rises. For example, last 40 with a response "last" of 45 gives 45, and a
        // response "last" of 38 leaves 40. This is applied even when error is non-zero.
        if (jsonresponse.has("last"))
            if (jsonresponse.getInt("last") > last)
                last = jsonresponse.getInt("last");

        if (error == 0) {
            ArrayList<MessageBoard> newMessages = new ArrayList<>();

            final JSONArray resultsArray = jsonresponse.getJSONArray("results");

            for (int i = 0; i < resultsArray.length(); i++) {

                final JSONObject jsonMessagesBoards = resultsArray.getJSONObject(i);
                final MessageBoard newMessage = new MessageBoard();

                final int id = jsonMessagesBoards.getInt("id");
                // Ids already collected in this session are skipped, which is how a message this
                // user sent does not show twice when a later poll returns it.
                if (hasMessageId(new_messages, id))
                    continue;
                final int user = jsonMessagesBoards.getInt("user");
                final String message = jsonMessagesBoards.getString("message");
                final String date = jsonMessagesBoards.getString("date");
                final int reply_of = jsonMessagesBoards.getInt("reply_of");
                final int times_liked = jsonMessagesBoards.getInt("times_liked");
                final int liked = jsonMessagesBoards.getInt("liked");
                final int type = jsonMessagesBoards.getInt("type");
                final String file = jsonMessagesBoards.getString("file");

                if (jsonMessagesBoards.has("format")) {
                    newMessage.setFormat(jsonMessagesBoards.getString("format"));
                }

                newMessage.setFile(file);
                newMessage.setType(type);
                newMessage.setId(id);
                newMessage.setUser(user);
                newMessage.setMessage(message);
                newMessage.setDate(date);
                newMessage.setId_board(idBoard);
                newMessage.setReply_of(reply_of);
                newMessage.setTimes_liked(times_liked);
                newMessage.setLiked(liked);
                if (jsonMessagesBoards.has("thumb"))
                    newMessage.setThumb(jsonMessagesBoards.getString("thumb"));

                // Every new message is stored locally, whatever its reply_of, but only direct
                // replies to the header are added to the visible list. All of them are still
                // returned to the caller through new_messages.
                boardsMessagesDAOImplem.insert(newMessage, eventDatabase);

                newMessages.add(newMessage);

                if (reply_of == messageBoard.getId()) {
                    if (!messageBoardsFinal.contains(newMessage)) {
                        messageBoardsFinal.add(newMessage);
                    }
                }
            }

            adapter.notifyDataSetChanged();

            if (newMessages.size() > 0)
                new_messages.addAll(newMessages);
        }
    }

    /**
     * Linear scan by id; an empty list returns false.
     */
    private boolean hasMessageId(ArrayList<MessageBoard> list, int id) {
        for (MessageBoard mb: list) {
            if (mb.getId() == id)
                return true;
        }
        return false;
    }

    /**
     * Registers the user on the board. A JSON error or a non-zero "error" leaves the screen
     * unchanged.
     */
    private void joinChat () {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONJoin(response);
                    if (new JSONObject(response).getInt("error") != 0)
                        return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // These steps run only when the response parses and error is 0. The user's id is
                // added to the comma-separated users list and saved, so the join check passes
                // next time.
                joinChannel.setVisibility(View.GONE);
                layoutSendMessage.setVisibility(View.VISIBLE);

                // For example, users "4,17" and own id "23" become "4,17,23", and the updated
                // board is written back to the local database.
                String[] users = board.getUsers().split(",");
                ArrayList<String> allUsers = new ArrayList(Arrays.asList(users));
                allUsers.add(PreferencesNorralix.getId(getApplicationContext()));
                board.setUsers(TextUtils.join(",", allUsers));

                boardsDAOImplem.insert(board, eventDatabase);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure, a toast is shown and the screen returns to its not-joined
                // state with the join button visible.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                layoutSendMessage.setVisibility(View.GONE);
                joinChannel.setVisibility(View.VISIBLE);
                spinKitViewMessages.setVisibility(View.GONE);
            }
        }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action","board_inscribed");
                params.put("board", String.valueOf(idBoard));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token",tokenShared);
                params.put("os","android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
    /**
     * Reads "error" and "error_name" only to log the error code. A missing key throws, and
     * joinChat then stops before changing the screen.
     */
    private void parseJSONJoin(String response) throws JSONException{
        JSONObject jsonresponse = new JSONObject(response);

        int error = jsonresponse.getInt("error");
        String errorName = jsonresponse.getString("error_name");

        Log.e("HOLAD", "parseJSONJoin: " + error);
    }

    /**
     * Posts a reply to the header message. type 0 carries only text, and type 1 also carries the
     * Base64 file and its type ("image" or "pdf"). The request includes the header id as reply_of.
     */
    private void sendMessageChat (final int type, final String base_64, final String message, final String format) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONsendMessageChat(response, format);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The send icon comes back after any response, even one that failed to parse, so
                // the user can try again.
                sendMessageBoardId.setVisibility(View.VISIBLE);
                spinKitViewMessages.setVisibility(View.GONE);

                // In agenda mode with node channels on, the response is relayed to the socket as
                // "send_board" with the board and event ids. First the author's image and full
                // name from the local database are added to "result"; both stay empty when the
                // attendee lookup returns id 0.
                if (PreferencesNorralix.getNodeChannels(getApplicationContext()) && from_agenda) {
                    try {
                        JSONObject jsonresponse = new JSONObject(response);
                        JSONObject result = jsonresponse.getJSONObject("result");

                        String userImage = "";
                        String userName = "";

                        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(getApplicationContext())));
                        if (attendee.getId() != 0) {
                            userImage = attendee.getImg(getApplicationContext());
                            userName = attendee.getName(getApplicationContext()) + " " + attendee.getLastName(getApplicationContext());
                        }

                        result.put("user_image", userImage);
                        result.put("user_name", userName);

                        jsonresponse.remove("result");
                        jsonresponse.put("result", result);

                        response = jsonresponse.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d("responseeeeeeeee", "onResponse: " + response);

                    Socket socket = SocketInstance.getInstance();
                    socket.emit("send_board", response, board.getId(), PreferencesNorralix.getIdEvent(getApplicationContext()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                sendMessageBoardId.setVisibility(View.VISIBLE);
                spinKitViewMessages.setVisibility(View.GONE);
            }
        }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action","board_add_message");
                params.put("board", String.valueOf(idBoard));
                params.put("os","android");
                params.put("message", message);
                params.put("reply_of", String.valueOf(reply_of_message));
                params.put("token",tokenShared);
                params.put("type", String.valueOf(type));
                params.put("file", base_64);
                params.put("file_type", format);
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));

                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * On success, builds the sent message from "result". It keeps the caller's format instead of a
     * server value, marks it as read, stores it, appends it to the visible list, and clears the
     * text box, previews and pending attachment.
     */
    private void parseJSONsendMessageChat(String response, String format) throws JSONException{
        JSONObject jsonresponse = new JSONObject(response);

        int error = jsonresponse.getInt("error");
        String errorName = jsonresponse.getString("error_name");
        String boardsMessage = jsonresponse.getString("result");

        if(error == 0){
            JSONObject jsonMessageBoard = new JSONObject(boardsMessage);

            MessageBoard newMessage = new MessageBoard();

            final int id = jsonMessageBoard.getInt("id");
            final int user = jsonMessageBoard.getInt("user");
            final String message = jsonMessageBoard.getString("message");
            final String date = jsonMessageBoard.getString("date");
            final int reply_of = jsonMessageBoard.getInt("reply_of");
            final int times_liked = jsonMessageBoard.getInt("times_liked");
            final int liked = jsonMessageBoard.getInt("liked");
            final int type = jsonMessageBoard.getInt("type");
            final String file = jsonMessageBoard.getString("file");

            newMessage.setFile(file);
            newMessage.setType(type);
            newMessage.setId(id);
            newMessage.setUser(user);
            newMessage.setMessage(message);
            newMessage.setDate(date);
            newMessage.setId_board(idBoard);
            newMessage.setReaded(1);
            newMessage.setReply_of(reply_of);
            newMessage.setTimes_liked(times_liked);
            newMessage.setLiked(liked);
            newMessage.setFormat(format);

            boardsMessagesDAOImplem.insert(newMessage, eventDatabase);
            messageBoardsFinal.add(newMessage);

            textBoard.setText("");
            adapter.notifyDataSetChanged();
            sendMessageBoardId.setVisibility(View.VISIBLE);
            spinKitViewMessages.setVisibility(View.GONE);

            pdf_layout.setVisibility(View.GONE);
            image_layout.setVisibility(View.GONE);

            selected_base64 = "";
            selected_file_type = "";

            // The id advances last only when it follows it directly. For example, with last 41, id
            // 42 makes last 42, but id 45 leaves it at 41 so the next poll still fetches 42 to 44.
            // That poll skips 45 because 45 is already in new_messages.
            new_messages.add(newMessage);
            // A message this user just sent advances last only when it directly follows it, so no
            // other message is skipped. If a later poll returns it anyway, the poll skips it.
            if (id == last + 1) {
                last = id;
            }
        }
    }

    /**
     * Returns the hours and minutes of the time after the first space. For example, "<day>
     * 14:25:07" gives "14:25". Input without a space or without a colon throws
     * ArrayIndexOutOfBoundsException.
     */
    private String parseDateTimes(String fecha) {
        String[] fechaHora = fecha.split(" ");
        String[] horaArray = fechaHora[1].split(":");

        String hora = horaArray[0] + ":" + horaArray[1];

        return hora;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                disconnectSocket();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("messages", new_messages);
                returnIntent.putExtra("last", last);
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts a like or unlike for message mb. Failures are silent, and nothing local changes until
     * the server answers.
     */
    private void likeMessageBoard (final String action, final MessageBoard mb, final boolean from_header) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONlikeMessageBoard(response, action, mb, from_header);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                params.put("board", String.valueOf(idBoard));
                params.put("message_id", String.valueOf(mb.getId()));
                params.put("token", tokenShared);
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os","android");

                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
    private void parseJSONlikeMessageBoard(String response, final String action, final MessageBoard mb, final boolean from_header) throws JSONException{
        JSONObject jsonresponse = new JSONObject(response);

        int error = jsonresponse.getInt("error");
        String errorName = jsonresponse.getString("error_name");

        // After the server accepts, the socket is told whenever node channels are on, regardless
        // of agenda mode. The local state is then flipped from mb's current flag: 0 becomes liked
        // with +1, and anything else becomes unliked with -1.
        if(error == 0){
            if (PreferencesNorralix.getNodeChannels(getApplicationContext())) {
                Socket socket = SocketInstance.getInstance();
                if (action.equals(action_like)) {
                    socket.emit("like_board_message", mb.getId(), board.getId(), PreferencesNorralix.getIdEvent(getApplicationContext()));
                } else if (action.equals(action_unlike)) {
                    socket.emit("dislike_board_message", mb.getId(), board.getId(), PreferencesNorralix.getIdEvent(getApplicationContext()));
                }
            }

            if (mb.getLiked() == 0)
                clickLikeMsg(mb, 1, 1, from_header);
            else
                clickLikeMsg(mb, 0, -1, from_header);
        }
    }
    /**
     * liked is the new flag and times is the change to the count, +1 or -1. The flag is written to
     * the database first. Then either the header views or the matching message in the reply list
     * are updated, the new total is saved, and the opener's list is synced. For example, a count
     * of 3 with times -1 shows "2".
     */
    public void clickLikeMsg(MessageBoard mb, int liked, int times, boolean from_header) {
        boardsMessagesDAOImplem.likeMessage(eventDatabase, mb.getId(), liked);

        if (from_header) {
            mb.setLiked(liked);
            mb.setTimes_liked(mb.getTimes_liked() + times);

            if (mb.getTimes_liked() == 0)
                times_liked.setText("0");
            else
                times_liked.setText(mb.getTimes_liked() + "");

            if (liked == 1)
                BoardReplyActivity.this.liked.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_board));
            else
                BoardReplyActivity.this.liked.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));

            boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, mb);

            likeMessageList(mb);
        } else {

            // Searches top-level replies, then each one's nested replies, and stops at the first
            // id match. When nothing matches, only the database flag has changed.
            for (MessageBoard mBoard: messageBoardsFinal) {
                if (mBoard.getId() == mb.getId()) {
                    mBoard.setLiked(liked);
                    mBoard.setTimes_liked(mBoard.getTimes_liked() + times);

                    boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, mBoard);

                    adapter.notifyDataSetChanged();

                    likeMessageList(mb);
                    break;
                } else {
                    for (MessageBoard iBoard: mBoard.getBoardsReply()) {
                        if (iBoard.getId() == mb.getId()) {
                            iBoard.setLiked(liked);
                            iBoard.setTimes_liked(iBoard.getTimes_liked() + times);

                            boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, iBoard);

                            adapter.notifyDataSetChanged();

                            likeMessageList(mb);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the detail screen for the header's author as a one-item list at index 0, unless that
     * attendee has id 0.
     */
    public void openAttendee(View view) {
        if (att.getId() != 0) {
            ArrayList<Attendee> attendeeArrayList = new ArrayList<Attendee>();
            attendeeArrayList.clear();
            attendeeArrayList.add(att);

            final Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);

            Bundle b = new Bundle();

            intent.putExtra("indexAttendee", 0);
            intent.putExtra("listaAttendees", attendeeArrayList);
            intent.putExtra("single", 1);
            intent.putExtras(b);

            startActivity(intent);
        }
    }

    /**
     * Loads the header's stored replies from the local database off the main thread. onPostExecute
     * then replaces the whole visible list with them, unless the activity is finishing.
     */
    public class getRepliesTask extends AsyncTask<String, String, ArrayList<MessageBoard>> {

        @Override
        protected ArrayList<MessageBoard> doInBackground(String... strings) {
            ArrayList<MessageBoard> messageBoards = boardsMessagesDAOImplem.selectReplies(eventDatabase, messageBoard);

            return messageBoards;
        }

        @Override
        protected void onPostExecute(ArrayList<MessageBoard> data) {
            super.onPostExecute(data);

            if (isFinishing())
                return;

            messageBoardsFinal.clear();
            messageBoardsFinal.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    private void checkPermisionCamera() {
        // Request code 999 must match the case in onRequestPermissionsResult. The picker opens
        // there after either answer; without a grant it leaves out the camera option.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 999);
        } else {
            showPictureDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not read here; showPictureDialog checks the camera permission again
        // itself.
        switch (requestCode) {
            case 999: {
                showPictureDialog();
            }
        }
    }

    /**
     * The choices depend on the board. With chat_images 1 and chat_pdf 1, a user with camera
     * permission sees three choices and one without sees two. With only chat_pdf 1, the PDF picker
     * is the single choice.
     */
    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);

        final ArrayList<String> pictureDialogItems = new ArrayList<>();

        if (board.getChat_images() == 1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                pictureDialogItems.add(getString(R.string.sheet_camera));
            pictureDialogItems.add(getString(R.string.sheet_cameraRoll));
        }

        if (board.getChat_pdf() == 1) {
            pictureDialogItems.add(getString(R.string.sheet_pdf));
        }

        pictureDialog.setItems(pictureDialogItems.toArray(new String[pictureDialogItems.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped label is matched against the same string resources that built
                        // the list, so each label leads to its own action.
                        String selected = pictureDialogItems.get(which);
                        if (selected.equals(getString(R.string.sheet_camera))) {
                            takePhotoFromCamera();
                        } else if (selected.equals(getString(R.string.sheet_cameraRoll))) {
                            choosePhotoFromGallary();
                        } else if (selected.equals(getString(R.string.sheet_pdf))) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            intent.setType("application/pdf");
                            startActivityForResult(Intent.createChooser(intent, "Select File"), PDF);
                        }
                    }
                });
        pictureDialog.show();
    }

    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }

    /**
     * The photo is written to a new file in the app's external pictures folder. The FileProvider
     * authority string must match a provider declared in the manifest, or getUriForFile throws. If
     * no camera app resolves or the file cannot be created, nothing happens.
     */
    private void takePhotoFromCamera() {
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
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.norralix.primavera2018.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA);
            }
        }
    }

    /**
     * The name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp, followed by the unique part
     * createTempFile adds and ".jpg". Its absolute path is kept in mCurrentPhotoPath for the
     * CAMERA result.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  // prefix
                ".jpg",         // suffix
                storageDir      // directory
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void takeDocuments() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("file/*");
        startActivityForResult(intent, DOC);
    }

    /**
     * Reads the whole stream into memory in 1024-byte chunks until read returns -1. For example,
     * 2500 bytes are read as 1024, 1024 and 452. The caller closes the stream.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers are ignored, and any earlier attachment stays selected.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PDF) {
                Uri pdfUri = data.getData();
                String path = pdfUri.toString();
                File myFile = new File(path);
                String absolutePath = myFile.getAbsolutePath();


                String displayName = "";

                if (path.startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        cursor = getApplicationContext().getContentResolver().query(pdfUri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                } else if (path.startsWith("file://")) {
                    displayName = myFile.getName();
                }

                try (InputStream inputStream = getContentResolver().openInputStream(pdfUri)) {
                    byte[] bytes = readBytes(inputStream);
                    selected_base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
                    selected_file_type = "pdf";
                    image_layout.setVisibility(View.GONE);
                    pdf_layout.setVisibility(View.VISIBLE);
                    pdf_text.setText(displayName);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (requestCode == CAMERA) {

                // Loads the full photo the camera wrote to mCurrentPhotoPath, scales it so its
                // longer side is 1200 pixels, and makes it the pending image attachment with a
                // preview. If decoding fails, nothing changes.
                File f = new File(mCurrentPhotoPath);

                Bitmap bitmap = null;

                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), Uri.fromFile(f));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (bitmap != null) {

                    Bitmap newBitmap = scaleDown(bitmap, 1200, true);

                    selected_base64 = BitMapToString(newBitmap);
                    selected_file_type = "image";
                    pdf_layout.setVisibility(View.GONE);
                    image_layout.setVisibility(View.VISIBLE);
                    image_image.setImageBitmap(newBitmap);
                }

            } else if (requestCode == GALLERY) {
                // Same scaling and selection as the camera branch, but for the picked gallery
                // image. It uses the bitmap field, and a failure shows a "Failed!" toast.
                if (data != null) {
                    Uri contentURI = data.getData();
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentURI);

                        bitmap = scaleDown(bitmap, 1200, true);

                        selected_base64 = BitMapToString(bitmap);
                        selected_file_type = "image";
                        pdf_layout.setVisibility(View.GONE);
                        image_layout.setVisibility(View.VISIBLE);
                        image_image.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100, then as Base64 with the DEFAULT flags, which
     * insert line breaks into the text sent to the server.
     */
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte [] b=baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Scales by one factor for both sides so the longer side becomes maxImageSize and the aspect
     * ratio is kept. For example, 4000x3000 with 1200 gives ratio min(0.3, 0.4) = 0.3, so the
     * result is 1200x900.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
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
