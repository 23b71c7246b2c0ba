/*
 * Keeps the list handed to the constructor and shows one row per element, so getItemCount follows
 * its size and each bind reads the page at its position; the rows are inflated from the parent's
 * context.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.sections.SectionPage;

import java.util.ArrayList;

/**
 * Shows one title per page of a section, in the row of BlankPageAdapter; tapping a row hands that
 * page to the listener.
 */
public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.MyViewHolder> {
    private ArrayList<SectionPage> sectionPageArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(SectionPage sectionPage);
    }

    /**
     * The context is not stored; the list is held as given, so later changes to it appear only
     * once the adapter is notified.
     */
    public SectionAdapter(Context context, ArrayList<SectionPage> sectionPageArrayList, OnItemClickListener listener) {
        this.sectionPageArrayList = sectionPageArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_blank_page, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final SectionPage sectionPage = sectionPageArrayList.get(position);
        holder.title.setText(sectionPage.getTitle());
        // A recycled holder may show another page, so its click listener is replaced on every
        // bind; it captures the bound SectionPage rather than the position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is not checked for null, so a caller must pass one.
                listener.onItemClick(sectionPage);
            }
        });
    }

    @Override
    public int getItemCount() {
        return sectionPageArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.blank_page_title);
        }
    }
}
