/*
 * Lists Document items as feed rows from item_feed_layout, binding each row's name and
 * description, and reports a tapped row's Document through OnItemClickListener. The adapter reads
 * the list it was given by position on each call.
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
import com.norralix.primavera2018.documents.doc.Document;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.MyViewHolder> {
    private final OnItemClickListener listener;
    private ArrayList<Document> documentArrayList;
    private Context mContext;

    public FeedAdapter(Context mContext, ArrayList<Document> documentArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.documentArrayList = documentArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feed_layout, parent, false);

        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The click listener is replaced on every bind, so a reused holder reports the document at
        // its current position.
        holder.bind(documentArrayList.get(position), listener);

        holder.name.setText(documentArrayList.get(position).getName());
        // The description view comes from R.id.item_feed_position in the layout.
        holder.description.setText(documentArrayList.get(position).getDesc());

    }

    @Override
    public int getItemCount() {

        // The count follows the stored list directly. After changing that list, the owner must
        // notify the adapter for the rows to update.
        return documentArrayList.size();
    }

    /**
     * Looks up every view of item_feed_layout once, when the row is inflated, so binding only has
     * to set values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name,description,text,likeText,commentText;
        public CircleImageView image;
        private ImageView likes,comments;

        public MyViewHolder(View view) {
            super(view);

            this.name = (TextView)view.findViewById(R.id.item_feed_name);
            this.description = (TextView)view.findViewById(R.id.item_feed_position);
            this.text = (TextView)view.findViewById(R.id.item_feed_text);
            this.likeText = (TextView)view.findViewById(R.id.item_feed_like_text);
            this.commentText = (TextView)view.findViewById(R.id.item_feed_comment_text);

            this.image = (CircleImageView) view.findViewById(R.id.item_feed_image);
            this.likes = (ImageView)view.findViewById(R.id.item_feed_like);
            this.comments = (ImageView)view.findViewById(R.id.item_feed_comment);


        }

        /**
         * Each call installs a fresh listener that captures this document and discards the one
         * from the holder's earlier use.
         */
        public void bind(final Document document, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(document);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Document document);
    }

}
