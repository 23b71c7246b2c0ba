/*
 * Binds a list of Agenda entries to RecyclerView rows, using a tablet or a phone row layout
 * depending on PreferencesApp.isTablet. A row shows either a speed meeting (attendee name, time
 * range and session name) or a regular session (bookmark star, limited-seat button, hours,
 * location, speakers and moderators, plus sponsors on tablets). Speakers, moderators and sponsors
 * are loaded by AsyncTasks on the thread pool, and each task applies its result only if the row's
 * layout tag still points to the same Agenda. Clicks on the row, the limited button and the star
 * go to the OnItemClickListener given to the constructor. In webinar mode a date card heads each
 * run of consecutive items that share a date.
 */
package com.norralix.primavera2018.agenda;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SpeedMeetings.SPSession;
import com.norralix.primavera2018.SpeedMeetings.SpeedMeeting;
import com.norralix.primavera2018.api.ParseLocalTime;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.SpeakersDAOImplem;
import com.norralix.primavera2018.dao.SponsorDAOImplem;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Speaker;
import com.norralix.primavera2018.model.Sponsor;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Row adapter whose binding depends on three inputs: whether the item carries a SpeedMeeting,
 * whether the device counts as a tablet, and the webinar flag.
 */
public class AgendaAdapter3 extends RecyclerView.Adapter<AgendaAdapter3.MyViewHolder> {

    /**
     * Read by getItemCount and onBindViewHolder; the webinar date grouping also reads the previous
     * element, so the order of this list sets where date cards appear.
     */
    private ArrayList<Agenda> agendaArrayList;
    private Context context;
    private SpeakersDAOImplem speakersDAOImplem;
    private SponsorDAOImplem sponsorDAOImplem;
    /**
     * Database handle passed to the Agenda lookups that run inside the background tasks.
     */
    private EventDatabase eventDatabase;
    /**
     * Set from the constructor. When true, rows show the date card grouping and hide the status
     * bar; when false, the date card is hidden and the status bar is forced visible.
     */
    boolean type_webinar = false;

    /**
     * Receives every click from the rows. The same instance is captured by each click listener
     * made during binding.
     */
    private final OnItemClickListener listener;

    /**
     * onItemClick fires only for rows whose hidden flag is 0, onLimitedClick only for rows with a
     * non-zero limited flag, and onBookmarkClick only when both slot and limited are 0.
     */
    public interface OnItemClickListener {
        void onItemClick(Agenda agenda);
        void onLimitedClick(Agenda agenda);
        void onBookmarkClick(Agenda agenda);
    }

    /**
     * Stores the given references as they are, so the adapter reads the caller's list directly and
     * notices later changes once the caller notifies the adapter.
     */
    public AgendaAdapter3(ArrayList<Agenda> agendaArrayList, Context context, EventDatabase eventDatabase, SpeakersDAOImplem speakersDAOImplem, SponsorDAOImplem sponsorDAOImplem, boolean type_webinar, OnItemClickListener listener) {
        this.agendaArrayList = agendaArrayList;
        this.context = context;
        this.listener = listener;
        this.eventDatabase = eventDatabase;
        this.speakersDAOImplem = speakersDAOImplem;
        this.sponsorDAOImplem = sponsorDAOImplem;
        this.type_webinar = type_webinar;

    }

    @Override
    public int getItemCount() {
        return agendaArrayList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The tablet layout also holds horizontal recyclers and a sponsor section. MyViewHolder
        // looks those views up only under the same isTablet check.
        if(PreferencesApp.isTablet(context)){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_agenda_tablet, parent, false);
            return new MyViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_agenda2, parent, false);
            return new MyViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Marked final because the anonymous click listeners below capture it.
        final Agenda agenda = agendaArrayList.get(position);
        holder.bind(agenda, listener);
        // Tagging the section layouts with the bound Agenda lets the async tasks tell whether this
        // view has been rebound to another item by the time their results arrive.
        holder.linearLayoutSpeakers.setTag(agenda);
        holder.linearLayoutModerators.setTag(agenda);
        if (PreferencesApp.isTablet(context)) {
            holder.linearLayoutSponsors.setTag(agenda);
        }

        // A speed meeting row hides the limited button, the bookmark and the speaker, moderator
        // and sponsor sections, and shows the attendee, the time and the session instead.
        if(agenda.getSpeedMeeting() != null){
            holder.agendaLimited.setVisibility(View.GONE);
            SpeedMeeting speedMeeting = agenda.getSpeedMeeting();

            holder.linearLayoutModerators.setVisibility(View.GONE);
            holder.linearLayoutSpeakers.setVisibility(View.GONE);
            // linearLayoutSponsors is only looked up on tablets, so every use is guarded by the
            // same check.
            if (PreferencesApp.isTablet(context)) {
                holder.linearLayoutSponsors.setVisibility(View.GONE);
            }

            holder.bookmark.setVisibility(View.GONE);

            holder.status.setVisibility(View.VISIBLE);
            holder.status.setBackgroundColor(PreferencesNorralix.getColor(context));

            // This local handle shadows the eventDatabase field for the rest of this branch.
            EventDatabase eventDatabase = EventDatabase.getInstance(context);
            DAOFactory df = new DAOFactory();

            // An id of 0 on the returned attendee is treated as "no attendee found", so only the
            // "meeting with" label is shown.
            Attendee attendee = df.createAttendeeDAO().selectAttendee(eventDatabase, speedMeeting.getUser());

            if(attendee.getId() != 0) {
                holder.name.setText(context.getResources().getString(R.string.add_calendar_meeting_with) + " " + attendee.getName(context) + " " + attendee.getLastName(context));
            } else {
                holder.name.setText(context.getResources().getString(R.string.add_calendar_meeting_with));
            }

            // Both ends are cut to hours and minutes by shortTime, for example "10:00:00" and
            // "10:15:00" become "10:00 - 10:15".
            holder.hour.setText(shortTime(speedMeeting.getTime_start()) + " - " + shortTime(speedMeeting.getTime_end()));

            holder.linearLayoutLocation.setVisibility(View.VISIBLE);
            // Scans every loaded session and writes the name of each one whose id equals the
            // meeting's session id; if several match, the last one wins.
            for(SPSession spSession : MapNorralixActivity.meeting_sessions) {
                if(spSession.getId() == speedMeeting.getSession()){
                    holder.location.setText(spSession.getName());
                }
            }

        } else {
            // Hidden items keep their space but show no colored status bar. The webinar block at
            // the end of this method can still change this visibility.
            if (agenda.getHidden() == 1) {
                holder.status.setVisibility(View.INVISIBLE);
            } else {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setBackgroundColor(PreferencesNorralix.getColor(context));
            }

            // The star appears only for plain sessions (slot 0 and limited 0); sessions with slots
            // or a seat limit are booked through other controls.
            if(agenda.getSlot() == 0 && agenda.getLimited() == 0){
                if(agenda.getMy() == 1){
                    holder.bookmark.setImageResource(R.drawable.ic_star_new);
                } else {
                    holder.bookmark.setImageResource(R.drawable.ic_star_new_empty);
                }
                // SRC_IN tints the star drawable with the configured event color.
                holder.bookmark.setColorFilter(PreferencesNorralix.getColor(context), PorterDuff.Mode.SRC_IN);
                holder.bookmark.setVisibility(View.VISIBLE);

                // A new listener is set on each bind, so a recycled star always reports the Agenda
                // it was bound to last.
                holder.bookmark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onBookmarkClick(agenda);
                    }
                });
            } else {
                holder.bookmark.setVisibility(View.GONE);
            }

            // For limited sessions the button text and style come from three states: already
            // registered, full, or seats still open.
            if(agenda.getLimited() == 0){
                holder.agendaLimited.setVisibility(View.GONE);
            } else {
                holder.agendaLimited.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onLimitedClick(agenda);
                    }
                });
                holder.agendaLimited.setVisibility(View.VISIBLE);
                // getMy of 1 means the user holds a seat, shown as a white button with a black
                // outline.
                if(agenda.getMy() == 1){
                    holder.agendaLimited.setText(context.getResources().getString(R.string.limited_agenda_registered));
                    holder.agendaLimited.setTextColor(Color.BLACK);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(Color.WHITE);
                    gradientDrawable.setStroke(2, Color.BLACK);
                    gradientDrawable.setCornerRadius(5);
                    holder.agendaLimited.setBackground(gradientDrawable);
                } else {
                    // Free seats are capacity minus assistants. For example, capacity 50 with 50
                    // assistants gives 0, so "completed" is shown, while 48 assistants gives 2, so
                    // the colored "register" button is shown. A negative count is also treated as
                    // full.
                    if(agenda.getCapacity() - agenda.getAssistants() <= 0){
                        holder.agendaLimited.setText(context.getResources().getString(R.string.limited_agenda_completed));
                        holder.agendaLimited.setTextColor(Color.BLACK);
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(Color.WHITE);
                        gradientDrawable.setStroke(2, Color.BLACK);
                        gradientDrawable.setCornerRadius(5);
                        holder.agendaLimited.setBackground(gradientDrawable);
                    } else {
                        holder.agendaLimited.setText(context.getResources().getString(R.string.limited_agenda_register));
                        holder.agendaLimited.setTextColor(Color.WHITE);
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(PreferencesNorralix.getColor(context));
                        gradientDrawable.setStroke(2, PreferencesNorralix.getColor(context));
                        gradientDrawable.setCornerRadius(5);
                        holder.agendaLimited.setBackground(gradientDrawable);
                    }
                }
            }


            // A session without an end time, or one whose start and end strings are equal, shows
            // only the start, for example "09:30". Otherwise it shows a range such as "09:30 -
            // 11:00".
            if (agenda.getNo_end_time() == 1) {
                holder.hour.setText(shortTime(agenda.getTime_start()));
            } else if(agenda.getTime_start().equals(agenda.getTime_end())) {
                holder.hour.setText(shortTime(agenda.getTime_start()));
            } else {
                holder.hour.setText(shortTime(agenda.getTime_start()) + " - " + shortTime(agenda.getTime_end()));
            }
            holder.name.setText(agenda.getName());
            PreferencesApp.showDateTooltip(holder.hour, context);

            // An empty location string hides the whole location row instead of showing an empty
            // label. getLocation must not return null here.
            if (agenda.getLocation().equals("")) {
                holder.linearLayoutLocation.setVisibility(View.GONE);
            } else {
                holder.linearLayoutLocation.setVisibility(View.VISIBLE);
                holder.location.setText(agenda.getLocation());
            }



            // Tablets show speakers, moderators and sponsors as horizontal lists; phones show
            // speakers and moderators as comma-separated text.
            if (PreferencesApp.isTablet(context)) {

                // Clearing the text first keeps a recycled row from showing the previous item's
                // names until the task finishes.
                holder.speakers.setText("");
                // executeOnExecutor with THREAD_POOL_EXECUTOR lets the three lookups run in
                // parallel instead of queuing on the default serial executor.
                new select_speakers_recycler(holder.speakers, agenda, holder.linearLayoutSpeakers, holder.speakersRecycler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                holder.moderators.setText("");
                new select_moderators_recycler(holder.moderators, agenda, holder.linearLayoutModerators, holder.moderatorsRecycler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                holder.sponsors.setText("");
                new select_sponsors_recycler(holder.sponsors, agenda, holder.linearLayoutSponsors, holder.sponsorsRecycler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                holder.speakers.setText("");
                new select_speakers(holder.speakers, agenda, holder.linearLayoutSpeakers).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                holder.moderators.setText("");
                new select_moderators(holder.moderators, agenda, holder.linearLayoutModerators).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        }

        // The date card styling is applied to every row, including speed meetings. Only its
        // visibility depends on the webinar flag.
        GradientDrawable gd = new GradientDrawable();
        // A 5 dp corner radius is converted to pixels for the current screen density.
        gd.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
        gd.setStroke(2, Color.parseColor("#e8e7e7"));
        gd.setColor(Color.WHITE);
        holder.date_card.setBackground(gd);
        holder.date_status.setBackgroundColor(PreferencesNorralix.getColor(context));
        holder.date.setText(ParseLocalTime.getStyleDateYear(agenda.getDate()+ " " + agenda.getTime_start()));

        if(type_webinar) {
            holder.status.setVisibility(View.GONE);
            // Only the first row, or a row whose date differs from the row before it, shows the
            // date card. For example, dates D1, D1, D2 give visible, gone, visible. Only adjacent
            // equal dates are merged.
            if (position == 0) {
                holder.date_card.setVisibility(View.VISIBLE);
            } else {
                if (agenda.getDate().equals(agendaArrayList.get(position-1).getDate())) {
                    holder.date_card.setVisibility(View.GONE);
                } else {
                    holder.date_card.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Outside webinar mode this runs last, so the status bar ends up visible even for
            // hidden items.
            holder.date_card.setVisibility(View.GONE);
            holder.status.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Phone variant for speakers. It loads them in the background and writes their names as one
     * comma-separated line.
     */
    private class select_speakers extends AsyncTask<Integer, String, ArrayList<Speaker>> {
        private TextView speakers;
        private Agenda agenda;
        private LinearLayout linearLayout;

        public select_speakers(TextView speakers, Agenda agenda, LinearLayout linearLayout) {
            this.speakers = speakers;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
        }

        @Override
        protected ArrayList<Speaker> doInBackground(Integer... integers) {
            // Runs on a pool thread, so only the database lookup happens here. All view changes
            // wait for onPostExecute on the main thread.
            return agenda.getArrayListSpeakers(eventDatabase, speakersDAOImplem);
        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> speakers1) {
            super.onPostExecute(speakers1);
            // Reference check against the tag set in onBindViewHolder. If the row was rebound to
            // another Agenda, this result is dropped.
            if (linearLayout.getTag() != agenda) return;
            Log.e("listspiker", "onPostExecute: " + speakers1.size());
            // A non-empty speakers text stored on the Agenda takes priority over the loaded list
            // and is shown as it is.
            if (agenda.getSpeakers().equals("")) {
                String s = "";
                if (speakers1.size() == 0) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    for (Speaker speaker : speakers1) {
                        // Entries with id 0 are skipped, so they add no name to the line.
                        if(speaker.getId() != 0) {
                            s = s + speaker.getName() + " " + speaker.getLastname() + ", ";
                        }
                    }
                }
                // For example, "A B, C D, " is trimmed to "A B, C D," and then loses its final
                // comma. An empty list hides the section and sets empty text.
                speakers.setText(removeLastChar(s.trim()));

            } else {
                linearLayout.setVisibility(View.VISIBLE);
                speakers.setText(agenda.getSpeakers());
            }
        }
    }

    /**
     * Phone variant for moderators. Unlike the speakers task, it always builds the text from the
     * loaded list.
     */
    private class select_moderators extends AsyncTask<Integer, String, ArrayList<Speaker>> {
        private TextView moderators;
        private Agenda agenda;
        private LinearLayout linearLayout;

        public select_moderators(TextView moderators, Agenda agenda, LinearLayout linearLayout) {
            this.moderators = moderators;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
        }

        @Override
        protected ArrayList<Speaker> doInBackground(Integer... integers) {
            return agenda.getArrayListModerators(eventDatabase, speakersDAOImplem);
        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> moderators1) {
            super.onPostExecute(moderators1);
            // Drops results for a row that has since been bound to another Agenda.
            if (linearLayout.getTag() != agenda) return;
            String s = "";
            if (moderators1.size() == 0) {
                linearLayout.setVisibility(View.GONE);
            } else {
                linearLayout.setVisibility(View.VISIBLE);
                for (Speaker moderator : moderators1) {
                    if(moderator.getId() != 0){
                        s = s + moderator.getName() + " " + moderator.getLastname() + ", ";
                    }
                }
            }
            // Same joining as the speakers task: the trailing ", " is trimmed, and then the final
            // comma is removed.
            moderators.setText(removeLastChar(s.trim()));

        }
    }

    /**
     * Tablet variant. It fills a horizontal list of speakers and sets the section label.
     */
    private class select_speakers_recycler extends AsyncTask<Integer, String, ArrayList<Speaker>> {
        private TextView speakersLabel;
        private Agenda agenda;
        private LinearLayout linearLayout;
        private RecyclerView recyclerView;

        public select_speakers_recycler(TextView speakersLabel, Agenda agenda, LinearLayout linearLayout, RecyclerView recyclerView) {
            this.speakersLabel = speakersLabel;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
            this.recyclerView = recyclerView;
        }

        @Override
        protected ArrayList<Speaker> doInBackground(Integer... integers) {
            return agenda.getArrayListSpeakers(eventDatabase, speakersDAOImplem);
        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> speakers) {
            super.onPostExecute(speakers);
            // Same staleness check as the phone tasks, using the tag on the speakers section.
            if (linearLayout.getTag() != agenda) return;
            if (speakers.size() == 0) {
                linearLayout.setVisibility(View.GONE);
            } else {
                linearLayout.setVisibility(View.VISIBLE);
                // Each completed load creates a new adapter for the row's inner list. Item clicks
                // inside it are handled by an empty listener.
                AgendaListSpeakerAdapter adapter = new AgendaListSpeakerAdapter(context, speakers, new AgendaListSpeakerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Speaker speaker) {

                    }
                });
                recyclerView.setAdapter(adapter);
                // The layout manager is set each time the task completes, giving a horizontal,
                // non-reversed strip.
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                adapter.notifyDataSetChanged();
            }
            // The section label is set even when the section was hidden because no speakers were
            // found.
            speakersLabel.setText(context.getResources().getString(R.string.detail_agenda_speakers));

        }
    }

    /**
     * Tablet variant for moderators. It mirrors the speakers recycler task but uses the moderator
     * lookup and label.
     */
    private class select_moderators_recycler extends AsyncTask<Integer, String, ArrayList<Speaker>> {
        private TextView moderators;
        private Agenda agenda;
        private LinearLayout linearLayout;
        private RecyclerView recyclerView;

        public select_moderators_recycler(TextView moderators, Agenda agenda, LinearLayout linearLayout, RecyclerView recyclerView) {
            this.moderators = moderators;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
            this.recyclerView = recyclerView;
        }

        @Override
        protected ArrayList<Speaker> doInBackground(Integer... integers) {
            return agenda.getArrayListModerators(eventDatabase, speakersDAOImplem);
        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> moderators1) {
            super.onPostExecute(moderators1);
            // Results are applied only while the moderators section is still tagged with this
            // Agenda.
            if (linearLayout.getTag() != agenda) return;
            if (moderators1.size() == 0) {
                linearLayout.setVisibility(View.GONE);
            } else {
                linearLayout.setVisibility(View.VISIBLE);
                AgendaListSpeakerAdapter adapter = new AgendaListSpeakerAdapter(context, moderators1, new AgendaListSpeakerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Speaker speaker) {

                    }
                });
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                adapter.notifyDataSetChanged();
            }
            // Here the moderators TextView acts as the section heading rather than holding names.
            moderators.setText(context.getResources().getString(R.string.detail_agenda_moderators));
        }
    }

    /**
     * Tablet variant for sponsors. It loads them through the sponsor DAO and shows them with
     * AgendaListSponsorAdapter.
     */
    private class select_sponsors_recycler extends AsyncTask<Integer, String, ArrayList<Sponsor>> {
        private TextView sponsorsLabel;
        private Agenda agenda;
        private LinearLayout linearLayout;
        private RecyclerView recyclerView;

        public select_sponsors_recycler(TextView sponsorsLabel, Agenda agenda, LinearLayout linearLayout, RecyclerView recyclerView) {
            this.sponsorsLabel = sponsorsLabel;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
            this.recyclerView = recyclerView;
        }

        @Override
        protected ArrayList<Sponsor> doInBackground(Integer... integers) {
            return agenda.getArrayListSponsors(eventDatabase, sponsorDAOImplem);
        }

        @Override
        protected void onPostExecute(ArrayList<Sponsor> sponsors) {
            super.onPostExecute(sponsors);
            // The sponsors section is tagged only on tablets, which is the only case in which this
            // task is started.
            if (linearLayout.getTag() != agenda) return;
            if (sponsors.size() == 0) {
                linearLayout.setVisibility(View.GONE);
            } else {
                linearLayout.setVisibility(View.VISIBLE);
                AgendaListSponsorAdapter adapter = new AgendaListSponsorAdapter(context, sponsors, new AgendaListSponsorAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Sponsor sponsor) {

                    }
                });
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                adapter.notifyDataSetChanged();
            }
            // The heading is set after the list is filled or hidden, whatever the result.
            sponsorsLabel.setText(context.getResources().getString(R.string.detail_agenda_sponsors));
        }
    }

    /**
     * Caches view lookups for one row. Fields for the tablet-only recyclers and sponsor section
     * stay null on phones.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, hour, speakers, moderators, location;
        public ImageView bookmark;
        public LinearLayout linearLayoutSpeakers, linearLayoutModerators, linearLayoutLocation, linearLayoutHour, date_view, linearLayoutSponsors;
        public View status, date_status;
        public TextView date, sponsors, agendaLimited;
        public CardView date_card;
        public RecyclerView speakersRecycler, moderatorsRecycler, sponsorsRecycler;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.agendaName);
            hour = (TextView) view.findViewById(R.id.agendaHour);
            speakers = (TextView) view.findViewById(R.id.agendaSpeaker);
            moderators = (TextView) view.findViewById(R.id.agendaModerator);
            location = (TextView) view.findViewById(R.id.agendaLocation);
            bookmark = (ImageView) view.findViewById(R.id.agendaMy);

            linearLayoutSpeakers = view.findViewById(R.id.layoutSpeakerAgenda);
            linearLayoutModerators = view.findViewById(R.id.layoutModeratorAgenda);
            linearLayoutLocation = view.findViewById(R.id.layoutLocationAgenda);
            linearLayoutHour = view.findViewById(R.id.layoutHourAgenda);
            status = view.findViewById(R.id.status_agenda);

            date_card = view.findViewById(R.id.agenda_date_card);
            date_status = view.findViewById(R.id.agenda_date_status);
            date = view.findViewById(R.id.agenda_date);
            date_view = view.findViewById(R.id.agenda_date_layout);

            agendaLimited = view.findViewById(R.id.agendaLimited);

            // These ids exist only in the tablet layout, so they are looked up under the same
            // isTablet check that chose the layout.
            if(PreferencesApp.isTablet(context)){
                speakersRecycler = view.findViewById(R.id.agendaSpeakerRecycler);
                moderatorsRecycler = view.findViewById(R.id.agendaModeratorRecycler);
                sponsorsRecycler = view.findViewById(R.id.agendaSponsorRecycler);

                linearLayoutSponsors = view.findViewById(R.id.layoutSponsorAgenda);
                sponsors = view.findViewById(R.id.agendaSponsor);
            }
        }

        /**
         * Called on every bind, so the row's click behavior always matches the current Agenda's
         * hidden flag.
         */
        public void bind(final Agenda agenda, final OnItemClickListener listener) {
            if(agenda.getHidden() == 0){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(agenda);
                    }
                });
            } else {
                // Clearing the listener stops a recycled row from still reporting clicks for an
                // item bound earlier.
                itemView.setOnClickListener(null);
            }
        }
    }

    /**
     * Keeps only the first two colon-separated parts, for example "14:05:00" becomes "14:05". The
     * input needs at least one colon, or the index 1 access throws.
     */
    private String shortTime(String time){
        String[] dateSplit = time.split(":");
        return dateSplit[0] + ":" + dateSplit[1];
    }

    /**
     * Returns null or empty input unchanged. Otherwise it removes one trailing comma if there is
     * one.
     */
    public String removeLastChar(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        // Only a comma in the very last position is removed, so the caller trims trailing spaces
        // first to bring the comma to the end.
        if(s.charAt(s.length()-1) == ',')
            return s.substring(0, s.length()-1);
        else
            return s;
    }

}
