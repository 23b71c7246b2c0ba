/*
 * Shows a list of Attendee entries in a RecyclerView, one row per attendee with full name, company
 * and a round avatar. The adapter keeps the caller's list and click listener from construction.
 * onCreateViewHolder inflates a row, and onBindViewHolder fills it from the attendee at that
 * position. Binding also wires the row's click so that it reports that attendee back to the
 * listener.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.CustomView.RoundedBitmap;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DelegatesAdapter extends RecyclerView.Adapter<DelegatesAdapter.MyViewHolder> {

    /**
     * Passed to every Attendee getter, which takes it as an argument, and used to look up the
     * fallback avatar drawable.
     */
    private Context mContext;
    private ArrayList<Attendee> attendeeArrayList;
    private final OnItemClickListener listener;

    /**
     * Keeps the list by reference, so binding and getItemCount always read its current contents.
     */
    public DelegatesAdapter(Context context, ArrayList<Attendee> attendeeArrayList,OnItemClickListener listener) {
        this.mContext = context;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameAttendee,companyAttendee;
        public CircleImageView imageAttendee;

        public MyViewHolder(View view) {
            super(view);
            nameAttendee = view.findViewById(R.id.itemNameContactAttendee);
            companyAttendee = view.findViewById(R.id.itemCompanyContact);
            imageAttendee = view.findViewById(R.id.itemImageContactAdapter);
        }

        /**
         * Runs on every bind because holders are recycled. The new listener replaces the old one,
         * so a tap reports the attendee now shown, not an earlier one.
         */
        public void bind(final Attendee attendee, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendee);
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_delegates, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.bind(attendeeArrayList.get(position), listener);
        // The row shows the trimmed first name, a space, then the trimmed last name, e.g. " Ana "
        // and "Ruiz " give "Ana Ruiz". If either part is null the text is cleared, so a recycled
        // row does not keep an earlier name.
        if(attendeeArrayList.get(position).getName(mContext)!=null && attendeeArrayList.get(position).getLastName(mContext)!=null){
            holder.nameAttendee.setText(attendeeArrayList.get(position).getName(mContext).trim() + " " + attendeeArrayList.get(position).getLastName(mContext).trim());
        }else {
            holder.nameAttendee.setText("");
        }
        // An empty company hides the line with GONE, which also removes its space. The other
        // branch makes it VISIBLE again for a recycled row.
        if(attendeeArrayList.get(position).getCompany(mContext).equals("")){
            holder.companyAttendee.setVisibility(View.GONE);
        }else {
            holder.companyAttendee.setVisibility(View.VISIBLE);
            holder.companyAttendee.setText(attendeeArrayList.get(position).getCompany(mContext));
        }
        // A non-empty image URL is loaded through Picasso with the rounded bitmap transform. An
        // empty one sets the default avatar, which also replaces any picture left from a previous
        // binding.
        if (!attendeeArrayList.get(position).getImg(mContext).equals("")) {
            Picasso.get().load(attendeeArrayList.get(position).getImg(mContext)).transform(new RoundedBitmap.BitmapTransform()).into(holder.imageAttendee);
        }else{
            holder.imageAttendee.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }
    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }

    /**
     * Implemented by the owner of the list to receive the attendee whose row was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(Attendee attendee);
    }
}
