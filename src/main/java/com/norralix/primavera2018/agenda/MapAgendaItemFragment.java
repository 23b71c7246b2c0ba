/*
 * Builds one tab of the agenda list and handles its taps. onCreateView copies filter settings from
 * static fields of MapAgendaFragment and fills the static showAgenda list. The list draws on the
 * shared sessions and, when enabled, accepted speed meetings wrapped as Agenda rows; it is then
 * filtered by day, selection and category, sorted by start time and shown through AgendaAdapter3.
 * Row taps open a meeting dialog or the session detail screen. Bookmark and limited-seat taps
 * store a set/unset action in typeAgenda and post it with Volley; the parse methods apply a
 * successful result to the item, the shared list, the local database and the adapter.
 */
package com.norralix.primavera2018.agenda;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.norralix.primavera2018.DetailAttendeeActivity;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SpeedMeetings.SpeedMeeting;
import com.norralix.primavera2018.agendaStream.AgendaDetailStreamActivity;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.SpeakersDAOImplem;
import com.norralix.primavera2018.dao.SponsorDAOImplem;
import com.norralix.primavera2018.messages.MessageActivity;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Sort.SortAgendaDateTime;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

/**
 * Fragmento para ser utilizado en los tabs de lita de eventos y mis seleccionados
 */

public class MapAgendaItemFragment extends Fragment {
    /**
     * Copied from MapAgendaFragment in onCreateView and passed to the adapter; when true, items of
     * every date are listed and dateSelected is ignored.
     */
    private boolean type_webinar=true;

    private EmptyPage no_agendas;
    /**
     * Public and static, and re-created on each onCreateView. The adapter keeps this reference, so
     * later changes clear and refill it in place instead of assigning a new list.
     */
    public static ArrayList<Agenda> showAgenda;

    private RecyclerView recyclerView;
    private AgendaAdapter3 agendaAdapter2;

    /**
     * dateSelected is the "name" argument and is matched to item and meeting dates by exact string
     * equality. typeAgenda holds "session_set" or "session_unset"; the click handlers write it,
     * and getParams reads it when Volley builds the request body.
     */
    private String dateSelected,typeAgenda="";
    /**
     * 1 lists only items with getMy()==1, 0 lists every item plus accepted meetings, and any other
     * value leaves the list empty.
     */
    private int my;
    /**
     * Category id to keep; 0 turns the category filter off.
     */
    private int idCatAgenda;
    /**
     * Only when this is 1 and my is 0 are accepted speed meetings added to the list.
     */
    private int show_meetings;
    private EventDatabase eventDatabase;

    private DAOFactory daoFactory;
    private SpeakersDAOImplem speakersDAOImplem;
    private AgendaDAOImplem agendaDAOImplem;
    private SponsorDAOImplem sponsorDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;

    private LinearLayoutManager linearLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The MapAgendaFragment statics read below must be set before this view is created, and
        // the arguments must carry "name"; without a "name" the date comparisons below fail on a
        // null dateSelected.
        View view = inflater.inflate(R.layout.fragment_map_agenda_item, container, false);
        showAgenda=new ArrayList<>();
        dateSelected=getArguments().getString("name");
        my=MapAgendaFragment.my;
        idCatAgenda=MapAgendaFragment.idCatAgenda;
        show_meetings=MapAgendaFragment.show_meetings;
        type_webinar=MapAgendaFragment.type_webinar;
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();

        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        attendeeDAOImplem=daoFactory.createAttendeeDAO();
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        no_agendas=view.findViewById(R.id.no_agendas);

        recyclerView=view.findViewById(R.id.recycler_agenda);
        // The adapter is built on the still-empty showAgenda, and notifyDataSetChanged at the end
        // shows the filled list.
        agendaAdapter2 = new AgendaAdapter3(showAgenda, getActivity(),eventDatabase,speakersDAOImplem,sponsorDAOImplem ,type_webinar,new AgendaAdapter3.OnItemClickListener() {
            @Override
            public void onItemClick(final Agenda agenda) {
                // A limited session the user has not registered for is not opened: a blocking
                // dialog explains why instead, with the full message when no seats are left (0 or
                // fewer) and the register prompt otherwise.
                if((agenda.getLimited()==1)&&(agenda.getMy()==0)){
                    String string="";
                    if(agenda.getAssistantsLeft()<=0){
                        string=getActivity().getResources().getString(R.string.agenda_limited_full_error);
                    }else{
                        string=getActivity().getResources().getString(R.string.agenda_limited_register_error);
                    }
                    AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    builder.setTitle(agenda.getName())
                    .setMessage(string)
                    .setPositiveButton("OK", null)
                    .show();
                }else{
                    // A set speed meeting marks a wrapper row built below. The attendee is looked
                    // up by the meeting user id, and an id of 0 is taken as not found, so no
                    // dialog opens.
                    if(agenda.getSpeedMeeting()!=null){
                        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase,agenda.getSpeedMeeting().getUser());
                        if(attendee.getId()!=0){
                            loadDetailPopup(agenda.getSpeedMeeting(),attendee);
                        }

                    }else{
                        // The pager page is saved in a static before leaving. The first fully
                        // visible row is passed as "positionList", which is -1 when no row is
                        // fully visible.
                        MapAgendaFragment.currItem=MapAgendaFragment.viewPager.getCurrentItem();
                        Intent intent = new Intent(getActivity(), AgendaDetailStreamActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("agenda", agenda);
                        int firstItem=linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                        bundle.putInt("positionList", firstItem);
                        intent.putExtras(bundle);

                        startActivity(intent);
                        // Runs after startActivity and records an interaction for this agenda id.
                        new AccesPageAPI(getActivity(), 5).addInteractionContent(agenda.getId());
                    }


                }

            }

            @Override
            public void onBookmarkClick(final  Agenda agendaSelected) {
                // The action follows the current flag: not selected (0) sends session_set; any
                // other value sends session_unset.
                if (agendaSelected.getMy() == 0) {
                    typeAgenda = "session_set";
                } else {
                    typeAgenda = "session_unset";
                }
                // The action is fixed in typeAgenda now, and changeFav is posted 500 ms later on
                // the thread that handled the click.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeFav(agendaSelected);
                    }
                }, 500);
            }

            @Override
            public void onLimitedClick(final Agenda agendaSelected) {
                // Not registered with seats left asks to register. Otherwise, having seats left or
                // being registered asks to unregister. For example, getMy()==1 with 0 seats left
                // still gets the unregister dialog, while getMy()==0 with 0 seats left gets no
                // dialog.
                if (agendaSelected.getMy() == 0 && agendaSelected.getAssistantsLeft() > 0) {
                    final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int button) {
                            // Only the positive button sets typeAgenda and calls changeLimited;
                            // the negative button does nothing and the dialog closes itself.
                            switch (button) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    typeAgenda = "session_set";
                                    changeLimited(agendaSelected);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(agendaSelected.getName())
                            .setMessage(getResources().getString(R.string.limited_agenda_register_completed))
                            .setPositiveButton(getResources().getString(R.string.accept), dialogListener)
                            .setNegativeButton(getResources().getString(R.string.cancel), dialogListener)
                            .show();

                } else if (agendaSelected.getAssistantsLeft() > 0 || agendaSelected.getMy() == 1) {
                    final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int button) {
                            switch (button) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    typeAgenda = "session_unset";
                                    changeLimited(agendaSelected);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(agendaSelected.getName())
                            .setMessage(getString(R.string.limited_agenda_unregister))
                            .setPositiveButton(getResources().getString(R.string.accept), dialogListener)
                            .setNegativeButton(getResources().getString(R.string.cancel), dialogListener)
                            .show();
                }
            }
        });

        // Kept in a field because onItemClick reads the first visible position from it.
        linearLayoutManager=new LinearLayoutManager(getActivity());

        recyclerView.setAdapter(agendaAdapter2);
        recyclerView.setLayoutManager(linearLayoutManager);

        showAgenda.clear();
        // Selected-only tab: with type_webinar every selected item is kept; otherwise the item's
        // date must also equal dateSelected.
        if(my==1){
            for(Agenda agenda:MapAgendaFragment.agendas){
                if(type_webinar){
                    if(agenda.getMy()==1){
                        showAgenda.add(agenda);
                    }
                }else{
                    if((agenda.getDate().equals(dateSelected))&&(agenda.getMy()==1)){
                        showAgenda.add(agenda);
                    }
                }

            }
        }else if(my==0){
            for(Agenda agenda:MapAgendaFragment.agendas){
                if(type_webinar){
                    showAgenda.add(agenda);
                }else{
                    if(agenda.getDate().equals(dateSelected)){
                        showAgenda.add(agenda);
                    }
                }

            }
            // Accepted meetings (status 1) become Agenda wrappers that hold only the date, the
            // start and end times and the meeting itself. onItemClick checks for the meeting to
            // send the tap to the meeting dialog.
            if(show_meetings==1){
                for(SpeedMeeting speedMeeting: MapNorralixActivity.my_meetings){
                    if(speedMeeting.getStatus()==1){ //solo los aceptados
                        if(type_webinar){
                            Agenda auxiliar = new Agenda();
                            auxiliar.setDate(speedMeeting.getDate());
                            auxiliar.setTime_start(speedMeeting.getTime_start());
                            auxiliar.setTime_end(speedMeeting.getTime_end());
                            auxiliar.setSpeedMeeting(speedMeeting);
                            showAgenda.add(auxiliar);
                        }else{
                            if(speedMeeting.getDate().equals(dateSelected)){
                                Agenda auxiliar = new Agenda();
                                auxiliar.setDate(speedMeeting.getDate());
                                auxiliar.setTime_start(speedMeeting.getTime_start());
                                auxiliar.setTime_end(speedMeeting.getTime_end());
                                auxiliar.setSpeedMeeting(speedMeeting);
                                showAgenda.add(auxiliar);
                            }
                        }

                    }
                }
            }

        }

        //Filtrado por categoría
        if(idCatAgenda!=0){
            ArrayList<Agenda> agendaAux= new ArrayList<Agenda>();
            for(Agenda item:showAgenda){
                String categoria=item.getCategories().replace("[","");
                categoria=categoria.replace("]","");
                String [] categoryAgenda= categoria.trim().split(",");
                int count=0;
                for (String id_category:categoryAgenda) {
                    if(!id_category.trim().equals("")){
                        if(Integer.parseInt(id_category.trim())==idCatAgenda){
                            count++;
                        }
                    }
                }
                if(count>0){
                    agendaAux.add(item);
                }
            }

            // Logs the filtered size, then the size before filtering.
            Log.e("agendaarray", "onCreateView: "+agendaAux.size() );
            Log.e("agendaarray2", "onCreateView: "+showAgenda.size());
            // The contents are replaced in place so the adapter still sees the same list object.
            showAgenda.clear();
            showAgenda.addAll(agendaAux);
        }

        // The empty-state view is shown only when nothing passed the filters.
        if(showAgenda.size()==0){
            no_agendas.setVisibility(View.VISIBLE);
        }else{
            no_agendas.setVisibility(View.GONE);
        }

        // Each item's date_time is parsed from date plus time_start, for example "yyyy-MM-dd" plus
        // " 09:30:00". On a ParseException the trace is printed and the item keeps its earlier
        // date_time; SortAgendaDateTime then orders on these values.
        for (Agenda item:showAgenda) {
            String dateNew=item.getDate()+" "+item.getTime_start();
            // The pattern uses the device's default locale and time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                item.setDate_time(format.parse(dateNew));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        Collections.sort(showAgenda, new SortAgendaDateTime());
        agendaAdapter2.notifyDataSetChanged();

        return view;
    }

    /**
     * Método para guardar o remover de mis selecciones (favoritos)
     * @param agendaSelected valor de almacenado o removido
     */
    public void changeFav(final Agenda agendaSelected) {
        // Sends form parameters by POST. Volley delivers both callbacks on the main thread, and
        // any network or HTTP failure shows the same no-internet toast while the screen is still in
        // its activity.
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // JSON and IO failures are only printed, so nothing on screen or in the data
                // changes.
                try {
                    parseChangeFav(response, agendaSelected);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The response may arrive after the fragment has left its activity; the toast is
                // skipped then.
                if (getActivity() != null) {
                    Toast.makeText(getContext(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", typeAgenda);
                params.put("id", String.valueOf(agendaSelected.getId()));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                return params;
            }
        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Método para parsear el resultado de almacenado o removido a favoritos de una agenda
     *
     * @param response     JSON obtenido desde el servicio
     * @param agendaSelected valor de la agenda que se esta cambiando
     * @throws JSONException error de JSON
     * @throws IOException   error de datos
     */

    public void parseChangeFav(String response, Agenda agendaSelected) throws JSONException, IOException {
        // A missing "error" or "error_name" key throws JSONException, which changeFav catches.
        // Only error 0 counts as success.
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            // For a non-limited session the flag toggles from its current value, not from
            // typeAgenda. A limited session is always set to 1. Every shared entry with the same
            // id gets the same flag.
            if (agendaSelected.getLimited() == 0) {
                if (agendaSelected.getMy()==0) {
                    agendaSelected.setMy(1);
                    for (int x = 0; x < MapAgendaFragment.agendas.size(); x++) {
                        if (agendaSelected.getId() == MapAgendaFragment.agendas.get(x).getId()) {
                            MapAgendaFragment.agendas.get(x).setMy(1);
                        }
                    }
                } else {
                    agendaSelected.setMy(0);
                    for (int x = 0; x < MapAgendaFragment.agendas.size(); x++) {
                        if (agendaSelected.getId() == MapAgendaFragment.agendas.get(x).getId()) {
                            MapAgendaFragment.agendas.get(x).setMy(0);
                        }
                    }
                }
            } else {
                agendaSelected.setMy(1);
                for (int x = 0; x < MapAgendaFragment.agendas.size(); x++) {
                    if (agendaSelected.getId() == MapAgendaFragment.agendas.get(x).getId()) {
                        MapAgendaFragment.agendas.get(x).setMy(1);
                    }
                }
            }

            // The change is saved to the local database before the list is redrawn.
            agendaDAOImplem.updateAgenda(agendaSelected, eventDatabase);
            agendaAdapter2.notifyDataSetChanged();
        } else {
            // On failure the server's error_name is shown and no flag changes.
            Toast.makeText(getContext(), error_name, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Método para abrir el detalle de meetings
     * @param meeting valor de detalle
     * @param user valor del usuario del detalle de meeting
     */
    private void loadDetailPopup(final SpeedMeeting meeting, final Attendee user) {
        // Builds the meeting detail dialog from a custom layout. Buttons and panels are shown or
        // hidden by meeting status: 0 pending, 1 accepted, and any other value hides the pending
        // and accepted panels.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.detail_meeting_floating_layout,null);
        builder.setView(view);
        builder.setCancelable(true);

        final AlertDialog alertDialog = builder.create();

        CircleImageView image = view.findViewById(R.id.detail_meeting_image);
        TextView name = view.findViewById(R.id.detail_meeting_name);
        TextView position_meeting = view.findViewById(R.id.detail_meeting_position);
        TextView date = view.findViewById(R.id.detail_meeting_date);
        TextView hour = view.findViewById(R.id.detail_meeting_hour);
        TextView location = view.findViewById(R.id.detail_meeting_location);
        ImageView icon_location = view.findViewById(R.id.icon_location_detail_meeting);
        TextView description_meeting = view.findViewById(R.id.detail_meeting_description);
        Button add_meeting = view.findViewById(R.id.detail_meeting_add_meeting);
        Button button_chat = view.findViewById(R.id.detail_meeting_chat);
        Button button_posponer = view.findViewById(R.id.detail_meeting_pospone);
        Button button_accept = view.findViewById(R.id.detail_meeting_check);
        TextView initialLetter=view.findViewById(R.id.noImage);

        // Each of the four buttons gets its own drawable: white fill, a 1-pixel stroke and text in
        // the event colour from preferences, and a corner radius of 3.
        final GradientDrawable drawableConfirm = new GradientDrawable();
        drawableConfirm.setColor(getResources().getColor(R.color.white));
        drawableConfirm.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        drawableConfirm.setCornerRadius(3);
        add_meeting.setBackground(drawableConfirm);
        add_meeting.setTextColor(PreferencesNorralix.getColor(getActivity()));

        final GradientDrawable drawableDecline = new GradientDrawable();
        drawableDecline.setColor(getResources().getColor(R.color.white));
        drawableDecline.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        drawableDecline.setCornerRadius(3);
        button_chat.setBackground(drawableDecline);
        button_chat.setTextColor(PreferencesNorralix.getColor(getActivity()));

        final GradientDrawable drawables = new GradientDrawable();
        drawables.setColor(getResources().getColor(R.color.white));
        drawables.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        drawables.setCornerRadius(3);
        button_posponer.setBackground(drawables);
        button_posponer.setTextColor(PreferencesNorralix.getColor(getActivity()));

        final GradientDrawable drawable_acceptS = new GradientDrawable();
        drawable_acceptS.setColor(getResources().getColor(R.color.white));
        drawable_acceptS.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        drawable_acceptS.setCornerRadius(3);
        button_accept.setBackground(drawable_acceptS);
        button_accept.setTextColor(PreferencesNorralix.getColor(getActivity()));

        final LinearLayout detail_meeting_pending = view.findViewById(R.id.detail_meeting_pending);
        final LinearLayout detail_meeting_accepted = view.findViewById(R.id.detail_meeting_accepted);
        final LinearLayout detail_meeting_pending_me = view.findViewById(R.id.detail_meeting_pending_me);

        final LinearLayout confirm_button = view.findViewById(R.id.detail_meeting_confirm_button);
        final LinearLayout decline_button = view.findViewById(R.id.detail_meeting_decline_button);

        ImageButton button_close = view.findViewById(R.id.close_detail_meeting);


        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        // An empty image URL shows a letter instead: the first character of the name, or "-" for
        // an empty name. The letter view's background is cast to GradientDrawable and recoloured,
        // so the layout must give it that type.
        if (!user.getImg(getActivity()).equals("")) {
            Picasso.get().load(user.getImg(getActivity())).into(image);
        }else {
            image.setVisibility(View.INVISIBLE);
            initialLetter.setVisibility(View.VISIBLE);
            if (!user.getName(getActivity()).equals("")) {
                initialLetter.setText(String.valueOf(user.getName(getActivity()).charAt(0)));
            }else {
                initialLetter.setText("-");
            }
            initialLetter.setAlpha(0.7f);
            GradientDrawable drawable = (GradientDrawable) initialLetter.getBackground();
            drawable.setColor(PreferencesNorralix.getColor(getActivity()));
            initialLetter.setBackground(drawable);
        }
        // The attendee screen gets a one-item list, index 0 and single set to 1; the tap is
        // ignored for attendee id 0.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(user.getId()!=0){
                    ArrayList<Attendee> listAux= new ArrayList<>();
                    listAux.clear();
                    listAux.add(user);
                    Intent intent = new Intent(getActivity(),DetailAttendeeActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("indexAttendee",0);
                    intent.putExtra("listaAttendees", listAux);
                    intent.putExtra("single",1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });

        name.setText(user.getName(getActivity()) + " " + user.getLastName(getActivity()));
        description_meeting.setText(meeting.getComment());
        position_meeting.setText(user.getPosition(getActivity()));

        // A blank table value hides both the location text and its icon.
        if (!meeting.getTable().equals("")) {
            location.setText(meeting.getTable());
            location.setVisibility(View.VISIBLE);
            icon_location.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.GONE);
            icon_location.setVisibility(View.GONE);
        }

        if (meeting.getComment().equals("")) {
            description_meeting.setVisibility(View.GONE);
        }

        // Times are cut to hours and minutes: "09:30:00" becomes "09:30". A time without a ':'
        // throws ArrayIndexOutOfBoundsException here.
        String time_start = meeting.getTime_start().split(":")[0] + ":" + meeting.getTime_start().split(":")[1];
        String time_end = meeting.getTime_end().split(":")[0] + ":" + meeting.getTime_end().split(":")[1];

        // An end time of "00:00:00" means there is no end, so only the start is shown.
        if (!meeting.getTime_end().equals("00:00:00")) {
            hour.setText(time_start + " - " + time_end);
        } else {
            hour.setText(time_start);
        }

        // The date shows the capitalised weekday, the day part of "yyyy-MM-dd" with its leading
        // zero kept (such as "07"), and the month name. Both names follow the default locale, and
        // Spanish adds "de" before the month. On a ParseException the date text is left unset.
        Date mDate = null;
        try {
            mDate = new SimpleDateFormat("yyyy-MM-dd").parse(meeting.getDate());
            String dayOfTheWeek = new SimpleDateFormat("EEEE").format(mDate);
            String day = dayOfTheWeek.substring(0, 1).toUpperCase() + dayOfTheWeek.substring(1);
            dayOfTheWeek = new SimpleDateFormat("MMMM").format(mDate);

            if (Locale.getDefault().getLanguage().equals("es")) {
                date.setText(day + " " + meeting.getDate().split("-")[2] + " de " + dayOfTheWeek);
            } else {
                date.setText(day + " " + meeting.getDate().split("-")[2] + " " + dayOfTheWeek);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Opens messaging with the attendee's id, name, image URL and the full Attendee object.
        button_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent chat = new Intent(getActivity(), MessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idUser", user.getId());
                bundle.putString("name", user.getName(getActivity()));
                bundle.putString("urlImage", user.getImg(getActivity()));
                bundle.putSerializable("attendee",user);
                bundle.putString("detail", "detailActivity");
                chat.putExtras(bundle);
                startActivity(chat);
            }
        });

        if (meeting.getStatus() == 0) {
            button_accept.setVisibility(View.GONE);
            button_posponer.setVisibility(View.GONE);
            button_chat.setVisibility(View.VISIBLE);
            detail_meeting_accepted.setVisibility(View.GONE);
            add_meeting.setVisibility(View.GONE);

            // A pending meeting sent by "me" shows the waiting panel; one from the other side
            // shows the panel for the user's own reply.
            if (meeting.getSender().equals("me")) {
                detail_meeting_pending_me.setVisibility(View.GONE);
                detail_meeting_pending.setVisibility(View.VISIBLE);
            } else {
                detail_meeting_pending_me.setVisibility(View.VISIBLE);
                detail_meeting_pending.setVisibility(View.GONE);
            }

        } else if (meeting.getStatus() == 1) {
            button_accept.setVisibility(View.GONE);
            button_posponer.setVisibility(View.GONE);
            button_chat.setVisibility(View.VISIBLE);
            detail_meeting_pending.setVisibility(View.GONE);
            detail_meeting_accepted.setVisibility(View.GONE);
            detail_meeting_pending_me.setVisibility(View.GONE);
            add_meeting.setVisibility(View.VISIBLE);
            // Adding to the calendar starts at date plus start time. The end equals the start when
            // time_end is "00:00:00". If either parse fails, both begin and end fall back to the
            // current time.
            add_meeting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar beginTime_calendar;
                    Calendar endTime_calendar = Calendar.getInstance();

                    SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateString= meeting.getDate() + " "+meeting.getTime_start();
                    try {
                        Date date= dateFormat.parse(dateString);
                        beginTime_calendar=  toCalendar(date);
                        endTime_calendar = meeting.getTime_end().equals("00:00:00") ? beginTime_calendar : toCalendar(dateFormat.parse(meeting.getDate() + " " + meeting.getTime_end()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        beginTime_calendar= Calendar.getInstance();
                    }

                    // ACTION_EDIT with the event item type opens a calendar edit screen filled in
                    // with these values; nothing is saved until the user confirms there.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra(CalendarContract.Events.TITLE, "Meeting with "+user.getName(getActivity())+" "+user.getLastName(getActivity()));
                    intent.putExtra(CalendarContract.Events.DESCRIPTION, meeting.getComment());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime_calendar.getTimeInMillis());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime_calendar.getTimeInMillis());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                    startActivity(intent);
                }
            });
        } else {
            detail_meeting_pending.setVisibility(View.GONE);
            detail_meeting_accepted.setVisibility(View.GONE);
            detail_meeting_pending_me.setVisibility(View.GONE);
            add_meeting.setVisibility(View.GONE);
        }

        // The accept button is hidden after every status branch, whatever the branch set.
        button_accept.setVisibility(View.GONE);

        alertDialog.show();
    }
    /**
     * Returns a Calendar in the default time zone set to the given instant.
     */
    public static Calendar toCalendar(Date date){
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    //SERVICIOS DE AGENDA

    /**
     * Método para registrarse o desregistrarse de agendas del tipo registrate
     * @param agenda valor de la agenda registrada o desregistrada
     */
    public void changeLimited(final Agenda agenda) {
        // Uses the same endpoint and form parameters as changeFav, without lang and with the
        // activity as context; failures show the no-internet toast if still attached.
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    parseChangeLimited(response, agenda);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", typeAgenda);
                params.put("id", String.valueOf(agenda.getId()));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Método para parsear el resultado de registro o desregistro de una agenda
     *
     * @param response     JSON obtenido desde el servicio
     * @param agenda valor de la agenda que se esta cambiando
     * @throws JSONException error de JSON
     * @throws IOException   error de datos
     */

    public void parseChangeLimited(String response, Agenda agenda) throws JSONException, IOException {
        // Success toggles the flag from its current value and moves the assistants count on the
        // tapped item by one: +1 when joining, -1 when leaving. Shared entries with the same id
        // get only the new flag.
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (error == 0) {
            if (agenda.getMy()==0) {
                agenda.setAssistants(agenda.getAssistants() + 1);
                agenda.setMy(1);

                for (int x = 0; x < MapAgendaFragment.agendas.size(); x++) {
                    if (agenda.getId() == MapAgendaFragment.agendas.get(x).getId()) {
                        MapAgendaFragment.agendas.get(x).setMy(1);
                    }
                }
            } else {
                agenda.setAssistants(agenda.getAssistants() - 1);
                agenda.setMy(0);

                for (int x = 0; x < MapAgendaFragment.agendas.size(); x++) {
                    if (agenda.getId() == MapAgendaFragment.agendas.get(x).getId()) {
                        MapAgendaFragment.agendas.get(x).setMy(0);
                    }
                }
            }


            // Saves the item locally, then redraws the list.
            agendaDAOImplem.updateAgenda(agenda,eventDatabase);


            agendaAdapter2.notifyDataSetChanged();

        } else {
            // Error 4 on a set action sets assistants equal to capacity on the item and its shared
            // copies, saves the item and redraws the list. Every error, including this one, then
            // shows the server's error_name.
            if((typeAgenda.equals("session_set"))&&(error==4)){

                agenda.setAssistants(agenda.getCapacity());
                for (int x = 0; x < MapAgendaFragment.agendas.size(); x++) {
                    if (agenda.getId() == MapAgendaFragment.agendas.get(x).getId()) {
                        MapAgendaFragment.agendas.get(x).setAssistants(MapAgendaFragment.agendas.get(x).getCapacity());
                    }
                }

                agendaDAOImplem.updateAgenda(agenda,eventDatabase);

                agendaAdapter2.notifyDataSetChanged();
            }

            Toast.makeText(getActivity(),error_name,Toast.LENGTH_SHORT).show();
        }

    }




}
