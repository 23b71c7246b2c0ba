/*
 * Lists each Join as a row made of its title, followed by "... ", and a flexbox row of tags built
 * from all of its options by JoinOptionTagAdapter. A click on any tag sends the Join to the single
 * listener. When the adapter is built with from_meetings, the first row hides its separator.
 */
package com.norralix.primavera2018.dynamicFilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.primavera2018.DynamicJoin.Join;
import com.norralix.primavera2018.DynamicJoin.JoinOption;
import com.norralix.primavera2018.R;

import java.util.List;

public class FilterAttendeeTagAdapter extends RecyclerView.Adapter<FilterAttendeeTagAdapter.AnimeViewHolder> {

    private List<Join> joins;
    private Context context;
    /**
     * When true, row 0 hides its separator; every other row shows it.
     */
    private boolean from_meetings;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(Join join);
    }

    public FilterAttendeeTagAdapter(List<Join> joins, boolean from_meetings, Context context, OnItemClickListener listener) {
        this.joins = joins;
        this.context = context;
        this.listener = listener;
        this.from_meetings = from_meetings;
    }

    @Override
    public int getItemCount() {
        return joins.size();
    }

    @NonNull
    @Override
    public AnimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_filter_tag, parent, false);

        return new AnimeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final AnimeViewHolder holder, int position) {
        // Both branches set the visibility because a recycled holder may keep it from another
        // position.
        if(this.from_meetings && position == 0){
            holder.separator.setVisibility(View.GONE);
        }else{
            holder.separator.setVisibility(View.VISIBLE);
        }

        final Join join = joins.get(position);
        // A title "Sector" is shown as "Sector... ".
        holder.textView.setText(join.getTitle()+"... ");

        // Every option of the Join is passed here, not only the selected ones. The callback
        // forwards whichever Join the tag adapter reports.
        JoinOptionTagAdapter joinOptionTagAdapter = new JoinOptionTagAdapter(join, join.getJoinOptions(), context, new JoinOptionTagAdapter.OnItemClickListener() {
            @Override
            public void onClick(Join join, JoinOption joinOption) {
                listener.onClick(join);
            }
        });
        // A new layout manager and tag adapter are set on every bind, so a recycled row shows only
        // the current Join's options.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this.context);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setNestedScrollingEnabled(false);
        holder.recyclerView.setAdapter(joinOptionTagAdapter);
    }


    /**
     * Caches the row's nested tag list, its title and its separator, so each bind can reach them
     * without looking them up again.
     */
    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public TextView textView;
        private LinearLayout separator;

        public AnimeViewHolder(View view) {
            super(view);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_filter_tag);
            textView = (TextView) view.findViewById(R.id.textview_filter_tag);
            separator = (LinearLayout) view.findViewById(R.id.filter_separator);
        }
    }
}
