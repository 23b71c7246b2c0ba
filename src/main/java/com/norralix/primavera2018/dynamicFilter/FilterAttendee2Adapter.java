/*
 * Shows one row per Join with its title and a summary of its selected options, as plain text or as
 * a nested row of tags. onBindViewHolder first resets the row to a placeholder, then picks one of
 * three cases: a Join of type 6, a Join whose ref is "lang", or any other Join. The options with
 * getSelected() == 1 are passed to a JoinTagsAdapter, which sits in a flexbox RecyclerView inside
 * the row. A click on the row or on a tag sends the whole Join to the listener.
 */
package com.norralix.primavera2018.dynamicFilter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.primavera2018.DynamicJoin.Join;
import com.norralix.primavera2018.DynamicJoin.JoinOption;
import com.norralix.primavera2018.DynamicJoin.JoinTagsAdapter;
import com.norralix.primavera2018.R;

import java.util.ArrayList;
import java.util.List;

public class FilterAttendee2Adapter extends RecyclerView.Adapter<FilterAttendee2Adapter.AnimeViewHolder> {

    /**
     * Held by reference, so changes the caller makes to this list show up here only once the
     * adapter is notified.
     */
    private List<Join> joins;
    private Context context;
    /**
     * Called without a null check from both the row click and the tag click, so it must not be
     * null.
     */
    private final FilterAttendee2Adapter.OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(Join join);
    }

    public FilterAttendee2Adapter(List<Join> joins, Context context, FilterAttendee2Adapter.OnItemClickListener listener) {
        this.joins = joins;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return joins.size();
    }

    @NonNull
    @Override
    public FilterAttendee2Adapter.AnimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_filter_tag_2, parent, false);
        return new FilterAttendee2Adapter.AnimeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final FilterAttendee2Adapter.AnimeViewHolder holder, int position) {
        final Join join = joins.get(position);
        holder.bind(join, listener);

        // Every bind resets the option text, its alpha, and which of the two views is visible,
        // because a recycled holder may still show another Join's selection.
        holder.title.setText(join.getTitle());
        holder.option.setText(context.getResources().getString(R.string.select_option));
        holder.option.setAlpha(0.7f);
        holder.option.setVisibility(View.VISIBLE);
        holder.recyclerView.setVisibility(View.GONE);

        // Filled only by the type-6 branch and the default branch; for "lang" it stays empty, so
        // the tag adapter gets no options.
        ArrayList<JoinOption> joinOptionSelected = new ArrayList<>();

        // Type 6 collects every selected option. For example, selected values "A" and "B" give the
        // text "A, B", but the tag list is shown and the text view is hidden.
        if(join.getType() == 6){
            ArrayList<String> values = new ArrayList<>();
            for(JoinOption opt : join.getJoinOptions()) {
                if(opt.getSelected() == 1){
                    values.add(opt.getValue());
                    joinOptionSelected.add(opt);
                }
            }

            if(values.size() != 0) {
                holder.option.setText(TextUtils.join(", ", values));
                holder.option.setAlpha(1f);
                holder.option.setVisibility(View.GONE);
                holder.recyclerView.setVisibility(View.VISIBLE);
            }
        }else if(join.getRef().equals("lang")){
            String value = "";
            // Only one value is kept: if several options are selected, the last one wins, and with
            // none selected the value stays "".
            for(JoinOption opt : join.getJoinOptions()) {
                if(opt.getSelected() == 1){
                    value = opt.getValue();
                }
            }

            // The switch compares the trimmed value but replaces the untrimmed one, so " en" still
            // maps to R.string.en. Codes other than ca, es, en and pt are shown exactly as stored.
            switch (value.trim()) {
                case "ca":
                    value = context.getResources().getString(R.string.ca);
                    break;
                case "es":
                    value = context.getResources().getString(R.string.es);
                    break;
                case "en":
                    value = context.getResources().getString(R.string.en);
                    break;
                case "pt":
                    value = context.getResources().getString(R.string.pt);
                    break;
            }
            // An empty value leaves the "select option" placeholder at alpha 0.7.
            if(!value.equals("")) {
                holder.option.setText(value);
                holder.option.setAlpha(1f);
                holder.option.setVisibility(View.VISIBLE);
                holder.recyclerView.setVisibility(View.GONE);
            }
        }else{
            // Each selected option is added to the tags; the text is overwritten on each match and
            // then hidden.
            for (JoinOption opt : join.getJoinOptions()) {
                if (opt.getSelected() == 1) {
                    joinOptionSelected.add(opt);

                    holder.option.setText(opt.getValue());
                    holder.option.setAlpha(1f);
                    holder.option.setVisibility(View.GONE);
                    holder.recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }

        // A new tag adapter is built on every bind, so the tags always reflect the Join bound at
        // this position.
        JoinTagsAdapter joinOptionTagAdapter = new JoinTagsAdapter(join, joinOptionSelected, context, new JoinTagsAdapter.OnItemClickListener() {
            @Override
            public void onClick(JoinOption joinOption) {
                // The clicked option is ignored; the listener gets the row's Join.
                listener.onClick(join);
            }
        });
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this.context);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        holder.recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is turned off so the inner tag list does not scroll on its own inside
        // the outer list.
        holder.recyclerView.setNestedScrollingEnabled(false);
        holder.recyclerView.setAdapter(joinOptionTagAdapter);
    }


    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public TextView title;
        public TextView option;

        public AnimeViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.filter_option_title);
            option = (TextView) view.findViewById(R.id.filter_option);
            recyclerView = (RecyclerView) view.findViewById(R.id.filter_recycler);
        }

        /**
         * The click listener is replaced on every bind, so a recycled row reports the Join it
         * currently shows.
         */
        public void bind(final Join join, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(join);
                }
            });
        }
    }
}
