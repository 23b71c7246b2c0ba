/*
 * Shows a list of BlankPage items as rows that carry only a title, and reports the tapped item to
 * the listener given in the constructor. On each bind, onBindViewHolder sets the title and,
 * through bind, replaces the row's click handler.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.model.BlankPage;

import java.util.ArrayList;

public class BlankPageAdapter extends RecyclerView.Adapter<BlankPageAdapter.MyViewHolder> {
    /**
     * Held by reference and read on every bind and count, so the caller must notify the adapter
     * after changing it.
     */
    private ArrayList<BlankPage> blankPageArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    /**
     * Listener para o click no item da list view
     */
    public interface OnItemClickListener {
        void onItemClick(BlankPage blankPage);
    }


    public BlankPageAdapter(Context context, ArrayList<BlankPage> blankPages, OnItemClickListener listener) {
        this.mContext = context;
        this.blankPageArrayList = blankPages;
        this.listener = listener;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_blank_page, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Rebinding the handler here makes a recycled row report the page at its current position.
        holder.bind(blankPageArrayList.get(position), listener);
        final BlankPage blankPage = blankPageArrayList.get(position);
        holder.title.setText(blankPage.getTitle());
    }


    @Override
    public int getItemCount() {
        return blankPageArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.blank_page_title);
        }

        /**
         * The listener is called without a null check, so the constructor must receive a non-null
         * one.
         */
        public void bind(final BlankPage blankPage, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(blankPage);
                }
            });
        }
    }
}
