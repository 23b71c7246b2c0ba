/*
 * Shows one attendee's profile screen. It loads the attendee from the local EventDatabase by the
 * id passed in the fragment arguments, then fills the name, position badge, description and
 * picture. It wires favorite, note, chat and meeting buttons, and their visibility depends on
 * permission flags read from PreferencesNorralix. Favorite and note changes are POSTed through the
 * shared Volley queue, and only a JSON reply with error 0 writes them to the local database and
 * updates the buttons. Two AsyncTasks then fill the lists: LoadData turns the attendee's profile
 * entries into clickable JoinProfile rows, and GetJoins collects other attendees that share a
 * value of the same main field. Link taps, and the first resume while the static flag is unset,
 * report an interaction through addInteraccion, which sends whatever the interaction field holds
 * when it is called.
 */
package com.norralix.primavera2018;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.CustomView.RoundedBitmap;
import com.norralix.primavera2018.DynamicJoin.Join;
import com.norralix.primavera2018.DynamicJoin.JoinDAOImplem;
import com.norralix.primavera2018.DynamicJoin.JoinMain;
import com.norralix.primavera2018.MeetingSlots.SendMeetingSlotsActivity;
import com.norralix.primavera2018.Meetings.SendMeetingActivity;
import com.norralix.primavera2018.adapter.JoinProfileAdapter;
import com.norralix.primavera2018.adapter.SuggestedAttendeesAdapter;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.gallery.DetailPhotoZoomActivity;
import com.norralix.primavera2018.messages.MessageActivity;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.JoinProfile;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAttendeeNewFragment extends Fragment {
    private ImageView backBtn;
    private ImageView topBackground;
    private ImageView picUser;
    private TextView position;
    private TextView name;
    private TextView titleDesc;
    private TextView description;
    private TextView noImage;
    private TextView titleRecy;
    private TextView titleSugg;
    private Button meetingBtn;
    private ImageView noteBtn;
    private ImageView favoriteBtn;
    private ImageView chatBtn;
    private LinearLayout attendee_status;
    private ArrayList<Join> iconsArrayList;
    private RecyclerView recyclerJoins;
    private JoinProfileAdapter joinProfileAdapter;
    private RecyclerView recyclerSuggested;
    private SuggestedAttendeesAdapter suggestedAttAdapter;
    private LinearLayout layoutJoins;
    /**
     * The attendee's profile entries. onCreateView clears this list, and LoadData clears it again
     * before refilling it off the main thread; its onPostExecute then receives this same list
     * object.
     */
    private ArrayList<Join> joinArrayList = new ArrayList<>();
    private Animator currentAnimator;
    private int shortAnimationDuration;
    private DAOFactory daoFactory;
    private JoinDAOImplem joinDAOImplem;
    private Attendee attendee;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;
    /**
     * Public and static, so every instance of the class shares it. onResume sets it to true after
     * its first report, and nothing in this class sets it back, so later instances skip the
     * "attendee" report.
     */
    public static boolean interacted = false;
    private int user_id = 0;
    /**
     * The action name that changeFav sends and parseChangeFav checks. The favorite click handler
     * sets it just before each request, so the request and its reply handler see the same value.
     */
    private String opcionFav;
    /**
     * EditText of the note dialog. Both changenote's getParams and parseChangeNote read its
     * current text, so the dialog must have assigned it before either of them runs.
     */
    private EditText detailNote;
    /**
     * A value of 0 (also the default when the argument is missing) hides the meeting button even
     * when meeting permissions are granted.
     */
    private int show_meetings = 0;
    /**
     * Text sent by the next addInteraccion call. Callers assign it first, because addInteraccion
     * copies it at call time.
     */
    private String interaction = "";
    private boolean isResumed = false;
    /**
     * Read from the arguments. It is 0 when the key is absent, and selectAttendee is then asked
     * for id 0.
     */
    private int idAttendee;
    /**
     * Display rows built by LoadData from joinArrayList. The same list object is handed to
     * JoinProfileAdapter, so the adapter reads it directly.
     */
    private ArrayList<JoinProfile> joinProfileArrayList = new ArrayList<>();

    private ArrayList<Join> joinArrayListAll = new ArrayList<>();
    private ArrayList<Join> joinArrayListUser = new ArrayList<>();

    /**
     * Filled by GetJoins with the result of onlyAttendees. These are the candidates compared
     * against the current attendee.
     */
    private ArrayList<Attendee> allAttendees = new ArrayList<>();
    /**
     * Attendees that share at least one main-field value with the current one. The contains check
     * in GetJoins keeps each attendee only once.
     */
    private ArrayList<Attendee> suggestedAttendees = new ArrayList<>();


    /**
     * Stores both ints in the argument bundle under the keys that onCreate reads back. Arguments
     * are restored by the framework when the fragment is recreated, unlike constructor fields.
     */
    public static ProfileAttendeeNewFragment newInstance(int idAttendee, int showMeet) {
        ProfileAttendeeNewFragment fragment = new ProfileAttendeeNewFragment();
        Bundle args = new Bundle();
        args.putInt("idAttendee", idAttendee);
        args.putInt("show_meetings", showMeet);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments, then gives the background_profile_box drawable a 2-pixel stroke in the
     * event color. The cast on the next lines requires that resource to be a shape drawable, or a
     * ClassCastException is thrown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("HEEEEY", "onCreate: ");
        if (getArguments() != null) {
            idAttendee = getArguments().getInt("idAttendee", 0);
            show_meetings = getArguments().getInt("show_meetings", 0);
        }
        GradientDrawable profileBoxDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.background_profile_box);
        int strokeWidth = 2;
        int color = PreferencesNorralix.getColor(getContext());
        profileBoxDrawable.setStroke(strokeWidth, color);
    }

    /**
     * Replaces the picture with a text badge. For a name of "Ana" the badge shows "A", and for an
     * empty name it shows "-". INVISIBLE keeps the picture's space in the layout. The badge
     * background must be a GradientDrawable, because it is cast so that its stroke and fill can be
     * set.
     */
    private void setNoImage() {
        picUser.setVisibility(View.INVISIBLE);
        noImage.setVisibility(View.VISIBLE);
        if (!attendee.getName(getContext()).equals("")) {
            char inicialNombre = attendee.getName(getContext()).charAt(0);
            noImage.setText(String.valueOf(inicialNombre));
        } else {
            noImage.setText("-");
        }
        GradientDrawable backgroundImg = (GradientDrawable) noImage.getBackground();
        backgroundImg.setStroke(2, Color.WHITE);
        backgroundImg.setColor(PreferencesNorralix.getColor(getContext()));
        noImage.setBackground(backgroundImg);
    }

    /**
     * Inflates the layout, loads the attendee and binds every view. The order matters: attendee is
     * read from the database before any branch uses it. The button rules run first and the
     * permission-based hiding runs last, so hiding always wins. LoadData starts only after all
     * views are bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_new_profile, container, false);

        recyclerSuggested = view.findViewById(R.id.recycler_suggested);
        picUser = view.findViewById(R.id.ic_img_profile);
        noImage = view.findViewById(R.id.ic_noimg_profile);
        favoriteBtn = view.findViewById(R.id.ic_fav_profile);
        chatBtn = view.findViewById(R.id.ic_chat_profile);
        noteBtn = view.findViewById(R.id.ic_note_profile);
        name = view.findViewById(R.id.name_profile);
        position = view.findViewById(R.id.position_profile);
        description = view.findViewById(R.id.description_profile);
        titleDesc = view.findViewById(R.id.title_description_profile);
        titleRecy = view.findViewById(R.id.title_recycler_profile);
        titleSugg = view.findViewById(R.id.title_recycler_suggested);
        meetingBtn = view.findViewById(R.id.reunion_btn_profile);
        topBackground = view.findViewById(R.id.top_blue_background_profile);
        backBtn = view.findViewById(R.id.ic_back_profile);
        attendee_status = view.findViewById(R.id.attendee_status);
        // Corner radius 100 turns the status box into a pill. Its fill is green when
        // MapNorralixActivity.curr_attendees contains this id and light grey otherwise. The box is
        // then set to GONE, so it starts hidden.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius( 100 );
        shape.setStroke(6, Color.WHITE);
        if (MapNorralixActivity.curr_attendees.contains(idAttendee)) {
            shape.setColor(Color.parseColor("#30a24c"));
        } else {
            shape.setColor(Color.parseColor("#e8e7e7"));
        }
        attendee_status.setBackground(shape);
        attendee_status.setVisibility(View.GONE);
        shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        }
        recyclerJoins = view.findViewById(R.id.layout_joins_profile);
        // With nested scrolling off, both lists move with the enclosing scroll container instead
        // of scrolling on their own.
        recyclerSuggested.setNestedScrollingEnabled(false);
        recyclerJoins.setNestedScrollingEnabled(false);
        eventDatabase = EventDatabase.getInstance(getContext());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        Log.e("ideatt", "onCreateView: " + idAttendee);
        // Everything below calls methods on attendee without a null check, so selectAttendee must
        // return an object for this id.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, idAttendee);
        joinDAOImplem = daoFactory.createJoinDAOImplem();
        // Back finishes the host activity as a whole; it does not pop this fragment from a back
        // stack.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Exhibitors and sponsors get a white box with a 3-pixel event-color border. Everyone else
        // gets the round background, tinted with SRC_ATOP so the event color replaces its own
        // color while keeping its shape.
        if (attendee.getExhibitor() == 1 || attendee.getSponsor() == 1) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(getResources().getColor(R.color.white));
            gd.setStroke(3, PreferencesNorralix.getColor(getContext()));
            picUser.setBackground(gd);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.circle_rounded_background);
            drawable.setColorFilter(new PorterDuffColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP));
            picUser.setBackground(drawable);
        }
        joinArrayList.clear();
        // joi is the attendee's main entry, and it drives both the position badge and the
        // suggestions. An empty color string falls back to the event color. Any other string goes
        // to Color.parseColor, which throws IllegalArgumentException if the format is bad.
        JoinMain joi = attendee.getMain(getActivity());
        if (joi != null) {
            GradientDrawable gd = new GradientDrawable();
            if (joi.getColor().equals("")) {
                gd.setColor(PreferencesNorralix.getColor(getActivity()));
            } else {
                gd.setColor(Color.parseColor(joi.getColor()));
            }
            gd.setCornerRadius(50);
            position.setBackground(gd);
            position.setTextColor(getResources().getColor(R.color.white));
            // GetJoins matches attendees on this value, so an empty value hides the badge and the
            // whole suggestion section. A non-empty value starts GetJoins only when
            // SplashScreenActivity.SUGGESTED_ACTIVATED is 1.
            if (joi.getValue().isEmpty()) {
                position.setVisibility(View.GONE);
                recyclerSuggested.setVisibility(View.GONE);
                titleSugg.setVisibility(View.GONE);
            } else {
                position.setVisibility(View.VISIBLE);
                position.setText(joi.getValue());
                if (SplashScreenActivity.SUGGESTED_ACTIVATED == 1) {
                    new GetJoins().execute();
                }
            }
        } else {
            recyclerSuggested.setVisibility(View.GONE);
            titleSugg.setVisibility(View.GONE);
        }
        topBackground.setBackgroundColor(PreferencesNorralix.getColor(getContext()));
        // Each part is trimmed before joining. For example, " Ana " and "Ruiz " give "Ana Ruiz".
        name.setText(attendee.getName(getContext()).trim() + " " + attendee.getLastName(getContext()).trim());
        // With an empty description, both its title and its text are hidden, so no empty heading
        // is left on screen.
        if (attendee.getDescription(getContext()).equals("")) {
            description.setVisibility(View.GONE);
            titleDesc.setVisibility(View.GONE);
        } else {
            titleDesc.setTextColor(PreferencesNorralix.getColor(getContext()));
            description.setVisibility(View.VISIBLE);
            titleDesc.setVisibility(View.VISIBLE);
            description.setText(attendee.getDescription(getContext()));
        }
        // The picture is loaded, with a rounded transform, only when the URL is non-null,
        // non-empty and the attendee is neither sponsor nor exhibitor. Every other case falls
        // through to setNoImage, which shows the initial badge.
        if (attendee.getImg(getContext()) != null) {
            if (!attendee.getImg(getContext()).equals("")) {
                if (attendee.getSponsor() == 0 && attendee.getExhibitor() == 0) {
                    Picasso
                            .get()
                            .load(attendee.getImg(getContext()))
                            .transform(new RoundedBitmap.BitmapTransform())
                            .into(picUser);
                    picUser.setVisibility(View.VISIBLE);
                    noImage.setVisibility(View.GONE);
                } else {
                    setNoImage();
                }
            } else {
                setNoImage();
            }
        } else {
            setNoImage();
        }
        if (!attendee.getImg(getContext()).equals("")) {
            Picasso.get().load(attendee.getImg(getContext())).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }
        // Opens the zoom screen only when an image URL exists. It passes the URL, index 0 and a
        // profile flag of 1.
        picUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!attendee.getImg(getContext()).equals("")) {
                    Intent photoZoom = new Intent(getActivity(), DetailPhotoZoomActivity.class);
                    photoZoom.putExtra("index", 0);
                    photoZoom.putExtra("url_photo", attendee.getImg(getContext()));
                    photoZoom.putExtra("profile", 1);
                    startActivity(photoZoom);
                }
            }
        });
        user_id = attendee.getId();
        // PreferencesNorralix.getId must hold a numeric string, or Integer.valueOf throws. On
        // one's own profile, all action buttons are hidden.
        if (attendee.getId() == Integer.valueOf(PreferencesNorralix.getId(getContext()))) {
            favoriteBtn.setVisibility(View.GONE);
            chatBtn.setVisibility(View.GONE);
            noteBtn.setVisibility(View.GONE);
            meetingBtn.setVisibility(View.GONE);
        } else {
            // The star is filled when getFavorite is 1 and empty otherwise. Both states get the
            // event-color tint. parseChangeFav later swaps the image to match the server result.
            chatBtn.setColorFilter(PreferencesNorralix.getColor(getContext()));
            if (attendee.getFavorite() == 1) {
                favoriteBtn.setImageResource(R.drawable.ic_star_new);
                favoriteBtn.setColorFilter(PreferencesNorralix.getColor(getContext()));
            } else {
                favoriteBtn.setImageResource(R.drawable.ic_star_new_empty);
                favoriteBtn.setColorFilter(PreferencesNorralix.getColor(getContext()));
            }
            // Both branches use the same note drawable, and only the tint differs: grey for an
            // empty note, event color otherwise. parseChangeNote applies the same rule after a
            // save.
            if (attendee.getNote().equals("")) {
                noteBtn.setImageResource(R.drawable.ic_note_filled);
                noteBtn.setColorFilter(getResources().getColor(R.color.gris_inputs_focus));
            } else {
                noteBtn.setImageResource(R.drawable.ic_note_filled);
                noteBtn.setColorFilter(PreferencesNorralix.getColor(getContext()));
            }
            if (attendee.getVip() == 1) {
                chatBtn.setVisibility(View.GONE);
            }
            // The meeting button is dimmed to 0.8 alpha and tinted. It is hidden when neither
            // meeting permission is granted; either permission block below can show it again.
            meetingBtn.setAlpha(0.8f);
            meetingBtn.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);
            if (!PreferencesNorralix.getPermsMeetings(getContext()) && !PreferencesNorralix.getPermsMeetingSlots(getContext())) {
                meetingBtn.setVisibility(View.GONE);
            }
            // MEETINGS TRADITIONAL
            if (PreferencesNorralix.getPermsMeetings(getContext())) {
                if (!String.valueOf(attendee.getId()).equals(PreferencesNorralix.getId(getContext()))) {
                    meetingBtn.setVisibility(View.VISIBLE);
                    meetingBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Records the tap through AccesPageAPI before opening the meeting
                            // request screen for this attendee.
                            new AccesPageAPI(getContext(), 37).addInteraction();
                            Intent intent = new Intent(getContext(), SendMeetingActivity.class);
                            intent.putExtra("user", attendee.getId());
                            startActivity(intent);
                        }
                    });
                }
            }

            // MEETINGS SLOTS
            if (PreferencesNorralix.getPermsMeetingSlots(getContext())) {
                if (!String.valueOf(attendee.getId()).equals(PreferencesNorralix.getId(getContext()))) {
                    meetingBtn.setVisibility(View.VISIBLE);
                    // When both meeting permissions are granted, this listener replaces the one
                    // set in the block above. A tap then opens SendMeetingSlotsActivity, not
                    // SendMeetingActivity.
                    meetingBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AccesPageAPI(getContext(), 37).addInteraction();
                            Intent intent = new Intent(getContext(), SendMeetingSlotsActivity.class);
                            intent.putExtra("user", attendee.getId());
                            startActivity(intent);
                        }
                    });
                }
            }
            // VIP is checked after both permission blocks, so it overrides the VISIBLE state they
            // may have set.
            if (attendee.getVip() == 1) {
                meetingBtn.setVisibility(View.GONE);
            }
            // Hands the chat screen the attendee's id, name, image URL and a "detail" marker, plus
            // the attendee itself as a serialized extra. putSerializable compiles here only
            // because Attendee is Serializable.
            chatBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(getContext(), MessageActivity.class);
                    Bundle data = new Bundle();
                    data.putInt("idUser", attendee.getId());
                    data.putString("name", attendee.getName(getContext()));
                    data.putString("urlImage", attendee.getImg(getContext()));
                    data.putSerializable("attendee", attendee);
                    data.putString("detail", "detailActivity");
                    mIntent.putExtras(data);
                    startActivity(mIntent);
                }
            });
            noteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog reads the attendee again from the database, so it shows the note
                    // last saved by parseChangeNote rather than the copy loaded in onCreateView. A
                    // returned id of 0 is treated as not found, and the text starts empty.
                    Attendee attendee2 = attendeeDAOImplem.selectAttendee(eventDatabase, idAttendee);
                    Log.e("atteee", "onClick: " + attendee2.getId() + " " + attendee2.getNote());
                    String nota = attendee2.getId() != 0 ? attendee2.getNote() : "";
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getResources().getString(R.string.lead_add_note_title));
                    final View dialogView = getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);
                    builder.setView(dialogView);
                    detailNote = dialogView.findViewById(R.id.custom_dialog_note_et);
                    detailNote.setText(nota);
                    // Places the cursor after the existing text, so typing appends to the note.
                    int position = detailNote.getText().length();
                    detailNote.setSelection(position);
                    GradientDrawable shape = new GradientDrawable();
                    shape.setCornerRadius(3);
                    shape.setStroke(2, PreferencesNorralix.getColor(getContext()));
                    shape.setColor(getResources().getColor(R.color.white));
                    detailNote.setBackground(shape);
                    // Save only starts the request. The icon and the local note change later, in
                    // parseChangeNote, and only if the server answers with error 0.
                    builder.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            String notaEditada = detailNote.getText().toString();
                            changenote();
                        }
                    });
                    // Cancel closes the dialog without sending anything.
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            });
            // The direction of the toggle comes from the in-memory attendee, which parseChangeFav
            // updates after each successful reply. The favorites list adapter is notified right
            // away, before that reply arrives.
            favoriteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (attendee.getFavorite() == 1) {
                        opcionFav = "favorite_unset";
                        changeFav();
                    } else {
                        opcionFav = "favorite_set";
                        changeFav();
                    }
                    if (MapFavoritesFragment.myFavorites != null) {
                        MapFavoritesFragment.attendeeAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        // These checks run after the own-profile branch and can only hide buttons. For example,
        // networking set to 2 on either the attendee or the event hides both chat and meeting,
        // whatever the permissions allow.
        if (!PreferencesNorralix.getPermsMessages(getActivity())) {
            chatBtn.setVisibility(View.GONE);
        }
        if (attendee.getNetworking() == 2 || PreferencesNorralix.getNetworkingActivated(getContext()) == 2) {
            chatBtn.setVisibility(View.GONE);
            meetingBtn.setVisibility(View.GONE);
        }
        if (show_meetings == 0) {
            meetingBtn.setVisibility(View.GONE);
        }
        if (!PreferencesNorralix.getPermsNotes(getActivity())) {
            noteBtn.setVisibility(View.GONE);
        }
        if (!PreferencesNorralix.getPermsFavs(getActivity())) {
            favoriteBtn.setVisibility(View.GONE);
        }

        // Started last, once attendee and every view it touches are assigned.
        new LoadData().execute();

        return view;
    }

    /**
     * getUserVisibleHint is true unless a host such as a pager has set it to false. The first
     * visible resume sets the title to the attendee's name, sends an "attendee" interaction and
     * sets the shared flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.getUserVisibleHint()) {
            if (!interacted) {
                interaction = "attendee";
                getActivity().setTitle(attendee.getName(getActivity()));
                addInteraccion();
                interacted = true;
            }
        }
    }

    /**
     * POSTs the favorite action held in opcionFav. getParams runs when Volley builds the request
     * body, so it reads opcionFav, the token and the locale at that moment. A network failure
     * shows the no_internet toast. Any reply goes to parseChangeFav, whose JSON or IO errors are
     * only printed.
     */
    public void changeFav() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseChangeFav(response);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", opcionFav);
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("id", String.valueOf(attendee.getId()));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }


    /**
     * The reply must contain an int "error" and a string "error_name", or JSONException is thrown
     * to the caller. Error 0 updates the database, the in-memory attendee and the star image. The
     * unset branch keeps the color filter already on the button. Any other code shows error_name
     * in a toast.
     */
    public void parseChangeFav(String response) throws JSONException, IOException {
        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");
        if (error == 0) {
            if (opcionFav.equals("favorite_unset")) {
                attendeeDAOImplem.setFavorite(eventDatabase, attendee.getId(), 0);
                attendee.setFavorite(0);
                favoriteBtn.setImageResource(R.drawable.ic_star_new_empty);
            } else {
                attendeeDAOImplem.setFavorite(eventDatabase, attendee.getId(), 1);
                attendee.setFavorite(1);
                favoriteBtn.setImageResource(R.drawable.ic_star_new);
                favoriteBtn.setColorFilter(PreferencesNorralix.getColor(getContext()));
            }
        } else {
            Toast.makeText(getContext(), error_name, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the dialog's text untrimmed under "note" for this attendee. Failures show the
     * no_internet toast, and replies go to parseChangeNote.
     */
    public void changenote() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseChangeNote(response);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getContext(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "attendee_update_note");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("id_user", String.valueOf(attendee.getId()));
                params.put("note", detailNote.getText().toString());
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Runs only after a reply. On error 0 it re-tints the note icon from the raw dialog text and
     * stores the trimmed text locally. A non-zero error changes nothing and shows no message.
     */
    public void parseChangeNote(String response) throws JSONException, IOException {
        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");
        if (error == 0) {
            if (detailNote.getText().toString().equals("")) {
                noteBtn.setColorFilter(getResources().getColor(R.color.gris_inputs_focus));
            } else {
                noteBtn.setColorFilter(PreferencesNorralix.getColor(getContext()));
            }
            attendeeDAOImplem.setNote(eventDatabase, attendee.getId(), detailNote.getText().toString().trim());
        }
    }

    /**
     * Fire-and-forget: both listeners are empty, so a failure is silent and nothing on screen
     * changes. The queue is taken from the activity, while the parameters use the fragment's
     * context.
     */
    public void addInteraccion() {
        final String text = interaction;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "add_interaction");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("user", String.valueOf(attendee.getId()));
                params.put("device", "android");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                // The text is the interaction taken when addInteraccion was called.
                params.put("text", text);
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * The activity must have a focused view, because the result of getCurrentFocus is dereferenced
     * directly to get its window token.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Opens the URL first, then sets interaction before calling addInteraccion, because
     * addInteraccion copies that field at call time.
     */
    public void openLink(String urlTargeta, String interaccionName) {
        PreferencesApp.openUrl(urlTargeta, getActivity());
        interaction = interaccionName;
        addInteraccion();
        return;
    }

    /**
     * doInBackground runs off the main thread and refills joinArrayList and joinProfileArrayList;
     * onPostExecute then binds them on the main thread. Nothing else should change these lists
     * while the task runs, since the adapter holds joinProfileArrayList itself.
     */
    private class LoadData extends AsyncTask<String, String, ArrayList<Join>> {
        @Override
        protected ArrayList<Join> doInBackground(String... strings) {
            joinArrayList.clear();
            joinProfileArrayList.clear();
            if (attendee != null) {
                joinArrayList.addAll(attendee.getAtProfile(getContext()));
                for (int r = 0; r < joinArrayList.size(); r++) {
                    Join item = joinArrayList.get(r);
                    JoinProfile newItem = new JoinProfile();
                    newItem.setType(item.getType());
                    // The link is chosen by the entry's ref. Any ref not listed gets an empty
                    // link.
                    switch (item.getRef()) {
                        case "web":
                            newItem.setLink(attendee.getWeb(getActivity()));
                            break;
                        case "linkedin":
                            newItem.setLink(attendee.getLinkedin(getActivity()));
                            break;
                        case "contactmail":
                            newItem.setLink(attendee.getContactmail(getActivity()));
                            break;
                        case "twitter":
                            newItem.setLink(attendee.getTwitter(getActivity()));
                            break;
                        case "instagram":
                            newItem.setLink(attendee.getInstagram(getActivity()));
                            break;
                        case "facebook":
                            newItem.setLink(attendee.getFacebook(getActivity()));
                            break;
                        case "youtube":
                            newItem.setLink(attendee.getYoutube(getActivity()));
                            break;
                        case "behance":
                            newItem.setLink(attendee.getBehance(getActivity()));
                            break;
                        case "soundcloud":
                            newItem.setLink(attendee.getSoundCloud(getActivity()));
                            break;
                        default:
                            newItem.setLink("");
                    }

                    // For type 6, the value is a comma-separated list of numeric ids. For example,
                    // "3, 5" splits into "3" and " 5", which are trimmed to 3 and 5, looked up,
                    // and their non-empty names joined with ", ". A piece that is not a number
                    // throws NumberFormatException, and getMultichoice must not return null.
                    if (item.getType() == 6) {
                        String[] multiselectionValues = item.getValue().trim().split(",");
                        ArrayList<String> multinames = new ArrayList<>();
                        for (int s = 0; s < multiselectionValues.length; s++) {
                            JoinMain auxMulti = attendee.getMultichoice(getActivity(), item.getId(), Integer.valueOf(multiselectionValues[s].trim()));
                            if (!auxMulti.getValue().isEmpty()) {
                                multinames.add(auxMulti.getValue());
                            }
                        }
                        newItem.setText(TextUtils.join(", ",multinames));
                    } else {
                        // Other types take their text from getNotMain. A null or empty value
                        // leaves the row's text unset.
                        JoinMain auxi = attendee.getNotMain(getActivity(), item.getId());
                        if (auxi != null) {
                            if (!auxi.getValue().isEmpty()) {
                                newItem.setText(auxi.getValue());
                            }
                        }
                    }
                    // Ids count from 1 in list order, so the third entry gets id 3.
                    newItem.setId(r + 1);
                    newItem.setTitle(item.getTitle());
                    newItem.setRef(item.getRef());
                    joinProfileArrayList.add(newItem);
                }
            }
            return joinArrayList;
        }

        /**
         * A non-empty list shows the colored title and a vertical list bound to
         * joinProfileArrayList. An empty list hides both the title and the list.
         */
        @Override
        protected void onPostExecute(ArrayList<Join> joins) {
            super.onPostExecute(joins);
            if (!joins.isEmpty()) {
                titleRecy.setVisibility(View.VISIBLE);
                titleRecy.setTextColor(PreferencesNorralix.getColor(getContext()));
                joinProfileAdapter = new JoinProfileAdapter(getContext(), joinProfileArrayList, new JoinProfileAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(JoinProfile item) {
                        // Type 10 rows open their own text as a URL and return before the ref
                        // switch, so no interaction is recorded for them.
                        if (item.getType() == 10) {
                            PreferencesApp.openUrl(item.getText(), getActivity());
                            return;
                        }
                        switch (item.getRef()) {
                            // Same steps as openLink, done inline: open the URL, then record
                            // "web".
                            case "web":
                                Log.e("jtag", "onClick: web");
                                PreferencesApp.openUrl(attendee.getWeb(getContext()), getActivity());
                                interaction = "web";
                                addInteraccion();
                                break;
                            case "linkedin":
                                openLink(attendee.getLinkedin(getActivity()), "linkedin");
                                break;
                            case "contactmail":
                                // Opens a mail chooser addressed to the contact mail, which is
                                // both the mailto target and EXTRA_EMAIL. Any exception shows an
                                // "Error" toast, and the "mail" interaction is recorded either
                                // way.
                                try {
                                    String[] TO = {attendee.getContactmail(getActivity())};
                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                            "mailto", attendee.getContactmail(getActivity()), null));
                                    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                                } catch (Exception ex) {
                                    Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                                }
                                interaction = "mail";
                                addInteraccion();
                                break;
                            case "twitter":
                                openLink(attendee.getTwitter(getActivity()), "twitter");
                                break;
                            case "instagram":
                                openLink(attendee.getInstagram(getActivity()), "instagram");
                                break;
                            case "facebook":
                                openLink(attendee.getFacebook(getActivity()), "facebook");
                                break;
                            case "youtube":
                                openLink(attendee.getYoutube(getActivity()), "youtube");
                                break;
                            case "behance":
                                openLink(attendee.getBehance(getActivity()), "behance");
                                break;
                            case "soundcloud":
                                openLink(attendee.getSoundCloud(getActivity()), "soundcloud");
                                break;
                            default:
                                break;
                        }
                    }
                });
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                recyclerJoins.setLayoutManager(linearLayoutManager);
                recyclerJoins.setAdapter(joinProfileAdapter);
            } else {
                titleRecy.setVisibility(View.GONE);
                recyclerJoins.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Loads random attendees from the DAO and binds them to a horizontal list with an empty click
     * handler. It then sets both the list and its title to GONE.
     */
    private class SuggestedProfiles extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... strings) {
            return attendeeDAOImplem.getRandomAttendees(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees) {
            super.onPostExecute(attendees);
            suggestedAttAdapter = new SuggestedAttendeesAdapter(getContext(), attendees, new SuggestedAttendeesAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Attendee item) {

                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerSuggested.setLayoutManager(linearLayoutManager);
            recyclerSuggested.setAdapter(suggestedAttAdapter);
            recyclerSuggested.setVisibility(View.GONE);
            titleSugg.setVisibility(View.GONE);
        }
    }

    /**
     * For each comma-separated piece of the current attendee's main value, scans every other
     * attendee (compared by id). An attendee is added when its own main value, split on commas,
     * holds a piece exactly equal as a string.
     */
    private class GetJoins extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            joinArrayListUser.clear();
            joinArrayListAll.clear();
            allAttendees.clear();
            if (attendee != null) {
                JoinMain currentAttendeeJoin = attendee.getMain(getContext());
                if (currentAttendeeJoin != null) {
                    allAttendees.addAll(attendeeDAOImplem.onlyAttendees(eventDatabase, getActivity()));
                    String[] joinValues = currentAttendeeJoin.getValue().trim().split(",");
                    Log.e("joinisitos1", "doInBackground: " + currentAttendeeJoin.getValue());
                    for (int j = 0; j < joinValues.length; j++) {
                        String value = joinValues[j];
                        for (Attendee otherAttendee : allAttendees) {
                            if (otherAttendee.getId() != attendee.getId()) {

                                JoinMain otherAttendeeJoin = otherAttendee.getMain(getContext());
                                if (otherAttendeeJoin != null) {
                                    String[] othersJoinValues = otherAttendeeJoin.getValue().trim().split(",");
                                    for (int k = 0; k < othersJoinValues.length; k++) {
                                        if (value.equals(othersJoinValues[k])) {
                                            if (!suggestedAttendees.contains(otherAttendee)) {
                                                suggestedAttendees.add(otherAttendee);
                                            }
                                        }
                                    }
                                }
                            }
                            // This break leaves only the attendee loop for the current value; the
                            // next value still runs. Once more than five attendees are held, each
                            // later value examines just one attendee before breaking. So with
                            // values "a,b", six matches from "a" can grow to seven from "b".
                            if (suggestedAttendees.size() > 5) {
                                Log.e("testgetjoins5", "doInBackground: " + suggestedAttendees.size() );
                                break;
                            }
                            Log.e("testgetjoins4", "doInBackground: " + suggestedAttendees.size() );
                        }
                    }
                }
            }
            return "";
        }

        /**
         * Shows the horizontal suggestion list when at least one match was found, and hides the
         * title and list otherwise. Tapping a suggestion opens DetailAttendeeActivity with that
         * attendee's id under "idAttendee".
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (suggestedAttendees.size() != 0) {
                titleSugg.setVisibility(View.VISIBLE);
                recyclerSuggested.setVisibility(View.VISIBLE);
                suggestedAttAdapter = new SuggestedAttendeesAdapter(getContext(), suggestedAttendees, new SuggestedAttendeesAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Attendee item) {
                        Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("idAttendee", item.getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                recyclerSuggested.setLayoutManager(linearLayoutManager);
                recyclerSuggested.setAdapter(suggestedAttAdapter);
            } else {
                titleSugg.setVisibility(View.GONE);
                recyclerSuggested.setVisibility(View.GONE);
            }
        }
    }

}
