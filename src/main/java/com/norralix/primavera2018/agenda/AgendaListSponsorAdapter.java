/*
 * Binds each Sponsor of the given list to one row of item_agenda_list_sponsor. When the sponsor
 * has a logo URL, Picasso loads it into the image and the name is hidden; otherwise the image is
 * hidden and the name is shown. A tap on a row hands that Sponsor to the OnItemClickListener given
 * at construction. The list is read by position on every bind and its size is the item count, so
 * the caller owns it and must notify the adapter when it changes.
 */
package com.norralix.primavera2018.agenda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.model.Sponsor;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A horizontal strip of a session's sponsors (tablet agenda rows): the logo, or the name when the
 * sponsor has none.
 */
public class AgendaListSponsorAdapter extends RecyclerView.Adapter<AgendaListSponsorAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Sponsor> sponsorArrayList;
    private final OnItemClickListener listener;

    /**
     * Implemented by the screen that holds the strip, and called with the bound sponsor when its
     * row is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(Sponsor sponsor);
    }

    public AgendaListSponsorAdapter(Context mContext, ArrayList<Sponsor> sponsorArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.sponsorArrayList = sponsorArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo;
        public TextView name;

        public MyViewHolder(View view) {
            super(view);
            logo = view.findViewById(R.id.agenda_sponsor_logo);
            name = view.findViewById(R.id.agenda_sponsor_name);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_agenda_list_sponsor, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Sponsor sponsor = sponsorArrayList.get(position);
        // Null and "" both count as no logo, so a sponsor with an empty logo field shows its name
        // instead.
        boolean hasLogo = sponsor.getLogo() != null && !sponsor.getLogo().equals("");
        if (hasLogo) {
            Picasso.get().load(sponsor.getLogo()).into(holder.logo);
        }
        // Both visibilities are set on every bind because holders are recycled: a row that showed
        // a logo for one sponsor may next hold one without.
        holder.logo.setVisibility(hasLogo ? View.VISIBLE : View.GONE);
        holder.name.setVisibility(hasLogo ? View.GONE : View.VISIBLE);
        // The name is set even while hidden, so the text always belongs to the sponsor bound last.
        holder.name.setText(sponsor.getName());
        holder.itemView.setOnClickListener(v -> listener.onItemClick(sponsor));
    }

    @Override
    public int getItemCount() {
        return sponsorArrayList.size();
    }
}
