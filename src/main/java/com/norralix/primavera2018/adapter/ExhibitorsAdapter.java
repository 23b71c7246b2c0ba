/*
 * Lists Attendee items as rows from item_listview_exhibitor that show the full name and an avatar,
 * and reports a tapped row's Attendee through OnItemClickListener. The name and image are read
 * using the stored Context, because the Attendee getters take it as an argument.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.model.Attendee;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ExhibitorsAdapter extends RecyclerView.Adapter<ExhibitorsAdapter.MyViewHolder> {
    private final OnItemClickListener listener;
    private ArrayList<Attendee> attendeeArrayList;
    private Context mContext;

    public ExhibitorsAdapter(Context mContext, ArrayList<Attendee> attendeeArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_exhibitor, parent, false);

        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Attendee attendee = attendeeArrayList.get(position);

        // bind replaces the click listener on every call because holders are reused for other
        // positions.
        holder.bind(attendee, listener);

        // The first and last name are joined by one space, so an empty last name leaves a trailing
        // space.
        holder.nameAttendee.setText(attendee.getName(mContext)+" "+attendee.getLastName(mContext));

        // getImg must not return null, since equals is called on it. A non-empty value is loaded
        // with a placeholder that shows until the image arrives. An empty value cancels any
        // pending load for this recycled view and shows the flat avatar instead.
        if(!attendee.getImg(mContext).equals("")) {
            Picasso.get().load(attendeeArrayList.get(position).getImg(mContext)).placeholder(R.drawable.ic_image_placeholder).into(holder.imageAttendee);
        }else{
            Picasso.get().cancelRequest(holder.imageAttendee);
            holder.imageAttendee.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

    }

    @Override
    public int getItemCount() {

        return attendeeArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageAttendee;
        public TextView nameAttendee;

        public MyViewHolder(View view) {
            super(view);

            this.imageAttendee = (ImageView)view.findViewById(R.id.item_image_exhibitor);
            this.nameAttendee = (TextView)view.findViewById(R.id.item_name_exhibitor);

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

    public interface OnItemClickListener {
        void onItemClick(Attendee attendee);
    }

}
