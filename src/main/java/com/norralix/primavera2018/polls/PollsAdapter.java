/*
 * Binds Poll objects to RecyclerView rows, showing the question and styling each row from three
 * flags. closed dims the row and shows a closed icon, my_vote shows a voted mark on open polls,
 * and play switches the row to a highlighted style using the colour from PreferencesNorralix. Each
 * branch sets every property it touches in both outcomes, so recycled rows never keep an earlier
 * poll's look. Row taps go to the OnItemClickListener passed to the constructor.
 */
package com.norralix.primavera2018.polls;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;

import java.util.ArrayList;

public class PollsAdapter extends RecyclerView.Adapter<PollsAdapter.MyViewHolder> {

    private ArrayList<Poll> pollArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView voted, closed, icon;
        public LinearLayout linearLayout;

        public MyViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.item_poll_title);
            closed = (ImageView) view.findViewById(R.id.item_poll_closed);
            voted = (ImageView) view.findViewById(R.id.item_poll_voted);
            linearLayout = (LinearLayout) view.findViewById(R.id.item_poll_layout);
            icon = (ImageView) view.findViewById(R.id.item_poll_icon);
        }

        /**
         * The listener is set again on every bind, so a reused row reports the poll it now shows.
         */
        public void bind(final Poll poll, final PollsAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(poll);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Poll item);
    }

    public PollsAdapter(Context mContext, ArrayList<Poll> pollArrayList, PollsAdapter.OnItemClickListener listener) {
        this.mContext = mContext;
        this.pollArrayList = pollArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_poll, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Poll poll = pollArrayList.get(position);
        holder.title.setText(poll.getQuestion());
        holder.bind(poll, listener);
        // Only the value 1 counts as closed, and any other value is treated as open; a closed poll
        // hides the voted mark even if my_vote is set.
        if (poll.getClosed() == 1) {
            holder.linearLayout.setAlpha(0.5f); // Deshabilitado
            holder.closed.setVisibility(View.VISIBLE);
            holder.voted.setVisibility(View.GONE);
        } else {
            holder.linearLayout.setAlpha(1); // Habilitado
            holder.closed.setVisibility(View.GONE);
            // A my_vote of 0 hides the voted mark, and any non-zero value shows it.
            if (poll.getMy_vote() == 0) {
                holder.voted.setVisibility(View.GONE);
            } else {
                holder.voted.setVisibility(View.VISIBLE);
            }
        }
        // A play of 1 gives white icons and a white title over the event colour at 66% of its
        // alpha. Any other value gives a white background, a grey icon, a dark closed icon and a
        // voted mark tinted with the event colour.
        if (poll.getPlay() == 1) {
            Log.e("coliwi", "onBindViewHolder: " + PreferencesNorralix.getColor(mContext));
            String color = "7F" + PreferencesNorralix.getColor(mContext);
            holder.icon.setColorFilter(mContext.getResources().getColor(android.R.color.white));
            holder.linearLayout.setBackgroundColor(getColorWithAlpha(PreferencesNorralix.getColor(mContext), 0.66f));
            holder.title.setTextColor(mContext.getResources().getColor(android.R.color.white));
            holder.voted.setColorFilter(mContext.getResources().getColor(android.R.color.white));
            holder.closed.setColorFilter(mContext.getResources().getColor(android.R.color.white));
        } else {
            holder.icon.setColorFilter(mContext.getResources().getColor(R.color.gris_inputs_focus));
            holder.linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos));
            holder.voted.setColorFilter(PreferencesNorralix.getColor(mContext));
            holder.closed.setColorFilter(mContext.getResources().getColor(R.color.blackEventsBox));
        }

    }

    /**
     * Scales only the alpha channel by ratio and keeps red, green and blue unchanged; for example,
     * a fully opaque colour with alpha 255 and ratio 0.66 gets round(168.3) = 168.
     */
    private int getColorWithAlpha(int color, float ratio) {
        int newColor = 0;
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        newColor = Color.argb(alpha, r, g, b);
        return newColor;
    }

    @Override
    public int getItemCount() {
        return pollArrayList.size();
    }


}
