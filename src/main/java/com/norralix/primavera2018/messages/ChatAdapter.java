/*
 * Binds one attendee to each row of the conversation list. Name, last name, company and photo are
 * read through the Context-taking getters of Attendee, so dynamic field values take precedence
 * over stored ones. The unread count comes from the attendee's noRead, which is set outside this
 * adapter. A click passes the attendee and the row's photo view to the listener.
 */
package com.norralix.primavera2018.messages;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.Attendee;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The inbox: one row per chat partner with photo (or initial), name, company and, when some of
 * their messages are unread (getNoRead), the count in a badge of the event colour. The list is
 * kept by reference.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Attendee> attendeeArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Attendee attendee, CircleImageView image);
    }

    public ChatAdapter(Context mContext, ArrayList<Attendee> attendeeArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView image;
        public TextView noImage, name, company, noRead;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.chat_image);
            noImage = view.findViewById(R.id.chat_no_image);
            name = view.findViewById(R.id.chat_name);
            company = view.findViewById(R.id.chat_company);
            noRead = view.findViewById(R.id.chat_no_read);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Attendee attendee = attendeeArrayList.get(position);
        // Trimmed first, so the initial below is the first visible character: "  Eva" gives "E".
        String name = attendee.getName(mContext).trim();
        holder.name.setText(name + " " + attendee.getLastName(mContext).trim());
        holder.company.setText(attendee.getCompany(mContext));
        // Set on every bind because a recycled row may still be hidden or shown from its previous
        // attendee.
        holder.company.setVisibility(attendee.getCompany(mContext).equals("") ? View.GONE : View.VISIBLE);

        if (!attendee.getImg(mContext).equals("")) {
            Picasso.get().load(attendee.getImg(mContext)).into(holder.image);
            holder.image.setVisibility(View.VISIBLE);
            holder.noImage.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE keeps the photo's space in the row while the letter is
            // shown.
            holder.image.setVisibility(View.INVISIBLE);
            holder.noImage.setVisibility(View.VISIBLE);
            holder.noImage.setText(name.equals("") ? "-" : name.substring(0, 1));
            holder.noImage.setBackground(circle());
        }

        // A count of 3 shows "3" in the badge; 0 or less hides it.
        if (attendee.getNoRead() > 0) {
            holder.noRead.setVisibility(View.VISIBLE);
            holder.noRead.setText(String.valueOf(attendee.getNoRead()));
            holder.noRead.setBackground(circle());
        } else {
            holder.noRead.setVisibility(View.GONE);
        }
        // holder.image is the row's current photo view, passed so the listener gets the view that
        // was tapped.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(attendee, holder.image));
    }

    /**
     * Builds a new drawable on each call, so the letter background and the unread badge each get
     * their own instance rather than sharing one.
     */
    private GradientDrawable circle() {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(PreferencesNorralix.getColor(mContext));
        return circle;
    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }
}
