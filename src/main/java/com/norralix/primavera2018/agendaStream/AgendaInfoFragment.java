/*
 * Shows the full detail screen for one agenda session and lets the user act on it. The session
 * arrives as a serialized argument through newInstance, onCreate reads it into agendaSelected, and
 * onCreateView fills every section from that object, from local DAO lookups and from a document
 * LiveData. User actions are registering for a limited session, booking or cancelling a time slot,
 * joining or leaving the waiting list, and rating the session. Each action sends a Volley POST to
 * REGISTER_URL whose "action" parameter picks the operation, and a matching parse method reads the
 * numeric "error" field. On success that parse method updates agendaSelected, the static
 * MapAgendaFragment.agendas list, the local database and the visible views. agendaSelected, the
 * slot list and typeAgenda are the state shared between the click handlers and these asynchronous
 * responses.
 */
package com.norralix.primavera2018.agendaStream;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.JustifyContent;
import com.norralix.primavera2018.DetailSpeakerActivity;
import com.norralix.primavera2018.DetailSponsorActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.adapter.DetailBoardSpeakersAdapter;
import com.norralix.primavera2018.adapter.Sponsor2Adapter;
import com.norralix.primavera2018.adapter.TagsAgendaAdapter;
import com.norralix.primavera2018.agenda.Agenda;
import com.norralix.primavera2018.agenda.AgendaDAOImplem;
import com.norralix.primavera2018.agenda.AgendaDocumentsAdapter;
import com.norralix.primavera2018.agenda.AgendaSlotAdapter;
import com.norralix.primavera2018.agenda.AgendaSlotDAOImplem;
import com.norralix.primavera2018.agenda.MapAgendaFragment;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.CatAgendaDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.MeetmapDAOImplem;
import com.norralix.primavera2018.dao.SpeakersDAOImplem;
import com.norralix.primavera2018.dao.SponsorDAOImplem;
import com.norralix.primavera2018.documents.doc.Document;
import com.norralix.primavera2018.documents.doc.DocumentViewModel;
import com.norralix.primavera2018.model.AgendaSlot;
import com.norralix.primavera2018.model.CatAgenda;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.model.Speaker;
import com.norralix.primavera2018.model.Sponsor;
import com.norralix.primavera2018.notifications.NotificationUtils;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references are kept as fields rather than locals so the network response parsers, which run
 * after onCreateView has returned, can still change text, colors and visibility. The list fields
 * are shared by reference with the adapters built on them, so their contents change in place.
 */
public class AgendaInfoFragment extends Fragment {

    /**
     * Banner for capacity-limited sessions. Its text, text colors and background are written both
     * when the view is built and again in parseChangeFav after a register or unregister succeeds,
     * so the two places must stay consistent.
     */
    private TextView agenda_limited_assistnats,agenda_open_url_text;
    private TextView agenda_limited_register;
    private TextView titleModerators,titleSpeakers,titleSponsors,titleDocuments;
    private RelativeLayout agenda_limited_layout;
    private CardView agenda_open_url;
    ImageView arrowDown;
    TextView desc;

    /**
     * Obtained per fragment from ViewModelProviders; it supplies the LiveData of documents
     * attached to this session.
     */
    private DocumentViewModel documentViewModel;
    private RecyclerView recyclerDocs;
    private AgendaDocumentsAdapter documentsAdapter;
    private RecyclerView.LayoutManager lManagerdocs;
    /**
     * The same list instance is handed to AgendaDocumentsAdapter, so the observer clears and
     * refills it instead of replacing it.
     */
    private ArrayList<Document> documentArrayList;
    private ConstraintLayout layoutDocs,layoutSpeakers,layoutModerators,layoutSponsors;

    /**
     * Bundle key written by newInstance and read back in onCreate; both must use the same key.
     */
    private static final String ARG_PARAM = "agenda";

    /**
     * When the session has a waiting list, exactly one of these two panels is visible. One shows
     * that the user is queued and the other offers to join; the queue responses swap them.
     */
    private RelativeLayout waiting_registered,waiting_not_registered;

    /**
     * Single endpoint for every POST this fragment sends; the "action" form parameter selects what
     * the server does.
     */
    private String REGISTER_URL = "https://events-api.example/api/index.php";

    /**
     * The session being displayed. It is set once in onCreate and then changed in place by
     * parseChangeFav, parseAddQueue, parseRemoveQueue and the rating parser before they persist
     * it.
     */
    private Agenda agendaSelected;
    private AgendaSlotAdapter agendaSlotAdapter;

    private LinearLayout layoutSlots,layoutWaiting;

    private LinearLayout layoutLocation,layoutHeader,layoutHour;
    /**
     * Action name sent by changeFav, either "session_set" or "session_unset". It is read inside
     * getParams when Volley builds the request body, so it must hold the intended value until the
     * request is sent.
     */
    private String typeAgenda = "";
    private RecyclerView recyclerSlots;
    /**
     * Backing list for AgendaSlotAdapter. The slot parsers mutate its elements directly and then
     * notify the adapter.
     */
    private ArrayList<AgendaSlot> agendaSlotArrayList;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AgendaDAOImplem agendaDAOImplem;
    private SpeakersDAOImplem speakersDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private SponsorDAOImplem sponsorDAOImplem;
    private AgendaSlotDAOImplem agendaSlotDAOImplem;

    /**
     * Event settings loaded by event id; this fragment only reads the rating permission from it.
     */
    private Meetmap meetmap;
    /**
     * Every category stored locally. catAgendas holds the subset matched against this session's
     * category ids.
     */
    private ArrayList<CatAgenda> allCategories;

    private RecyclerView recyclerTags,recyclerSpeakers,recyclerSponsors;
    private RecyclerView.LayoutManager lManagerSpeakers,lManagerSlots;
    private com.google.android.flexbox.FlexboxLayoutManager lManager;
    private TagsAgendaAdapter tagsAdapter;
    private DetailBoardSpeakersAdapter speakers2Adapter;

    private ArrayList<CatAgenda> catAgendas;
    private ArrayList<Speaker> speakers2ArrayList;
    private ArrayList<Sponsor> sponsorArrayList;

    private RatingBar rate;

    private TextView titulo,location,time;
    /**
     * Session token read from stored preferences when the view is built.
     */
    private String tokenShared;

    public AgendaInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the Agenda into the fragment arguments as a Serializable. The arguments survive
     * recreation by the system, so onCreate can always recover the session from them.
     */
    public static AgendaInfoFragment newInstance(Agenda agenda) {
        AgendaInfoFragment fragment = new AgendaInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM, agenda);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment came from newInstance. With only the empty constructor the
        // arguments bundle is absent and this cast has nothing to read.
        agendaSelected = (Agenda) getArguments().getSerializable(ARG_PARAM);
    }

    /**
     * Builds the entire screen in one pass. It finds the views, creates the DAOs, fills the
     * header, description, limited banner, categories, speakers, sponsors, moderators and slots,
     * then starts observing documents and wires the click handlers. The helper calls near the end
     * depend on the views and DAOs set up earlier in this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_agenda_info, container,false);

        // Scoped to this fragment, so the same ViewModel instance is returned again if the view is
        // rebuilt while the fragment lives.
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);

        agenda_open_url_text = (TextView) view.findViewById(R.id.agenda_open_url_text);

        // A custom button label replaces the layout's default text only when the stored preference
        // is non-empty.
        if (!PreferencesNorralix.getAgendaButton(getActivity()).equals("")){
            agenda_open_url_text.setText(PreferencesNorralix.getAgendaButton(getActivity()));
        }

        agenda_open_url = (CardView) view.findViewById(R.id.agenda_open_url);
        agenda_open_url.setCardBackgroundColor(PreferencesNorralix.getColor(getActivity()));

        agenda_open_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the session's external URL through the shared helper; this runs only while
                // the card is visible.
                PreferencesApp.openUrl(agendaSelected.getUrl_out(),getActivity());
            }
        });

        // The card is hidden when there is no URL or when the URL flag is 0, so the click handler
        // above never fires in those cases.
        if ("".equals(agendaSelected.getUrl_out()) || agendaSelected.getUrl_out_activated() == 0){
            agenda_open_url.setVisibility(View.GONE);
        }

        titleModerators = (TextView) view.findViewById(R.id.agenda_title_moderators);
        titleSpeakers = (TextView) view.findViewById(R.id.agenda_title_speakers);
        titleSponsors = (TextView) view.findViewById(R.id.agenda_title_sponsors);
        titleDocuments = (TextView) view.findViewById(R.id.agenda_title_documents);


        // Section titles are tinted with the event's configured color from preferences.
        titleSpeakers.setTextColor(PreferencesNorralix.getColor(getActivity()));
        titleSpeakers.setTextColor(PreferencesNorralix.getColor(getActivity()));
        // An event-specific speakers heading overrides the layout text only when the stored value
        // is non-empty.
        if (!PreferencesNorralix.getSpeakerTitle(getActivity()).equals("")){
            titleSpeakers.setText(PreferencesNorralix.getSpeakerTitle(getActivity()));
        }
        titleModerators.setTextColor(PreferencesNorralix.getColor(getActivity()));
        titleDocuments.setTextColor(PreferencesNorralix.getColor(getActivity()));
        titleSponsors.setTextColor(PreferencesNorralix.getColor(getActivity()));


        tokenShared = PreferencesNorralix.getToken(getActivity());

        // New lists on every view creation. The loaders below only append, so rebuilding the view
        // does not stack up entries from an earlier pass.
        allCategories = new ArrayList<>();
        catAgendas = new ArrayList<>();
        documentArrayList = new ArrayList<>();
        speakers2ArrayList = new ArrayList<>();
        sponsorArrayList = new ArrayList<>();
        agendaSlotArrayList = new ArrayList<>();

        // Every DAO comes from the factory and works against the same EventDatabase instance
        // obtained here.
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        agendaSlotDAOImplem = daoFactory.createAgendaSlotDAOImplem();

        // Looked up by the current event id; the rating check below reads it.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase,PreferencesNorralix.getIdEvent(getActivity()));

        recyclerTags = (RecyclerView) view.findViewById(R.id.detail_agenda_recycler_tags);
        // Category tags are laid out in rows starting from the left edge, using the flexbox layout
        // manager.
        lManager = new com.google.android.flexbox.FlexboxLayoutManager(getActivity());
        lManager.setFlexDirection(FlexDirection.ROW);
        lManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerTags.setLayoutManager(lManager);

        recyclerDocs = (RecyclerView) view.findViewById(R.id.recycler_detail_agenda_documents);
        lManagerdocs = new LinearLayoutManager(getActivity());
        recyclerDocs.setLayoutManager(lManagerdocs);

        recyclerSpeakers = (RecyclerView) view.findViewById(R.id.recycler_detail_agenda_speakers);
        lManagerSpeakers = new LinearLayoutManager(getActivity());
        recyclerSpeakers.setLayoutManager(lManagerSpeakers);
        // With nested scrolling off, these lists move with the enclosing scroll view instead of
        // scrolling on their own.
        recyclerSpeakers.setNestedScrollingEnabled(false);

        recyclerSponsors = (RecyclerView) view.findViewById(R.id.recycler_detail_agenda_sponsors);
        recyclerSponsors.setNestedScrollingEnabled(false);

        titulo = (TextView) view.findViewById(R.id.detail_agenda_titulo);
        location = (TextView) view.findViewById(R.id.detail_agenda_location);
        time = (TextView) view.findViewById(R.id.detail_agenda_time);
        desc = (TextView) view.findViewById(R.id.detail_agenda_desc);
        rate = (RatingBar) view.findViewById(R.id.detail_agenda_rate);
        arrowDown = (ImageView) view.findViewById(R.id.detail_agenda_down_arrow);

        layoutSlots = (LinearLayout) view.findViewById(R.id.detail_agenda_slots);
        layoutWaiting = (LinearLayout) view.findViewById(R.id.detail_agenda_waiting_list);

        layoutLocation = (LinearLayout) view.findViewById(R.id.layoutLocationAgenda);

        layoutDocs = (ConstraintLayout) view.findViewById(R.id.layoutDocumentsDetail);
        layoutSpeakers = (ConstraintLayout) view.findViewById(R.id.layoutSpeakersListDetail);
        layoutSponsors = (ConstraintLayout) view.findViewById(R.id.layoutSponsorsListDetail);
        layoutModerators = (ConstraintLayout) view.findViewById(R.id.layoutModeratorsListDetail);
        layoutHeader = (LinearLayout) view.findViewById(R.id.header_agenda_detail2);

        layoutHour = (LinearLayout) view.findViewById(R.id.layoutHourAgenda);

        // The second call runs last, so the header background ends up white.
        layoutHeader.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        layoutHeader.setBackgroundColor(Color.parseColor("#ffffff"));

        waiting_registered = (RelativeLayout) view.findViewById(R.id.waiting_list_registered);
        waiting_not_registered = (RelativeLayout) view.findViewById(R.id.waiting_list_not_registered);

        // An outline-only background for the "join waiting list" panel: a 1-pixel stroke in
        // red_agenda_waiting and no fill color set.
        GradientDrawable waiting = new GradientDrawable();
        waiting.setStroke(1,getResources().getColor(R.color.red_agenda_waiting));
        waiting_not_registered.setBackground(waiting);

        agenda_limited_layout = (RelativeLayout) view.findViewById(R.id.agenda_limited_layout);
        agenda_limited_assistnats = (TextView) view.findViewById(R.id.agenda_limited_assistants);
        agenda_limited_register = (TextView) view.findViewById(R.id.agenda_limited_register);

        // Tints the star drawable so the rating bar matches the event color.
        Drawable progressDrawable = rate.getProgressDrawable();
        DrawableCompat.setTint(progressDrawable, PreferencesNorralix.getColor(getActivity()));

        // The rating bar is hidden when the event's agenda rating permission is 0.
        if (meetmap.getPermsAgendaRating() == 0){
            rate.setVisibility(View.GONE);
        }
        titulo.setText(agendaSelected.getName());
        // Location text is set only when non-empty; further down the whole location row is hidden
        // for the empty case.
        if (!agendaSelected.getLocation().equals("")){
            location.setText(agendaSelected.getLocation());
        }
        // Chooses the time label. With no_end_time == 1 only the start is shown. Equal start and
        // end also show only the start. Otherwise it shows "start - end", for example "10:30:00"
        // and "11:15:00" become "10:30 - 11:15" through parseFecha.
        if (agendaSelected.getNo_end_time() == 1){
            time.setText(parseFecha(agendaSelected.getTime_start()));
        }else {
            if (agendaSelected.getTime_start().equals(agendaSelected.getTime_end())) {
                time.setText(parseFecha(agendaSelected.getTime_start()));
            } else {
                time.setText(parseFecha(agendaSelected.getTime_start()) + " - " + parseFecha(agendaSelected.getTime_end()));
            }
        }

        // Attaches the date tooltip behaviour to the time label through the shared helper.
        PreferencesApp.showDateTooltip(time, getActivity());

        // The watcher only logs the line count after each text change; it does not affect layout.
        desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("line2count", String.valueOf(desc.getLineCount()));
            }
        });

        // LinkMovementMethod makes links produced by the HTML below respond to taps.
        desc.setMovementMethod(LinkMovementMethod.getInstance());

        // From Android N the two-argument fromHtml with compact mode is used; older versions only
        // offer the single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            desc.setText(Html.fromHtml(agendaSelected.getDesc(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            desc.setText(Html.fromHtml(agendaSelected.getDesc()));
        }

        if (agendaSelected.getLocation().equals("")){
            layoutLocation.setVisibility(View.GONE);
        }


        // Hidden here when getSpeakers() is empty. showSpeakers, called later, sets visibility
        // again based on getList_speakers().
        if (agendaSelected.getSpeakers().equals("")){
            layoutSpeakers.setVisibility(View.GONE);
        }

        if (agendaSelected.getList_moderators().equals("")){
            layoutModerators.setVisibility(View.GONE);
        }


        if (agendaSelected.getList_sponsors().equals("")){
            layoutSponsors.setVisibility(View.GONE);
        }

        // An empty description hides both the text and the expand arrow. Otherwise a pre-draw
        // listener decides whether the arrow is needed.
        if (agendaSelected.getDesc().equals("")){
            desc.setVisibility(View.GONE);
            arrowDown.setVisibility(View.GONE);
        }else{
            // A pre-draw listener runs after layout, so getLayout() is available and the real line
            // count is known. Returning true lets each draw proceed. With more than 5 lines and
            // the arrow still visible, it installs tap-to-expand handlers on both the text and the
            // arrow. Otherwise it hides the arrow.
            desc.getViewTreeObserver().addOnPreDrawListener(() -> {
                // Number of lines of the description
                int numLines = desc.getLayout().getLineCount();
                Log.e("descline", "onCreate: "+ numLines );
                if (numLines > 5){
                    if (arrowDown.getVisibility() == View.VISIBLE) {
                        desc.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Integer.MAX_VALUE removes the line limit. Hiding the arrow also
                                // stops the pre-draw listener from installing the handlers again
                                // on later draws.
                                desc.setMaxLines(Integer.MAX_VALUE);
                                arrowDown.setVisibility(View.GONE);
                            }
                        });
                        arrowDown.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                desc.setMaxLines(Integer.MAX_VALUE);
                                arrowDown.setVisibility(View.GONE);
                            }
                        });
                    }
                }else {
                    arrowDown.setVisibility(View.GONE);
                }
                return true;
            });
        }


        // The limited banner has four states. A session that is not limited hides the banner. A
        // registered user (my == 1) gets a green fill with white text. A full session with no
        // seats left gets the same fill with the "completed" text. Otherwise the banner shows a
        // white box with a green outline and the seats left, for example 1 gives "1 " plus
        // left_singular and 3 gives "3 " plus left.
        if (agendaSelected.getLimited() == 0){
            agenda_limited_layout.setVisibility(View.GONE);
        }else{
            if (agendaSelected.getMy() == 1){
                agenda_limited_register.setText(getResources().getString(R.string.limited_agenda_registered));
                agenda_limited_assistnats.setText("");
                agenda_limited_layout.setBackgroundColor(getResources().getColor(R.color.green_agenda_register));
                agenda_limited_assistnats.setTextColor(getResources().getColor(R.color.white));
                agenda_limited_register.setTextColor(getResources().getColor(R.color.white));
            }else{
                if (agendaSelected.getAssistantsLeft() <= 0){
                    agenda_limited_register.setText(getResources().getString(R.string.limited_agenda_completed));
                    agenda_limited_assistnats.setText("");
                    agenda_limited_layout.setBackgroundColor(getResources().getColor(R.color.green_agenda_register));
                    agenda_limited_assistnats.setTextColor(getResources().getColor(R.color.white));
                    agenda_limited_register.setTextColor(getResources().getColor(R.color.white));
                }else{
                    agenda_limited_register.setText(getResources().getString(R.string.limited_agenda_register));

                    if (agendaSelected.getAssistantsLeft() == 1) {
                        agenda_limited_assistnats.setText(agendaSelected.getAssistantsLeft() + " " + getString(R.string.left_singular));
                    }else{
                        agenda_limited_assistnats.setText(agendaSelected.getAssistantsLeft() + " " + getString(R.string.left));
                    }

                    agenda_limited_assistnats.setTextColor(getResources().getColor(R.color.green_agenda_register));
                    agenda_limited_register.setTextColor(getResources().getColor(R.color.green_agenda_register));
                    // Background for the open-seats state: white fill with a 1-pixel green stroke.
                    // It replaces any plain background color set earlier.
                    GradientDrawable limited = new GradientDrawable();
                    limited.setStroke(1,getResources().getColor(R.color.green_agenda_register));
                    limited.setColor(getResources().getColor(R.color.white));
                    agenda_limited_layout.setBackground(limited);
                }
            }
        }

        // The slot list must be found before cargarSlots runs, because that method attaches its
        // adapter to it.
        recyclerSlots = (RecyclerView) view.findViewById(R.id.recycler_detail_agenda_slots);

        // These loaders read views and DAOs initialised above, so they must stay after that setup.
        // showModerators receives the root view because its views are not kept in fields.
        cargarCategorias();
        showSpeakers();
        showSponsors();
        showModerators(view);

        cargarSlots();

        // The saved rating is set before the listener is attached. RatingBar calls its listener on
        // setRating too, so the reverse order would open the confirmation dialog as the screen
        // appears.
        rate.setRating(agendaSelected.getMy_rate());
        rate.setOnRatingBarChangeListener(onRatingChangedListener(rate,agendaSelected));

        // The documents section starts hidden and becomes visible only once the observer below
        // reports at least one document.
        layoutDocs.setVisibility(View.GONE);

        // Observed with the fragment's view as lifecycle owner. Each change replaces the list contents
        // and builds a new adapter; an empty result hides the section.
        documentViewModel.getAllAgenda(agendaSelected.getId(), PreferencesNorralix.getIdEvent(getActivity())).observe(getViewLifecycleOwner(), new Observer<List<Document>>() {
            @Override
            public void onChanged(List<Document> documents) {
                // The list is cleared and refilled in place because the same list object is handed
                // to the adapter created below.
                documentArrayList.clear();
                documentArrayList.addAll(documents);

                if (documentArrayList.size() == 0){
                    layoutDocs.setVisibility(View.GONE);
                }else{
                    layoutDocs.setVisibility(View.VISIBLE);

                    // A fresh adapter is built on every change. A tap tries to open the document's
                    // file URL with ACTION_VIEW. Any exception from parsing or launching is caught
                    // and ignored, so the click is still passed on afterwards.
                    documentsAdapter = new AgendaDocumentsAdapter(getActivity(), documentArrayList, new AgendaDocumentsAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(Document document) {

                            try{
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(document.getFile()));
                                startActivity(browserIntent);
                            }catch (Exception e){

                            }
                            // The document id goes to AccesPageAPI, and addClickDoc is called
                            // whether or not the viewer opened.
                            AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), document.getId());
                            accesPageAPI.addClickDoc();

                        }
                    });

                    recyclerDocs.setAdapter(documentsAdapter);
                }
            }
        });


        // With queue == 0 the waiting-list block is hidden. Otherwise in_queue decides which panel
        // shows: 0 shows the join panel, anything else shows the already-queued panel.
        if (agendaSelected.getQueue() == 0){
            layoutWaiting.setVisibility(View.GONE);
        }else{
            layoutWaiting.setVisibility(View.VISIBLE);
            if (agendaSelected.getIn_queue() == 0){
                waiting_registered.setVisibility(View.GONE);
                waiting_not_registered.setVisibility(View.VISIBLE);
            }else{
                waiting_registered.setVisibility(View.VISIBLE);
                waiting_not_registered.setVisibility(View.GONE);
            }
        }

        // The handlers are attached in every case. While their panels are hidden they simply
        // receive no taps.
        waiting_not_registered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertAddQueue();
            }
        });

        waiting_registered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertRemoveQueue();
            }
        });

        // Tap on the limited banner. If the user is not registered and seats remain, it confirms
        // and then registers with "session_set". If the session is full and the user is not
        // registered, it only shows a toast. Otherwise, as for a registered user, it confirms and
        // then unregisters with "session_unset". The action name is stored in typeAgenda before
        // changeFav runs because getParams reads it from there.
        agenda_limited_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agendaSelected.getMy() == 0 && agendaSelected.getAssistantsLeft() > 0) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The field must be set before changeFav queues the request,
                                    // since the request body reads it.
                                    typeAgenda = "session_set";
                                    changeFav();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(agendaSelected.getName())
                            .setMessage(getResources().getString(R.string.limited_agenda_register_completed))
                            .setPositiveButton(getResources().getString(R.string.accept), dialogClickListener)
                            .setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener)
                            .show();
                }else{
                    if (agendaSelected.getAssistantsLeft() <= 0 && agendaSelected.getMy() != 1){
                        Toast.makeText(getActivity(), getResources().getString(R.string.limited_agenda_completed),Toast.LENGTH_SHORT).show();
                    }else{
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        typeAgenda = "session_unset";
                                        changeFav();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(agendaSelected.getName())
                                .setMessage(getString(R.string.limited_agenda_unregister))
                                .setPositiveButton(getResources().getString(R.string.accept), dialogClickListener)
                                .setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener)
                                .show();
                    }
                }
            }
        });

        return view;
    }


    /**
     * Builds the slot adapter on the shared list, loads this session's slots from the local
     * database into that list, and shows the section only when at least one slot exists. The list
     * is not cleared here, so it expects a freshly created list on each view creation.
     */
    public void cargarSlots(){
        lManagerSlots = new LinearLayoutManager(getActivity());

        // Adapter callbacks do not act directly; each opens a confirmation dialog, which sends the
        // request only when the user accepts.
        agendaSlotAdapter = new AgendaSlotAdapter(agendaSlotArrayList, agendaSelected,getActivity(), new AgendaSlotAdapter.OnItemClickListener() {
            @Override
            public void setAgendaSlot(AgendaSlot agendaSlot) {
                alertSetSlot(agendaSlot);
            }

            @Override
            public void unsetAgendaSlot(AgendaSlot agendaSlot) {
                alertUnsetSlot(agendaSlot);
            }
        });

        // Setting the adapter before the data arrives is fine because notifyDataSetChanged below
        // refreshes it once the list is filled.
        recyclerSlots.setAdapter(agendaSlotAdapter);
        recyclerSlots.setLayoutManager(lManagerSlots);
        recyclerSlots.setNestedScrollingEnabled(false);

        agendaSlotArrayList.addAll(agendaSlotDAOImplem.selectByAgenda(eventDatabase,agendaSelected.getId()));
        agendaSlotAdapter.notifyDataSetChanged();


        if (agendaSlotArrayList.size() == 0){
            layoutSlots.setVisibility(View.GONE);
        }else{
            layoutSlots.setVisibility(View.VISIBLE);
        }
    }

    public void alertSetSlot(AgendaSlot agendaSlot){

        // Keeps hours and minutes of a "HH:mm:ss" value, for example "09:30:00" becomes "09:30".
        // The time string needs at least one colon for index 1 to exist.
        String hora1 = agendaSlot.getTime_start().split(":")[0]+":"+agendaSlot.getTime_start().split(":")[1];
        String hora2 = agendaSlot.getTime_end().split(":")[0]+":"+agendaSlot.getTime_end().split(":")[1];

        String horario = hora1 + " - " + hora2;
        // Title example: the slot_set_title string, the session name, slots_at and then "09:30 -
        // 10:00".
        String titulo = getResources().getString(R.string.slot_set_title)+" "+agendaSelected.getName()+" "+getResources().getString(R.string.slots_at)+" "+horario;

        // Reuses the dialog_cancel_meeting layout as a generic confirmation dialog. Because it is
        // not cancelable, only the close, no and yes buttons can dismiss it.
        final AlertDialog.Builder builderSet = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View layout = inflater.inflate(R.layout.dialog_cancel_meeting, null);
        builderSet.setView(layout);

        builderSet.setCancelable(false);

        // The dialog is created before the buttons are wired so their listeners can capture it and
        // dismiss it.
        final AlertDialog alert = builderSet.create();

        ImageView icon = (ImageView) layout.findViewById(R.id.cancel_meeting_icon);
        icon.setVisibility(View.GONE);
        TextView title = (TextView) layout.findViewById(R.id.cancel_meeting_title_text);
        title.setText(titulo);
        TextView text1 = (TextView) layout.findViewById(R.id.cancel_meeting_text);
        text1.setText(getResources().getString(R.string.sure));


        ImageButton closeDialog = (ImageButton) layout.findViewById(R.id.cancel_meeting_close);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        Button no = (Button) layout.findViewById(R.id.cancel_meeting_button_no);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        no.setText(getResources().getString(R.string.slots_cancel));

        Button yes = (Button) layout.findViewById(R.id.cancel_meeting_button_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request is only queued here. The dialog closes right away and the result is
                // handled later in parseSetSlot.
                setSlot(agendaSlot);
                alert.dismiss();
            }
        });
        yes.setText(getResources().getString(R.string.slots_accept));

        // Both buttons get the event color as a filter. The "no" button's background is then
        // replaced by a 2-pixel outline with corner radius 5 in that color, so "yes" appears
        // filled and "no" outlined.
        yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        GradientDrawable background = new GradientDrawable();
        background.setStroke(2,PreferencesNorralix.getColor(getActivity()));
        background.setCornerRadius(5);
        no.setBackground(background);

        no.setTextColor(PreferencesNorralix.getColor(getActivity()));

        alert.show();
    }

    /**
     * Books a slot by POSTing "session_set_slot" with the slot id. A successful response goes to
     * parseSetSlot. A network failure shows the no-internet toast, but only while the fragment is
     * still attached.
     */
    public void setSlot(AgendaSlot agendaSlot){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseSetSlot(response,agendaSlot);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                })  {
            // Volley calls this when it builds the request body, so the token and event id are
            // read at send time rather than when setSlot runs.
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String,String> params = new HashMap<String, String>();

                //Adding parameters

                params.put("action", "session_set_slot");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("id", String.valueOf(agendaSlot.getId()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                // The device's default language code, for example "es" or "en".
                params.put("lang", Locale.getDefault().getLanguage());

                //returning parameters
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Reads the server reply, which must contain both "error" and "error_name" or a JSONException
     * goes back to the caller. Code 0 books the slot. Codes 3, 5, 7 and 8 each open a dialog
     * explaining the refusal. Any other code changes nothing.
     */
    public void parseSetSlot(String response, AgendaSlot mySlot) throws JSONException {
        JSONObject obj = new JSONObject(response);

        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");

        if (error == 0) {
            // The static session list used by MapAgendaFragment is updated too, so that screen
            // also shows this session as the user's own.
            for (Agenda agenda: MapAgendaFragment.agendas) {
                if (agendaSelected.getId() == agenda.getId()){
                    agenda.setMy(1);
                }
            }

            // Finds the booked slot by id, marks it as the user's own, raises its assistance count
            // by one, persists it with insert and schedules a reminder before its start.
            for (AgendaSlot agendaSlot:agendaSlotArrayList) {
                if (agendaSlot.getId() == mySlot.getId()){
                    agendaSlot.setMy(1);
                    agendaSlot.setAssistance(agendaSlot.getAssistance()+1);
                    agendaSlotDAOImplem.insert(agendaSlot,eventDatabase);

                    // The pattern expects agenda_date as "yyyy-MM-dd" and time_start as
                    // "HH:mm:ss", joined by a single space.
                    String MY_FORMAT = "yyyy-MM-dd HH:mm:ss";
                    String fechaHora = agendaSlot.getAgenda_date()+" "+agendaSlot.getTime_start();
                    SimpleDateFormat sdf = new SimpleDateFormat(MY_FORMAT);
                    Date date = null;
                    try {
                        date = sdf.parse(fechaHora);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    long dateInMillis = date.getTime();
                    // 300000 ms is 5 × 60 × 1000. For a start at 10:00:00 the alarm is set for
                    // 09:55:00 on the same day.
                    dateInMillis = dateInMillis - 300000; // Restamos 5 min

                    NotificationUtils notificationUtils = new NotificationUtils(getContext());
                    notificationUtils.setAlarmSlotAgenda(dateInMillis, agendaSelected,agendaSlot.getTime_start());
                }
            }
            // A single refresh after the loop covers the changed slot.
            agendaSlotAdapter.notifyDataSetChanged();

        } else if (error == 3){
            alertSlotComplete();
        } else if (error == 5) {
            alertAlreadyRegistered();
        } else if (error == 7) {
            alertSlotAlreadyTookPlace();
        } else if (error == 8) {
            alertSlotBookedAtSameTime();
        }
    }

    /**
     * Confirmation for cancelling a slot booking. It uses the same dialog layout and styling as
     * alertSetSlot, but the title carries only the session name, and "yes" calls unsetSlot.
     */
    public void alertUnsetSlot(AgendaSlot agendaSlot){
        String titulo = getResources().getString(R.string.slot_unset_title) + " "+agendaSelected.getName();

        final AlertDialog.Builder builderSet = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View layout = inflater.inflate(R.layout.dialog_cancel_meeting, null);
        builderSet.setView(layout);

        builderSet.setCancelable(false);

        final AlertDialog alert = builderSet.create();


        ImageView icon = (ImageView) layout.findViewById(R.id.cancel_meeting_icon);
        icon.setVisibility(View.GONE);
        TextView title = (TextView) layout.findViewById(R.id.cancel_meeting_title_text);
        title.setText(titulo);
        TextView text1 = (TextView) layout.findViewById(R.id.cancel_meeting_text);
        text1.setText(getResources().getString(R.string.sure));


        ImageButton closeDialog = (ImageButton) layout.findViewById(R.id.cancel_meeting_close);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        Button no = (Button) layout.findViewById(R.id.cancel_meeting_button_no);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        no.setText(getResources().getString(R.string.slots_cancel));

        Button yes = (Button) layout.findViewById(R.id.cancel_meeting_button_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                unsetSlot(agendaSlot);
                alert.dismiss();
            }
        });
        yes.setText(getResources().getString(R.string.slots_accept));

        yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        GradientDrawable background = new GradientDrawable();
        background.setStroke(2,PreferencesNorralix.getColor(getActivity()));
        background.setCornerRadius(5);
        no.setBackground(background);

        no.setTextColor(PreferencesNorralix.getColor(getActivity()));

        alert.show();
    }

    /**
     * Cancels a slot booking by POSTing "session_unset_slot" with the slot id. The reply goes to
     * parseUnsetSlot, and a network failure shows the no-internet toast while the fragment is
     * attached.
     */
    public void unsetSlot(AgendaSlot agendaSlot){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseUnsetSlot(response, agendaSlot);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                })  {
            // Read by Volley at send time, like the setSlot parameters.
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String,String> params = new HashMap<String, String>();

                //Adding parameters

                params.put("action", "session_unset_slot");
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("id", String.valueOf(agendaSlot.getId()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));

                //returning parameters
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Code 0 marks the session as not the user's in the static list, and the matching slot as not
     * booked with its assistance lowered by one. It persists the slot and removes the reminder
     * keyed by this session. Code 4 opens the not-registered dialog. Other codes change nothing.
     */
    public void parseUnsetSlot(String response,AgendaSlot mySlot) throws JSONException {
        JSONObject obj = new JSONObject(response);

        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");

        if (error == 0) {
            for (Agenda agenda: MapAgendaFragment.agendas) {
                if (agendaSelected.getId() == agenda.getId()){
                    agenda.setMy(0);
                }
            }

            for (AgendaSlot agendaSlot:agendaSlotArrayList) {
                if (agendaSlot.getId() == mySlot.getId()){
                    agendaSlot.setMy(0);
                    agendaSlot.setAssistance(agendaSlot.getAssistance()-1);

                    agendaSlotDAOImplem.insert(agendaSlot,eventDatabase);

                    NotificationUtils notificationUtils = new NotificationUtils(getActivity());
                    notificationUtils.removeAlarmSlotAgenda(agendaSelected);
                }
            }
            agendaSlotAdapter.notifyDataSetChanged();
        } else if (error == 4) {
            alertNotRegistered();
        }
    }

    /**
     * Shown for reply code 3 of a slot booking. It can run from a network callback after the user
     * has left, so it first checks that the fragment is attached and has an activity. Only the
     * "OK" button remains; the close and "no" buttons are hidden.
     */
    public void alertSlotComplete(){
        if(isAdded()&&getActivity()!=null) {
            final AlertDialog.Builder builderSet = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View layout = inflater.inflate(R.layout.dialog_cancel_meeting, null);
            builderSet.setView(layout);

            builderSet.setCancelable(false);

            final AlertDialog alert = builderSet.create();


            ImageView icon = (ImageView) layout.findViewById(R.id.cancel_meeting_icon);
            icon.setVisibility(View.GONE);
            TextView title = (TextView) layout.findViewById(R.id.cancel_meeting_title_text);
            title.setText(agendaSelected.getName());
            TextView text1 = (TextView) layout.findViewById(R.id.cancel_meeting_text);
            text1.setText(getResources().getString(R.string.slot_complete));


            ImageButton closeDialog = (ImageButton) layout.findViewById(R.id.cancel_meeting_close);
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            // Hidden, so this dialog can only be closed through the single "OK" button.
            closeDialog.setVisibility(View.GONE);

            Button no = (Button) layout.findViewById(R.id.cancel_meeting_button_no);

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            no.setVisibility(View.GONE);

            Button yes = (Button) layout.findViewById(R.id.cancel_meeting_button_yes);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            // The styling below is the same as in the confirmation dialogs, even though "no" is
            // hidden in this dialog.
            yes.setText("OK");

            yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
            no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
            GradientDrawable background = new GradientDrawable();
            background.setStroke(2,PreferencesNorralix.getColor(getActivity()));
            background.setCornerRadius(5);
            no.setBackground(background);

            no.setTextColor(PreferencesNorralix.getColor(getActivity()));

            alert.show();
        }
    }

    /**
     * Shown for reply code 5 of a slot booking. Same single-button layout and attach check as
     * alertSlotComplete, with the slot_already_registered message.
     */
    public void alertAlreadyRegistered(){
        if(isAdded()&&getActivity()!=null) {
            final AlertDialog.Builder builderSet = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_cancel_meeting, null);
            builderSet.setView(layout);

            builderSet.setCancelable(false);

            final AlertDialog alert = builderSet.create();


            ImageView icon = (ImageView) layout.findViewById(R.id.cancel_meeting_icon);
            icon.setVisibility(View.GONE);
            TextView title = (TextView) layout.findViewById(R.id.cancel_meeting_title_text);
            title.setText(agendaSelected.getName());
            TextView text1 = (TextView) layout.findViewById(R.id.cancel_meeting_text);
            text1.setText(getResources().getString(R.string.slot_already_registered));


            ImageButton closeDialog = (ImageButton) layout.findViewById(R.id.cancel_meeting_close);
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            closeDialog.setVisibility(View.GONE);

            Button no = (Button) layout.findViewById(R.id.cancel_meeting_button_no);

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            no.setVisibility(View.GONE);

            Button yes = (Button) layout.findViewById(R.id.cancel_meeting_button_yes);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            yes.setText("OK");

            yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
            no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
            GradientDrawable background = new GradientDrawable();
            background.setStroke(2, PreferencesNorralix.getColor(getActivity()));
            background.setCornerRadius(5);
            no.setBackground(background);

            no.setTextColor(PreferencesNorralix.getColor(getActivity()));

            alert.show();
        }
    }

    /**
     * Shown for reply code 7 of a slot booking, with the slot_tookplace message. It uses the same
     * guarded single-button pattern.
     */
    public void alertSlotAlreadyTookPlace(){
        if(isAdded()&&getActivity()!=null) {
            final AlertDialog.Builder builderSet = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_cancel_meeting, null);
            builderSet.setView(layout);

            builderSet.setCancelable(false);

            final AlertDialog alert = builderSet.create();


            ImageView icon = (ImageView) layout.findViewById(R.id.cancel_meeting_icon);
            icon.setVisibility(View.GONE);
            TextView title = (TextView) layout.findViewById(R.id.cancel_meeting_title_text);
            title.setText(agendaSelected.getName());
            TextView text1 = (TextView) layout.findViewById(R.id.cancel_meeting_text);
            text1.setText(getString(R.string.slot_tookplace));


            ImageButton closeDialog = (ImageButton) layout.findViewById(R.id.cancel_meeting_close);
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            closeDialog.setVisibility(View.GONE);

            Button no = (Button) layout.findViewById(R.id.cancel_meeting_button_no);

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            no.setVisibility(View.GONE);

            Button yes = (Button) layout.findViewById(R.id.cancel_meeting_button_yes);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            yes.setText("OK");

            yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
            no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
            GradientDrawable background = new GradientDrawable();
            background.setStroke(2, PreferencesNorralix.getColor(getActivity()));
            background.setCornerRadius(5);
            no.setBackground(background);

            no.setTextColor(PreferencesNorralix.getColor(getActivity()));

            alert.show();
        }
    }

    /**
     * Shown for reply code 8 of a slot booking, with the slot_booktime message. It uses the same
     * guarded single-button pattern.
     */
    public void alertSlotBookedAtSameTime(){
        if(isAdded()&&getActivity()!=null) {
            final AlertDialog.Builder builderSet = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_cancel_meeting, null);
            builderSet.setView(layout);

            builderSet.setCancelable(false);

            final AlertDialog alert = builderSet.create();


            ImageView icon = (ImageView) layout.findViewById(R.id.cancel_meeting_icon);
            icon.setVisibility(View.GONE);
            TextView title = (TextView) layout.findViewById(R.id.cancel_meeting_title_text);
            title.setText(agendaSelected.getName());
            TextView text1 = (TextView) layout.findViewById(R.id.cancel_meeting_text);
            text1.setText(getString(R.string.slot_booktime));


            ImageButton closeDialog = (ImageButton) layout.findViewById(R.id.cancel_meeting_close);
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            closeDialog.setVisibility(View.GONE);

            Button no = (Button) layout.findViewById(R.id.cancel_meeting_button_no);

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            no.setVisibility(View.GONE);

            Button yes = (Button) layout.findViewById(R.id.cancel_meeting_button_yes);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            yes.setText("OK");

            yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
            no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
            GradientDrawable background = new GradientDrawable();
            background.setStroke(2, PreferencesNorralix.getColor(getActivity()));
            background.setCornerRadius(5);
            no.setBackground(background);

            no.setTextColor(PreferencesNorralix.getColor(getActivity()));

            alert.show();
        }
    }

    /**
     * Shown for reply code 4 when cancelling a slot, with the slot_not_registered message. It uses
     * the same guarded single-button pattern.
     */
    public void alertNotRegistered(){
        if(isAdded()&&getActivity()!=null) {
            final AlertDialog.Builder builderSet = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_cancel_meeting, null);
            builderSet.setView(layout);

            builderSet.setCancelable(false);

            final AlertDialog alert = builderSet.create();


            ImageView icon = (ImageView) layout.findViewById(R.id.cancel_meeting_icon);
            icon.setVisibility(View.GONE);
            TextView title = (TextView) layout.findViewById(R.id.cancel_meeting_title_text);
            title.setText(agendaSelected.getName());
            TextView text1 = (TextView) layout.findViewById(R.id.cancel_meeting_text);
            text1.setText(getResources().getString(R.string.slot_not_registered));


            ImageButton closeDialog = (ImageButton) layout.findViewById(R.id.cancel_meeting_close);
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            closeDialog.setVisibility(View.GONE);

            Button no = (Button) layout.findViewById(R.id.cancel_meeting_button_no);

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            no.setVisibility(View.GONE);

            Button yes = (Button) layout.findViewById(R.id.cancel_meeting_button_yes);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            yes.setText("OK");

            yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
            no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
            GradientDrawable background = new GradientDrawable();
            background.setStroke(2, PreferencesNorralix.getColor(getActivity()));
            background.setCornerRadius(5);
            no.setBackground(background);

            no.setTextColor(PreferencesNorralix.getColor(getActivity()));

            alert.show();
        }

    }

    /**
     * Confirmation for joining the waiting list. The title is queue_add_title1, the session name
     * and queue_add_title2, and "yes" calls addQueue before closing.
     */
    public void alertAddQueue(){

        String title = getResources().getString(R.string.queue_add_title1) + " "+ agendaSelected.getName()+" "+getResources().getString(R.string.queue_add_title2);
        String text = getResources().getString(R.string.queue_add_message);

        final AlertDialog.Builder builderSet = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View layout = inflater.inflate(R.layout.dialog_cancel_meeting, null);
        builderSet.setView(layout);

        builderSet.setCancelable(false);

        final AlertDialog alert = builderSet.create();

        ImageView icon = (ImageView) layout.findViewById(R.id.cancel_meeting_icon);
        icon.setVisibility(View.GONE);
        TextView titulo = (TextView) layout.findViewById(R.id.cancel_meeting_title_text);
        titulo.setText(title);
        TextView text1 = (TextView) layout.findViewById(R.id.cancel_meeting_text);
        text1.setText(text);


        ImageButton closeDialog = (ImageButton) layout.findViewById(R.id.cancel_meeting_close);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        Button no = (Button) layout.findViewById(R.id.cancel_meeting_button_no);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        no.setText(getResources().getString(R.string.slots_cancel));

        Button yes = (Button) layout.findViewById(R.id.cancel_meeting_button_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addQueue();
                alert.dismiss();
            }
        });
        yes.setText(getResources().getString(R.string.slots_accept));

        yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        GradientDrawable background = new GradientDrawable();
        background.setStroke(2,PreferencesNorralix.getColor(getActivity()));
        background.setCornerRadius(5);
        no.setBackground(background);

        no.setTextColor(PreferencesNorralix.getColor(getActivity()));

        alert.show();

    }

    /**
     * POSTs "session_add_queue". The session is sent under the "session" key, not "id" as in the
     * slot and register requests.
     */
    public void addQueue(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseAddQueue(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                })  {
            // Read by Volley at send time, so the current token and event id are the ones sent.
            @Override
            protected Map<String, String> getParams() {

                Map<String,String> params = new HashMap<String, String>();

                params.put("action", "session_add_queue");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("session", String.valueOf(agendaSelected.getId()));

                //returning parameters
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Skips everything if the fragment is no longer attached, so a late reply neither touches the
     * views nor saves the queue flag. Code 0 swaps the panels to "queued", sets in_queue to 1 and
     * saves the session through insert. Any non-zero code opens the already-queued dialog.
     */
    public void parseAddQueue(String response) throws JSONException {

        if(isAdded()&&getActivity()!=null) {
            JSONObject obj = new JSONObject(response);

            int error = obj.getInt("error");
            String error_name = obj.getString("error_name");

            if (error == 0) {
                waiting_registered.setVisibility(View.VISIBLE);
                waiting_not_registered.setVisibility(View.GONE);

                agendaSelected.setIn_queue(1);

                agendaDAOImplem.insert(agendaSelected, eventDatabase);
            } else {
                alertQueueAlreadyRegistered();
            }
        }
    }

    /**
     * Confirmation for leaving the waiting list; "yes" calls removeQueue.
     */
    public void alertRemoveQueue(){

        String title = getResources().getString(R.string.queue_remove_title);
        String text = getResources().getString(R.string.sure);

        final AlertDialog.Builder builderSet = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View layout = inflater.inflate(R.layout.dialog_cancel_meeting, null);
        builderSet.setView(layout);

        builderSet.setCancelable(false);

        final AlertDialog alert = builderSet.create();

        ImageView icon = (ImageView) layout.findViewById(R.id.cancel_meeting_icon);
        icon.setVisibility(View.GONE);
        TextView titulo = (TextView) layout.findViewById(R.id.cancel_meeting_title_text);
        titulo.setText(title);
        TextView text1 = (TextView) layout.findViewById(R.id.cancel_meeting_text);
        text1.setText(text);


        ImageButton closeDialog = (ImageButton) layout.findViewById(R.id.cancel_meeting_close);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        Button no = (Button) layout.findViewById(R.id.cancel_meeting_button_no);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        no.setText(getResources().getString(R.string.slots_cancel));

        Button yes = (Button) layout.findViewById(R.id.cancel_meeting_button_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeQueue();
                alert.dismiss();
            }
        });
        yes.setText(getResources().getString(R.string.slots_accept));

        yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        GradientDrawable background = new GradientDrawable();
        background.setStroke(2,PreferencesNorralix.getColor(getActivity()));
        background.setCornerRadius(5);
        no.setBackground(background);

        no.setTextColor(PreferencesNorralix.getColor(getActivity()));


        alert.show();

    }

    /**
     * POSTs "session_remove_queue" for this session. Unlike the other requests it sends no "lang"
     * parameter.
     */
    public void removeQueue(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseRemoveQueue(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                })  {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String,String> params = new HashMap<String, String>();

                //Adding parameters

                params.put("action", "session_remove_queue");
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("session", String.valueOf(agendaSelected.getId()));

                //returning parameters
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Same attach guard as parseAddQueue. Code 0 swaps the panels back to "join", clears in_queue
     * and saves the session. Any other code shows a plain "Error" toast.
     */
    public void parseRemoveQueue(String response) throws JSONException {
        if(isAdded()&&getActivity()!=null) {
            JSONObject obj = new JSONObject(response);

            int error = obj.getInt("error");
            String error_name = obj.getString("error_name");

            if (error == 0) {
                waiting_registered.setVisibility(View.GONE);
                waiting_not_registered.setVisibility(View.VISIBLE);

                agendaSelected.setIn_queue(0);

                agendaDAOImplem.insert(agendaSelected, eventDatabase);
            } else {
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opened by parseAddQueue for any non-zero reply, with the queue_already_registered message
     * and a single "OK" button.
     */
    public void alertQueueAlreadyRegistered(){
        if(isAdded()&&getActivity()!=null) {
            final AlertDialog.Builder builderSet = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_cancel_meeting, null);
            builderSet.setView(layout);

            builderSet.setCancelable(false);

            final AlertDialog alert = builderSet.create();


            ImageView icon = (ImageView) layout.findViewById(R.id.cancel_meeting_icon);
            icon.setVisibility(View.GONE);
            TextView title = (TextView) layout.findViewById(R.id.cancel_meeting_title_text);
            title.setText(agendaSelected.getName());
            TextView text1 = (TextView) layout.findViewById(R.id.cancel_meeting_text);
            text1.setText(getResources().getString(R.string.queue_already_registered));


            ImageButton closeDialog = (ImageButton) layout.findViewById(R.id.cancel_meeting_close);
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            closeDialog.setVisibility(View.GONE);

            Button no = (Button) layout.findViewById(R.id.cancel_meeting_button_no);

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            no.setVisibility(View.GONE);

            Button yes = (Button) layout.findViewById(R.id.cancel_meeting_button_yes);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            yes.setText("OK");

            yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
            no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
            GradientDrawable background = new GradientDrawable();
            background.setStroke(2, PreferencesNorralix.getColor(getActivity()));
            background.setCornerRadius(5);
            no.setBackground(background);

            no.setTextColor(PreferencesNorralix.getColor(getActivity()));

            alert.show();
        }
    }

    /**
     * Chooses the register or unregister action from the current my flag, then calls changeFav
     * after 500 ms. Handler() with no arguments posts to the looper of the calling thread.
     */
    public void changeAgendaState(final View v){
        if (agendaSelected.getMy() == 0){
            typeAgenda = "session_set";
        }else {
            typeAgenda = "session_unset";
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                changeFav();
            }
        },500);
    }

    /**
     * Sends the register or unregister request. The action is whatever typeAgenda holds when
     * Volley builds the body, and "os" is fixed to "android". The reply goes to parseChangeFav.
     */
    public void changeFav(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Both exceptions the parser declares are caught here and only
                            // printed, so a malformed reply leaves the screen and stored data
                            // unchanged.
                            parseChangeFav(response);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                })  {
            // The request uses the "id" key for the session, as the slot requests do.
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String,String> params = new HashMap<String, String>();

                //Adding parameters

                params.put("action", typeAgenda);
                params.put("id", String.valueOf(agendaSelected.getId()));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                //returning parameters
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * On code 0 for a session that is not limited, it only flips the my flag on agendaSelected and
     * on the matching entry in MapAgendaFragment.agendas. For a limited session it also moves the
     * assistants count by one and redraws the banner. Both paths end by saving the session with
     * updateAgenda. A non-zero code shows the server's error_name as a toast while the fragment is
     * attached.
     */
    public void parseChangeFav(String response) throws JSONException, IOException {
        JSONObject obj = new JSONObject(response);

        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");

        if (error == 0) {
            if (agendaSelected.getLimited() == 0) {
                if (agendaSelected.getMy() == 0) {
                    agendaSelected.setMy(1);

                    for (Agenda agenda:MapAgendaFragment.agendas) {
                        if (agendaSelected.getId() == agenda.getId()){
                            agenda.setMy(1);
                        }
                    }

                } else {
                    agendaSelected.setMy(0);

                    for (Agenda agenda:MapAgendaFragment.agendas) {
                        if (agendaSelected.getId() == agenda.getId()){
                            agenda.setMy(0);
                        }
                    }
                }
            } else { //Modificar asistentes si es una sesion limitada de asistentes


                if (agendaSelected.getMy() == 0) {
                    // Registering raises the count by one, for example from 19 to 20 attendees.
                    agendaSelected.setAssistants(agendaSelected.getAssistants()+1);

                    // The banner is redrawn only while attached. The model and database are still
                    // updated when the reply arrives after the user has left.
                    if (isAdded()) {
                        agenda_limited_register.setText(getResources().getString(R.string.limited_agenda_registered));
                        agenda_limited_assistnats.setText("");
                        agenda_limited_layout.setBackgroundColor(getResources().getColor(R.color.green_agenda_register));
                        agenda_limited_register.setTextColor(getResources().getColor(R.color.white));
                        agenda_limited_assistnats.setTextColor(getResources().getColor(R.color.white));
                    }

                    // Se ha añadido a la agenda

                    agendaSelected.setMy(1);
                    for (Agenda agenda:MapAgendaFragment.agendas) {
                        if (agendaSelected.getId() == agenda.getId()){
                            agenda.setMy(1);
                        }
                    }

                } else {
                    // Unregistering lowers the count by one. The seats-left text then shows
                    // whatever getAssistantsLeft() reports after that change.
                    agendaSelected.setAssistants(agendaSelected.getAssistants()-1);

                    if (isAdded()) {
                        // Restores the open-seats look built in onCreateView: green text on a
                        // white box with a green outline.
                        agenda_limited_register.setText(getResources().getString(R.string.limited_agenda_register));

                        if (agendaSelected.getAssistantsLeft() == 1) {
                            agenda_limited_assistnats.setText(agendaSelected.getAssistantsLeft() + " " + getString(R.string.left_singular));
                        }else{
                            agenda_limited_assistnats.setText(agendaSelected.getAssistantsLeft() + " " + getString(R.string.left));
                        }
                        GradientDrawable limited = new GradientDrawable();
                        limited.setStroke(1,getResources().getColor(R.color.green_agenda_register));
                        limited.setColor(getResources().getColor(R.color.white));
                        agenda_limited_layout.setBackground(limited);
                        agenda_limited_register.setTextColor(getResources().getColor(R.color.green_agenda_register));
                        agenda_limited_assistnats.setTextColor(getResources().getColor(R.color.green_agenda_register));
                    }

                    agendaSelected.setMy(0);
                    for (Agenda agenda:MapAgendaFragment.agendas) {
                        if (agendaSelected.getId() == agenda.getId()){
                            agenda.setMy(0);
                        }
                    }

                }
            }

            // updateAgenda is used here, while the queue handlers save with insert.
            agendaDAOImplem.updateAgenda(agendaSelected,eventDatabase);
        } else if (isAdded()) {
            Toast.makeText(getActivity(), error_name, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the comma-separated speaker ids into Speaker rows from the local database, skipping
     * any row whose id is 0. Every entry must be plain digits: Integer.parseInt throws on an empty
     * item such as in "3,,4" and on a leading space as in "3, 4". Empty input hides the section
     * instead.
     */
    public void showSpeakers() {

        String speakers = agendaSelected.getList_speakers();

        if (!speakers.equals("")) {
            layoutSpeakers.setVisibility(View.VISIBLE);
            String[] ids = speakers.split(",");
            int idsint;
            Speaker speaker;

            for (String id : ids) {
                idsint = Integer.parseInt(id);

                speaker = speakersDAOImplem.selectSpeaker(eventDatabase,idsint);

                if (speaker.getId() != 0){
                    speakers2ArrayList.add(speaker);
                }
            }

            // Tapping a speaker opens DetailSpeakerActivity with a one-element list, index 0 and
            // the "single" flag set to 1. Rows with id 0 are ignored.
            speakers2Adapter = new DetailBoardSpeakersAdapter(getActivity(), speakers2ArrayList, new DetailBoardSpeakersAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Speaker speaker) {
                    if (speaker.getId() != 0) {
                        ArrayList<Speaker> singleSpeakerList = new ArrayList<Speaker>();

                        singleSpeakerList.clear();
                        singleSpeakerList.add(speaker);

                        Intent intent = new Intent(getActivity(), DetailSpeakerActivity.class);
                        Bundle bundle = new Bundle();

                        intent.putExtra("indexSpeaker", 0);
                        intent.putExtra("listaSpeakers", singleSpeakerList);
                        intent.putExtra("single",1);
                        // The bundle is empty, so this adds no extras beyond the three set above.
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                }

            });

            recyclerSpeakers.setAdapter(speakers2Adapter);

        } else {
            layoutSpeakers.setVisibility(View.GONE);
        }
        Log.e("daksjndagesel", "showSpeakers: "+agendaSelected.getSpeakers() );
    }

    /**
     * Moderators use views looked up from the passed root and kept in locals, so no state from
     * them survives this call. Empty entries are skipped, so "5,,7" loads ids 5 and 7. Rows with
     * id 0 are still listed, but tapping them does nothing.
     */
    public void showModerators(View view) {
        ConstraintLayout layoutModerators = (ConstraintLayout) view.findViewById(R.id.layoutModeratorsListDetail);
        DetailBoardSpeakersAdapter adapterSpeakers;
        ArrayList<Speaker> speakerArrayList = new ArrayList<Speaker>();
        RecyclerView recyclerModerators;

        recyclerModerators = (RecyclerView) view.findViewById(R.id.recycler_detail_agenda_moderators);
        recyclerModerators.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerModerators.setNestedScrollingEnabled(false);

        String moderators = agendaSelected.getList_moderators();

        if (!moderators.equals("")) {
            layoutModerators.setVisibility(View.VISIBLE);
            String[] ids = moderators.split(",");
            int idsint;
            Speaker speaker;

            for (String id : ids) {
                if (!id.equals("")) {
                    idsint = Integer.parseInt(id);

                    speaker = speakersDAOImplem.selectSpeaker(eventDatabase, idsint);

                    speakerArrayList.add(speaker);
                }
            }

            adapterSpeakers = new DetailBoardSpeakersAdapter(getActivity(), speakerArrayList, new DetailBoardSpeakersAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Speaker speaker) {
                    if (speaker.getId() != 0){
                        ArrayList<Speaker> singleSpeakerList = new ArrayList<Speaker>();

                        singleSpeakerList.clear();
                        singleSpeakerList.add(speaker);

                        Intent intent = new Intent(getActivity(), DetailSpeakerActivity.class);
                        Bundle bundle = new Bundle();

                        intent.putExtra("indexSpeaker", 0);
                        intent.putExtra("listaSpeakers", singleSpeakerList);
                        intent.putExtra("single",1);
                        intent.putExtras(bundle);

                        startActivity(intent);

                    }
                }

            });

            recyclerModerators.setAdapter(adapterSpeakers);
            // The list is complete before the adapter is created, so this refresh does not change
            // what is shown.
            adapterSpeakers.notifyDataSetChanged();
        } else {
            layoutModerators.setVisibility(View.GONE);
        }
    }

    /**
     * Loads sponsors for the comma-separated ids and shows them in a 3-column grid, skipping rows
     * whose id is 0. If nothing remains after that filter, the section is hidden even though ids
     * were present. As with speakers, every id must be plain digits.
     */
    public void showSponsors() {

        String sponsors = agendaSelected.getList_sponsors();

        if (!sponsors.equals("")) {
            layoutSponsors.setVisibility(View.VISIBLE);
            String[] ids = sponsors.split(",");
            int idsint;

            Sponsor sponsor;

            for (String id : ids) {
                idsint = Integer.parseInt(id);

                sponsor = sponsorDAOImplem.selectSponsor(eventDatabase,idsint);

                if (sponsor.getId() != 0){
                    sponsorArrayList.add(sponsor);
                }
            }

            Sponsor2Adapter sponsors2Adapter = new Sponsor2Adapter(getActivity(), sponsorArrayList, new Sponsor2Adapter.OnItemClickListener() {
                @Override
                public void onItemClick(Sponsor sponsor) {
                    // Each tap first reports an interaction: the AccesPageAPI is built with 53,
                    // and addInteractionContent receives the sponsor id.
                    AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 53);
                    accesPageAPI.addInteractionContent(sponsor.getId());

                    // For the event whose id is 5143 the tap is only reported and no detail screen
                    // opens; every other event opens DetailSponsorActivity with a one-element
                    // list.
                    if (PreferencesNorralix.getIdEvent(getContext()) != 5143) {
                        ArrayList<Sponsor> singleSponsorList = new ArrayList<Sponsor>();

                        singleSponsorList.clear();
                        singleSponsorList.add(sponsor);

                        Intent intent = new Intent(getActivity(), DetailSponsorActivity.class);
                        Bundle bundle = new Bundle();

                        intent.putExtra("listaSponsors", singleSponsorList);
                        intent.putExtra("indexSponsor", 0);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                }

            });

            recyclerSponsors.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            recyclerSponsors.setAdapter(sponsors2Adapter);

            if (sponsorArrayList.size() == 0){
                layoutSponsors.setVisibility(View.GONE);
            }

        } else {
            layoutSponsors.setVisibility(View.GONE);
        }
    }

    /**
     * Matches the session's category string against every locally stored category. For example
     * "[2, 5]" loses its brackets, splits into "2" and " 5", and each piece is trimmed before
     * comparison. Matches are added in the stored categories' order, not the string's order. Empty
     * pieces are skipped, so "[]" yields no tags. If the database holds no categories at all, the
     * tag list is hidden; if none match, the adapter simply gets an empty list.
     */
    public void cargarCategorias() {

        this.allCategories.addAll(catAgendaDAOImplem.select(eventDatabase));

        if (this.allCategories.size() > 0) {

            String cats = agendaSelected.getCategories();
            cats = cats.replace("[", "");
            cats = cats.replace("]", "");
            String[] catIds = cats.trim().split(",");



            for (CatAgenda allCategory: allCategories) {
                for (String cat:catIds) {
                    if (!cat.equals("")) {
                        if (Integer.parseInt(cat.trim()) == allCategory.getId()) {
                            catAgendas.add(allCategory);
                        }
                    }
                }
            }

            tagsAdapter = new TagsAgendaAdapter(catAgendas, getActivity());
            recyclerTags.setAdapter(tagsAdapter);
        }else{
            recyclerTags.setVisibility(View.GONE);
        }
    }

    /**
     * Shortens a "HH:mm:ss" time to "HH:mm", for example "18:05:00" becomes "18:05". The input
     * needs at least one colon, otherwise index 1 does not exist.
     */
    public String parseFecha(String fecha) {
        String[] separated = fecha.split(":");
        String h = separated[0];   //h
        String m = separated[1];   //m

        String hora = h+":"+m;

        return hora;
    }

    /**
     * Every rating change asks for confirmation. OK sends the value cast to int, so 3.5 stars are
     * sent as 3. Cancel puts back the saved rating.
     */
    private RatingBar.OnRatingBarChangeListener onRatingChangedListener(final RatingBar rating, final Agenda agenda) {

        return new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, final float rate, boolean fromUser) {

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                rateDetailagenda((int) rate);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Restore the saved rating without triggering the listener again
                                RatingBar.OnRatingBarChangeListener l = rating.getOnRatingBarChangeListener();
                                // The listener is detached while the old value is restored,
                                // because setRating would call it again and reopen this dialog.
                                rating.setOnRatingBarChangeListener(null);
                                rating.setRating(agenda.getMy_rate());
                                rating.setOnRatingBarChangeListener(l);

                                break;
                        }
                    }
                };

                new AlertDialog.Builder(getActivity()).setMessage(getResources().getString(R.string.confirm_rate_agenda))
                        .setPositiveButton("OK", listener)
                        .setNegativeButton(getResources().getString(R.string.cancel), listener).show();

            }
        };
    }

    /**
     * POSTs "session_set_rate" with the whole-number rating. A failed request shows the
     * no-internet toast and resets the bar to the saved rating, with the same detach-and-reattach
     * step so no dialog appears.
     */
    private void rateDetailagenda(final int rate) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONrateDetailagenda(response,rate);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            // Written with AgendaInfoFragment.this because the int parameter named
                            // rate hides the RatingBar field inside this method.
                            RatingBar bar = AgendaInfoFragment.this.rate;
                            RatingBar.OnRatingBarChangeListener l = bar.getOnRatingBarChangeListener();
                            bar.setOnRatingBarChangeListener(null);
                            bar.setRating(agendaSelected.getMy_rate());
                            bar.setOnRatingBarChangeListener(l);
                        }
                    }
                })  {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String,String> params = new HashMap<String, String>();

                //Adding parameters
                params.put("action", "session_set_rate");
                params.put("session", String.valueOf(agendaSelected.getId()));
                params.put("os", "android");
                params.put("rate", String.valueOf(rate));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                //returning parameters
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Only code 0 changes anything. On the first rating (rated == 0) it adds one to times_rated;
     * in every success case it stores the new value as my_rate and saves it with updateRate.
     */
    private void parseJSONrateDetailagenda(String response, int rate) throws JSONException {
        JSONObject obj = new JSONObject(response);

        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");

        if (error == 0) {
            if (agendaSelected.getRated() == 0) {
                agendaSelected.setTimes_rated(agendaSelected.getTimes_rated()+1);
            }

            agendaSelected.setMy_rate(rate);

            agendaDAOImplem.updateRate(eventDatabase,agendaSelected);
        }
    }


}
