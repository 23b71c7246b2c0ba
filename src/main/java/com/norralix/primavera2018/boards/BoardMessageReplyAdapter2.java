/*
 * Binds board messages to RecyclerView rows. Each row shows the text, the time, the like count and
 * like state, an optional image or PDF link, and the author's full name and photo.
 * onBindViewHolder takes the MessageBoard at the position, looks up its author through the DAO and
 * database passed to the constructor, and fills the row. Taps on the row, avatar, like icon and
 * image reach the host through OnItemClickListener, and a tap on the row asks the host to open
 * replies. The list is kept by reference, so changes to it need an adapter notification, and no
 * stable ids are enabled.
 */
package com.norralix.primavera2018.boards;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.ParseLocalTime;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.MessageBoard;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BoardMessageReplyAdapter2 extends RecyclerView.Adapter<BoardMessageReplyAdapter2.MyViewHolder> {

    /**
     * List shared with the caller, not copied; getItemCount and onBindViewHolder index into it
     * directly.
     */
    private List<MessageBoard> messageBoardArrayList;
    private Context activity;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;
    private final OnItemClickListener listener;

    /**
     * Host callbacks, each receiving the message of the tapped row; openReplies is fired by a tap
     * on the row itself.
     */
    public interface OnItemClickListener {
        void onItemClick(MessageBoard messageBoard);
        void openReplies(MessageBoard messageBoard);
        void likeMessage(MessageBoard messageBoard);
        void openPhoto(MessageBoard message, ImageView userPhotoImage);
    }


    /**
     * Caches the row's views once per inflated layout; holders are recycled, so every bind must
     * reset each view it touches.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView messageText, dateAttendee, nameAttendee, times_liked;
        public ImageView attendeeBoard, imageBoard, liked;
        public TextView noImage;
        LinearLayout pdf_layout;

        TextView pdf_text;

        public MyViewHolder(View view) {
            super(view);
            // Each id must exist in item_listview_message_board_reply; a missing one leaves its
            // field null, and the first bind that uses it fails.
            messageText = (TextView) view.findViewById(R.id.itenMessageBoard);
            dateAttendee = (TextView) view.findViewById(R.id.dateMessageBoard);
            nameAttendee = (TextView) view.findViewById(R.id.attendeeBoard);
            attendeeBoard = (ImageView) view.findViewById(R.id.itemImageBoard);
            times_liked = (TextView) view.findViewById(R.id.message_board_times_liked);
            liked = (ImageView) view.findViewById(R.id.message_board_like);
            imageBoard = (ImageView) view.findViewById(R.id.iteamImageBoard);
            noImage = (TextView) view.findViewById(R.id.noImageBoard);

            pdf_text = (TextView) view.findViewById(R.id.mes_pdf_text);
            pdf_layout = (LinearLayout) view.findViewById(R.id.mes_pdf_layout);
        }

        /**
         * Listeners are set on every bind so they capture the current message. Android delivers a
         * tap to the innermost clickable view, so tapping the avatar or like icon runs its own
         * callback, not openReplies.
         */
        public void bind(final MessageBoard messageBoard, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openReplies(messageBoard);
                }
            });

            attendeeBoard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(messageBoard);
                }
            });

            liked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.likeMessage(messageBoard);
                }
            });
        }

    }

    public BoardMessageReplyAdapter2(Context activity, List<MessageBoard> messageBoardArrayList,
                                     OnItemClickListener listener, AttendeeDAOImplem attendeeDAOImplem,
                                     EventDatabase eventDatabase) {
        this.activity = activity;
        this.messageBoardArrayList = messageBoardArrayList;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent supplies the
        // layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_message_board_reply, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.bind(messageBoardArrayList.get(position), listener);

        final MessageBoard msg = messageBoardArrayList.get(position);

        // The count is written on every bind so a recycled row never keeps an older number.
        if(msg.getTimes_liked() == 0){
            holder.times_liked.setText("0");
        }else{
            holder.times_liked.setText(msg.getTimes_liked()+"");
        }

        // The liked value works as a flag: 0 shows the outline heart and any other value shows the
        // filled icon.
        if(msg.getLiked() == 0){
            holder.liked.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
        }else{
            holder.liked.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_like_board));
        }

        // The check uses the untrimmed text, so a message of only spaces keeps the view visible
        // and shows blank text after the trim.
        if(messageBoardArrayList.get(position).getMessage().equals("")){
            holder.messageText.setVisibility(View.GONE);
        }else{
            holder.messageText.setVisibility(View.VISIBLE);
            holder.messageText.setText(messageBoardArrayList.get(position).getMessage().trim());
        }

        holder.dateAttendee.setText(ParseLocalTime.parseDayHour(messageBoardArrayList.get(position).getDate()));

        // An empty file string means there is no attachment; getFile, getFormat and getThumb are
        // dereferenced directly, so none may be null.
        if(!msg.getFile().equals("")){

            // The format "pdf", or ".pdf" anywhere in the path, selects the PDF link, so
            // "notes.pdf" with format "jpg" is still shown as a PDF.
            if(msg.getFormat().equals("pdf") || msg.getFile().contains(".pdf")) {
                holder.imageBoard.setVisibility(View.GONE);
                holder.pdf_layout.setVisibility(View.VISIBLE);

                holder.pdf_text.setText(msg.getFile());

                holder.pdf_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferencesApp.openUrl(msg.getFile(), activity);
                    }
                });

            }else{
                holder.imageBoard.setVisibility(View.VISIBLE);
                holder.pdf_layout.setVisibility(View.GONE);

                // The thumbnail is preferred, and the full file is loaded only when no thumbnail
                // is set; the placeholder covers a recycled image while loading.
                if(!msg.getThumb().equals("")){
                    Picasso.get()
                            .load(msg.getThumb())
                            .fit()
                            .placeholder(R.drawable.emptybackground)
                            .centerCrop()
                            .into(holder.imageBoard);
                }else{
                    Picasso.get()
                            .load(msg.getFile())
                            .fit()
                            .placeholder(R.drawable.emptybackground)
                            .centerCrop()
                            .into(holder.imageBoard);
                }

                // The host receives the ImageView itself along with the message.
                holder.imageBoard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.openPhoto(msg, holder.imageBoard);
                    }
                });
            }

        } else {
            // Both attachment views are hidden explicitly so a row recycled from an attachment
            // message shows neither.
            holder.imageBoard.setVisibility(View.GONE);
            holder.pdf_layout.setVisibility(View.GONE);
        }

        // The author is looked up synchronously on every bind, on the thread that binds rows.
        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, msg.getUser());

        // First and last name are joined by one space, so an empty last name leaves a trailing
        // space.
        holder.nameAttendee.setText(attendee.getName(activity)+" "+attendee.getLastName(activity));

        // A null image marks a missing author, and the else branch then shows "--" and the
        // deleted-user string; an empty string only means there is no photo, and a coloured
        // initial is shown instead.
        if(attendee.getImg(activity) != null){
            if(!attendee.getImg(activity).equals("")) {
                holder.attendeeBoard.setVisibility(View.VISIBLE);
                holder.noImage.setVisibility(View.GONE);
                // The photo goes through the Universal Image Loader singleton, which must be
                // initialised before the first bind.
                ImageLoader.getInstance().displayImage(attendee.getImg(activity),holder.attendeeBoard);
            }else{
                holder.attendeeBoard.setVisibility(View.GONE);
                holder.noImage.setVisibility(View.VISIBLE);

                // The initial is the first character of the name, so "Ana" shows "A"; an empty
                // name shows "-" because charAt(0) would throw.
                if(!attendee.getName(activity).equals("")) {
                    String initial = String.valueOf(attendee.getName(activity).charAt(0));
                    holder.noImage.setText(initial);
                }else{
                    holder.noImage.setText("-");
                }

                holder.noImage.setAlpha(0.7f);

                // The cast requires a GradientDrawable background; it is tinted with the colour
                // from PreferencesNorralix.
                GradientDrawable draw = (GradientDrawable) holder.noImage.getBackground();
                draw.setColor(PreferencesNorralix.getColor(activity));
                holder.noImage.setBackground(draw);
            }
        }else {
            // GONE collapses the avatar's space in the layout while the badge takes its place.
            holder.attendeeBoard.setVisibility(View.GONE);
            holder.noImage.setVisibility(View.VISIBLE);
            holder.noImage.setText("--");
            holder.noImage.setAlpha(0.7f);

            // Same tint as the no-photo branch above, so the badge colour matches for missing
            // authors.
            GradientDrawable draw = (GradientDrawable) holder.noImage.getBackground();
            draw.setColor(PreferencesNorralix.getColor(activity));
            holder.noImage.setBackground(draw);

            // This overwrites the full name set earlier in the method, so a missing author always
            // reads as deleted.
            holder.nameAttendee.setText(activity.getResources().getString(R.string.user_deleted));
        }
    }

    @Override
    public int getItemCount() {
        return messageBoardArrayList.size();
    }

    /**
     * Looks up a message's author in doInBackground, off the main thread, then writes the full
     * name and photo into the given views in onPostExecute on the main thread.
     */
    private class select_attendess extends AsyncTask<Integer, String, Attendee>{

        private TextView textView;
        private ImageView imageView;
        private MessageBoard messageBoard;
        private EventDatabase eventDatabase;
        private AttendeeDAOImplem attendeeDAOImplem;

        public select_attendess(MessageBoard messageBoard, EventDatabase eventDatabase, AttendeeDAOImplem attendeeDAOImplem, ImageView imageView, TextView container) {
            this.messageBoard = messageBoard;
            this.eventDatabase = eventDatabase;
            this.attendeeDAOImplem = attendeeDAOImplem;
            this.imageView = imageView;
            this.textView = container;
        }


        @Override
        protected Attendee doInBackground(Integer... integers) {
            // The Integer arguments are ignored; every input comes from the constructor.
            return attendeeDAOImplem.selectAttendee(eventDatabase, messageBoard.getUser());
        }

        @Override
        protected void onPostExecute(Attendee attendee) {
            super.onPostExecute(attendee);

            // Same full-name format as onBindViewHolder; a null image below replaces it with the
            // deleted-user string.
            textView.setText(attendee.getName(activity)+" "+attendee.getLastName(activity));

            if(attendee.getImg(activity) != null){
                if(!attendee.getImg(activity).equals(""))
                    ImageLoader.getInstance().displayImage(attendee.getImg(activity),imageView);
                else
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
            }else{
                imageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));

                textView.setText(activity.getResources().getString(R.string.user_deleted));
            }

        }
    }

    /**
     * Takes hours and minutes from a "date time" string: "2018-05-01 14:30:00" gives "14:30";
     * input without a space, or without a colon after it, throws ArrayIndexOutOfBoundsException.
     */
    private String parseDateTimes(String date){
        String[] parseSpace = date.split(" ");

        String[] parseDoisPontos = parseSpace[1].split(":");

        String readDate = parseDoisPontos[0] + ":" + parseDoisPontos[1];

        return readDate;
    }

    /**
     * Reformats "yyyy-MM-dd HH:mm:ss" as the short month, a comma and the day, followed by a
     * spaced middle dot; "2018-05-01 14:30:00" gives "May, 01 · " under an English default locale.
     * The time is dropped, and text that does not match throws ParseException.
     */
    private String parseDate(String infoDate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date parseDate = sdf.parse(infoDate);

        SimpleDateFormat myDate = new SimpleDateFormat("MMM, dd");

        return myDate.format(parseDate) + " " + "\u00b7" + " ";
    }
}
