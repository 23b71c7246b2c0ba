/*
 * Shows a list of tasks, each with its title, a points label and a tick icon tinted with the
 * colour stored in preferences, and reports a tapped task to the listener. The module value given
 * at construction decides whether a completed task shows the user's earned points or the task's
 * full points. An unfinished task shows "-- /" followed by its maximum points and an empty circle
 * instead of a check mark.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.Task;

import java.util.ArrayList;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Task> taskArrayList;
    private final OnItemClickListener listener;
    /**
     * Fixed at construction and read only when a done task's points label is built.
     */
    private int module;

    public interface OnItemClickListener {
        void onItemClick(Task item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title, points;
        private ImageView tick;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.task_title);
            tick = (ImageView) view.findViewById(R.id.task_tick_icon);
            points = (TextView) view.findViewById(R.id.task_points);
        }

        public void bind(final Task task, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(task);
                }
            });
        }

    }

    public TaskAdapter(int module, Context mContext, ArrayList<Task> taskArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.taskArrayList = taskArrayList;
        this.listener = listener;
        this.module = module;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_task_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Rebound each time so a recycled row reports the task it currently shows.
        holder.bind(taskArrayList.get(position), listener);
        holder.title.setText(taskArrayList.get(position).getTitle());

        holder.points.setTextColor(PreferencesNorralix.getColor(mContext));
        Log.e("moduleei", "onBindViewHolder: "+module);
        // done == 1 counts as completed; any other value counts as pending. For a task worth 10
        // where points_user is 7: module 1 or 3 shows "10/10", any other module shows "7/10", and
        // a pending task shows "-- /10".
        if(taskArrayList.get(position).getDone() == 1){
            if(module == 1 || module == 3){
                holder.points.setText(taskArrayList.get(position).getPoints()+"/"+taskArrayList.get(position).getPoints());
            }else
                holder.points.setText(taskArrayList.get(position).getPoints_user()+"/"+taskArrayList.get(position).getPoints());
        }else {
            holder.points.setText("-- /" + taskArrayList.get(position).getPoints());
        }

        // Both branches apply the same SRC_IN tint, so only the icon shape tells completed from
        // pending; the tint is reapplied on each bind for recycled rows.
        if (taskArrayList.get(position).getDone() == 1) {
            holder.tick.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check_circle));
            holder.tick.setColorFilter(PreferencesNorralix.getColor(mContext), PorterDuff.Mode.SRC_IN);
        } else {
            holder.tick.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_circle_empty));
            holder.tick.setColorFilter(PreferencesNorralix.getColor(mContext), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public int getItemCount() {
        return taskArrayList.size();
    }

}
