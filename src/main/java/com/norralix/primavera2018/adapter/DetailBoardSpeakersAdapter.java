/*
 * Lists Speaker entries in a RecyclerView, each row showing a photo or a one-letter placeholder,
 * the full name, the company and a separator line. Rows are inflated in onCreateViewHolder and
 * filled in onBindViewHolder from the speaker at that position. Each bind also sets the row click
 * to report that speaker to the listener given at construction. The placeholder badge is tinted
 * with the colour returned by PreferencesNorralix.getColor.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.Speaker;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DetailBoardSpeakersAdapter extends RecyclerView.Adapter<DetailBoardSpeakersAdapter.MyViewHolder> {

    private Context mContext;
    private List<Speaker> speakers;
    private final OnItemClickListener listener;

    public DetailBoardSpeakersAdapter(Context context, List<Speaker> speakers,OnItemClickListener listener) {
        this.mContext = context;
        this.speakers = speakers;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name,company,noImage;
        public ImageView imageView;
        public View separator;

        public MyViewHolder(View view) {
            super(view);
            imageView =  view.findViewById(R.id.detail_board_user_image);
            name =  view.findViewById(R.id.detail_board_user_name);
            company =  view.findViewById(R.id.detail_board_user_company);
            separator = view.findViewById(R.id.separatorSpeakerAgenda);
            noImage = view.findViewById(R.id.itemNoImage);
        }

        /**
         * Called on each bind so that a recycled row always reports the speaker it currently
         * shows.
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

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_detail_board_attendee, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.bind(speakers.get(position), listener);
        if(speakers.get(position).getImage()!=null){
            // A non-empty image URL shows the photo and hides the letter badge. An empty one hides
            // the photo with INVISIBLE, which keeps its space in the layout, and shows the badge
            // in its place.
            if (!speakers.get(position).getImage().equals("")) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.noImage.setVisibility(View.GONE);
                Picasso.get().load(speakers.get(position).getImage()).into(holder.imageView);
            }else{

                holder.noImage.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.INVISIBLE);
                // The badge shows the first character of the name, e.g. "Marta" gives "M". An
                // empty name shows "-".
                if(!speakers.get(position).getName().equals("")){
                    String letra = String.valueOf(speakers.get(position).getName().charAt(0));
                    holder.noImage.setText(letra);
                }else{
                    holder.noImage.setText("-");
                }
                // Draws the badge at 70% opacity.
                holder.noImage.setAlpha(0.7f);
                // The label's background must be a GradientDrawable for this cast to work.
                // setColor then tints it with the colour from PreferencesNorralix.
                GradientDrawable gradientDrawableedittext = (GradientDrawable) holder.noImage.getBackground();
                gradientDrawableedittext.setColor(PreferencesNorralix.getColor(mContext));
                holder.noImage.setBackground(gradientDrawableedittext);
            }
        }
        // Joins name and last name with one space, with no trimming.
        holder.name.setText(speakers.get(position).getName()+ " "+speakers.get(position).getLastname());
        holder.company.setText(speakers.get(position).getCompany());
        // Only the last row, at index size - 1, hides its separator, so no line is drawn below the
        // list. For 3 speakers only position 2 hides it. Every other row sets it VISIBLE again,
        // because holders are recycled.
        if (position==speakers.size()-1)
            holder.separator.setVisibility(View.INVISIBLE);
        else
            holder.separator.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return speakers.size();
    }
    /**
     * Implemented by the owner of the list to receive the speaker whose row was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(Speaker speaker);
    }
}
