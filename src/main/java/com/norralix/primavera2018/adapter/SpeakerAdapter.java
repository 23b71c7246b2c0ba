/*
 * Feeds a RecyclerView with one row per Speaker, choosing a tablet or a phone row layout from
 * PreferencesApp.isTablet. onCreateViewHolder inflates the layout, the MyViewHolder constructor
 * looks up the views of that layout, and onBindViewHolder fills them. All three make the same
 * isTablet check, so they must agree, or a bind would touch fields that were never looked up. Each
 * bind also attaches a click handler that passes the row's Speaker to the OnItemClickListener
 * given to the constructor. Empty strings from Speaker hide the matching view or layout, and each
 * branch sets visibility both ways because rows are recycled.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.Speaker;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SpeakerAdapter extends RecyclerView.Adapter<SpeakerAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * The list passed in is stored as is. Items are read by index on every bind, and its size is
     * the row count.
     */
    private ArrayList<Speaker> speakerArrayList;
    /**
     * Receives the Speaker of a tapped row. It is shared by every holder through bind.
     */
    private final OnItemClickListener listener;

    /**
     * Holds the child views of one row. Only the fields of the layout in use are assigned. On a
     * tablet imageView and the two layouts stay null; on a phone the country, info and letter
     * views stay null.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView nameAttendee, companyAttendee, positionAttendee, countryAttendee, info_text, noImageAttendee;
        CircleImageView imageAttendee;
        ImageView imageAttendeeTablet, info_image, imageView;
        LinearLayout positionLayout,companyLayout;

        public MyViewHolder(View view) {
            super(view);

            // Repeats the test from onCreateViewHolder, so the ids searched here match the layout
            // that was inflated there.
            if(PreferencesApp.isTablet(mContext)){

                imageAttendeeTablet = (ImageView) view.findViewById(R.id.itemImageContactAdapter);
                positionAttendee = (TextView) view.findViewById(R.id.itemPositionContact);
                countryAttendee = (TextView) view.findViewById(R.id.itemCountryContact);
                info_text = (TextView) view.findViewById(R.id.itemInfoContact);
                info_image = (ImageView) view.findViewById(R.id.itemInfoImageContact);

                nameAttendee = (TextView) view.findViewById(R.id.itemNameContactAttendee);
                companyAttendee = (TextView) view.findViewById(R.id.itemCompanyContact);
                noImageAttendee = (TextView) view.findViewById(R.id.itemNoImageExplore);
            }
            else {
                imageView = view.findViewById(R.id.speaker_item_photo);
                nameAttendee = (TextView) view.findViewById(R.id.speaker_item_name);
                companyAttendee = (TextView) view.findViewById(R.id.speaker_item_company);
                positionAttendee = (TextView) view.findViewById(R.id.speaker_item_position);
                companyLayout = view.findViewById(R.id.speaker_item_company_layout);
                positionLayout = view.findViewById(R.id.speaker_item_position_layout);
            }
        }

        /**
         * Replaces the row's click handler on every bind, so a recycled row reports the speaker it
         * shows now rather than the one it was created for.
         */
        public void bind(final Speaker speaker, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(speaker);
                }
            });
        }
    }

    public SpeakerAdapter(Context mContext, ArrayList<Speaker> speakerArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.speakerArrayList = speakerArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Picks the row layout; the holder constructor and onBindViewHolder make the same test to
        // know which views exist.
        if(PreferencesApp.isTablet(mContext)){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_speaker_tablet, parent, false);
            return new MyViewHolder(itemView);
        }
        else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_speaker, parent, false);
            return new MyViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.bind(speakerArrayList.get(position), listener);
        final Speaker speaker = speakerArrayList.get(position);
        if(PreferencesApp.isTablet(mContext)){
            // Joins the trimmed first and last name with one space, so an empty last name leaves a
            // trailing space: " Mar " and "" give "Mar ".
            holder.nameAttendee.setText(speaker.getName().trim() + " " + speaker.getLastname().trim());
            if (speaker.getCompany().equals(""))
                holder.companyAttendee.setVisibility(View.GONE);
            else {
                holder.companyAttendee.setVisibility(View.VISIBLE);
                holder.companyAttendee.setText(speaker.getCompany());
            }
            // The info text and icon take the event colour from PreferencesNorralix on every bind.
            holder.info_text.setTextColor(PreferencesNorralix.getColor(mContext));
            holder.info_image.setColorFilter(PreferencesNorralix.getColor(mContext), PorterDuff.Mode.SRC_ATOP);
            if (speaker.getPosition().equals(""))
                holder.positionAttendee.setVisibility(View.GONE);
            else {
                holder.positionAttendee.setVisibility(View.VISIBLE);
                holder.positionAttendee.setText(speaker.getPosition());
            }

            if (speaker.getCountry().equals(""))
                holder.countryAttendee.setVisibility(View.GONE);
            else {
                holder.countryAttendee.setVisibility(View.VISIBLE);
                holder.countryAttendee.setText(speaker.getCountry());
            }

            // With an image URL, Picasso loads it and the letter badge is hidden. Without one, the
            // image view turns INVISIBLE, keeping its space, and the letter badge is shown in its
            // place.
            if(!speaker.getImage().equals("")) {
                Picasso.get()
                        .load(speaker.getImage())
                        .into(holder.imageAttendeeTablet);
                holder.noImageAttendee.setVisibility(View.GONE);
                holder.imageAttendeeTablet.setVisibility(View.VISIBLE);

            } else {
                holder.noImageAttendee.setVisibility(View.VISIBLE);
                holder.imageAttendeeTablet.setVisibility(View.INVISIBLE);

                String letter;
                if(!speaker.getName().equals("")) {
                    // The badge takes the first character of the untrimmed name, so a name with a
                    // leading space gives a blank badge. An empty name shows "-".
                    letter = String.valueOf(speaker.getName().charAt(0));
                    holder.noImageAttendee.setText(letter);
                }
                else
                    holder.noImageAttendee.setText("-");

                holder.noImageAttendee.setAlpha(0.7f);
                // The cast requires the badge's background to be a GradientDrawable; any other
                // drawable throws ClassCastException. The shape is tinted with the event colour,
                // and the whole badge is drawn at 70% opacity.
                GradientDrawable bgShape = (GradientDrawable) holder.noImageAttendee.getBackground();
                bgShape.setColor(PreferencesNorralix.getColor(mContext));
                holder.noImageAttendee.setBackground(bgShape);
            }
        }
        else {
            holder.nameAttendee.setText(speaker.getName().trim() + " " + speaker.getLastname().trim());

            // On phones the whole company or position layout is hidden, not only its text.
            if (speaker.getCompany().equals(""))
                holder.companyLayout.setVisibility(View.GONE);
            else {
                holder.companyLayout.setVisibility(View.VISIBLE);
                holder.companyAttendee.setText(speaker.getCompany());
            }

            if (speaker.getPosition().equals(""))
                holder.positionLayout.setVisibility(View.GONE);
            else {
                holder.positionLayout.setVisibility(View.VISIBLE);
                holder.positionAttendee.setText(speaker.getPosition());
            }
            if(!speaker.getImage().equals("")) {
                Picasso.get()
                        .load(speaker.getImage())
                        .into(holder.imageView);
            } else {
                // Cancelling the pending load and clearing the drawable keeps a recycled row from
                // showing the previous speaker's photo, whether cached or arriving late.
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return speakerArrayList.size();
    }


    /**
     * Implemented by the caller. onItemClick gets the Speaker bound to the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(Speaker item);
    }
}
