/*
 * Holds InteractiveMap items for a RecyclerView and inflates item_listview_interactive_map for
 * each row, taking the row count from the stored list. OnItemClickListener is the callback through
 * which ViewHolder.bind hands a tapped row's InteractiveMap to the owner.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.iMaps.InteractiveMap;

import java.util.ArrayList;

public class InteractiveMapsAdapter extends RecyclerView.Adapter<InteractiveMapsAdapter.MyViewHolder> {
    private final OnItemClickListener listener;
    private ArrayList<InteractiveMap> interactiveMapsArrayList;
    private Context mContext;

    public InteractiveMapsAdapter(Context mContext, ArrayList<InteractiveMap> interactiveMapsArrayList , final OnItemClickListener listener) {
        this.mContext = mContext;
        this.interactiveMapsArrayList = interactiveMapsArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_interactive_map, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final InteractiveMap interactiveMap = interactiveMapsArrayList.get(position);


    }

    @Override
    public int getItemCount() {

        // Returns the stored list's current size, so the owner must notify the adapter after
        // changing the list.
        return interactiveMapsArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView hour, date, title;
        public View separator;
        public ConstraintLayout header;

        public MyViewHolder(View view) {
            super(view);


        }

       /**
        * Installs a listener on the whole row that captures this map. Calling it again on a reused
        * holder replaces the earlier listener.
        */
       public void bind(final InteractiveMap interactiveMap, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(interactiveMap);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(InteractiveMap interactiveMap);
    }

}
