/*
 * Shows one speaker's profile from the local event database. It looks the speaker up by the id
 * passed in the fragment arguments, fills in the name, position, company, location, description
 * and photo, and shows only the contact icons that have a value. Tapping a contact icon opens it
 * and posts an interaction record through Volley; the shared interaction field carries the channel
 * name and must be set before addInteraccion reads it. Two background tasks load the sessions
 * where the speaker talks and where they moderate, resolve each session's comma-separated speaker
 * and moderator ids into Speaker objects, and fill the lists behind two RecyclerView adapters.
 * Each session section starts hidden and is shown only when its list comes back non-empty.
 */
package com.norralix.primavera2018;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.adapter.SpeakerAgendaAdapter;
import com.norralix.primavera2018.adapter.SpeakerAgendaModeratorAdapter;
import com.norralix.primavera2018.agenda.Agenda;
import com.norralix.primavera2018.agenda.AgendaDAOImplem;
import com.norralix.primavera2018.agendaStream.AgendaDetailStreamActivity;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.SpeakersDAOImplem;
import com.norralix.primavera2018.model.Speaker;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Create instances through newInstance, so the speaker id lives in the argument bundle and is
 * still there when the fragment is recreated.
 */
public class ProfileSpeakerFragment extends Fragment {

    private TextView name, titleDesc, position, city, company, description,
            titleModerator, titleSesion;
    private ImageView picUser, email, linkedin, facebook, twitter, instagram;
    private SpeakersDAOImplem speakersDAOImplem;
    private AgendaDAOImplem agendaDAOImplem;
    private EventDatabase eventDatabase;
    private RecyclerView recyclerView, recyclerModerator;
    private SpeakerAgendaAdapter adapter;
    /**
     * The adapters hold these two list objects directly; the loading tasks clear and refill them
     * in place rather than replacing them, so notifyDataSetChanged is enough for the adapters to
     * show the new rows.
     */
    private ArrayList<Agenda> agendaArrayList, agendaModeratorArray;
    private SpeakerAgendaModeratorAdapter adapterModerator;
    private Speaker speaker;
    /**
     * Read from the arguments in onCreate; it stays 0 when there are no arguments or the key is
     * absent.
     */
    private int idSpeaker;
    private DAOFactory daoFactory;
    private LinearLayout speakers_layout, moderators_layout;
    public static boolean interacted = false;
    private boolean isResumed = false;
    private LinearLayout positionLayout, companyLayout, cityLayout, social_networks_layout, desc_layout;
    /**
     * Name of the contact channel last tapped; set just before addInteraccion, which copies it
     * into the request.
     */
    private String interaction = "";
    private RelativeLayout web_icon;

    /**
     * The id is stored under the key "idSpeaker", the same key onCreate reads back.
     */
    public static ProfileSpeakerFragment newInstance(int idSpeaker) {
        ProfileSpeakerFragment fragment = new ProfileSpeakerFragment();
        Bundle args = new Bundle();
        args.putInt("idSpeaker", idSpeaker);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("HEEEEY", "onCreate: ");
        if (getArguments() != null) {
            // getInt falls back to 0 when the bundle lacks the key.
            idSpeaker = getArguments().getInt("idSpeaker", 0);
        }

        // Gives the profile box drawable a 2-pixel outline in the event colour from preferences;
        // this runs in onCreate, before onCreateView inflates the layout.
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.background_profile_box);
        drawable.setStroke(2, PreferencesNorralix.getColor(getContext()));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_profile_speaker, container, false);
        picUser = rootView.findViewById(R.id.speaker_profile_image);
        name = rootView.findViewById(R.id.speaker_profile_name);
        position = rootView.findViewById(R.id.speaker_profile_position);
        positionLayout = rootView.findViewById(R.id.speaker_profile_position_layout);
        company = rootView.findViewById(R.id.speaker_profile_company);
        companyLayout = rootView.findViewById(R.id.speaker_profile_company_layout);
        city = rootView.findViewById(R.id.speaker_profile_city);
        cityLayout = rootView.findViewById(R.id.speaker_profile_city_layout);
        social_networks_layout = rootView.findViewById(R.id.speaker_profile_social_networks);
        desc_layout = rootView.findViewById(R.id.speaker_profile_description_layout);
        speakers_layout = rootView.findViewById(R.id.speaker_profile_speakers_layout);
        moderators_layout = rootView.findViewById(R.id.speaker_profile_moderators_layout);
        description = rootView.findViewById(R.id.speaker_profile_description);
        titleDesc = rootView.findViewById(R.id.speaker_profile_title_description);
        linkedin = rootView.findViewById(R.id.speaker_profile_linkedin);
        facebook = rootView.findViewById(R.id.speaker_profile_facebook);
        twitter = rootView.findViewById(R.id.speaker_profile_twitter);
        email = rootView.findViewById(R.id.speaker_profile_mail);
        instagram = rootView.findViewById(R.id.speaker_profile_instagram);
        recyclerView = rootView.findViewById(R.id.speaker_profile_recycler_agenda);
        titleSesion = rootView.findViewById(R.id.speaker_profile_title_recycler);
        titleModerator = rootView.findViewById(R.id.speaker_profile_title_recycler_moderator);
        recyclerModerator = rootView.findViewById(R.id.speaker_profile_recycler_agenda_moderator);
        web_icon = rootView.findViewById(R.id.item_exhibitor_web);

        //Database init
        eventDatabase = EventDatabase.getInstance(getContext());

        //DAOFactory Init
        daoFactory = new DAOFactory();
        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();

        agendaArrayList = new ArrayList<>();
        agendaModeratorArray = new ArrayList<>();

        // The rest of this method calls speaker's getters and the string methods on their results
        // directly, so the lookup is expected to return an object whose text fields are non-null.
        speaker = speakersDAOImplem.selectSpeaker(eventDatabase, idSpeaker);

        // Both parts are trimmed and joined by one space, so " Ana " and "Ruiz " give "Ana Ruiz".
        name.setText(speaker.getName().trim() + " " + speaker.getLastname().trim());

        if (speaker.getPosition().equals("")) {
            positionLayout.setVisibility(View.GONE);
        } else {
            positionLayout.setVisibility(View.VISIBLE);
            position.setText(speaker.getPosition());
        }

        if (speaker.getCompany().equals("")) {
            companyLayout.setVisibility(View.GONE);
        } else {
            companyLayout.setVisibility(View.VISIBLE);
            company.setText(speaker.getCompany());
        }

        // Four cases: both empty hides the row; both set gives "City, Country"; only one set shows
        // just that one, e.g. city "Lima" with an empty country shows "Lima".
        if (speaker.getCity().equals("") && speaker.getCountry().equals("")) {
            cityLayout.setVisibility(View.GONE);
        } else if (!speaker.getCountry().equals("") && !speaker.getCity().equals("")) {
            cityLayout.setVisibility(View.VISIBLE);
            city.setText(speaker.getCity() + ", " + speaker.getCountry());
        } else {
            cityLayout.setVisibility(View.VISIBLE);

            if (speaker.getCity().equals("")) {
                city.setText(speaker.getCountry());
            } else if (speaker.getCountry().equals("")) {
                city.setText(speaker.getCity());
            }
        }

        if (speaker.getDescription().equals("")) {
            desc_layout.setVisibility(View.GONE);
        } else {
            desc_layout.setVisibility(View.VISIBLE);
            description.setText(speaker.getDescription());
        }

        // The image is checked for null as well as empty; when there is none, no load is made and
        // the image view keeps whatever the layout gives it.
        if (speaker.getImage() != null && !speaker.getImage().equals("")) {
            Picasso.get().load(speaker.getImage()).into(picUser);
        }

        // Number of contact icons shown; the social networks row is hidden when none
        int counter = 0;

        // Each contact branch below adds 1 to counter when its icon is shown, across six possible
        // icons; e.g. only email and twitter filled gives counter 2, so the row stays visible.
        if (speaker.getEmail().equals("")) {
            email.setVisibility(View.GONE);
        } else {
            email.setVisibility(View.VISIBLE);
            counter++;
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String[] TO = {speaker.getEmail()};
                        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
                        // mail; the address is also given as EXTRA_EMAIL.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", speaker.getEmail(), null));
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

                        startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                    }

                    // These two lines sit after the try/catch, so the mail interaction is posted
                    // whether or not the chooser opened.
                    interaction = "mail";
                    addInteraccion();
                }
            });
        }

        if (speaker.getFacebook().equals("")) {
            facebook.setVisibility(View.GONE);
        } else {
            counter++;
            facebook.setVisibility(View.VISIBLE);
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // openLink opens the address and posts an interaction tagged with the network
                    // name.
                    openLink(speaker.getFacebook(), "facebook");
                }
            });
        }

        if (speaker.getLinkedin().equals("")) {
            linkedin.setVisibility(View.GONE);
        } else {
            counter++;
            linkedin.setVisibility(View.VISIBLE);
            linkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLink(speaker.getLinkedin(), "linkedin");
                }
            });
        }

        if (speaker.getTwitter().equals("")) {
            twitter.setVisibility(View.GONE);
        } else {
            counter++;
            twitter.setVisibility(View.VISIBLE);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLink(speaker.getTwitter(), "twitter");
                }
            });
        }

        if (speaker.getInstagram().equals("")) {
            instagram.setVisibility(View.GONE);
        } else {
            counter++;
            instagram.setVisibility(View.VISIBLE);
            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLink(speaker.getInstagram(), "instagram");
                }
            });
        }

        if (speaker.getWeb().equals("")) {
            web_icon.setVisibility(View.GONE);
        } else {
            counter++;
            web_icon.setVisibility(View.VISIBLE);
            // Unlike the other contact icons, the web icon opens its address without posting an
            // interaction.
            web_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PreferencesApp.openUrl(speaker.getWeb(), getActivity());
                }
            });
        }

        if (counter == 0) social_networks_layout.setVisibility(View.GONE);
        else social_networks_layout.setVisibility(View.VISIBLE);

        // Tapping a session passes the whole Agenda as a Serializable extra under "agenda" to the
        // detail screen, then posts a content interaction with that session's id.
        adapter = new SpeakerAgendaAdapter(getContext(), agendaArrayList,
                new SpeakerAgendaAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Agenda agenda) {
                        Intent intent = new Intent(getActivity(), AgendaDetailStreamActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("agenda", agenda);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        new AccesPageAPI(getActivity(), 5).addInteractionContent(agenda.getId());
                    }
                });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Same click handling as the talks list, for the sessions this speaker moderates.
        adapterModerator = new SpeakerAgendaModeratorAdapter(getContext(), agendaModeratorArray, new SpeakerAgendaModeratorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Agenda agenda) {
                Intent intent = new Intent(getActivity(), AgendaDetailStreamActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("agenda", agenda);
                intent.putExtras(bundle);
                startActivity(intent);

                new AccesPageAPI(getActivity(), 5).addInteractionContent(agenda.getId());
            }
        });

        recyclerModerator.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerModerator.setAdapter(adapterModerator);

        // A pill-shaped background for the web icon: a corner radius of 100 pixels, with both
        // outline and fill in the event colour.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(100);
        gradientDrawable.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        gradientDrawable.setColor(PreferencesNorralix.getColor(getActivity()));
        web_icon.setBackground(gradientDrawable);

        // Both session sections start hidden; only the loading tasks make them visible, and only
        // when they find rows.
        speakers_layout.setVisibility(View.GONE);
        moderators_layout.setVisibility(View.GONE);

        // AsyncTask.execute runs tasks one after another on a shared background thread, so talks
        // load before moderated sessions.
        new LoadAgendas().execute();
        new LoadModerators().execute();

        return rootView;
    }

    /**
     * Posts one interaction for the current speaker as a form-encoded POST; the response and any
     * error are ignored.
     */
    public void addInteraccion() {
        // The field is copied into a final local so the request keeps this value even if another
        // tap changes interaction before Volley builds the body.
        final String text = interaction;
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            // Volley calls this when it builds the request body, not when the request is queued.
            // The token is read at that moment; the interaction text was taken when queued.
            @Override
            protected Map<String, String> getParams() {
                // The event id and token come from preferences at body-building time.
                Map<String, String>  params = new HashMap<String, String>();
                int id_event = PreferencesNorralix.getIdEvent(getContext());
                // the POST parameters:
                params.put("action", "add_interaction");
                params.put("event", String.valueOf(id_event));
                // The user parameter carries the id of the speaker whose profile is shown.
                params.put("user", String.valueOf(speaker.getId()));
                params.put("device", "android");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("text", text);
                params.put("os", "android");
                // The two-letter language of the device's default locale, e.g. "es".
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        // Queued on the app-wide Volley queue; the call returns at once and the request runs
        // asynchronously.
        VolleySingleton.getInstance(getContext()).addToRequestQueue(postRequest);
    }

    /**
     * Hides the on-screen keyboard for the activity's focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is done.
        if (focus == null) return;
        inputMethodManager.hideSoftInputFromWindow(
                focus.getWindowToken(), 0);
    }

    /**
     * The field must be set before addInteraccion runs, because that method reads it rather than
     * taking a parameter.
     */
    public void openLink(String url, String interaction) {
        PreferencesApp.openUrl(url, getContext());
        this.interaction = interaction;
        addInteraccion();
    }

    /**
     * Loads the sessions where this speaker is a moderator and fills in each session's speaker and
     * moderator lists.
     */
    private class LoadModerators extends AsyncTask<String, String, ArrayList<Agenda>> {

        @Override
        protected ArrayList<Agenda> doInBackground(String... strings) {
            ArrayList<Agenda> agendas = agendaDAOImplem.selectSpeakerAgendaModerator(eventDatabase,
                    String.valueOf(speaker.getId()));

            // Each session stores people as comma-separated ids; e.g. "12,40" is split into "12"
            // and "40", and each is parsed and looked up.
            for (Agenda agenda : agendas) {
                int idSpeaker;
                ArrayList<Speaker> speakers = new ArrayList<>();
                ArrayList<Speaker> moderators = new ArrayList<>();

                if(!agenda.getList_speakers().equals("")) {
                    String[] speakersID = agenda.getList_speakers().split(",");

                    for (String s :
                            speakersID) {
                        idSpeaker = Integer.parseInt(s);
                        // This local speaker shadows the field inside the loop, so the profile's
                        // own speaker is not changed.
                        Speaker speaker = speakersDAOImplem.selectSpeaker(eventDatabase,
                                idSpeaker);
                        // A lookup that returns a speaker with id 0 is treated as not found and
                        // left out of the list.
                        if (speaker.getId() != 0)
                            speakers.add(speaker);
                    }
                }

                // An empty id string skips the split, leaving an empty moderators list for that
                // session.
                if(!agenda.getList_moderators().equals("")) {
                    String[] moderatorsID = agenda.getList_moderators().split(",");

                    for (String s :
                            moderatorsID) {
                        idSpeaker = Integer.parseInt(s);
                        Speaker speaker = speakersDAOImplem.selectSpeaker(eventDatabase,
                                idSpeaker);
                        if (speaker.getId() != 0)
                            moderators.add(speaker);
                    }
                }

                // Both lists are set on every session, even when empty, so the adapter always gets
                // non-null lists from this task.
                agenda.setSpeakersArray(speakers);
                agenda.setModeratorsArray(moderators);
            }

            return agendas;
        }

        @Override
        protected void onPostExecute(ArrayList<Agenda> agendas) {
            // onPostExecute runs on the main thread, so the shared list and views can be changed
            // here.
            super.onPostExecute(agendas);

            agendaModeratorArray.clear();
            agendaModeratorArray.addAll(agendas);

            // The section is only ever made visible here, never hidden again, so an empty result
            // leaves it hidden from onCreateView.
            if (agendaModeratorArray.size() != 0) moderators_layout.setVisibility(View.VISIBLE);

            adapterModerator.notifyDataSetChanged();
        }
    }

    /**
     * Loads the sessions where this speaker talks and resolves each one's speaker and moderator
     * ids in the same way as LoadModerators.
     */
    private class LoadAgendas extends AsyncTask<String, String, ArrayList<Agenda>> {

        @Override
        protected ArrayList<Agenda> doInBackground(String... strings) {
            // The speaker id is passed to the DAO as a string.
            ArrayList<Agenda> agendas = agendaDAOImplem.selectSpeakerAgenda(eventDatabase,
                    String.valueOf(speaker.getId()));

            for (Agenda agenda : agendas) {
                int idSpeaker;
                ArrayList<Speaker> speakers = new ArrayList<>();
                ArrayList<Speaker> moderators = new ArrayList<>();

                if(!agenda.getList_speakers().equals("")) {
                    String[] speakersID = agenda.getList_speakers().split(",");

                    for (String s :
                            speakersID) {
                        // Each id is parsed as a plain integer and looked up in the local speaker
                        // table.
                        idSpeaker = Integer.parseInt(s);
                        Speaker speaker = speakersDAOImplem.selectSpeaker(eventDatabase,
                                idSpeaker);
                        // Ids whose lookup gives a speaker with id 0 are skipped, as in the
                        // moderator task.
                        if (speaker.getId() != 0)
                            speakers.add(speaker);
                    }
                }

                if(!agenda.getList_moderators().equals("")) {
                    String[] moderatorsID = agenda.getList_moderators().split(",");

                    for (String s :
                            moderatorsID) {
                        idSpeaker = Integer.parseInt(s);
                        Speaker speaker = speakersDAOImplem.selectSpeaker(eventDatabase,
                                idSpeaker);
                        if (speaker.getId() != 0)
                            moderators.add(speaker);
                    }
                }

                // Storing the resolved lists on each Agenda lets the adapter show names without
                // querying the database again.
                agenda.setSpeakersArray(speakers);
                agenda.setModeratorsArray(moderators);
            }

            return agendas;
        }

        @Override
        protected void onPostExecute(ArrayList<Agenda> agendas) {
            super.onPostExecute(agendas);

            // The list the adapter holds is refilled in place rather than replaced, so the adapter
            // sees the new rows.
            agendaArrayList.clear();
            agendaArrayList.addAll(agendas);

            // The talks section appears only when at least one session was found; otherwise it
            // stays hidden.
            if (agendaArrayList.size() != 0) speakers_layout.setVisibility(View.VISIBLE);

            adapter.notifyDataSetChanged();
        }
    }
}
