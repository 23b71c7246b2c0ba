/*
 * Shows a list of GameQR entries in a RecyclerView, one row per entry with its title and a check
 * icon for its scanned state. Each bound row forwards taps to the OnItemClickListener given to the
 * constructor, passing that row's GameQR. The row count always follows the size of the list held
 * by the adapter.
 */
package com.norralix.primavera2018.GameQR;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;

import java.util.ArrayList;

public class GameQRAdapter extends RecyclerView.Adapter<GameQRAdapter.MyViewHolder> {
    private ArrayList<GameQR> gameQRArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    public GameQRAdapter(Context mContext, ArrayList<GameQR> gameQRArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.gameQRArrayList = gameQRArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView logo, check;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.ic_meta_title);
            logo = view.findViewById(R.id.ic_meta_logo);
            check = view.findViewById(R.id.ic_meta_check);
        }

        /**
         * The click listener is set again on every bind, so a recycled row always reports the item
         * it currently shows.
         */
        public void bind(final GameQR gameQR, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(gameQR);
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_game_qr, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        GameQR gameQR = gameQRArrayList.get(position);
        holder.bind(gameQR, listener);
        holder.title.setText(gameQR.getTitle());
        // Only scanned == 1 counts as done (green check icon); any other value, including 0, shows
        // the grey icon. Both branches set the image and the tint, so a recycled holder never
        // keeps the previous row's look.
        if(gameQR.getScanned() == 1){
            holder.check.setImageResource(R.drawable.ic_check_meta_done);
            holder.check.setColorFilter(Color.parseColor("#2ecc71"));
        } else {
            holder.check.setImageResource(R.drawable.ic_check_meta);
            holder.check.setColorFilter(Color.parseColor("#b2b2b2"));
        }

    }

    /**
     * Implemented by the screen that owns the list; it receives the tapped GameQR.
     */
    public interface OnItemClickListener {
        void onItemClick(GameQR item);
    }

    @Override
    public int getItemCount() {
        return gameQRArrayList.size();
    }
}
