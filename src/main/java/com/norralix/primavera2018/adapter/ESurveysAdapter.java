/*
 * Displays ESurvey items as rows with a title, an optional description, a grey rounded icon
 * background and a status icon. The integer closed and done flags decide which icon shows. The
 * closed flag also decides whether the row reacts to taps: only a survey whose closed value is 0
 * gets a click handler, and that handler forwards it to the listener given at construction. Every
 * other visual state is set on each bind, so recycled rows do not keep values from earlier
 * surveys.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.model.ESurvey;

import java.util.ArrayList;

public class ESurveysAdapter extends RecyclerView.Adapter<ESurveysAdapter.MyViewHolder> {

    private Context mContext;
    private final OnItemClickListener listener;
    private ArrayList<ESurvey> surveyArrayList;

    public ESurveysAdapter(Context context, ArrayList<ESurvey> surveyArrayList,OnItemClickListener listener) {
        this.mContext = context;
        this.surveyArrayList = surveyArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title,desc;
        public ImageView image,lock,done,arrow;
        public RelativeLayout image_background;
        public MyViewHolder(View view) {
            super(view);
            title =  view.findViewById(R.id.surveys_title);
            desc =  view.findViewById(R.id.surveys_desc);
            image =  view.findViewById(R.id.surveys_image);
            lock = view.findViewById(R.id.surveys_lock);
            done = view.findViewById(R.id.surveys_done);
            arrow = view.findViewById(R.id.surveys_arrow);
            image_background = view.findViewById(R.id.surveys_image_background);
        }

        /**
         * A closed value of 0 makes the row clickable. Any other value clears the click listener,
         * so a recycled row cannot fire for a survey it showed before.
         */
        public void bind(final ESurvey survey,final OnItemClickListener listener) {
            if(survey.getClosed()==0){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(survey);
                    }
                });
            }else{
                itemView.setOnClickListener(null);
            }

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_survey, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.bind(surveyArrayList.get(position), listener);
        holder.desc.setText(surveyArrayList.get(position).getDesc());
        holder.title.setText(surveyArrayList.get(position).getName());
        // Picks the status icon. closed == 1 shows the lock. Otherwise done == 1 shows the done
        // mark, and any other case shows the arrow. Each branch sets all three views, so exactly
        // one of them is visible.
        if(surveyArrayList.get(position).getClosed()==1){
            holder.lock.setVisibility(View.VISIBLE);
            holder.done.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.GONE);
        }else{
            if(surveyArrayList.get(position).getDone()==1){
                holder.lock.setVisibility(View.GONE);
                holder.done.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
            }else{
                holder.lock.setVisibility(View.GONE);
                holder.done.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.VISIBLE);
            }
        }
        // An empty description is hidden with GONE so the title is not followed by a blank line.
        // The VISIBLE branch restores it for a recycled row.
        if (surveyArrayList.get(position).getDesc().equals("")){
            holder.desc.setVisibility(View.GONE);
        }else{
            holder.desc.setVisibility(View.VISIBLE);
        }
        // A new drawable is built on every bind. A corner radius of 100 px and a 1 px stroke in
        // the same colour as the fill give the icon a rounded, uniformly grey background.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(100);
        shape.setStroke(1,Color.parseColor("#EAEAEA"));
        shape.setColor(Color.parseColor("#EAEAEA"));
        holder.image_background.setBackground(shape);
    }

    @Override
    public int getItemCount() {
        // One row per survey. An empty list shows nothing.
        return surveyArrayList.size();

    }

    /**
     * Called only for surveys whose closed value is 0, since no other row has a click handler.
     */
    public interface OnItemClickListener {
        void onItemClick(ESurvey survey);
    }
}
