/*
 * Shows suggested attendees as cards. Each card has a round photo loaded with Picasso, or, when no
 * image URL is present, a tinted letter placeholder taken from the first letter of the name. An
 * attendee with an empty name is shown as a deleted user with blank company and position. Every
 * card gets a rounded white background with a light grey outline, and a tap passes the attendee to
 * the listener.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.CustomView.RoundedBitmap;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SuggestedAttendeesAdapter extends RecyclerView.Adapter<SuggestedAttendeesAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Attendee> attendeeArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Attendee item);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * noImage is the letter placeholder that takes the photo's place when an attendee has no
         * image.
         */
        public TextView name, company, position, noImage;
        public CircleImageView image;
        public ConstraintLayout container;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.suggested_layout_name);
            company = (TextView) view.findViewById(R.id.suggested_layout_company);
            position = (TextView) view.findViewById(R.id.suggested_layout_position);
            image = (CircleImageView) view.findViewById(R.id.suggested_layout_image);
            container = (ConstraintLayout) view.findViewById(R.id.suggested_layout_container);
            noImage = (TextView) view.findViewById(R.id.suggested_layout_noImage);
        }

        public void bind(final Attendee attendee, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendee);
                }
            });
        }

    }


    public SuggestedAttendeesAdapter(Context mContext, ArrayList<Attendee> attendeeArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_layout_suggested, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Rebinding the click on every bind keeps recycled holders from reporting the attendee
        // they showed before.
        holder.bind(attendeeArrayList.get(position), listener);
        Attendee attendee = attendeeArrayList.get(position);

        // An empty string marks "no image"; getImg must not return null here, or equals throws.
        if (!attendee.getImg(mContext).equals("")) {
            Picasso.get()
                    .load(attendeeArrayList.get(position).getImg(mContext))
                    .transform(new RoundedBitmap.BitmapTransform())
                    .into(holder.image);
            holder.noImage.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the image's space, so the placeholder takes its
            // place without shifting the layout.
            holder.image.setVisibility(View.INVISIBLE);
            holder.noImage.setVisibility(View.VISIBLE);
            if (!attendee.getName(mContext).equals("")) {
                // Uses the first character of the first name, for example "M" for "Maria". The
                // emptiness check before it keeps charAt(0) from throwing on an empty name.
                String letra = String.valueOf(attendee.getName(mContext).charAt(0));
                holder.noImage.setText(letra);
            } else {
                // Cleared explicitly so a recycled holder does not show the previous attendee's
                // initial.
                holder.noImage.setText("");
            }
            holder.noImage.setAlpha((float)0.7);
            // The cast requires the placeholder's XML background to be a GradientDrawable; it is
            // recoloured in place with the colour stored in preferences.
            GradientDrawable background = (GradientDrawable) holder.noImage.getBackground();
            background.setColor(PreferencesNorralix.getColor(mContext));
            holder.noImage.setBackground(background);
        }

        // An empty first name is taken to mean a deleted user, whose other fields are blanked.
        if (!attendee.getName(mContext).equals("")) {

            holder.name.setText(attendee.getName(mContext) + " " +attendee.getLastName(mContext));
            holder.company.setText(attendee.getCompany(mContext));
            holder.position.setText(attendee.getPosition(mContext));
        } else {
            holder.name.setText(mContext.getResources().getString(R.string.user_deleted));
            holder.company.setText("");
            holder.position.setText("");
        }

        // A fresh shape is built on each bind. Corner radius and stroke width are in pixels, not
        // dp.
        GradientDrawable shape =  new GradientDrawable();
        shape.setCornerRadius( 16 );
        shape.setStroke(1, mContext.getResources().getColor(R.color.gris_inputs_focus));
        shape.setColor(Color.WHITE);
        holder.container.setBackground(shape);
    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }

}
