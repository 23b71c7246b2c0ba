/*
 * Renders a vertical list of sponsor categories, each row showing the category name above a nested
 * grid of that category's sponsors, which Sponsor2Adapter builds. Tapping a row reports the
 * category through the supplied listener. Tapping a sponsor inside a grid records an interaction
 * and, when the stored event id is not 5143, opens DetailSponsorActivity with the full sponsor
 * list and the tapped sponsor's index in it. Category id 0 is handled apart from the others: its
 * grid always has two columns, and its viewCat section is hidden when no other category has
 * sponsors. A row whose own category has no sponsors is hidden entirely.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.DetailSponsorActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.CatSponsor2;
import com.norralix.primavera2018.model.Sponsor;

import java.util.ArrayList;

public class SponsorCategory2Adapter extends RecyclerView.Adapter<SponsorCategory2Adapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<CatSponsor2> catSponsorArrayList;
    /**
     * Flat list of sponsors across all categories. The detail screen receives this whole list and
     * an index into it, not an index into a single category's list.
     */
    private ArrayList<Sponsor> allSponsors;
    /**
     * Receives whole-row taps through bind; taps on sponsors in the nested grid go through the
     * inline Sponsor2Adapter listener instead.
     */
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(CatSponsor2 item);
        void onSponsorClick(Sponsor sponsor);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public RecyclerView recyclerView;
        public LinearLayout viewCat;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.item_sponsor_category_name);
            recyclerView =  view.findViewById(R.id.item_sponsor_category_sponsors);
            viewCat =  view.findViewById(R.id.item_sponsor_category);
        }

        public void bind(final CatSponsor2 catSponsor, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(catSponsor);
                }
            });
        }

        public void bindSponsor(final Sponsor sponsor, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSponsorClick(sponsor);
                }
            });
        }

    }


    public SponsorCategory2Adapter(Context mContext, ArrayList<Sponsor> allSponsors, ArrayList<CatSponsor2> catSponsorArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.catSponsorArrayList = catSponsorArrayList;
        this.listener = listener;
        this.allSponsors = allSponsors;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_sponsor_category, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final CatSponsor2 catSponsor = catSponsorArrayList.get(position);
        // Runs on every bind because a recycled holder would otherwise keep the click listener,
        // and so the category, of the row it showed before.
        holder.bind(catSponsor, listener);

        holder.title.setText(catSponsor.getName());

        // Category 0 ignores getColumns and uses two columns; for example, another category with
        // columns 3 lays out three sponsors per grid row. GridLayoutManager throws
        // IllegalArgumentException for a span count below 1, so getColumns must be at least 1.
        if (catSponsor.getId() == 0)
            holder.recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        else
            holder.recyclerView.setLayoutManager(new GridLayoutManager(mContext, catSponsor.getColumns()));

        // A fresh nested adapter is built on each bind, so a recycled holder never shows the
        // previous category's sponsors.
        Sponsor2Adapter adapter = new Sponsor2Adapter(mContext,catSponsor.getSponsors(), new Sponsor2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Sponsor sponsor) {
                // The interaction is recorded before the event check, so it is logged even when no
                // detail screen opens.
                AccesPageAPI analytics = new AccesPageAPI(mContext, 53);
                analytics.addInteractionContent(sponsor.getId());

                if (PreferencesNorralix.getIdEvent(mContext) != 5143) {
                    int sponsorId = sponsor.getId();
                    // Linear scan by id across all sponsors. If ids repeat, the last match wins;
                    // if no id matches, the index stays 0 and the detail screen opens at the first
                    // sponsor. For ids [4, 9, 7] and a tap on 7, the index is 2.
                    int indexClick = 0;
                    for (int i = 0; i < allSponsors.size(); i++) {
                        if (allSponsors.get(i).getId() == sponsorId) indexClick = i;
                    }
                    Log.e("loguesitosf3", "onItemClick: " + indexClick);
                    Intent intent = new Intent(mContext, DetailSponsorActivity.class);
                    Bundle mbundle = new Bundle();
                    // An ArrayList resolves to the Serializable overload of putExtra, so every
                    // Sponsor in the list must be serializable when the intent is sent.
                    intent.putExtra("listaSponsors", allSponsors);
                    intent.putExtra("indexSponsor", indexClick);
                    intent.putExtra("category", catSponsor.getName());

                    intent.putExtras(mbundle);
                    // No new-task flag is set, so mContext is expected to be an Activity context
                    // for this launch.
                    mContext.startActivity(intent);
                }
            }
        });

        holder.recyclerView.setAdapter(adapter);

        // For category 0, counts the sponsors in every other category. Other categories with 0 and
        // 0 sponsors hide the section; 0 and 3 show it. Both branches set visibility because
        // recycled holders may carry a GONE from an earlier row.
        if (catSponsor.getId() == 0) {
            int sponsors = 0;
            for (CatSponsor2 cat : catSponsorArrayList) if(cat.getId() != 0) sponsors += cat.getSponsors().size();
            if (sponsors == 0) holder.viewCat.setVisibility(View.GONE);
            else holder.viewCat.setVisibility(View.VISIBLE);

        } else holder.viewCat.setVisibility(View.VISIBLE);


        // Checked separately from the section above, so a category 0 that has its own sponsors
        // keeps its row visible even when its viewCat section is hidden.
        if (catSponsor.getSponsors().size() == 0) holder.itemView.setVisibility(View.GONE);
        else holder.itemView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return catSponsorArrayList.size();
    }

}
