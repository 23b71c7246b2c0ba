/*
 * Binds reply messages of a board to RecyclerView rows. Each row shows the text, the time, the
 * like count and like state, an optional image or PDF link, and the author's name and photo.
 * onBindViewHolder takes the MessageBoard at the position, looks up its author through the DAO and
 * database given to the constructor, and fills the row. MyViewHolder.bind and the inline listeners
 * pass avatar, like and image taps back to the host through OnItemClickListener. The list is kept
 * by reference, so the host must notify the adapter after changing it, and stable ids come from
 * each message's id.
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

import com.norralix.primavera2018.CustomView.RoundedBitmap;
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

import java.util.List;

public class BoardMessageReplyAdapter extends RecyclerView.Adapter<BoardMessageReplyAdapter.MyViewHolder> {

    /**
     * List shared with the caller, not copied; getItemCount, getItemId and onBindViewHolder index
     * into it directly.
     */
    private List<MessageBoard> messageBoardArrayList;
    /**
     * Any Context is accepted here; it supplies drawables, strings, the Attendee name and image
     * getters, and the colour preference.
     */
    private Context activity;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;
    private final OnItemClickListener listener;

    /**
     * Callbacks implemented by the host; the adapter only forwards each tap with the message of
     * the tapped row and does no work of its own.
     */
    public interface OnItemClickListener {
        void onItemClick(MessageBoard messageBoard);
        void likeMessage(MessageBoard messageBoard);
        void openPhoto(MessageBoard message, ImageView userPhotoImage);
    }


    /**
     * Caches the row's views once per inflated layout so binds avoid repeated findViewById;
     * holders are recycled, so every bind must reset each view it touches.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView messageText, dateAttendee, nameAttendee, times_liked;
        public ImageView attendeeBoard, uploadImage, liked;
        public TextView noImage;
        LinearLayout pdf_layout;

        TextView pdf_text;

        public MyViewHolder(View view) {
            super(view);
            messageText = (TextView) view.findViewById(R.id.feed_comment_reply);
            dateAttendee = (TextView) view.findViewById(R.id.feed_time_reply);
            nameAttendee = (TextView) view.findViewById(R.id.feed_name_reply);
            attendeeBoard = (ImageView) view.findViewById(R.id.feed_photo_reply);
            times_liked = (TextView) view.findViewById(R.id.feed_number_likes_reply);
            liked = (ImageView) view.findViewById(R.id.feed_like_reply);
            uploadImage = (ImageView) view.findViewById(R.id.feed_upload_image_reply);
            noImage = (TextView) view.findViewById(R.id.noImageBoard);

            pdf_text = (TextView) view.findViewById(R.id.mes_pdf_text);
            pdf_layout = (LinearLayout) view.findViewById(R.id.mes_pdf_layout);
        }

        /**
         * Listeners are reattached on every bind so they capture the message now shown; a recycled
         * holder would otherwise report taps for its previous row.
         */
        public void bind(final MessageBoard messageBoard, final OnItemClickListener listener) {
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

    public BoardMessageReplyAdapter(Context activity, List<MessageBoard> messageBoardArrayList,
                                    OnItemClickListener listener, AttendeeDAOImplem attendeeDAOImplem,
                                    EventDatabase eventDatabase) {
        this.activity = activity;
        this.messageBoardArrayList = messageBoardArrayList;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;
        // Ids come from getItemId, so message ids must be unique within the list or RecyclerView
        // may mix up rows during updates and animations.
        setHasStableIds(true);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the root's layout params are applied.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.board_reply_adapter_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.bind(messageBoardArrayList.get(position), listener);

        final MessageBoard msg = messageBoardArrayList.get(position);

        // The count is written on every bind, in both branches, so a recycled row never keeps the
        // number from an earlier message.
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

        // The text is trimmed before the check, so a message of only spaces hides the view just as
        // an empty one does.
        if(messageBoardArrayList.get(position).getMessage().trim().equals("")){
            holder.messageText.setVisibility(View.GONE);
        }else{
            holder.messageText.setVisibility(View.VISIBLE);
            holder.messageText.setText(messageBoardArrayList.get(position).getMessage().trim());
        }

        holder.dateAttendee.setText(ParseLocalTime.parseDayHour(messageBoardArrayList.get(position).getDate()));

        // An empty file string means there is no attachment; getFile, getFormat and getThumb are
        // dereferenced directly, so none may be null.
        if(!msg.getFile().equals("")){

            // A file counts as a PDF when its format is "pdf" or its path contains ".pdf"
            // anywhere, so "notes.pdf" with format "jpg" still shows the PDF link and no image.
            if(msg.getFormat().equals("pdf") || msg.getFile().contains(".pdf")) {
                holder.uploadImage.setVisibility(View.GONE);
                holder.pdf_layout.setVisibility(View.VISIBLE);

                holder.pdf_text.setText(msg.getFile());

                holder.pdf_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The file string itself is handed to PreferencesApp.openUrl as the
                        // address to open.
                        PreferencesApp.openUrl(msg.getFile(), activity);
                    }
                });

            }else{
                holder.uploadImage.setVisibility(View.VISIBLE);
                holder.pdf_layout.setVisibility(View.GONE);

                // The thumbnail is used when present, and the full file only as a fallback; fit
                // and centerCrop scale to the view's measured size, and the placeholder covers any
                // recycled image while loading.
                if(!msg.getThumb().equals("")){
                    Picasso.get()
                            .load(msg.getThumb())
                            .fit()
                            .placeholder(R.drawable.emptybackground)
                            .centerCrop()
                            .into(holder.uploadImage);
                }else{
                    Picasso.get()
                            .load(msg.getFile())
                            .fit()
                            .placeholder(R.drawable.emptybackground)
                            .centerCrop()
                            .into(holder.uploadImage);
                }

                // The host receives the ImageView itself along with the message.
                holder.uploadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.openPhoto(msg, holder.uploadImage);
                    }
                });
            }

        } else {
            // Both attachment views are hidden explicitly, so a row recycled from an image or PDF
            // message shows neither.
            holder.uploadImage.setVisibility(View.GONE);
            holder.pdf_layout.setVisibility(View.GONE);
        }

        // The author is looked up synchronously on every bind, on the thread that binds rows.
        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, msg.getUser());

        holder.nameAttendee.setText(attendee.getName(activity));

        // A null image marks a missing author, and the else branch then shows "--" and the
        // user_deleted string; an empty string only means there is no photo, and a coloured
        // initial is shown instead.
        if(attendee.getImg(activity) != null){
            if(!attendee.getImg(activity).equals("")) {
                holder.attendeeBoard.setVisibility(View.VISIBLE);
                holder.noImage.setVisibility(View.GONE);
                // Picasso applies the RoundedBitmap transform to the bitmap before setting it on
                // the avatar view.
                Picasso.get()
                        .load(attendee.getImg(activity))
                        .transform(new RoundedBitmap.BitmapTransform())
                        .into(holder.attendeeBoard);
            }else{
                holder.attendeeBoard.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                holder.attendeeBoard.setVisibility(View.GONE);
                holder.noImage.setVisibility(View.VISIBLE);

                // The initial is the name's first character, so "Ana" shows "A"; an empty name
                // shows "-" because charAt(0) would throw.
                if(!attendee.getName(activity).equals("")) {
                    String initial = String.valueOf(attendee.getName(activity).charAt(0));
                    holder.noImage.setText(initial);
                }else{
                    holder.noImage.setText("-");
                }

                // Partial alpha dims the initial badge; the same value is set in both no-photo
                // branches.
                holder.noImage.setAlpha(0.7f);

                // The cast requires the noImage background to be a GradientDrawable. It is tinted
                // with the colour from PreferencesNorralix.
                GradientDrawable draw = (GradientDrawable) holder.noImage.getBackground();
                draw.setColor(PreferencesNorralix.getColor(activity));
                holder.noImage.setBackground(draw);
            }
        }else {
            holder.attendeeBoard.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
            // INVISIBLE keeps the avatar's space in the layout, unlike the GONE used when the
            // photo string is empty.
            holder.attendeeBoard.setVisibility(View.INVISIBLE);
            holder.noImage.setVisibility(View.VISIBLE);
            holder.noImage.setText("--");
            holder.noImage.setAlpha(0.7f);

            // Same tint as the no-photo branch above, so the badge colour matches for missing
            // authors.
            GradientDrawable draw = (GradientDrawable) holder.noImage.getBackground();
            draw.setColor(PreferencesNorralix.getColor(activity));
            holder.noImage.setBackground(draw);

            // This overwrites the name set earlier in the method, so a missing author always reads
            // as deleted.
            holder.nameAttendee.setText(activity.getResources().getString(R.string.user_deleted));
        }
    }

    @Override
    public int getItemCount() {
        return messageBoardArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        // Supplies the stable ids enabled in the constructor.
        return messageBoardArrayList.get(position).getId();
    }

    /**
     * Looks up a message's author in doInBackground, off the main thread, then writes the name and
     * photo into the given views in onPostExecute on the main thread; unlike the inline lookup, it
     * loads the photo through ImageLoader.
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

            textView.setText(attendee.getName(activity));

            // As in onBindViewHolder, a null image shows the default avatar and the deleted-user
            // string, while an empty one keeps the name and shows the default avatar.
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
     * Takes hours and minutes from a "date time" string: "2018-05-01 14:30:00" splits into "14",
     * "30", "00" and returns "14:30"; input without a space, or without a colon after it, throws
     * ArrayIndexOutOfBoundsException.
     */
    private String parseDateTimes(String date){
        String[] parseSpace = date.split(" ");

        String[] parseDoisPontos = parseSpace[1].split(":");

        String readDate = parseDoisPontos[0] + ":" + parseDoisPontos[1];

        return readDate;
    }
}
