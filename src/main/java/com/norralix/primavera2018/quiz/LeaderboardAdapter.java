/*
 * Fills leaderboard rows from a list of LeaderBoard entries. Each row shows the attendee's full
 * name, company, and either a photo loaded with Picasso or a coloured initial badge. It also shows
 * the score and an mm:ss time, both tinted with the event colour from PreferencesNorralix. Tapping
 * a row hands that entry to the OnItemClickListener given to the constructor.
 */
package com.norralix.primavera2018.quiz;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.quiz.model.LeaderBoard;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder always read the caller's
     * current list contents.
     */
    private ArrayList<LeaderBoard> leaderBoardArrayList;
    private Context context;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(LeaderBoard leaderBoard);
    }

    public LeaderboardAdapter(ArrayList<LeaderBoard> leaderBoardArrayList, Context context, OnItemClickListener listener) {
        this.leaderBoardArrayList = leaderBoardArrayList;
        this.context = context;
        this.listener = listener;
    }


    @Override
    public LeaderboardAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_leaderboard, parent, false);

        return new LeaderboardAdapter.MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return leaderBoardArrayList.size();
    }


    @Override
    public void onBindViewHolder(LeaderboardAdapter.MyViewHolder holder, int position) {

        LeaderBoard leaderBoard = leaderBoardArrayList.get(position);

        // The click listener is set again on every bind, so a recycled holder reports the entry it
        // now shows, not the one it first held.
        holder.bind(leaderBoard, listener);

        if (leaderBoard.getAttendee() != null){
            holder.name.setText(leaderBoard.getAttendee().getName(context) + " " + leaderBoard.getAttendee().getLastName(context));
            holder.company.setText(leaderBoard.getAttendee().getCompany(context));

            // An empty image string switches the row to the letter badge; any other value is
            // loaded as an image into imageView.
            if (!leaderBoard.getAttendee().getImg(context).equals("")) {
                holder.noImage.setVisibility(View.INVISIBLE);
                holder.imageView.setVisibility(View.VISIBLE);
                Picasso.get().load(leaderBoard.getAttendee().getImg(context)).into(holder.imageView);
            }
            else{
                holder.imageView.setVisibility(View.INVISIBLE);
                holder.noImage.setVisibility(View.VISIBLE);

                if (!leaderBoard.getAttendee().getName(context).equals("")){
                    // The badge shows the first character of the first name, so a name starting
                    // with "M" shows "M"; an empty name shows "-".
                    String firstLetter = String.valueOf(leaderBoard.getAttendee().getName(context).charAt(0));
                    holder.noImage.setText(firstLetter);
                }
                else{
                    holder.noImage.setText("-");
                }

                holder.noImage.setAlpha(0.7f);

                // This cast needs the noImage background in the row layout to be a shape
                // (GradientDrawable). Its fill is then set to the event colour.
                GradientDrawable drawable = (GradientDrawable)holder.noImage.getBackground();
                drawable.setColor(PreferencesNorralix.getColor(context));
                holder.noImage.setBackground(drawable);
            }

        }
        else{
            holder.name.setText("");
            holder.company.setText("");
            // Stops any Picasso load still pending for this recycled view, so an image from an
            // earlier entry cannot land in a row that has no attendee.
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
            holder.noImage.setVisibility(View.INVISIBLE);
        }


        // The time is read as seconds, and any whole hours are dropped: 3725 gives 3725 % 3600 =
        // 125, 125 / 60 = 2 minutes, 3725 % 60 = 5 seconds, shown as "02:05".
        int minute = (leaderBoard.getTime() % 3600) / 60;
        int seconde = (leaderBoard.getTime() % 60);
        String time = String.format("%02d:%02d",minute, seconde);

        holder.points.setText(leaderBoard.getCorrect() + " pts");
        holder.time.setText(time);

        holder.points.setTextColor(PreferencesNorralix.getColor(context));
        holder.time.setTextColor(PreferencesNorralix.getColor(context));

    }

    /**
     * Looks up each row's views once, when the row is inflated, so onBindViewHolder can fill them
     * without searching again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView points;
        public TextView company;
        public TextView time;
        public TextView noImage;
        public ImageView imageView;



        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.leader_name);
            points = (TextView) view.findViewById(R.id.leader_points);
            imageView = (ImageView) view.findViewById(R.id.leader_image);
            time = (TextView) view.findViewById(R.id.leader_time);
            company = (TextView) view.findViewById(R.id.loader_company);
            noImage = (TextView) view.findViewById(R.id.noImage);
        }

        public void bind(final LeaderBoard leaderBoard, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(leaderBoard);
                }
            });
        }

    }
}
