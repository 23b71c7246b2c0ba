/*
 * Lists surveys as rows showing a title, an optional description and a round grey image
 * background, and reports a tapped survey to the listener. Each row's status icons are reset to
 * the same fixed state on every bind: lock and done hidden, arrow shown.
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
import com.norralix.primavera2018.model.Survey;

import java.util.ArrayList;

public class SurveysAdapter extends RecyclerView.Adapter<SurveysAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Survey> surveyArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Survey item);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, desc;
        /**
         * lock, done and arrow are status icons; this adapter always hides the first two and shows
         * the arrow.
         */
        public ImageView image, lock,done,arrow;
        public RelativeLayout image_background;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.surveys_title);
            desc = (TextView) view.findViewById(R.id.surveys_desc);
            image = (ImageView) view.findViewById(R.id.surveys_image);
            lock = (ImageView) view.findViewById(R.id.surveys_lock);
            done = (ImageView) view.findViewById(R.id.surveys_done);
            arrow = (ImageView) view.findViewById(R.id.surveys_arrow);
            image_background = (RelativeLayout) view.findViewById(R.id.surveys_image_background);
        }

        public void bind(final Survey survey, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(survey);
                }
            });
        }

    }


    public SurveysAdapter(Context mContext, ArrayList<Survey> surveyArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.surveyArrayList = surveyArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_survey, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Set on every bind so a recycled row reports its current survey.
        holder.bind(surveyArrayList.get(position), listener);

        holder.desc.setText(surveyArrayList.get(position).getDesc());
        holder.title.setText(surveyArrayList.get(position).getName());

        // These values do not depend on the survey, so every row, recycled or new, ends up with
        // the same icon state.
        holder.lock.setVisibility(View.GONE);
        holder.done.setVisibility(View.GONE);
        holder.arrow.setVisibility(View.VISIBLE);

        // An empty description removes its view so the title takes its space. getDesc must not
        // return null, or equals throws.
        if(surveyArrayList.get(position).getDesc().equals("")) holder.desc.setVisibility(View.GONE);
        else holder.desc.setVisibility(View.VISIBLE);

        GradientDrawable shape =  new GradientDrawable();
        // A 100 px radius rounds any background up to 200 px across into a circle or pill. The
        // stroke and the fill share one colour, so no outline is visible.
        shape.setCornerRadius( 100 );
        shape.setStroke(1, Color.parseColor("#EAEAEA"));
        shape.setColor(Color.parseColor("#EAEAEA"));
        holder.image_background.setBackground(shape);
    }

    @Override
    public int getItemCount() {
        return surveyArrayList.size();
    }


}
