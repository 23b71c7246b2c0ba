/*
 * Binds Attendee rows for the attendee list of one speed-meeting session. onBindViewHolder fills
 * in the name, the company and either a photo loaded by Picasso or an initial in a tinted circle,
 * dims completed attendees, and picks a status icon. MyViewHolder.bind forwards each tap, with the
 * attendee and its photo view, to the caller's OnItemClickListener. Each photo view also gets a
 * transition name built from its position.
 */
package com.norralix.primavera2018.SpeedMeetings;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.CustomView.RoundedBitmap;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Lists attendees for one SPSession; each row gets a status icon computed from the attendee flags
 * and MapNorralixActivity.my_meetings.
 */
public class SMAttendeeAdapterRecycler extends RecyclerView.Adapter<SMAttendeeAdapterRecycler.MyViewHolder> {

    private Context mContext;
    private Activity mActivity;
    private ArrayList<Attendee> attendeeArrayList ;
    private final SMAttendeeAdapterRecycler.OnItemClickListener listener;
    /**
     * Only its id is read, to match entries in MapNorralixActivity.my_meetings against this
     * session.
     */
    private SPSession spSession;

    public SMAttendeeAdapterRecycler(Activity activity, Context mContext, SPSession session, ArrayList<Attendee> attendeeArrayList, SMAttendeeAdapterRecycler.OnItemClickListener listener ) {

        this.mContext = mContext;
        this.mActivity =  activity;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
        this.spSession = session;
    }

    public interface OnItemClickListener {
        /**
         * Receives the row's photo view along with the attendee; that view carries the transition
         * name set in onBindViewHolder.
         */
        void onItemClick(Attendee attendee, CircleImageView imageView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView nameAttendee,noImageAttendee,companyAttendee;
        public CircleImageView imageAttendee;
        public RelativeLayout relativeLayout;
        public ImageView already;


        public MyViewHolder(View itemView) {
            super(itemView);
            imageAttendee = (CircleImageView) itemView.findViewById(R.id.itemImageContactAdapter);
            nameAttendee = (TextView) itemView.findViewById(R.id.itemNameContactAttendee);
            companyAttendee = (TextView) itemView.findViewById(R.id. itemCompanyContact);

            already = (ImageView) itemView.findViewById(R.id.itemMeetingAlready);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.itemAllItem);

            noImageAttendee = (TextView) itemView.findViewById(R.id.itemNoImageExplore);
        }

        public void bind(final Attendee attendee, final SMAttendeeAdapterRecycler.OnItemClickListener listener) {
            // The listener is replaced on each bind, so a recycled row reports the attendee at its
            // current position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendee,imageAttendee);
                }
            });
        }

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_attendee,parent,false);
        return new SMAttendeeAdapterRecycler.MyViewHolder((view));
    }

    @Override
    public void onBindViewHolder(final SMAttendeeAdapterRecycler.MyViewHolder holder, final int position) {

        holder.bind(attendeeArrayList.get(position), listener);

        Attendee attendee = attendeeArrayList.get(position);

        // Each name part is trimmed separately and the parts are joined with one space, so an
        // empty last name leaves a trailing space.
        holder.nameAttendee.setText(attendeeArrayList.get(position).getName(mContext).trim() + " " + attendeeArrayList.get(position).getLastName(mContext).trim());
        // Both branches set visibility because rows are recycled and would otherwise keep the
        // previous attendee's state.
        if ( attendeeArrayList.get(position).getCompany(mContext).equals("")){
            holder.companyAttendee.setVisibility(View.GONE);
        }else {
            holder.companyAttendee.setVisibility(View.VISIBLE);
            holder.companyAttendee.setText(attendeeArrayList.get(position).getCompany(mContext));
        }

        // An empty image string falls back to the initial circle, where the photo view is made
        // INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (!attendeeArrayList.get(position).getImg(mContext).equals("")){
            Picasso.get()
                    .load(attendeeArrayList.get(position).getImg(mContext))
                    .transform(new RoundedBitmap.BitmapTransform())
                    .into(holder.imageAttendee);
            holder.noImageAttendee.setVisibility(View.GONE);
            holder.imageAttendee.setVisibility(View.VISIBLE);
        }else {
            holder.noImageAttendee.setVisibility(View.VISIBLE);
            holder.imageAttendee.setVisibility(View.INVISIBLE);

            if ( !attendeeArrayList.get(position).getName(mContext).equals("") ) {
                // Shows the first character of the name, for example "A" for "Ana"; an empty name
                // shows "-".
                String sINcircle = String.valueOf(attendeeArrayList.get(position).getName(mContext).charAt(0));
                holder.noImageAttendee.setText(sINcircle);
            }else{
                holder.noImageAttendee.setText("-");
            }

            holder.noImageAttendee.setAlpha((float) 0.7);
            // The cast requires this view's background in the layout to be a GradientDrawable; its
            // fill is tinted with the color stored in preferences.
            GradientDrawable hola = (GradientDrawable) holder.noImageAttendee.getBackground();
            hola.setColor(PreferencesNorralix.getColor(mContext)); // Change the color
            holder.noImageAttendee.setBackground(hola);

        }

        if ( attendee.getComplete() == 1){
            // Attendees whose complete value is 1 are drawn at 0.8 alpha; every other row is reset
            // to full opacity so recycled rows do not stay dimmed.
            holder.relativeLayout.setAlpha((float) 0.8);
        }else {
            holder.relativeLayout.setAlpha((float) 1.0);
        }

        // Reset on every bind, since every branch below sets an icon.
        holder.already.setVisibility(View.VISIBLE);

        // already meeting sent?
        if (attendee.getMe() == 1){
            // The checks run in order: getMe() equal to 1 gives a green check, then getAvailable()
            // equal to 0 gives a red dot, and only after both does my_meetings decide.
            holder.already.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check));
            holder.already.setColorFilter(mContext.getResources().getColor(R.color.green_scanner));
        }else if ( attendee.getAvailable() == 0){
            holder.already.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_mini_circle));
            holder.already.setColorFilter(mContext.getResources().getColor(R.color.red_scanner));
        }else {
            // Scans every entry of my_meetings. A match needs both this adapter's session id and
            // the attendee id; for example, attendee 12 in session 5 matches a meeting with
            // session 5 and user 12. A match gives a green check, and no match gives a dot tinted
            // verde.
            boolean isAlready = false;
            for  (SpeedMeeting meeting : MapNorralixActivity.my_meetings){
                if ( meeting.getSession() == spSession.getId() && meeting.getUser() == attendee.getId()){
                    isAlready = true;
                }
            }

            if ( isAlready == true){
                holder.already.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check));
                holder.already.setColorFilter(mContext.getResources().getColor(R.color.green_scanner));
            }else{
                holder.already.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_mini_circle));
                holder.already.setColorFilter(mContext.getResources().getColor(R.color.verde));
            }
        }

        // setTransitionName exists only from API 21. Each row gets a name unique within the list,
        // such as "profile3" for position 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.imageAttendee.setTransitionName("profile" + position);
        }

    }


    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }
}
