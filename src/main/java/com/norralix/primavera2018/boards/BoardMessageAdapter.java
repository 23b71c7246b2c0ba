/*
 * Binds message-board posts into a RecyclerView list. Each row shows the poster, the time, the
 * text, an optional image or PDF attachment, the like count and like state, and up to two replies
 * in a nested list. onCreateViewHolder inflates the row, onBindViewHolder fills it and routes taps
 * to the host's OnItemClickListener, and a background task loads the poster's Attendee record and
 * fills in the name and avatar when it finishes. The constructor keeps the caller's list itself,
 * not a copy, so a caller that changes it must notify this adapter.
 */
package com.norralix.primavera2018.boards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.CustomView.TouchImageView;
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
import java.util.ArrayList;
import java.util.Date;

public class BoardMessageAdapter extends RecyclerView.Adapter<BoardMessageAdapter.MyViewHolder> {

    /**
     * Passed on to the attendee lookup task and to each nested reply adapter.
     */
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    /**
     * Stores the host context, the message list, the click listener and the lookup collaborators
     * used while binding rows.
     */
    public BoardMessageAdapter(Context activity, int chatDisable, ArrayList<MessageBoard> messageBoardArrayList, final OnItemClickListener listener, AttendeeDAOImplem attendeeDAOImplem, EventDatabase eventDatabase){
        this.activity = activity;
        this.chatDisable = chatDisable;
        this.messageBoardArrayList = messageBoardArrayList;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;
    }

    private Context activity;
    private int chatDisable;
    private ArrayList<MessageBoard> messageBoardArrayList;
    private final OnItemClickListener listener;
    /**
     * Replaced on every onBindViewHolder call, so it holds only the reply adapter of the row bound
     * most recently; updateReplies refreshes that one alone.
     */
    private BoardMessageReplyAdapter2 adapter = null;

    /**
     * Callbacks the host implements; each receives the MessageBoard of the post or reply that was
     * tapped, and openPhoto also gets the ImageView showing it.
     */
    public interface OnItemClickListener {
        void onItemClick(MessageBoard Message);
        void openPhoto(MessageBoard msg, ImageView img);
        void replyMessage(MessageBoard Message);
        void seeReplies(MessageBoard Message);
        void likeMessage(MessageBoard Message);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View itemView =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_listview_message_board_new, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // bind wires the basic taps; the lines below set the like and avatar taps again with the
        // same targets and add one for the initial-letter placeholder.
        holder.bind(messageBoardArrayList.get(position),listener);
        final MessageBoard msg = messageBoardArrayList.get(position);
        holder.liked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.likeMessage(msg);
            }
        });
        holder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(msg);
            }
        });
        holder.noImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(msg);
            }
        });
        // An empty file string means no attachment, and both attachment views are hidden. Every
        // branch sets both visibilities because a recycled holder still shows the previous
        // message's state.
        if(!msg.getFile().equals("")){
            // Treated as a PDF when the format is "pdf" or the file path contains ".pdf", so a
            // path ending in ".pdf" counts whatever the format says.
            if(msg.getFormat().equals("pdf") || msg.getFile().contains(".pdf")){
                holder.uploadImage.setVisibility(View.GONE);
                holder.pdf_layout.setVisibility(View.VISIBLE);
                holder.pdf_text.setText(msg.getFile());
                holder.pdf_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The PDF link text opens the file URL through PreferencesApp.openUrl
                        // rather than loading it into the row.
                        PreferencesApp.openUrl(msg.getFile(),activity);
                    }
                });
            } else {
                holder.uploadImage.setVisibility(View.VISIBLE);
                holder.pdf_layout.setVisibility(View.GONE);
                // Loads the thumbnail when one is set, otherwise the full file, showing the empty
                // background until Picasso finishes.
                if(!msg.getThumb().equals(""))
                    Picasso.get().load(msg.getThumb()).fit().placeholder(R.drawable.emptybackground).centerCrop().into(holder.uploadImage);
                else
                    Picasso.get().load(msg.getFile()).fit().placeholder(R.drawable.emptybackground).centerCrop().into(holder.uploadImage);
                holder.uploadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.openPhoto(msg, holder.uploadImage);
                    }
                });
            }
        } else {
            holder.uploadImage.setVisibility(View.GONE);
            holder.pdf_layout.setVisibility(View.GONE);
        }
        // Both branches give the same text when the count is zero; any other count is shown as its
        // decimal string.
        if(msg.getTimes_liked() == 0)
            holder.numberLikes.setText("0");
        else
            holder.numberLikes.setText(msg.getTimes_liked()+"");
        // An outlined heart when getLiked is 0, the filled like icon for any other value.
        if(msg.getLiked() == 0)
            holder.liked.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
        else
            holder.liked.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_like_board));
        // An empty message hides the text view; otherwise the text is shown with surrounding
        // whitespace trimmed.
        if(messageBoardArrayList.get(position).getMessage().equals(""))
            holder.text.setVisibility(View.GONE);
        else {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(messageBoardArrayList.get(position).getMessage().trim());
        }
        holder.timeMsg.setText(ParseLocalTime.parseDayHour(messageBoardArrayList.get(position).getDate()));

        // The tag records which message this row now shows; the lookup task compares against it
        // when it finishes, so a row recycled for another message is not given the wrong poster.
        holder.nameAttendee.setTag(msg);
        // Runs on the thread pool so lookups for several rows can run at the same time instead of
        // one after another.
        new select_attendess(activity,msg, eventDatabase, attendeeDAOImplem,holder.userImage,holder.noImage,holder.nameAttendee).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The inline list shows at most two replies, so the "see more" link appears only from
        // three replies on; with three, two are shown inline plus the link.
        if(msg.getBoardsReply().size() > 2){
            holder.seeReplies.setVisibility(View.VISIBLE);
            holder.seeReplies.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.seeReplies(msg);
                }
            });
        } else
            holder.seeReplies.setVisibility(View.GONE);

        // Cleared first because the holder and its list are reused across binds; without this,
        // replies of an earlier message would remain.
        holder.fewReplies.clear();

        // Copies the first reply and, when present, the second; the contains checks skip a second
        // reply equal to the first.
        if(msg.getBoardsReply().size() > 0){
            if(!holder.fewReplies.contains(msg.getBoardsReply().get(0)))
                holder.fewReplies.add(msg.getBoardsReply().get(0));
            if(msg.getBoardsReply().size() > 1){
                if(!holder.fewReplies.contains(msg.getBoardsReply().get(1)))
                    holder.fewReplies.add(msg.getBoardsReply().get(1));
            }
        }

        // Counts all replies, not only the two shown inline.
        String numberOfAnswers = String.valueOf(msg.getBoardsReply().size());
        holder.numberAnswers.setText(numberOfAnswers);

        // A new layout manager and reply adapter are built on every bind, both fed from the
        // holder's fewReplies list.
        RecyclerView recyclerView = (RecyclerView)holder.itemView.findViewById(R.id.listRepliesBoard);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        adapter = new BoardMessageReplyAdapter2(activity, holder.fewReplies, new BoardMessageReplyAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(MessageBoard Message) {
                listener.onItemClick(Message);
            }

            @Override
            public void likeMessage(MessageBoard Message) {
                listener.likeMessage(Message);
            }

            // Shows the reply's full file in a cancelable dialog with a zoomable TouchImageView;
            // any zoom is reset before showing, and tapping the image closes the dialog.
            @Override
            public void openPhoto(MessageBoard msg, ImageView img) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                LayoutInflater inflater = (LayoutInflater)activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.open_image_transparent_background, null);
                dialogBuilder.setView(dialogView);
                dialogBuilder.setCancelable(true);
                final AlertDialog imageDialog = dialogBuilder.create();
                // The dialog window exists only after create(), and its transparent background
                // leaves just the image visible.
                imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final TouchImageView imageView = dialogView.findViewById(R.id.open_image);
                Picasso.get().load(msg.getFile()).into(imageView);
                if(imageView.isZoomed())
                    imageView.setZoom(0);
                imageDialog.show();
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageDialog.dismiss();
                    }
                });
            }

            // Ignores the reply passed in and opens the replies of the parent post msg captured
            // from the enclosing bind.
            @Override
            public void openReplies(MessageBoard Message) {
                listener.seeReplies(msg);
            }
        }, attendeeDAOImplem, eventDatabase);
        // Nested scrolling is off so the outer list does the scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing until the first row has been bound, since the field starts as null.
     */
    public void updateReplies() {
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messageBoardArrayList.size();
    }

    /**
     * Uses the message id as the item id.
     */
    @Override
    public long getItemId(int position) {
        return messageBoardArrayList.get(position).getId();
    }

    /**
     * Takes the part after the first space and keeps the first two colon-separated fields, so a
     * time part of 14:07:55 gives 14:07. Input without a space throws
     * ArrayIndexOutOfBoundsException.
     */
    private String parseDateTimes(String dateHour){
        String[] timeSplited = dateHour.split(" ")[1].split(":");
        return timeSplited[0] + ":" + timeSplited[1];
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string and returns the abbreviated month and day in the
     * default locale, followed by a spaced middle dot. Input in another pattern throws
     * ParseException.
     */
    private String  parseDate(String date) throws ParseException {
        Date formatedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
        return (new SimpleDateFormat("MMM, d").format(formatedDate)) + " " + "\u00b7" + " " ;
    }

    /**
     * Caches the row's views once per inflated row so binding does not repeat findViewById
     * lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout messageLayout;
        ImageView userImage;
        TextView noImage;
        TextView nameAttendee;
        TextView timeMsg;
        TextView text;
        ImageView uploadImage;
        ImageView liked;
        TextView numberLikes;
        ImageView answer;
        TextView numberAnswers;
        TextView seeReplies;
        TextView pdf_text;
        LinearLayout pdf_layout;
        /**
         * Each holder's own list of up to two inline replies, filled in onBindViewHolder and given
         * to that row's nested adapter.
         */
        ArrayList<MessageBoard> fewReplies;

        /**
         * Sets the row's own tap targets: the avatar opens the poster, the heart likes the post,
         * and the message area opens its replies.
         */
        public void bind(final MessageBoard messageBoard, final OnItemClickListener listener) {
            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(messageBoard);
                }
            });
            userImage.setOnClickListener(new View.OnClickListener() {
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
            messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.seeReplies(messageBoard);
                }
            });
        }

        public MyViewHolder(View itemView) {
            super(itemView);

            userImage = itemView.findViewById(R.id.mes_user_image);
            noImage = itemView.findViewById(R.id.mes_user_noimage);
            nameAttendee = itemView.findViewById(R.id.mes_name);
            timeMsg = itemView.findViewById(R.id.mes_time);
            text = itemView.findViewById(R.id.mes_text);
            uploadImage = itemView.findViewById(R.id.mes_upload_image);
            liked = itemView.findViewById(R.id.mes_like);
            numberLikes = itemView.findViewById(R.id.mes_number_like);
            answer = itemView.findViewById(R.id.mes_text_icon);
            numberAnswers = itemView.findViewById(R.id.mes_number_answers);
            seeReplies = itemView.findViewById(R.id.mes_see_more_replies);
            messageLayout = itemView.findViewById(R.id.clickLayoutMessage);
            pdf_text = itemView.findViewById(R.id.mes_pdf_text);
            pdf_layout = itemView.findViewById(R.id.mes_pdf_layout);
            // Created once per holder and reused for every message the holder later shows.
            fewReplies = new ArrayList<>();
        }
    }

    /**
     * Looks up the poster's Attendee off the main thread; onPostExecute then runs on the UI thread
     * and updates the row's name and avatar views.
     */
    private class select_attendess extends AsyncTask<Integer, String, Attendee> {
        private MessageBoard messageBoard;
        private ImageView imageView;
        private TextView textView;
        private TextView noImage;
        private EventDatabase eventDatabase;
        private AttendeeDAOImplem attendeeDAOImplem;
        private Context context;

        public select_attendess(Context context, MessageBoard messageBoard, EventDatabase eventDatabase, AttendeeDAOImplem attendeeDAOImplem, ImageView imageView, TextView noImage, TextView textView) {
            this.messageBoard = messageBoard;
            this.eventDatabase = eventDatabase;
            this.attendeeDAOImplem = attendeeDAOImplem;
            this.imageView = imageView;
            this.textView = textView;
            this.noImage = noImage;
            this.context = context;
        }

        @Override
        protected Attendee doInBackground(Integer... integers) {
            // The execute parameters are unused; the query goes by the message's user id against
            // the event database.
            return attendeeDAOImplem.selectAttendee(eventDatabase, messageBoard.getUser());
        }

        @Override
        protected void onPostExecute(Attendee attendee) {
            super.onPostExecute(attendee);
            // A reference comparison: if the row has been rebound to another message in the
            // meantime, the result is dropped.
            if(textView.getTag() != messageBoard)
                return;

            // The full name is set first and replaced below with the deleted-user text when the
            // record has id 0.
            textView.setText(attendee.getName(activity) + " " + attendee.getLastName(activity));

            // An id of 0 is treated as a deleted user and gets the default flat avatar.
            if(attendee.getId() == 0){
                imageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                imageView.setVisibility(View.VISIBLE);
                noImage.setVisibility(View.GONE);
                textView.setText(activity.getResources().getString(R.string.user_deleted));
            } else if(!attendee.getImg(activity).equals("")){
                ImageLoader.getInstance().displayImage(attendee.getImg(activity), imageView);
                imageView.setVisibility(View.VISIBLE);
                noImage.setVisibility(View.GONE);
            } else {
                // With no image, a letter placeholder replaces the avatar: a name starting with K
                // shows "K", and an empty name shows "-".
                imageView.setVisibility(View.GONE);
                noImage.setVisibility(View.VISIBLE);
                if(!attendee.getName(context).equals("")) {
                    char firstLetter = attendee.getName(
                            context).charAt(0);
                    String text = String.valueOf(firstLetter);
                    noImage.setText(text);
                } else {
                    noImage.setText("-");
                }
                noImage.setAlpha(0.7f);
                // The cast requires the background of the no-image view to be a GradientDrawable.
                // It is tinted with the color from PreferencesNorralix.getColor.
                GradientDrawable back = (GradientDrawable) noImage.getBackground();
                back.setColor(PreferencesNorralix.getColor(context));
                noImage.setBackground(back);
            }
            // Set again after the lookup so a tap on the avatar opens this task's message,
            // matching the tap set during binding.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(messageBoard);
                }
            });
        }
    }
}
