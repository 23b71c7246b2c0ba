/*
 * Binds a list of attendees to RecyclerView rows and picks a tablet or phone row layout from
 * PreferencesApp.isTablet. Each row shows the name, the company, and either a rounded photo loaded
 * with Picasso or a coloured badge with the first letter of the name. On tablets a row also shows
 * a position, a tag taken from the attendee's JoinMain value, and a message button. The holder
 * looks up those three views only on tablets, so only the tablet branches of onBindViewHolder
 * touch them. A row tap calls onItemClick with the attendee and its photo view, and a message tap
 * calls openMessageAttendee.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.CustomView.RoundedBitmap;
import com.norralix.primavera2018.DynamicJoin.JoinMain;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AttendeeAdapterRecycler extends RecyclerView.Adapter<AttendeeAdapterRecycler.MyViewHolder>{
    /**
     * The caller's list is stored as is, not copied, and getItemCount and every bind read it
     * directly, so the caller's changes show once the adapter is notified.
     */
    private ArrayList<Attendee> attendeeArrayList;
    private Context mContext;
    /**
     * Receives both row taps and message taps. It is called without a null check, so it must be
     * non-null.
     */
    private final OnItemClickListener listener;

    /**
     * Listener para o click no item da list view
     */
    public interface OnItemClickListener {
        void onItemClick(Attendee attendee, CircleImageView images);
        void openMessageAttendee(Attendee attendee);
    }


    public AttendeeAdapterRecycler(Context context, ArrayList<Attendee> attendees, OnItemClickListener listener) {
        this.mContext = context;
        this.attendeeArrayList = attendees;
        this.listener = listener;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // The same tablet check runs in MyViewHolder, so the inflated layout and the views looked
        // up always match.
        if(PreferencesApp.isTablet(mContext)){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_attendee_tablet, parent, false);
            return new MyViewHolder(view);
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_attendee, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The click handler is replaced on every bind, so a recycled row reports the attendee it
        // now shows, not the one it showed before.
        holder.bind(attendeeArrayList.get(position), listener);
        holder.nameAttendee.setText(attendeeArrayList.get(position).getName(mContext).trim() + " " + attendeeArrayList.get(position).getLastName(mContext).trim());

        if(PreferencesApp.isTablet(mContext)) {
            // The button is made visible first because a recycled row may have been hidden by an
            // earlier attendee. Each rule below can then hide it again.
            holder.messageAttendee.setVisibility(View.VISIBLE);
            // The user's own row gets no message button. The id stored in preferences is parsed
            // with Integer.valueOf, so a non-numeric value would throw NumberFormatException.
            if(attendeeArrayList.get(position).getId() == Integer.valueOf(PreferencesNorralix.getId(mContext))){
                holder.messageAttendee.setVisibility(View.INVISIBLE);
            }
            if(!PreferencesNorralix.getPermsMessages(mContext)){
                holder.messageAttendee.setVisibility(View.INVISIBLE);
            }

            // A networking value of 2 on either the attendee or the event hides the button.
            if(attendeeArrayList.get(position).getNetworking() == 2 || PreferencesNorralix.getNetworkingActivated(mContext) == 2){
                holder.messageAttendee.setVisibility(View.INVISIBLE);
            }

            // The message handler is attached only while the button is visible after all three
            // rules.
            if(holder.messageAttendee.getVisibility() == View.VISIBLE) {
                holder.messageAttendee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured at bind time to look up the attendee to
                        // message.
                        listener.openMessageAttendee(attendeeArrayList.get(position));
                    }
                });
            }

            // INVISIBLE rather than GONE keeps the empty position's space in the tablet row.
            if (attendeeArrayList.get(position).getPosition(mContext).equals("")) {
                holder.positionAttendee.setVisibility(View.INVISIBLE);
            } else {
                holder.positionAttendee.setVisibility(View.VISIBLE);
                holder.positionAttendee.setText(attendeeArrayList.get(position).getPosition(mContext));
            }

            // The tag starts hidden and appears only when the attendee has a JoinMain with a
            // non-empty value.
            holder.tagAttendee.setVisibility(View.INVISIBLE);
            JoinMain joinMain = attendeeArrayList.get(position).getMain(mContext);
            if(joinMain != null) {
                if (!joinMain.getValue().equals("")) {
                    holder.tagAttendee.setVisibility(View.VISIBLE);
                    holder.tagAttendee.setText(joinMain.getValue());

                    // A new drawable on each bind keeps rows from sharing a background. An empty
                    // tag colour falls back to the event colour from PreferencesNorralix, and any
                    // other value must parse with Color.parseColor.
                    GradientDrawable gradientDrawableTag = new GradientDrawable();
                    if (joinMain.getColor().equals("")) {
                        gradientDrawableTag.setColor(PreferencesNorralix.getColor(mContext));
                    } else {
                        gradientDrawableTag.setColor(Color.parseColor(joinMain.getColor()));
                    }
                    gradientDrawableTag.setCornerRadius(50);
                    holder.tagAttendee.setBackground(gradientDrawableTag);
                    holder.tagAttendee.setTextColor(mContext.getResources().getColor(R.color.white));
                }
            }

        }

        // An empty company collapses with GONE on phones, but on tablets it becomes INVISIBLE so
        // the row keeps its shape.
        if(attendeeArrayList.get(position).getCompany(mContext).equals("")){
            holder.companyAttendee.setVisibility(View.GONE);

            if(PreferencesApp.isTablet(mContext)) {
                holder.companyAttendee.setVisibility(View.INVISIBLE);
            }

        } else {
            holder.companyAttendee.setVisibility(View.VISIBLE);
            holder.companyAttendee.setText(attendeeArrayList.get(position).getCompany(mContext));
        }
        // A non-empty image value is loaded through Picasso with the RoundedBitmap transform, and
        // the letter badge is hidden.
        if(!attendeeArrayList.get(position).getImg(mContext).equals("")){
            Picasso.get().load(attendeeArrayList.get(position).getImg(mContext)).transform(new RoundedBitmap.BitmapTransform()).into(holder.imageAttendee);
            holder.noImageAttendee.setVisibility(View.GONE);
            holder.imageAttendee.setVisibility(View.VISIBLE);
        } else {
            holder.noImageAttendee.setVisibility(View.VISIBLE);
            holder.imageAttendee.setVisibility(View.INVISIBLE);

            Log.e("holwiwnf", "onBindViewHolder: " + attendeeArrayList.get(position).getName(mContext));
            // The badge shows the first character of the untrimmed name, so "Ana" gives "A", and
            // an empty name gives "-".
            if(!attendeeArrayList.get(position).getName(mContext).equals("")) {
                String initial = String.valueOf(attendeeArrayList.get(position).getName(mContext).charAt(0));
                holder.noImageAttendee.setText(initial);
            } else {
                holder.noImageAttendee.setText("-");
            }
            holder.noImageAttendee.setAlpha(0.7f);
            // Reuses the background drawable that the layout gives this view, which therefore has
            // to be a GradientDrawable for the cast to work, and recolours it with the event
            // colour.
            GradientDrawable gradientDrawable = (GradientDrawable) holder.noImageAttendee.getBackground();
            gradientDrawable.setColor(PreferencesNorralix.getColor(mContext));
            holder.noImageAttendee.setBackground(gradientDrawable);

            // On tablets the empty photo view is removed entirely with GONE instead of only being
            // hidden.
            if(PreferencesApp.isTablet(mContext)) {
                holder.imageAttendee.setVisibility(View.GONE);
            }
        }

        // setTransitionName exists only from API 21 (Lollipop). The name is unique per position,
        // for example "profile3" for the fourth row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            holder.imageAttendee.setTransitionName("profile"+position);
        }
    }


    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }

    /**
     * An inner, non-static class, so the constructor can read the adapter's mContext.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imageAttendee;
        TextView nameAttendee;
        TextView companyAttendee;
        TextView noImageAttendee;
        TextView positionAttendee;
        TextView tagAttendee;
        LinearLayout messageAttendee;

        public MyViewHolder(View view) {
            super(view);
            imageAttendee = (CircleImageView) view.findViewById(R.id.itemImageContactAdapter);
            nameAttendee = (TextView) view.findViewById(R.id.itemNameContactAttendee);
            companyAttendee = (TextView) view.findViewById(R.id.itemCompanyContact);
            noImageAttendee = (TextView) view.findViewById(R.id.itemNoImageExplore);

            // Only tablet layouts contain these views. On phones the three fields stay null.
            if(PreferencesApp.isTablet(mContext)) {
                positionAttendee = (TextView) view.findViewById(R.id.itemPositionContact);
                tagAttendee = (TextView) view.findViewById(R.id.itemTagContact);
                messageAttendee = (LinearLayout) view.findViewById(R.id.itemMessageContact);
            }
        }

        public void bind(final Attendee attendee, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the photo view along with the attendee so the receiver can use it,
                    // for example as the source of a shared-element transition.
                    listener.onItemClick(attendee, imageAttendee);
                }
            });
        }
    }
}
