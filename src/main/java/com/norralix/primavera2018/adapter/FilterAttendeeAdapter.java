/*
 * Shows one Spinner per Join, filled with that Join's option values below a first entry built from
 * its title. A tapped row's Join is reported through OnItemClickListener.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.DynamicJoin.Join;
import com.norralix.primavera2018.DynamicJoin.JoinOption;
import com.norralix.primavera2018.R;

import java.util.ArrayList;

public class FilterAttendeeAdapter extends RecyclerView.Adapter<FilterAttendeeAdapter.MyViewHolder> {
    private final OnItemClickListener listener;
    private ArrayList<Join> joinArrayList;
    private Context mContext;

    public FilterAttendeeAdapter(Context mContext, ArrayList<Join> joinArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.joinArrayList = joinArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_attendee, parent, false);

        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.bind(joinArrayList.get(position), listener);

        // Tints the spinner's background drawable with R.color.blanco on each bind. SRC_ATOP
        // colours only the drawable's visible pixels and keeps their transparency.
        holder.spinner.getBackground().setColorFilter(mContext.getResources().getColor(R.color.blanco), PorterDuff.Mode.SRC_ATOP);

        ArrayList<JoinOption> optionArrayList = joinArrayList.get(position).getJoinOptions();
        // The array has one more slot than there are options, because index 0 holds the title
        // entry and option s goes to s+1. With a title of Role and options A and B, the array is
        // Role ..., A, B. A Join with no options gives only the title entry.
        String opciones[] = new String[optionArrayList.size()+1];
        opciones[0] = joinArrayList.get(position).getTitle()+" ...";
        for (int s=0;s<optionArrayList.size();s++){
            opciones[s+1] = optionArrayList.get(s).getValue();
        }

        // A new ArrayAdapter is built on every bind, so setting it brings the spinner back to its
        // first entry, the title, whenever the row is rebound.
        ArrayAdapter<String> dataAdapterOptions = new ArrayAdapter<String>(mContext, R.layout.item_spinner_filter, opciones);
        dataAdapterOptions.setDropDownViewResource(R.layout.item_spinner_filter_content);
        holder.spinner.setAdapter(dataAdapterOptions);

    }

    @Override
    public int getItemCount() {

        return joinArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private Spinner spinner;

        public MyViewHolder(View view) {
            super(view);

            this.spinner = (Spinner)view.findViewById(R.id.filterRolItem);

        }

        /**
         * The listener is replaced on each bind, so a reused holder reports the Join now at its
         * position.
         */
        public void bind(final Join join, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(join);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Join join);
    }

}
