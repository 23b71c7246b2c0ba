/*
 * Renders InfoCell rows as a list with a circular state icon, a title and a value for each row. A
 * cell whose selected flag is 1 shows the selected icon tinted with the colour from
 * PreferencesNorralix. Any other cell shows an empty circle tinted with a fixed colour resource.
 * Taps are forwarded to the listener given at construction; this adapter never changes a cell's
 * selected flag itself.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.InfoCell;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class EventInfoAdapter extends RecyclerView.Adapter<EventInfoAdapter.MyViewHolder> {

    private List<InfoCell> infoCells;
    private final OnItemClickListener listener;
    private Context mContext;

    /**
     * Unlike the other adapters, this constructor takes the list before the context. The list is
     * kept by reference.
     */
    public EventInfoAdapter(List<InfoCell> infoCells, Context context, OnItemClickListener listener) {
        this.infoCells = infoCells;
        this.mContext = context;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView icon;
        public TextView title, value;

        public MyViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.info_icon);
            title = view.findViewById(R.id.info_title);
            value = view.findViewById(R.id.info_value);
        }

        /**
         * Reset on each bind so a recycled row reports the cell it now shows.
         */
        public void bind(final InfoCell infoCell, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(infoCell);
                }
            });
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_info, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        InfoCell infoCell = infoCells.get(position);
        holder.bind(infoCell, listener);
        String type = infoCell.getType();
        // Both branches replace the drawable and the colour filter, so a recycled row never keeps
        // the other state's look. SRC_IN keeps the icon's shape and fills it entirely with the
        // tint colour.
        if(infoCell.getSelected()==1){
            holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_selected));

            holder.icon.setColorFilter(PreferencesNorralix.getColor(mContext), android.graphics.PorterDuff.Mode.SRC_IN);
        }else{
            holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_circle_empty));
            holder.icon.setColorFilter(ContextCompat.getColor(mContext, R.color.blackEventsBox), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        holder.title.setText(infoCell.getTitle());
        holder.value.setText(infoCell.getValue());

    }

    @Override
    public int getItemCount() {
        // One row per cell.
        return infoCells.size();
    }

    public interface OnItemClickListener {
        void onItemClick(InfoCell infoCell);
    }
}
