/*
 * Displays one exhibitor's profile. onCreateView reads the exhibitor, the event's meetmap
 * settings, the exhibitor's user record and the category list from the local EventDatabase, then
 * shows or hides each section based on empty fields and activation flags. When meetings are
 * enabled and networking mode is not 2, a chain of POST requests follows: the session list first,
 * then either the host's full meeting list or the viewer's own meeting with this exhibitor. Those
 * responses fill e_sessions, admin_meetings and my_meetings, which decide which meeting cards
 * appear and which meeting the click handlers act on. Results from child activities started with
 * request codes 300 and 100 come back through onActivityResult, and every network callback checks
 * isAdded() before touching views.
 */
package com.norralix.primavera2018.exhibitor2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norralix.primavera2018.DetailAttendeeActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SpeedMeetings.SMFeedbackActivity;
import com.norralix.primavera2018.SpeedMeetings.SPCallHelp2Activity;
import com.norralix.primavera2018.SpeedMeetings.SPSession;
import com.norralix.primavera2018.SpeedMeetings.SpeedMeeting;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.MeetmapDAOImplem;
import com.norralix.primavera2018.documents.DocumentsDAOImplem;
import com.norralix.primavera2018.documents.doc.Document;
import com.norralix.primavera2018.documents.doc.DocumentViewModel;
import com.norralix.primavera2018.exhibitor.CatExhibitor;
import com.norralix.primavera2018.exhibitor.CatExhibitorDAOImplem;
import com.norralix.primavera2018.exhibitor.Exhibitor;
import com.norralix.primavera2018.exhibitor.ExhibitorDAOImplem;
import com.norralix.primavera2018.exhibitor.ExhibitorDocumentsAdapter;
import com.norralix.primavera2018.exhibitor.TagsExhibitorAdapter;
import com.norralix.primavera2018.messages.MessageActivity;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs the "idExhibitor" argument set by newInstance. All loading from the database happens
 * synchronously in onCreateView, so the profile is complete when the view is returned. Only the
 * meeting section fills in later, as responses arrive.
 */
public class ProfileExhibitor2Fragment extends Fragment {

    /**
     * Loaded once per onCreateView from the local database, and read by nearly every listener and
     * request below. Its meetings, docs and chat flags may be forced to 0 in memory when the
     * meetmap disables pro stands.
     */
    private Exhibitor exhibitor;

    /**
     * Flexbox manager for the category tag list, so tags of varying width sit left to right in
     * rows instead of one per line.
     */
    private FlexboxLayoutManager lManager;
    private RecyclerView recyclerTags;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    /**
     * Every exhibitor category in the local database, loaded by cargarCategorias. It is the pool
     * that catExhibitors is picked from.
     */
    private ArrayList<CatExhibitor> allCategories;
    /**
     * The categories whose ids appear in the exhibitor's category string. They are kept in the
     * order of allCategories and shown as tags.
     */
    private ArrayList<CatExhibitor> catExhibitors;
    private TagsExhibitorAdapter tagsAdapter;

    private ConstraintLayout documents_layout;
    private RecyclerView recyclerViewDocs;
    /**
     * Cleared and refilled from the exhibitor's documents before the documents adapter is built,
     * and the adapter is handed this same list.
     */
    private ArrayList<Document> documentArrayList;
    private TextView titleDocs;
    private DocumentsDAOImplem documentsDAOImplem;
    private DocumentViewModel documentViewModel;

    /**
     * Indeterminate and not cancelable. It is dismissed by both callbacks of responseMeetings.
     */
    private ProgressDialog progressDialog;

    EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    /**
     * Event-level settings. stands_pro equal to 0 turns off meetings, documents and chat for the
     * exhibitor, and meetings_stand_activated must be 1 before any session request is sent.
     */
    private Meetmap meetmap;

    private WebView exhibitor_video;
    private CardView video_layout;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    AttendeeDAOImplem attendeeDAOImplem;
    private TextView name;
    private TextView stand;
    private ImageView logo;
    private RelativeLayout phone;
    private ImageView mail;
    private ImageView linkedin;
    private ImageView twitter;
    private ImageView facebook;
    private ImageView instagram;
    private RelativeLayout web;
    private TextView desc;
    private TextView titleDesc;
    private TextView titleContact;
    private ImageView user_image;
    private TextView user_name;
    private LinearLayout networking_layout;
    private LinearLayout my_meeting_layout;
    private TextView my_meeting_header;
    private TextView my_meeting_date;
    private TextView my_meeting_hour;
    private TextView my_meeting_feedback;

    /**
     * Read from the arguments in onCreate. It stays 0 when the fragment has no arguments, and
     * selectExhibitor is then queried with 0.
     */
    private int idExhibitor;
    private ConstraintLayout contact_layout;
    private MeetmapDAOImplem meetmapDAOImplem;
    /**
     * Sessions returned by the server for this exhibitor's host user. A non-empty list is what
     * makes the ask-meeting card appear, and the list is sent whole to ExhibitorSessionActivity as
     * a Serializable extra.
     */
    private ArrayList<SPSession> e_sessions = new ArrayList<SPSession>();
    /**
     * Meetings fetched when the viewer is the exhibitor's own user. When it is empty, the
     * show-meetings button is dimmed and its click does nothing.
     */
    private ArrayList<SpeedMeeting> admin_meetings = new ArrayList<SpeedMeeting>();
    private Button ask_meeting_button;
    private Button show_meetings_button;
    private CardView show_meetings_card;
    private CardView ask_meeting_card;
    private TextView my_meeting_cancel;

    /**
     * Holds at most one meeting, because parseJSONgetMySpeedMeetingList reads a single "result"
     * object. The detail, cancel, call and feedback handlers all act on index 0 and do nothing
     * when the list is empty.
     */
    ArrayList<SpeedMeeting> my_meetings = new ArrayList<SpeedMeeting>();
    private TextView my_meeting_feedback_done;
    private TextView my_meeting_call;
    private TextView my_meeting_cancel_2;
    private TextView user_position;
    private Button open_chat_button;
    /**
     * Shown by the call action before the video call request is sent, and dismissed in both
     * callbacks of createVideoCall.
     */
    private ProgressDialog PD;

    /**
     * Stores the id under "idExhibitor", the key that onCreate reads back. Putting it in the
     * arguments bundle keeps it when the system recreates the fragment.
     */
    public static ProfileExhibitor2Fragment newInstance(int id) {

        ProfileExhibitor2Fragment fragment = new ProfileExhibitor2Fragment();
        Bundle args = new Bundle();
        args.putInt("idExhibitor", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("HEEEEY", "onCreate: " );
        // Without arguments the id keeps its default of 0.
        if (getArguments() != null) {
            idExhibitor = getArguments().getInt("idExhibitor", 0);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_exhibitor2, container, false);


        // Prepared here but only dismissed in responseMeetings, so it must exist before any cancel
        // confirmation can run.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        documentViewModel  = ViewModelProviders.of(this).get(DocumentViewModel.class);

        // Action views of the viewer's meeting card. getMySpeedMeetingList hides all of them and
        // then shows the one that fits the meeting's time.
        my_meeting_feedback = (TextView) view.findViewById(R.id.exhibitor_my_meeting_feedback);
        my_meeting_feedback_done = (TextView) view.findViewById(R.id.exhibitor_my_meeting_feedback_done);
        my_meeting_cancel = (TextView) view.findViewById(R.id.exhibitor_my_meeting_cancel);
        my_meeting_cancel_2 = (TextView) view.findViewById(R.id.exhibitor_my_meeting_cancel_2);
        my_meeting_call = (TextView) view.findViewById(R.id.exhibitor_my_meeting_call);
        my_meeting_header = (TextView) view.findViewById(R.id.exhibitor_my_meeting_header);
        my_meeting_date = (TextView) view.findViewById(R.id.exhibitor_my_meeting_date);
        my_meeting_hour = (TextView) view.findViewById(R.id.exhibitor_my_meeting_hour);
        my_meeting_layout = (LinearLayout) view.findViewById(R.id.exhibitor_my_meeting_layout);
        networking_layout = (LinearLayout) view.findViewById(R.id.exhibitor_networking_layout);

        // Both sections start hidden. Only the networking check near the end of this method or a
        // meeting response makes them visible.
        my_meeting_layout.setVisibility(View.GONE);
        networking_layout.setVisibility(View.GONE);

        // These three views make up the contact card that shows the exhibitor's user.
        user_image =(ImageView) view.findViewById(R.id.itemImageContactAdapter);

        user_name = (TextView) view.findViewById(R.id.itemNameContactAttendee);
        user_position = (TextView) view.findViewById(R.id.itemCompanyContact);



        name = (TextView) view.findViewById(R.id.item_exhibitor_name);
        stand = (TextView) view.findViewById(R.id.item_exhibitor_stand);
        logo = (ImageView) view.findViewById(R.id.item_exhibitor_logo);
        phone = (RelativeLayout) view.findViewById(R.id.item_exhibitor_phone);
        mail = (ImageView) view.findViewById(R.id.item_exhibitor_email);
        linkedin = (ImageView) view.findViewById(R.id.item_exhibitor_linkedin);
        twitter = (ImageView) view.findViewById(R.id.item_exhibitor_twitter);
        facebook = (ImageView) view.findViewById(R.id.item_exhibitor_facebook);
        instagram = (ImageView) view.findViewById(R.id.item_exhibitor_instagram);
        web = (RelativeLayout) view.findViewById(R.id.item_exhibitor_web);
        desc = (TextView) view.findViewById(R.id.item_exhibitor_desc);
        titleDesc = (TextView) view.findViewById(R.id.item_exhibitor_desc_title);
        recyclerViewDocs= (RecyclerView) view.findViewById(R.id.item_exhibitor_recycler_docs);
        titleContact = (TextView) view.findViewById(R.id.item_exhibitor_contact_title);
        titleDocs = (TextView) view.findViewById(R.id.item_exhibitor_docs_title);
        ask_meeting_button = (Button) view.findViewById(R.id.exhibitor_ask_meeting_button);
        ask_meeting_card = (CardView) view.findViewById(R.id.exhibitor_ask_meeting_card);
        show_meetings_card = (CardView) view.findViewById(R.id.exhibitor_show_meeting_card);
        show_meetings_button = (Button) view.findViewById(R.id.exhibitor_show_meeting_button);
        open_chat_button= (Button)view.findViewById(R.id.exhibitor_open_chat_button);

        // These start hidden so nothing meeting-related appears until the session and meeting
        // responses decide their state.
        ask_meeting_card.setVisibility(View.GONE);
        show_meetings_card.setVisibility(View.GONE);
        open_chat_button.setVisibility(View.GONE);

        video_layout = (CardView) view.findViewById(R.id.item_exhibitor_video_layout);
        contact_layout =(ConstraintLayout) view.findViewById(R.id.item_exhibitor_contact_layout);
        documents_layout =(ConstraintLayout)view.findViewById(R.id.item_exhibitor_documents_layout);
        exhibitor_video = (WebView)view.findViewById(R.id.item_exhibitor_video);

        // A single pill-shaped drawable filled and stroked with the event color. Web and phone
        // both use this same instance, so a later change to the drawable alters both buttons.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(100F);
        shape.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        shape.setColor(PreferencesNorralix.getColor(getActivity()));
        web.setBackground(shape);
        phone.setBackground(shape);

        recyclerTags = (RecyclerView) view.findViewById(R.id.detail_exhibitor_recycler_tags);
        // Row direction with FLEX_START justification lines tags up from the left edge and moves
        // to a new row when one is full.
        lManager = new FlexboxLayoutManager(getContext());
        lManager.setFlexDirection(FlexDirection.ROW);
        lManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerTags.setLayoutManager(lManager);

        // Lists are recreated on every onCreateView, so a rebuilt view does not inherit tags or
        // documents from the previous one.
        allCategories = new ArrayList<>();
        catExhibitors = new ArrayList<>();
        documentArrayList = new ArrayList<>();

        eventDatabase = EventDatabase.getInstance(getContext());

        // All data access goes through DAO objects built by the factory and queried against the
        // single EventDatabase instance.
        daoFactory = new DAOFactory();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();
        documentsDAOImplem = daoFactory.createDocumentsDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        // The meetmap is looked up by the event id kept in preferences. The code below calls
        // meetmap's getters directly, so this lookup must return an object.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));

        // Every section below reads from this record, so the exhibitor must exist locally before
        // the fragment is shown.
        exhibitor = exhibitorDAOImplem.selectExhibitor(eventDatabase, idExhibitor);

        // Pro stands off: the three feature flags are zeroed on the loaded object only (no update
        // call is made), so the documents, chat and meeting checks below all see 0.
        if (meetmap.getStands_pro() == 0) {
            exhibitor.setMeetings_activated(0);
            exhibitor.setDocs_activated(0);
            exhibitor.setChat_activated(0);
        }

        // Description and its title are hidden together. When they show, the title takes the event
        // color.
        if(exhibitor.getDescription().equals("")){
            desc.setVisibility(View.GONE);
            titleDesc.setVisibility(View.GONE);
        }else {
            desc.setText(exhibitor.getDescription());

            titleDesc.setTextColor(PreferencesNorralix.getColor(getContext()));
        }

        // An empty stand hides the label. The "-" text is only set on a hidden view.
        if(exhibitor.getStand().equals("")){
            stand.setVisibility(View.GONE);
            stand.setText("-");
        }else{
            stand.setVisibility(View.VISIBLE);
            stand.setText(exhibitor.getStand());
        }

        name.setText(exhibitor.getName());

        // Picasso rejects an empty path, so the logo is only requested when a URL is present.
        // Otherwise the view keeps what the layout gives it.
        if(!exhibitor.getLogo().equals("")){
            Picasso.get().load(exhibitor.getLogo()).into(logo);
        }

        // Each contact channel follows the same rule: an empty value hides its view, and a
        // non-empty one shows it and attaches a click action.
        if(exhibitor.getWeb().equals("")){
            web.setVisibility(View.GONE);
        }else{
            web.setVisibility(View.VISIBLE);
            web.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferencesApp.openUrl(exhibitor.getWeb(), getActivity());
                }
            });
        }

        if(exhibitor.getPhone().equals("")){
            phone.setVisibility(View.GONE);
        }else{
            phone.setVisibility(View.VISIBLE);
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in. It does not
                    // place the call, so no call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + exhibitor.getPhone()));
                    startActivity(intent);
                }
            });
        }

        // LinkedIn, Twitter, Instagram and Facebook all go through openLink, which passes just the
        // URL on to PreferencesApp.openUrl.
        if(exhibitor.getLinkedin().equals("")){
            linkedin.setVisibility(View.GONE);
        }else{
            linkedin.setVisibility(View.VISIBLE);
            linkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(exhibitor.getLinkedin(), "linkedin");
                }
            });
        }

        mail.setVisibility(View.GONE);

        if(exhibitor.getMail().equals("")){
            mail.setVisibility(View.GONE);
        }else{
            mail.setVisibility(View.VISIBLE);
            mail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The address is given both as the mailto data and as EXTRA_EMAIL. The
                        // chooser lets the user pick a mail app, and any failure to launch shows a
                        // short "Error" toast.
                        String[] CORREOS = {exhibitor.getMail()};
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto",exhibitor.getMail(), null));
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, CORREOS);
                        startActivity(Intent.createChooser(emailIntent,"Send email..."));


                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        if(exhibitor.getTwitter().equals("")){
            twitter.setVisibility(View.GONE);
        }else{
            twitter.setVisibility(View.VISIBLE);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(exhibitor.getTwitter(), "twitter");
                }
            });
        }

        if(exhibitor.getInstagram().equals("")){
            instagram.setVisibility(View.GONE);
        }else{
            instagram.setVisibility(View.VISIBLE);
            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(exhibitor.getInstagram(), "instagram");
                }
            });
        }

        if(exhibitor.getFacebook().equals("")){
            facebook.setVisibility(View.GONE);
        }else{
            facebook.setVisibility(View.VISIBLE);
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(exhibitor.getFacebook(), "facebook");
                }
            });
        }


        // The custom client supplies the fullscreen handling needed when the embedded player asks
        // to go fullscreen.
        exhibitor_video.setWebChromeClient(new ChromeClient());

        // The embedded players are iframes that need JavaScript to run.
        WebSettings webSettings = exhibitor_video.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        // The video card shows only when the video flag is 1 and a video value exists. Otherwise
        // the whole card is hidden.
        if(exhibitor.getVideo_activated() == 1 && !exhibitor.getVideo().equals("")) {
            video_layout.setVisibility(View.VISIBLE);
            // escaped so the value cannot break out of the src attribute
            String video = TextUtils.htmlEncode(exhibitor.getVideo());
            // For "youtube" and "vimeo" the stored value is an id that is appended to that
            // service's embed path. For any other platform the value is used as the complete
            // iframe source.
            if (exhibitor.getVideo_platform().equals("youtube")) {
                String frameVideo = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://www.youtube.com/embed/" + video + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                // With a null base URL the page is loaded as data, and the iframe pulls the player
                // from its own source.
                exhibitor_video.loadDataWithBaseURL(null, frameVideo, "text/html", "utf-8", null);
            } else if (exhibitor.getVideo_platform().equals("vimeo")) {
                String frameVideo = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://player.vimeo.com/video/" + video + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                exhibitor_video.loadDataWithBaseURL(null, frameVideo, "text/html", "utf-8", null);
            } else {
                String frameVideo = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"" + video + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                exhibitor_video.loadDataWithBaseURL(null, frameVideo, "text/html", "utf-8", null);
            }
        }else{
            video_layout.setVisibility(View.GONE);
        }

        // Clearing first keeps documents from an earlier fill out of the list the adapter
        // receives.
        documentArrayList.clear();
        documentArrayList.addAll(exhibitor.getDocumentsArrayList());
        // Documents show only when enabled and there is at least one. An enabled exhibitor with no
        // documents gets no section.
        if (exhibitor.getDocs_activated() == 1 && documentArrayList.size() > 0){
            documents_layout.setVisibility(View.VISIBLE);

            titleDocs.setTextColor(PreferencesNorralix.getColor(getContext()));

            ExhibitorDocumentsAdapter exhibitorDocumentsAdapter = new ExhibitorDocumentsAdapter(getActivity(), documentArrayList, new ExhibitorDocumentsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(final Document doc) {
                    // A document without a description opens straight away. One with a description
                    // first opens a bottom sheet that shows the text and holds the open button.
                    if(doc.getDesc().equals("")){
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(doc.getFile()));
                            startActivity(intent);
                        }catch(Exception exception){

                        }
                        // The click is reported through AccesPageAPI even when no app could open
                        // the file, because the launch failure is caught above.
                        AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), doc.getId());
                        accesPageAPI.addClickDoc();

                    }else{
                        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog (getActivity());
                        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_layout_exhibitor_document, null);
                        mBottomSheetDialog.setContentView(sheetView);

                        mBottomSheetDialog.show();


                        TextView doc_name = (TextView)sheetView.findViewById(R.id.bottom_sheet_doc_name);
                        TextView doc_desc =(TextView)sheetView.findViewById(R.id.bottom_sheet_doc_desc);
                        LinearLayout doc_button=(LinearLayout) sheetView.findViewById(R.id.bottom_sheet_doc_button);

                        // The sheet layout reuses the documents title id, and that title is tinted
                        // with the event color.
                        TextView title=(TextView)sheetView.findViewById(R.id.item_exhibitor_docs_title);
                        title.setTextColor(PreferencesNorralix.getColor(getActivity()));

                        doc_name.setText(doc.getName());
                        doc_desc.setText(doc.getDesc());
                        doc_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try{
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(doc.getFile()));
                                    startActivity(intent);
                                }catch(Exception exception){

                                }
                                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), doc.getId());
                                accesPageAPI.addClickDoc();
                            }
                        });
                    }
                }
            });
            // The adapter keeps documentArrayList, so the list must not be swapped for another
            // instance afterwards.
            recyclerViewDocs.setAdapter(exhibitorDocumentsAdapter);
            recyclerViewDocs.setLayoutManager(new LinearLayoutManager(getActivity()));

        }else{
            documents_layout.setVisibility(View.GONE);
        }

        // The attendee record of the exhibitor's user. An id of 0 is treated below as "no such
        // attendee", and the contact card is then hidden.
        Attendee contact = attendeeDAOImplem.selectAttendee(eventDatabase,exhibitor.getUser());

        // This visibility can be overridden later: networking mode 2 hides the chat button again
        // near the end of this method.
        if(exhibitor.getChat_activated() == 1) {
            open_chat_button.setVisibility(View.VISIBLE);
        }
        else{
            open_chat_button.setVisibility(View.GONE);
        }

        // An outlined button with a thin event-colored stroke and text in the same color.
        GradientDrawable shape_4 = new GradientDrawable();
        shape_4.setCornerRadius(1);
        shape_4.setStroke(2, PreferencesNorralix.getColor(getActivity()));
        open_chat_button.setTextColor(PreferencesNorralix.getColor(getActivity()));
        open_chat_button.setBackground(shape_4);

        // The contact card appears only to a viewer who is not the exhibitor's own user, when chat
        // or meetings are on and the attendee record was found. Every other case hides it.
        if((exhibitor.getUser() != Integer.valueOf(PreferencesNorralix.getId(getActivity())))) {
            if ((exhibitor.getChat_activated() == 1 ) || (exhibitor.getMeetings_activated() == 1)) {
                if (contact.getId() != 0) {
                    if (!contact.getImg(getActivity()).equals("")) {
                        Picasso.get().load(contact.getImg(getActivity())).into(user_image);
                    }
                    user_name.setText(contact.getName(getActivity()) + " " + contact.getLastName(getActivity()));
                    user_position.setText(contact.getPosition(getActivity()));
                    titleContact.setTextColor(PreferencesNorralix.getColor(getContext()));

                    // With networking mode 2 and the networking module off, the card is hidden,
                    // but its listeners are still attached below.
                    if((PreferencesNorralix.getNetworkingModule(getActivity()) == false ) && (PreferencesNorralix.getNetworkingActivated(getActivity())==2)){
                        contact_layout.setVisibility(View.GONE);

                    }

                    // Tapping the contact card and the chat button both go through openChat, which
                    // applies the chat and networking checks again at click time.
                    contact_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openChat(contact);
                        }
                    });


                    open_chat_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openChat(contact);
                        }
                    });
                }else{
                    contact_layout.setVisibility(View.GONE);
                }
            } else {
                contact_layout.setVisibility(View.GONE);
            }
        }else{
            contact_layout.setVisibility(View.GONE);
        }

        // The ask-meeting card stays hidden here. Only getMySpeedMeetingList or
        // parseJSONresponseMeetings shows it, and only once sessions are known.
        ask_meeting_button.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        ask_meeting_card.setVisibility(View.GONE);
        ask_meeting_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 requests a meeting. Request code 300 makes onActivityResult reload the
                // viewer's meeting.
                Intent i = new Intent(getActivity(), ExhibitorSessionActivity.class);
                i.putExtra("type", 1);
                i.putExtra("sessions", e_sessions);
                i.putExtra("host", exhibitor.getUser());
                startActivityForResult(i,300);
            }
        });
        show_meetings_button.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        show_meetings_card.setVisibility(View.GONE);
        // Type 2 lists the host's meetings. The click is ignored while admin_meetings is empty,
        // and unlike type 1 it starts without a request code, so nothing is reloaded on return.
        show_meetings_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(admin_meetings.size() == 0){
                    return;
                }
                Intent i = new Intent(getActivity(), ExhibitorSessionActivity.class);
                i.putExtra("type", 2);
                i.putExtra("sessions", e_sessions);
                i.putExtra("host", exhibitor.getUser());
                startActivity(i);
            }
        });


        // Called after the exhibitor is loaded, because it reads the exhibitor's category string.
        cargarCategorias();

        // Networking mode 2 shows the networking notice, hides chat and skips every meeting
        // request. In any other mode, sessions are fetched only when both the exhibitor's and the
        // meetmap's meeting flags are 1.
        if(PreferencesNorralix.getNetworkingActivated(getContext())==2){
            networking_layout.setVisibility(View.VISIBLE);
            open_chat_button.setVisibility(View.GONE);
        }else{
            networking_layout.setVisibility(View.GONE);
            if((exhibitor.getMeetings_activated() == 1) && (meetmap.getMeetings_stand_activated() == 1)){
                getSpeedMeetingSessions();
            }
        }

        // Opens the detail popup for the viewer's meeting, but only when the other participant's
        // attendee record exists locally (id not 0).
        my_meeting_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(my_meetings.size()>0){
                    SpeedMeeting meeting=my_meetings.get(0);
                    Attendee user = attendeeDAOImplem.selectAttendee(eventDatabase,meeting.getUser());
                    if (user.getId() != 0) {
                        loadDetailPopup(meeting, user);
                    }
                }

            }
        });
        // Asks for confirmation naming the other participant. "Yes" sends status 2 for the meeting
        // through responseMeetings, and "No" just closes the dialog.
        my_meeting_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(my_meetings.size()>0){
                    SpeedMeeting meeting=my_meetings.get(0);
                    Attendee user = attendeeDAOImplem.selectAttendee(eventDatabase,meeting.getUser());
                    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage(getString(R.string.cancel_meeting_title)+" "+user.getName(getActivity())+" "+user.getLastName(getActivity())+" ?");
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes),(arg0, arg1) ->
                            responseMeetings(meeting,2,0,user));
                    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no),(arg0, arg1) ->  {});
                    alertDialogBuilder.show();
                }
            }
        });

        // The progress dialog is shown before the request and dismissed in both callbacks of
        // createVideoCall.
        my_meeting_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(my_meetings.size()>0) {
                    PD.show();
                    createVideoCall(my_meetings.get(0));
                }
            }
        });

        // Opens the "did the meeting take place" dialog. Its choice goes to SMFeedbackActivity and
        // comes back with request code 100.
        my_meeting_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(my_meetings.size()>0){
                    popupFeedback(my_meetings.get(0));
                }
            }
        });

        // Created after the listeners that use it, which works because those listeners only run on
        // a later click, by which time PD is set.
        PD = new ProgressDialog(getActivity());
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Uniendose a la videollamada");
        PD.setCancelable(false);








        return view;
    }

    /**
     * POSTs "mm_videocall_create" with the event id, token and meeting id. A successful response
     * opens the call screen through parseJSONgetCreateVideoCall, and a network error shows the
     * Volley error text in a long toast. Both callbacks dismiss PD first, and both do nothing once
     * the fragment is detached.
     */
    public void createVideoCall(SpeedMeeting meeting){
        StringRequest sr = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(isAdded()&& getActivity() != null) {
                    PD.dismiss();
                    try {
                        parseJSONgetCreateVideoCall(response,meeting);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isAdded()&& getActivity() != null) {
                    PD.dismiss();
                    Toast.makeText(getActivity(), "" + error, Toast.LENGTH_LONG).show();
                }
            }
        }) {
            // Volley calls this when it builds the request body, so the preferences are read at
            // send time, not when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "mm_videocall_create");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("meeting", String.valueOf(meeting.getId()));
                return params;
            }
        };

        // The request goes on the app-wide Volley queue, so it can outlive this fragment. That is
        // why the callbacks check isAdded().
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(sr);


    }

    /**
     * The "error" and "error_name" values are read and discarded, but a missing key still throws
     * JSONException and stops here. The call activity starts whenever "url_videocall" is present,
     * and receives the URL and the meeting.
     */
    private void parseJSONgetCreateVideoCall(String response, SpeedMeeting meeting) throws JSONException {
        JSONObject rootObject = new JSONObject(response);
        String url_videocall;

        rootObject.getInt("error");
        rootObject.getString("error_name");
        url_videocall= rootObject.getString("url_videocall");

        Intent i = new Intent(getActivity(), SPCallHelp2Activity.class);
        i.putExtra("url_videocall",url_videocall);
        i.putExtra("meeting",meeting);
        startActivity(i);
    }

    /**
     * Does nothing when chat is off. In networking mode 2 it shows an informational dialog that
     * can only be closed with "Ok". Otherwise it opens MessageActivity, addressed to the
     * exhibitor's user id and labelled with the given attendee's first name and image.
     */
    public void openChat(Attendee attendee){
        if(exhibitor.getChat_activated()==0){
            return;
        }
        if (PreferencesNorralix.getNetworkingActivated(getContext()) == 2) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( getContext());
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(getString(R.string.networking_title)).setMessage(getString(R.string.networking_desc)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            })
                    .show();
            return;
        }


        // The conversation id comes from the exhibitor record, while the name, image and
        // serialized attendee come from the argument.
        int id = exhibitor.getUser();
        String name = attendee.getName(getActivity());

        Bundle bundleToSend=new Bundle();
        bundleToSend.putInt("idUser",id);
        bundleToSend.putString( "name",name);
        bundleToSend.putString( "urlImage",attendee.getImg(getActivity()));
        bundleToSend.putSerializable("attendee",attendee);

        Intent i =new Intent(getActivity(), MessageActivity.class);
        i.putExtras(bundleToSend);
        startActivity(i);
    }

    /**
     * Matches the exhibitor's category string against every stored category. For "[3, 7]" the
     * brackets are stripped to "3, 7", splitting on commas gives "3" and " 7", and each trimmed
     * piece is parsed and compared with each category id. Tags follow allCategories order, an id
     * listed twice adds its category twice, and a non-numeric piece throws NumberFormatException.
     * With no stored categories the tag list is hidden.
     */
    public void cargarCategorias(){
        allCategories.addAll(catExhibitorDAOImplem.select(eventDatabase));
        if (allCategories.size() > 0) {
            String str = exhibitor.getCategories();
            str = str.replace("[","");
            str = str.replace("]","");
            // For "[]" the stripped string is empty and split returns a single empty piece, which
            // the empty check below skips, so no tag is added.
            String categoryIds[] = str.trim().split(",");
            for (CatExhibitor c : allCategories){
                for (String categoryId: categoryIds){
                    if(!categoryId.equals("")) {
                        if (Integer.parseInt(categoryId.trim()) == c.getId()) {
                            catExhibitors.add(c);
                        }
                    }
                }
            }
            tagsAdapter = new TagsExhibitorAdapter(catExhibitors,getContext());
            recyclerTags.setAdapter(tagsAdapter);
        }
        else{
            recyclerTags.setVisibility(View.GONE);
        }
    }

    /**
     * Only the link is used. The name argument is not read.
     */
    public void openLink(String link, String name){
        PreferencesApp.openUrl(link, getActivity());
    }

    /**
     * POSTs a session request for the exhibitor's host user. The action name depends on the multi
     * flag from PreferencesApp. After parsing, a viewer who is the host goes on to
     * getAdminSpeedMeetingList, and anyone else goes on to getMySpeedMeetingList. Network errors
     * are ignored silently.
     */
    private void getSpeedMeetingSessions() {

        StringRequest sr = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(isAdded() && getActivity() != null) {

                    try {
                        // A parse failure is only logged. The next request still runs, with
                        // e_sessions as it was before.
                        parseJSONgetSpeedMeetingSessions(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The viewer id from preferences is a string, so the host's user id is
                    // converted to a string for the comparison.
                    if(PreferencesNorralix.getId(getActivity()).equals(String.valueOf(exhibitor.getUser()))){
                        // the current user is the exhibitor's host
                        ask_meeting_card.setVisibility(View.GONE);
                        getAdminSpeedMeetingList();
                    }
                    else{
                        getMySpeedMeetingList();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isAdded()) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                if(PreferencesApp.getMulti(getActivity())){
                    params.put("action", "mm_get_sessions_exhibitor_multi");
                }
                else{
                    params.put("action", "mm_get_sessions_exhibitor");
                }


                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("host", String.valueOf(exhibitor.getUser()));
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Only error 0 rebuilds e_sessions. Any other code leaves the previous sessions in place. "id"
     * and "name" are required for each entry. The other fields are read only when present, and
     * keep SPSession's defaults otherwise.
     */
    private void parseJSONgetSpeedMeetingSessions(String response) throws JSONException {
        JSONObject rootObject = new JSONObject(response);

        int error = rootObject.getInt("error");
        rootObject.getString("error_name");

        if (error == 0 ) {
            e_sessions.clear();
            JSONArray schedule = rootObject.getJSONArray("results");

            for (int i = 0; i < schedule.length(); i++) {
                JSONObject t = schedule.getJSONObject(i);
                SPSession session = new SPSession();

                int id = t.getInt("id");
                String name = t.getString("name");

                if(t.has("videocall_activated")){
                    session.setVideocall_activated(t.getInt("videocall_activated"));
                }


                if(t.has("type")){
                    session.setType(t.getInt("type"));
                }

                session.setId(id);
                session.setName(name);


                if(t.has("max_meetings_host")) {
                    int max_meetings_host = t.getInt("max_meetings_host");
                    session.setMax_meetings_host(max_meetings_host);
                }
                if(t.has("max_meetings_user")) {
                    int max_meetings_user = t.getInt("max_meetings_user");
                    session.setMax_meetings_user(max_meetings_user);
                }

                if(t.has("type_exhibitor")) {
                    session.setType_exhibitor(t.getInt("type_exhibitor"));
                }

                if(t.has("scheds")) {

                    JSONArray scheds = t.getJSONArray("scheds");
                    // only the first schedule is used
                    if (scheds.length() > 0) {
                        // With several schedules the first one gives the session its date, start
                        // and end.
                        JSONObject object = scheds.getJSONObject(0);
                        String date = object.getString("date");
                        String time_start = object.getString("time_start");
                        String time_end = object.getString("time_end");

                        session.setDate(date);
                        session.setTime_start(time_start);
                        session.setTime_end(time_end);

                    }
                }

                e_sessions.add(session);
            }
        }
    }

    /**
     * POSTs "mm_get_meetings_exhibitor" with the event id and token. The result fills
     * admin_meetings, and the show-meetings card appears only when sessions exist and the viewer
     * is the host. An error shows the no-internet toast.
     */
    private void getAdminSpeedMeetingList() {

        StringRequest sr = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(isAdded() && getActivity() != null) {

                    try {
                        parseJSONgetSpeedMeetingList(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The host check is repeated here against the current preferences before the
                    // card is shown.
                    if(e_sessions.size()>0){
                        if(PreferencesNorralix.getId(getActivity()).equals(String.valueOf(exhibitor.getUser()))){
                            show_meetings_card.setVisibility(View.VISIBLE);
                            // An empty list still shows the card, but with the empty-meetings text
                            // at half opacity, and its click listener returns early.
                            if(admin_meetings.size() == 0){
                                show_meetings_button.setText(getResources().getString(R.string.exhibitor_empty_meetings));
                                show_meetings_button.setAlpha(0.5f);
                            }
                            else{
                                show_meetings_button.setText(getResources().getString(R.string.show_my_meetings));
                                show_meetings_button.setAlpha(1f);
                            }
                        }
                        else{
                            show_meetings_card.setVisibility(View.GONE);

                        }

                    }
                    else{
                        // no sessions
                        show_meetings_card.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "mm_get_meetings_exhibitor");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Rebuilds admin_meetings on error 0, and leaves it unchanged otherwise. Each entry must have
     * id, date, times, comment, status, user and session. "table" and "sender" are optional.
     */
    private void parseJSONgetSpeedMeetingList(String response) throws JSONException {
        JSONObject rootObject = new JSONObject(response);

        int error = rootObject.getInt("error");
        rootObject.getString("error_name");

        if (error == 0 ) {

            admin_meetings.clear();

            JSONArray schedule = rootObject.getJSONArray("results");

            for (int i = 0; i < schedule.length(); i++) {
                JSONObject t = schedule.getJSONObject(i);
                SpeedMeeting meeting = new SpeedMeeting();

                int id = t.getInt("id");
                String date = t.getString("date");
                String time_start = t.getString("time_start");
                String time_end = t.getString("time_end");
                String comment = t.getString("comment");
                int status = t.getInt("status");
                int user = t.getInt("user");
                int session = t.getInt("session");

                // Any status of 4 or more is stored as 1. For example 5 becomes 1, which
                // loadDetailPopup treats as an accepted meeting.
                if(status>=4){
                    status=1;
                }

                if(t.has("table")) {
                    String table = t.getString("table");
                    meeting.setTable(table);
                }
                if(t.has("sender")){
                    String sender = t.getString("sender");
                    meeting.setSender(sender);
                }

                meeting.setId(id);
                meeting.setDate(date);
                meeting.setTime_end(time_end);
                meeting.setTime_start(time_start);
                meeting.setComment(comment);
                meeting.setStatus(status);
                meeting.setUser(user);
                meeting.setSession(session);

                admin_meetings.add(meeting);
            }
        }
    }

    /**
     * POSTs "mm_get_meeting_exhibitor" for this host and shows the viewer's single meeting with
     * it. With no meeting, the ask-meeting card appears if sessions exist. onActivityResult also
     * calls this after a meeting request returns with code 300. Errors are ignored silently.
     */
    private void getMySpeedMeetingList() {

        StringRequest sr = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(isAdded() && getActivity() != null) {

                    try {
                        parseJSONgetMySpeedMeetingList(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // All four action views are hidden first so that exactly one is shown for the
                    // meeting's phase, or none when the phase parse fails.
                    if(my_meetings.size()>0){
                        my_meeting_call.setVisibility(View.GONE);
                        my_meeting_cancel.setVisibility(View.GONE);
                        my_meeting_feedback.setVisibility(View.GONE);
                        my_meeting_feedback_done.setVisibility(View.GONE);
                        SpeedMeeting meeting = my_meetings.get(0);

                        // Both the meeting end and the meeting start are compared with the
                        // server clock, not the device clock. For a meeting from 10:00:00 to
                        // 10:30:00 on the same day: at 09:50 only cancel shows, at 10:10 the call
                        // button shows, and at 10:40 the feedback button or the feedback label
                        // shows.
                        String meetingEnd = meeting.getDate() + " " + meeting.getTime_end();
                        String meetingStart = meeting.getDate() + " " + meeting.getTime_start();

                        // The pattern needs seconds. Both strings are parsed in the device's
                        // default time zone and then compared with the server date from
                        // PreferencesApp.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        try {
                            java.util.Date endDate = formatter.parse(meetingEnd);
                            Date startDate = formatter.parse(meetingStart);
                            Date serverDate = PreferencesApp.getServerDateDate(getActivity());
                            // Exact boundaries: at the end instant after() is false, and since the
                            // start has passed, the call button shows. At the start instant
                            // before() is false, so the call button shows as well.
                            if (serverDate.after(endDate)) {

                                my_meeting_cancel_2.setVisibility(View.GONE);
                                // Feedback 0 means none was given yet, so the feedback button
                                // shows. Otherwise the label states whether the meeting was marked
                                // completed.
                                if (meeting.getFeedback() == 0) {
                                    my_meeting_feedback.setVisibility(View.VISIBLE);
                                } else {
                                    my_meeting_feedback_done.setVisibility(View.VISIBLE);
                                    if (meeting.getFeedback_done() == 0) {
                                        my_meeting_feedback_done.setText(getResources().getString(R.string.meeting_not_completed));
                                    } else {
                                        my_meeting_feedback_done.setText(getResources().getString(R.string.complete_check));
                                    }

                                }
                            } else {
                                if(serverDate.before(startDate)){
                                    my_meeting_cancel.setVisibility(View.VISIBLE);
                                }
                                else {
                                    my_meeting_call.setVisibility(View.VISIBLE);
                                    my_meeting_cancel_2.setVisibility(View.GONE);
                                }
                            }
                        } catch (ParseException e) {
                            // If either date cannot be parsed, only the cancel action is offered.
                            e.printStackTrace();
                            my_meeting_cancel.setVisibility(View.VISIBLE);
                        }

                        // A viewer with a meeting cannot ask for another: the ask card is hidden
                        // and the meeting card is shown.
                        ask_meeting_card.setVisibility(View.GONE);
                        my_meeting_layout.setVisibility(View.VISIBLE);

                        // Expects "HH:mm:ss" and keeps hours and minutes. For example "10:00:00"
                        // becomes "10:00". A value without a colon throws an index exception here.
                        String[] hour_start = meeting.getTime_start().split(":");
                        String hour_start2 = hour_start[0] + ":" + hour_start[1];

                        String[] hour_end = meeting.getTime_end().split(":");
                        String hour_end2 = hour_end[0] + ":" + hour_end[1];

                        my_meeting_hour.setText(hour_start2+" - "+hour_end2);

                        // When start and end are the same to the minute, only the start time is
                        // shown. For example 10:00 to 10:00 shows "10:00".
                        if (!hour_start2.equals(hour_end2)) {
                            my_meeting_hour.setText(hour_start2+" - "+hour_end2);

                        } else {
                            my_meeting_hour.setText(hour_start2);

                        }
                        PreferencesApp.showDateTooltip(my_meeting_hour, getActivity());

                        my_meeting_date.setText("");
                        // The weekday and month names use the device locale. The day number is the
                        // third dash-separated part of the stored date. Spanish inserts "de"
                        // before the month, giving "Weekday DD de month", and other languages give
                        // "Weekday DD month".
                        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date date = inFormat.parse(meeting.getDate());

                            SimpleDateFormat outFormat = new SimpleDateFormat("EEEE");
                            String dayName = outFormat.format(date);


                            // The weekday is capitalized because some locales, Spanish among them,
                            // return it in lower case.
                            String capitalized = dayName.substring(0, 1).toUpperCase() + dayName.substring(1);

                            SimpleDateFormat outFormat2 = new SimpleDateFormat("MMMM");
                            String monthName = outFormat2.format(date);

                            if (Locale.getDefault().getLanguage().equals("es")) {
                                my_meeting_date.setText(capitalized + " " + meeting.getDate().split("-")[2] + " de " + monthName);

                            } else {
                                my_meeting_date.setText(capitalized + " " + meeting.getDate().split("-")[2] + " " + monthName);
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        // No meeting yet: the ask-meeting card is offered only when there is at
                        // least one session to book in.
                        if(e_sessions.size()==0){
                            ask_meeting_card.setVisibility(View.GONE);
                            my_meeting_layout.setVisibility(View.GONE);
                        }else {
                            ask_meeting_card.setVisibility(View.VISIBLE);
                            my_meeting_layout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isAdded()) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "mm_get_meeting_exhibitor");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("host", String.valueOf(exhibitor.getUser()));
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Reads one meeting from the "result" object. On error 0 the list is cleared first, so a
     * result without "id" leaves it empty, meaning no meeting. Any other error code keeps the
     * previous meeting. Unlike the admin list, "feedback" and "feedback_done" are required here.
     */
    private void parseJSONgetMySpeedMeetingList(String response) throws JSONException {
        JSONObject rootObject = new JSONObject(response);

        int error = rootObject.getInt("error");
        rootObject.getString("error_name");

        if (error == 0 ) {

            my_meetings.clear();

            JSONObject t = rootObject.getJSONObject("result");
            if(t.has("id")) {
                SpeedMeeting meeting = new SpeedMeeting();

                int id = t.getInt("id");
                String date = t.getString("date");
                String time_start = t.getString("time_start");
                String time_end = t.getString("time_end");
                String comment = t.getString("comment");
                int status = t.getInt("status");
                int user = t.getInt("user");
                int session = t.getInt("session");

                // As in the admin list, statuses of 4 or more are stored as 1.
                if (status >= 4) {
                    status = 1;
                }

                if (t.has("table")) {
                    String table = t.getString("table");
                    meeting.setTable(table);
                }
                if (t.has("sender")) {
                    String sender = t.getString("sender");
                    meeting.setSender(sender);
                }

                meeting.setId(id);
                meeting.setDate(date);
                meeting.setTime_end(time_end);
                meeting.setTime_start(time_start);
                meeting.setComment(comment);
                meeting.setStatus(status);
                meeting.setUser(user);
                meeting.setSession(session);

                int feedback_done= t.getInt("feedback_done");
                int feedback= t.getInt("feedback");
                meeting.setFeedback_done(feedback_done);
                meeting.setFeedback(feedback);

                my_meetings.add(meeting);
            }
        }
    }

    /**
     * POSTs "mm_set" with the meeting id and the new status. The cancel dialog passes 2. On
     * success parseJSONresponseMeetings clears the meeting card, and an error shows the
     * no-internet toast. Both callbacks dismiss progressDialog.
     */
    final void responseMeetings(SpeedMeeting meeting, int status, int table, Attendee user) {

        StringRequest sr = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(isAdded() && getActivity() != null) {
                    progressDialog.dismiss();

                    try {
                        parseJSONresponseMeetings(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isAdded() && getActivity() != null) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "mm_set");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("meeting", String.valueOf(meeting.getId()));
                params.put("status", String.valueOf(status));
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Error 0 means the change was accepted: the viewer's meeting is dropped, its card is hidden,
     * and the ask card comes back if sessions exist. Any other code shows the no-internet toast.
     */
    private void parseJSONresponseMeetings(String response) throws JSONException {
        JSONObject rootObject = new JSONObject(response);

        int error = rootObject.getInt("error");
        rootObject.getString("error_name");

        if (error == 0 ) {
            my_meetings.clear();
            my_meeting_layout.setVisibility(View.GONE);
            if(e_sessions.size()==0){
                ask_meeting_card.setVisibility(View.GONE);
            }else {
                ask_meeting_card.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds a cancelable dialog with the other participant's details and the meeting's time,
     * place and comment. Which status blocks and buttons show depends on meeting.getStatus() and,
     * while pending, on who sent the request.
     */
    private void loadDetailPopup(SpeedMeeting meeting, Attendee user){
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilderUserInput = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflaterAndroid.inflate(R.layout.detail_meeting_floating_layout, null);
        alertDialogBuilderUserInput.setView(mView);

        alertDialogBuilderUserInput.setCancelable(true);



        final androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilderUserInput.create();


        CircleImageView image = (CircleImageView) (mView.findViewById(R.id.detail_meeting_image));
        TextView name  = (TextView)(mView.findViewById(R.id.detail_meeting_name));
        TextView position  = (TextView)(mView.findViewById(R.id.detail_meeting_position));
        TextView date = (TextView)(mView.findViewById(R.id.detail_meeting_date));
        TextView hour = (TextView)(mView.findViewById(R.id.detail_meeting_hour));
        TextView location = (TextView)(mView.findViewById(R.id.detail_meeting_location));
        ImageView location_icon = (ImageView)(mView.findViewById(R.id.icon_location_detail_meeting));
        TextView description = (TextView)(mView.findViewById(R.id.detail_meeting_description));
        Button add_to_calendar = (Button)(mView.findViewById(R.id.detail_meeting_add_meeting));
        Button chat = (Button)(mView.findViewById(R.id.detail_meeting_chat));
        Button postpone = (Button)(mView.findViewById(R.id.detail_meeting_pospone));
        Button check = (Button)(mView.findViewById(R.id.detail_meeting_check));

        TextView noImage = (TextView)(mView.findViewById(R.id.noImage)) ;

        // Four separate white, event-outlined drawables are built so each button owns its
        // background.
        GradientDrawable shape2 = new GradientDrawable();
        shape2.setColor(getResources().getColor(R.color.white));
        shape2.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        shape2.setCornerRadius(3F);
        add_to_calendar.setBackground(shape2);
        add_to_calendar.setTextColor(PreferencesNorralix.getColor(getActivity()));

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(getResources().getColor(R.color.white));
        shape.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        shape.setCornerRadius(3F);
        chat.setBackground(shape);
        chat.setTextColor(PreferencesNorralix.getColor(getActivity()));

        GradientDrawable shape3 = new GradientDrawable();
        shape3.setColor(getResources().getColor(R.color.white));
        shape3.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        shape3.setCornerRadius(3F);
        postpone.setBackground(shape3);
        postpone.setTextColor(PreferencesNorralix.getColor(getActivity()));


        GradientDrawable shape4 = new GradientDrawable();
        shape4.setColor(getResources().getColor(R.color.white));
        shape4.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        shape4.setCornerRadius(3F);
        check.setBackground(shape4);
        check.setTextColor(PreferencesNorralix.getColor(getActivity()));

        LinearLayout pending = (LinearLayout)(mView.findViewById(R.id.detail_meeting_pending));
        LinearLayout accepted = (LinearLayout)(mView.findViewById(R.id.detail_meeting_accepted));
        LinearLayout pending_me = (LinearLayout)(mView.findViewById(R.id.detail_meeting_pending_me));
        LinearLayout confirm_button = (LinearLayout)(mView.findViewById(R.id.detail_meeting_confirm_button));
        LinearLayout decline_button = (LinearLayout)(mView.findViewById(R.id.detail_meeting_decline_button));

        ImageButton close = (ImageButton) (mView.findViewById(R.id.close_detail_meeting));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Without an image, the avatar is replaced by a circle holding the first letter of the
        // name, or "-" when there is no name. The cast expects the layout to give noImage a shape
        // drawable as its background.
        if (!user.getImg(getActivity()).equals("")) {
            Picasso.get().load(user.getImg(getActivity())).into(image);
        }else{
            image.setVisibility(View.INVISIBLE);
            noImage.setVisibility(View.VISIBLE);
            if (!user.getName(getActivity()).equals("")) {
                String letter = String.valueOf(user.getName(getActivity()).charAt(0));
                noImage.setText(letter);
            } else {
                noImage.setText("-");
            }
            noImage.setAlpha(0.7f);
            GradientDrawable drawable = (GradientDrawable) noImage.getBackground();
            drawable.setColor(PreferencesNorralix.getColor(getActivity()));
            noImage.setBackground(drawable);
        }
        // Opens the attendee detail screen with a one-item list and index 0. The "single" flag is
        // 1.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.getId() != 0) {
                    final ArrayList<Attendee> attendees = new ArrayList<Attendee>();
                    attendees.clear();
                    attendees.add(user);

                    Intent i = new Intent(getActivity(), DetailAttendeeActivity.class);
                    Bundle bundleToSend = new Bundle();
                    i.putExtra("indexAttendee", 0);
                    i.putExtra("listaAttendees", attendees);
                    i.putExtra("single", 1);
                    i.putExtras(bundleToSend);
                    startActivity(i);
                }
            }
        });

        name.setText(user.getName(getActivity())+" "+user.getLastName(getActivity()));
        description.setText(meeting.getComment());
        position.setText(user.getPosition(getActivity()));

        // The table is the meeting location. The label and icon show only when a table was sent.
        if(!meeting.getTable().equals("")){
            location.setText(meeting.getTable());
            location.setVisibility(View.VISIBLE);
            location_icon.setVisibility(View.VISIBLE);
        }
        else{
            location.setVisibility(View.GONE);
            location_icon.setVisibility(View.GONE);
        }
        if (meeting.getComment().equals("")) {
            description.setVisibility(View.GONE);
        }
        String[] hour_start = meeting.getTime_start().split(":");
        String hour_start2 = hour_start[0] + ":" + hour_start[1];

        String[] hour_end = meeting.getTime_end().split(":");
        String hour_end2 = hour_end[0] + ":" + hour_end[1];

        // Here an end of exactly "00:00:00" means there is no end time, and only the start is
        // shown. For example 09:30:00 to 00:00:00 shows "09:30".
        if (!meeting.getTime_end().equals("00:00:00")) {
            hour.setText(hour_start2 + " - " + hour_end2);
        } else {
            hour.setText(hour_start2);
        }

        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            java.util.Date date_2 = inFormat.parse(meeting.getDate());

            SimpleDateFormat outFormat = new SimpleDateFormat("EEEE");
            String dayName = outFormat.format(date_2);


            String capitalized = dayName.substring(0, 1).toUpperCase() + dayName.substring(1);

            SimpleDateFormat outFormat2 = new SimpleDateFormat("MMMM");
            String monthName = outFormat2.format(date_2);

            if (Locale.getDefault().getLanguage().equals("es")) {
                date.setText(capitalized + " " + meeting.getDate().split("-")[2] + " de " + monthName);

            } else {
                date.setText(capitalized + " " + meeting.getDate().split("-")[2] + " " + monthName);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The popup's chat goes to the meeting participant's own id, while openChat uses the
        // exhibitor's user id.
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundleToSend=new Bundle();
                bundleToSend.putInt("idUser",user.getId());
                bundleToSend.putString( "name",user.getName(getActivity()));
                bundleToSend.putString( "urlImage",user.getImg(getActivity()));
                bundleToSend.putSerializable("attendee",user);
                bundleToSend.putString("detail","detailActivity");

                Intent i =new Intent(getActivity(), MessageActivity.class);
                i.putExtras(bundleToSend);
                startActivity(i);
            }
        });

        // Status 0 is pending. If sender is "me" the viewer sent the request and sees the waiting
        // block. Otherwise the invitation block is shown. Status 1 is accepted and offers an
        // add-to-calendar button. Every other status hides all status blocks.
        if(meeting.getStatus()==0) {
            check.setVisibility(View.GONE);
            postpone.setVisibility(View.GONE);
            chat.setVisibility(View.VISIBLE);
            accepted.setVisibility(View.GONE);
            add_to_calendar.setVisibility(View.GONE);
            if(meeting.getSender().equals("me")){
                pending_me.setVisibility(View.GONE);
                pending.setVisibility(View.VISIBLE);

            }
            else{
                pending_me.setVisibility(View.VISIBLE);
                pending.setVisibility(View.GONE);
            }
        }
        else if (meeting.getStatus() == 1) {
            check.setVisibility(View.GONE);
            postpone.setVisibility(View.GONE);
            chat.setVisibility(View.VISIBLE);
            pending.setVisibility(View.GONE);
            accepted.setVisibility(View.GONE);
            pending_me.setVisibility(View.GONE);
            add_to_calendar.setVisibility(View.VISIBLE);
            add_to_calendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both calendars start at the current time, so if parsing fails the calendar
                    // event opens at "now".
                    Calendar beginTime = Calendar.getInstance();
                    Calendar endTime = Calendar.getInstance();

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    String dateStart = meeting.getDate() + " " + meeting.getTime_start();

                    try {
                        java.util.Date date_1 = formatter.parse(dateStart);
                        beginTime = toCalendar(date_1);
                        // With no end time ("00:00:00") the end reuses the start calendar, giving
                        // a zero-length event.
                        endTime = beginTime;
                        if (!meeting.getTime_end().equals("00:00:00")) {
                            endTime = toCalendar(formatter.parse(meeting.getDate() + " " + meeting.getTime_end()));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // ACTION_EDIT with the calendar event MIME type opens the calendar app's
                    // new-event editor, pre-filled with title, description and times in
                    // milliseconds.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("title","Meeting with "+ user.getName(getActivity()) +" "+ user.getLastName(getActivity()));
                    intent.putExtra("description",meeting.getComment());
                    intent.putExtra("beginTime", beginTime.getTimeInMillis());
                    intent.putExtra("endTime", endTime.getTimeInMillis());
                    intent.putExtra("allDay", false);
                    startActivity(intent);
                }
            });
        }
        else{
            pending.setVisibility(View.GONE);
            accepted.setVisibility(View.GONE);
            pending_me.setVisibility(View.GONE);
            add_to_calendar.setVisibility(View.GONE);
        }

        // The check button is hidden in every status.
        check.setVisibility(View.GONE);

        alertDialog.show();
    }

    /**
     * Uses the default time zone and locale. The returned calendar is a new instance set to the
     * same instant.
     */
    public static Calendar toCalendar(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Only RESULT_OK results count. Code 300 (meeting requested) reloads the viewer's meeting.
     * Code 100 (feedback sent) expects a "meeting" extra: it marks the matching meeting's feedback
     * as given, copies feedback_done, and switches the feedback button to the label.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == 300) {
                getMySpeedMeetingList();
            }
            else if(requestCode==100) {
                SpeedMeeting meeting = (SpeedMeeting) data.getSerializableExtra("meeting");
                for (SpeedMeeting m:my_meetings){
                    if(m.getId()==meeting.getId()) {
                        m.setFeedback(1);
                        m.setFeedback_done(meeting.getFeedback_done());
                        if (meeting.getFeedback_done() == 0) {
                            my_meeting_feedback_done.setText(getResources().getString(R.string.meeting_not_completed));
                        } else {
                            my_meeting_feedback_done.setText(getResources().getString(R.string.complete_check));
                        }
                    }
                }
                my_meeting_feedback.setVisibility(View.GONE);
                my_meeting_feedback_done.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks whether the meeting took place. The Yes button (layout id cancel_meeting_button_no)
     * opens feedback state 1, and the No button (layout id cancel_meeting_button_yes) opens
     * state 2. Both use request code 100. The builder's setCancelable(false) is overridden by the
     * dialog's own setCancelable(true).
     */
    public void popupFeedback(SpeedMeeting meeting){

        // The dialog reuses the cancel-meeting layout with its icon, body text and close button
        // hidden, and only the title and two answer buttons visible.
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getActivity());

        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflaterAndroid.inflate(R.layout.dialog_cancel_meeting, null);
        alertDialogBuilderUserInput.setView(mView);

        alertDialogBuilderUserInput.setCancelable(false);

        final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
        alertDialog.setCancelable(true);


        ImageView icon = mView.findViewById(R.id.cancel_meeting_icon);
        icon.setVisibility(View.GONE);
        TextView title = mView.findViewById(R.id.cancel_meeting_title_text);

        TextView text = mView.findViewById(R.id.cancel_meeting_text);
        title.setText(getString(R.string.feedback_title));
        text.setText("");

        ImageButton close = mView.findViewById(R.id.cancel_meeting_close);
        close.setVisibility(View.GONE);

        Button yesButton = mView.findViewById(R.id.cancel_meeting_button_no);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SMFeedbackActivity.class);
                i.putExtra("state",1);
                i.putExtra("meeting", meeting);
                startActivityForResult(i, 100);
                alertDialog.dismiss();
            }
        });
        Button noButton = mView.findViewById(R.id.cancel_meeting_button_yes);
        noButton.setVisibility(View.VISIBLE);

        yesButton.setText(getResources().getString(R.string.yes));
        noButton.setText(getResources().getString(R.string.no));

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(), SMFeedbackActivity.class);
                i.putExtra("state",2);
                i.putExtra("meeting", meeting);
                startActivityForResult(i, 100);
                alertDialog.dismiss();
            }
        });

        // The color filters are applied to the original backgrounds, which are replaced just after
        // by one outlined drawable shared by both buttons.
        noButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        yesButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        GradientDrawable shape4 = new GradientDrawable();
        shape4.setStroke(2, PreferencesNorralix.getColor(getActivity()));
        shape4.setCornerRadius(5F);
        yesButton.setBackground(shape4);
        noButton.setBackground(shape4);
        yesButton.setTextColor(PreferencesNorralix.getColor(getActivity()));
        noButton.setTextColor(PreferencesNorralix.getColor(getActivity()));

        alertDialog.show();

    }

    /**
     * Handles fullscreen video for the exhibitor's WebView. onShowCustomView places the player
     * view over the whole window and saves the window's UI flags and orientation, and
     * onHideCustomView removes the player and restores them.
     */
    private class ChromeClient extends WebChromeClient
    {
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {

        }

        @Override
        public Bitmap getDefaultVideoPoster()
        {
            // A poster is only supplied while a fullscreen view is active. Otherwise null is
            // returned. The bitmap is decoded from the activity's resources.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getActivity().getResources(), 2130837573);
        }

        /**
         * The order matters: the view is removed and the saved flags and orientation restored
         * before the WebView's callback is told the view is gone. Both fields are then cleared so
         * the next show starts fresh.
         */
        @Override
        public void onHideCustomView()
        {
            ((FrameLayout)getActivity().getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            getActivity().setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        @Override
        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback)
        {
            // A show request while a fullscreen view is already up closes that view instead of
            // stacking a second one.
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // The current UI flags and requested orientation are saved so onHideCustomView can put
            // them back.
            this.mOriginalSystemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getActivity().getRequestedOrientation();
            // The player view then fills the decor view.
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout)getActivity().getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // These flags hide the status and navigation bars and let the player draw under them.
            // The immersive flag keeps the bars hidden while the user touches the player.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

}
