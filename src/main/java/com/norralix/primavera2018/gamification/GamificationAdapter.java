/*
 * Shows gamification entries as coloured cards with a title, a description, a progress bar and a
 * collapsible list of tasks. For each bound row, the done-task count comes from TaskDAOImplem
 * against the EventDatabase, and the total comes from the entry itself. The task list is a nested
 * RecyclerView driven by a TaskAdapter built for that row. A tap on the card toggles the task list
 * and calls onItemClick. A tap on a task calls onTaskClick with the task and its parent entry.
 */
package com.norralix.primavera2018.gamification;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.adapter.TaskAdapter;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.TaskDAOImplem;
import com.norralix.primavera2018.model.Task;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class GamificationAdapter extends RecyclerView.Adapter<GamificationAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Gamification> gamificationArrayList;
    private final OnItemClickListener listener;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private TaskDAOImplem taskDAOImplem;

    /**
     * onItemClick fires on card taps with the bound position; onTaskClick fires on taps inside the
     * nested task list.
     */
    public interface OnItemClickListener {
        void onItemClick(Gamification item, int position);
        void onTaskClick(Gamification item, Task task);
    }

    public GamificationAdapter(Context mContext, ArrayList<Gamification> gamificationArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.gamificationArrayList = gamificationArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title, text;
        private RoundCornerProgressBar progressBar;
        private ImageView arrowDown;
        private CardView cardView;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.gamification_title);
            text = (TextView) view.findViewById(R.id.gamification_text);
            progressBar = (RoundCornerProgressBar) view.findViewById(R.id.gamificationProgressBar);
            arrowDown = (ImageView) view.findViewById(R.id.gamification_down_arrow);
            cardView = (CardView) view.findViewById(R.id.cardGamification);
        }

        public void bind(final Gamification item, final OnItemClickListener listener) {

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gamification_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // These DAO objects are assigned again on every bind, and the done-task query below needs
        // all three before it runs.
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(mContext);
        taskDAOImplem = daoFactory.createTaskDAOImplem();

        holder.bind(gamificationArrayList.get(position), listener);

        holder.cardView.setCardBackgroundColor(PreferencesNorralix.getColor(mContext));
        holder.title.setText(gamificationArrayList.get(position).getTitle());
        holder.text.setText(gamificationArrayList.get(position).getDesc());

        // The bar's maximum is the entry's total task count and its progress is the done count, so
        // 3 done of 10 fills three tenths of the bar.
        int numberTask = taskDAOImplem.getAllDoneTasks(gamificationArrayList.get(position).getId(), eventDatabase);
        holder.progressBar.setMax(gamificationArrayList.get(position).getTasks());
        holder.progressBar.setProgress(numberTask);

        // The inner list lives in the row layout, and a fresh layout manager and TaskAdapter are
        // attached on each bind, so a recycled row shows only this entry's tasks.
        RecyclerView recyclerView = (RecyclerView) holder.itemView.findViewById(R.id.listTasksGamification);
        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        Log.e("gemodulegami", "onBindViewHolder: "+gamificationArrayList.get(position).getModule() );
        // The TaskAdapter's own click callback is wrapped so the outer listener also learns which
        // gamification entry the tapped task belongs to.
        final TaskAdapter taskAdapter = new TaskAdapter(gamificationArrayList.get(position).getModule(), mContext, gamificationArrayList.get(position).getTaskArrayList(), new TaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Task item) {
                listener.onTaskClick(gamificationArrayList.get(position), item);
            }
        });
        // Nested scrolling is switched off for the inner list, leaving scrolling to the enclosing
        // NestedScrollView and the outer list.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(taskAdapter);
        // Decorations pile up on a reused RecyclerView, so the divider is added only when the view
        // has none yet.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SimpleDividerItemDecoration(mContext));
        }

        final NestedScrollView nestedScrollView = (NestedScrollView) holder.itemView.findViewById(R.id.tasksNested);
        // Every bind resets the row to collapsed with a down arrow, so a recycled view never
        // carries another entry's expanded state, and an entry that scrolls off screen and back
        // returns collapsed.
        nestedScrollView.setVisibility(NestedScrollView.GONE);
        holder.arrowDown.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_arrow_down));

        GradientDrawable gd = new GradientDrawable();
        // GradientDrawable takes this radius in pixels, so it is 16 px whatever the screen
        // density.
        gd.setCornerRadius(16);
        gd.setColor(mContext.getResources().getColor(R.color.white));
        recyclerView.setBackground(gd);

        // The listener is notified first, then visibility flips: a collapsed row expands and shows
        // the up arrow, an expanded row collapses and shows the down arrow. The position used is
        // the one captured when the row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(gamificationArrayList.get(position), position);
                if (nestedScrollView.getVisibility() == NestedScrollView.VISIBLE) {
                    holder.arrowDown.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_arrow_down));
                    nestedScrollView.setVisibility(NestedScrollView.GONE);
                } else {
                    holder.arrowDown.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_arrow_up));
                    nestedScrollView.setVisibility(NestedScrollView.VISIBLE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return gamificationArrayList.size();
    }


}
