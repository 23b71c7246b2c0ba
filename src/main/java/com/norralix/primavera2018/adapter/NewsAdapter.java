/*
 * Shows news items in a RecyclerView, one inflated row per item with a title, a formatted date and
 * the item's first image or a placeholder. A tap on a row passes that row's news item to the
 * listener given to the constructor.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.ParseLocalTime;
import com.norralix.primavera2018.model.News;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * The caller's list is held as is. getItemCount reads its size on each call, so outside
     * changes show only after a notify call on the adapter.
     */
    private ArrayList<News> newsArrayList;
    private final OnItemClickListener listener;


    public NewsAdapter(Context context, ArrayList<News> itemArrayList, OnItemClickListener listener) {
        this.mContext = context;
        this.newsArrayList = itemArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_news_adapter, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final News item = newsArrayList.get(position);

        // Binding on every call replaces the click handler left by the item this holder showed
        // before.
        holder.bind(item, listener);

        // Only the first image is used. With no images at all, the image view is GONE and the
        // placeholder is shown. Every branch sets both views, because a recycled holder may carry
        // the other state.
        if (item.getImageArrayList().size() == 0) {
            holder.imageNews.setVisibility(View.GONE);
            holder.emptyNews.setVisibility(View.VISIBLE);
        } else {
            if (!item.getImageArrayList().get(0).getImage().equals("")) {
                holder.emptyNews.setVisibility(View.GONE);
                holder.imageNews.setVisibility(View.VISIBLE);
                Picasso.get()
                        .load(item.getImageArrayList().get(0).getImage())
                        .into(holder.imageNews);
            } else {
                // An empty first image URL hides the image and shows the placeholder.
                holder.imageNews.setVisibility(View.GONE);
                holder.emptyNews.setVisibility(View.VISIBLE);
            }
        }

        holder.titleNews.setText(item.getTitle());
        holder.dateNews.setText(ParseLocalTime.getNewsDate(item.getDate()));

    }

    @Override
    public int getItemCount() {
        return newsArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageNews, emptyNews;
        private TextView titleNews, dateNews;

        public MyViewHolder(View view) {
            super(view);
            imageNews = (ImageView) view.findViewById(R.id.item_news_image);
            emptyNews = (ImageView) view.findViewById(R.id.empty_news_image);
            titleNews = (TextView) view.findViewById(R.id.news_title);
            dateNews = (TextView) view.findViewById(R.id.news_date);
        }

        public void bind(final News item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    /**
     * Implemented by the host screen to react to a tapped news item.
     */
    public interface OnItemClickListener {
        void onItemClick(News item);
    }

}
