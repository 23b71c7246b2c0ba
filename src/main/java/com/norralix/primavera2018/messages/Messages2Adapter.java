/*
 * Shows a list of Message objects in a RecyclerView, picking a row layout from each message's
 * type: 8 is a header, 0 a text bubble, 1 an image and 2 a PDF. getItemViewType feeds the type to
 * onCreateViewHolder, which inflates the layout and builds the holder; onBindViewHolder then casts
 * the holder back by the same type and fills it. Text and image rows contain both an own-side and
 * an other-side layout, and binding shows one of them according to whether the sender is "me".
 * Taps go to one OnItemClickListener: image and PDF rows report onItemClick, and pending text
 * messages report onMessageClick.
 */
package com.norralix.primavera2018.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.ParseLocalTime;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Messages2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared by every holder; it is passed into each bind call and captured by the anonymous click
     * listeners.
     */
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Message message);
        void onMessageClick(Message message);
    }

    private Context mContext;
    /**
     * The caller's list is kept, not copied, so later changes to it show up only after the caller
     * notifies the adapter.
     */
    private ArrayList<Message> messageArrayList;

    public Messages2Adapter(ArrayList<Message> messageArrayList, Context mContext, OnItemClickListener listener) {
        this.messageArrayList = messageArrayList;
        this.mContext = mContext;
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Uses the message id; RecyclerView reads this only when stable ids are enabled.
        return messageArrayList.get(position).getId();
    }

    public class MyViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolderHeader(View view) {
            super(view);
            title = view.findViewById(R.id.headerMessage);
        }

    }

    /**
     * One row holds both the own and the other layout; binding hides one of them instead of using
     * a separate view type per side.
     */
    public class MyViewHolderMessage extends RecyclerView.ViewHolder {
        public TextView message_me, hour_me, message_other, hour_other;
        public LinearLayout item_me, item_others;
        public ImageView check;

        public MyViewHolderMessage(View view) {
            super(view);
            //Me
            message_me = view.findViewById(R.id.item_message_me_text);
            hour_me = view.findViewById(R.id.item_message_me_hour);
            //Others
            message_other = view.findViewById(R.id.item_message_others_text);
            hour_other = view.findViewById(R.id.item_message_others_hour);

            item_me = view.findViewById(R.id.item_message_me);
            item_others = view.findViewById(R.id.item_message_others);

            check = view.findViewById(R.id.item_check_message);
        }

    }

    public class MyViewHolderImage extends RecyclerView.ViewHolder {
        public ImageView image_me,image_others;
        public TextView hour_me, hour_other;
        public LinearLayout item_me, item_others;
        public ImageView check;

        public MyViewHolderImage(View view) {
            super(view);
            //Me
            image_me = view.findViewById(R.id.item_message_image_image_me);

            image_others = view.findViewById(R.id.item_message_image_image_others);

            hour_me = view.findViewById(R.id.item_message_image_hour_me);
            //Others
            hour_other = view.findViewById(R.id.item_message_image_hour_others);

            item_me = view.findViewById(R.id.item_message_image_me);
            item_others = view.findViewById(R.id.item_message_image_others);


        }

        /**
         * Re-registered on every bind so a recycled row reports the message now shown in it, not
         * the one it held before.
         */
        public void bind(final Message message, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(message);
                }
            });
        }

    }

    public class MyViewHolderPdf extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolderPdf(View view) {
            super(view);
        }

        /**
         * The PDF row binds nothing but this click handler.
         */
        public void bind(final Message message, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(message);
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;

        // The viewType comes from getItemViewType, that is Message.getType(); an unknown value
        // such as 5 also gets the header layout, but onBindViewHolder has no case for it, so its
        // title text is never set.
        switch (viewType) {
            case 8:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_header_message, parent, false);

                return new MyViewHolderHeader(itemView);

            case 0:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message, parent, false);

                return new MyViewHolderMessage(itemView);

            case 1:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message_image, parent, false);

                return new MyViewHolderImage(itemView);

            case 2:

                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message_pdf, parent, false);

                return new MyViewHolderPdf(itemView);

            default:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_header_message, parent, false);

                return new MyViewHolderHeader(itemView);

        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseViewHolder, int position) {
        final Message message = messageArrayList.get(position);

        // The holder's view type is the one it was created with, so each cast below matches the
        // class built in onCreateViewHolder.
        switch (baseViewHolder.getItemViewType()) {

            case 0:

                final MyViewHolderMessage holder = (MyViewHolderMessage) baseViewHolder;

                // Both bubbles get the same text; the sender check further down decides which one
                // is visible.
                holder.message_me.setText(message.getMessage().trim());
                holder.message_other.setText(message.getMessage().trim());

                 holder.message_me.setBackgroundResource(R.drawable.rounded_rect_user);
                 holder.message_other.setBackgroundResource(R.drawable.rounded_rect);

                holder.message_me.setHasTransientState(true);
                holder.message_other.setHasTransientState(true);

                // An empty date leaves the hour blank; the texts are still reset so a recycled row
                // does not keep an old hour.
                if (!message.getDate().equals("")) {

                    String date_time = ParseLocalTime.parseDateTime(message.getDate());
                    // Assumes parseDateTime returns a date and a time separated by a space, with
                    // the time split by colons: a result ending in " 14:07:55" gives "14 : 07". A
                    // result with no space or no colon makes the [1] index throw
                    // ArrayIndexOutOfBoundsException.
                    String hour = date_time.split(" ")[1];
                    String hour_views[] = hour.split(":");
                    String hour_view = hour_views[0] + " : " + hour_views[1];

                    holder.hour_me.setText(hour_view);
                    holder.hour_other.setText(hour_view);
                } else {
                    holder.hour_me.setText("");
                    holder.hour_other.setText("");
                }

                // send 0 marks a message not yet delivered; only then does a tap on the own bubble
                // call onMessageClick.
                if (message.getSend() == 0) {

                    //Tap on the message
                    holder.message_me.setFocusable(false);
                    holder.message_me.setClickable(true);

                    holder.message_me.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onMessageClick(message);
                        }
                    });

                    holder.check.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pending_message));
                } else {
                    //check
                    holder.message_me.setOnClickListener(null);
                    holder.message_me.setClickable(false);
                    holder.check.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check));
                }

                holder.check.setVisibility(View.GONE);

                // Exact, case-sensitive match on "me"; any other sender, including an empty one,
                // shows the other side.
                if (message.getSender().equals("me")) {
                    holder.item_me.setVisibility(View.VISIBLE);
                    holder.item_others.setVisibility(View.GONE);
                } else {
                    holder.item_me.setVisibility(View.GONE);
                    holder.item_others.setVisibility(View.VISIBLE);
                }
                break;
            case 8:
                MyViewHolderHeader viewHolder = (MyViewHolderHeader) baseViewHolder;

                viewHolder.title.setText(message.getMessage());

                break;
            case 1:
                final MyViewHolderImage imageHolder = (MyViewHolderImage) baseViewHolder;

                imageHolder.bind(message, listener);

                // Clearing both images first keeps a recycled row from showing the previous
                // picture while Picasso loads, or at all when file is empty.
                imageHolder.image_others.setImageBitmap(null);
                imageHolder.image_me.setImageBitmap(null);

                if (message.getSender().equals("me")) {
                    imageHolder.item_me.setVisibility(View.VISIBLE);
                    imageHolder.item_others.setVisibility(View.GONE);
                } else {
                    imageHolder.item_me.setVisibility(View.GONE);
                    imageHolder.item_others.setVisibility(View.VISIBLE);
                }

                if (!message.getDate().equals("")) {

                    String date_time = ParseLocalTime.parseDateTime(message.getDate());
                    String hour = date_time.split(" ")[1];
                    String hour_views[] = hour.split(":");
                    String hour_view = hour_views[0] + ":" + hour_views[1];

                    imageHolder.hour_me.setText(hour_view);
                    imageHolder.hour_other.setText(hour_view);
                } else {
                    imageHolder.hour_me.setText("");
                    imageHolder.hour_other.setText("");
                }

                if (!message.getFile().equals("")) {

                    // file is loaded by Picasso as a path or URL into both image views, since only
                    // one of them is visible; Picasso replaces any earlier request on the same
                    // view.
                    Picasso.get().load(message.getFile())
                            .placeholder(R.drawable.ic_image_placeholder)
                            .into(imageHolder.image_me);

                    Picasso.get().load(message.getFile())
                            .placeholder(R.drawable.ic_image_placeholder)
                            .into(imageHolder.image_others);
                }


                break;


            case 2:
                final MyViewHolderPdf pdfHolder = (MyViewHolderPdf) baseViewHolder;
                pdfHolder.bind(message, listener);

                break;

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than 0, 1, 2 and 8 falls through to the default header layout in
        // onCreateViewHolder.
        return messageArrayList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return messageArrayList.size();
    }
}
