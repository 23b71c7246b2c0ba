/*
 * Binds each Board of the list to a row of item_recycler_board. Each row shows a circular image
 * loaded by Picasso or the boards icon, the name, the description, and a badge for the unread
 * count. Each bind also installs a click listener on the row that hands its Board to the listener
 * given at construction. The list is kept by reference and read per position, so the caller
 * changes it and then notifies the adapter.
 */
package com.norralix.primavera2018.boards;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.Board;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Lists channels with image, name, description and, when readed (the unread count) is above 0,
 * that count in a badge of the event colour. A tap passes the Board to the listener.
 */
public class NewBoardRecyclerAdapter extends RecyclerView.Adapter<NewBoardRecyclerAdapter.MyViewHolder> {

    private Context mContext;
    private List<Board> boardList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Board board);
    }

    public NewBoardRecyclerAdapter(Context context, List<Board> boardList, OnItemClickListener listener) {
        this.mContext = context;
        this.boardList = boardList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView image;
        public TextView name, desc, news;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_board_image);
            name = view.findViewById(R.id.item_board_name);
            desc = view.findViewById(R.id.item_board_desc);
            news = view.findViewById(R.id.item_board_news);
        }

        /**
         * Runs on every bind, so a recycled row's listener is replaced with one for its new board.
         */
        public void bind(final Board board, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(board);
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_board, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Every view is set on each bind, because a recycled holder keeps whatever the previous
        // board left in it.
        Board board = boardList.get(position);
        holder.bind(board, listener);
        holder.name.setText(board.getName());
        holder.desc.setText(board.getDesc());
        if (board.getImage() != null && !board.getImage().equals("")) {
            // The placeholder shows the boards icon while the image loads.
            Picasso.get().load(board.getImage()).placeholder(R.drawable.ic_menu_boards).into(holder.image);
        } else {
            // Cancelling stops a still-pending load for the row's previous board from landing over
            // the icon after the holder is reused.
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.ic_menu_boards);
        }
        // A count of 0 or less hides the badge. A count of 5 shows "5" on a rounded background in
        // the event colour.
        if (board.getReaded() > 0) {
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(100);
            shape.setColor(PreferencesNorralix.getColor(mContext));
            holder.news.setBackground(shape);
            holder.news.setText(String.valueOf(board.getReaded()));
            holder.news.setVisibility(View.VISIBLE);
        } else {
            holder.news.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return boardList.size();
    }
}
