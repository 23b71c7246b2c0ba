package com.norralix.primavera2018.agenda;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.model.CatAgenda;

import java.util.List;

/**
 * Category chips used to filter the agenda. Each chip's highlighted state comes from
 * CatAgenda.getSelected.
 */
public class AgendaFilterAdapter extends RecyclerView.Adapter<AgendaFilterAdapter.MyViewHolder> {

    private Context mContext;
    private List<CatAgenda> catAgendaList;
    private int type = 0;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(CatAgenda item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.item_recycler_video_filter_name);
        }

        public void bind(final CatAgenda item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }

    }




    public AgendaFilterAdapter(Context mContext, List<CatAgenda> catAgendaList,OnItemClickListener listener) {
        this.mContext = mContext;
        this.catAgendaList = catAgendaList;
        this.listener = listener;
    }

    void setType(int type){
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_video_filter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final CatAgenda catAgenda = catAgendaList.get(position);
        holder.bind(catAgenda, listener);
        holder.name.setText(catAgenda.getName());
        // Only the value 1 counts as selected; any other value draws the light border. Each bind
        // builds its own GradientDrawable, so rows never share one mutable background. The 10
        // radius and 4 stroke width are in pixels.
        if (catAgenda.getSelected() == 1){
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(10);
            shape.setStroke(4, Color.parseColor("#333333"));
            shape.setColor(Color.WHITE);
            holder.name.setBackground(shape);
        } else {
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(10);
            shape.setStroke(4, Color.parseColor("#e8e7e7"));
            shape.setColor(Color.WHITE);
            holder.name.setBackground(shape);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before its data arrives.
        if (catAgendaList == null) return 0;
        return catAgendaList.size();
    }
}
