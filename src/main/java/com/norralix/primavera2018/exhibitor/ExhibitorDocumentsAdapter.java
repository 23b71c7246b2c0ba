/*
 * Fills RecyclerView rows with Document entries, each showing a name, an optional description, a
 * format icon and a separator line. onCreateViewHolder inflates the row layout, onBindViewHolder
 * fills it and wires the click through MyViewHolder.bind to the listener passed to the
 * constructor. The adapter keeps the caller's list reference, so later changes to that list appear
 * only after the adapter is notified.
 */
package com.norralix.primavera2018.exhibitor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.documents.doc.Document;

import java.util.ArrayList;

public class ExhibitorDocumentsAdapter extends RecyclerView.Adapter<ExhibitorDocumentsAdapter.MyViewHolder> {

    private ArrayList<Document> documentArrayList;
    private Context mContext;
    /**
     * Receives the Document of a tapped row.
     */
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Document document);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, desc;
        private ImageView imageView;
        public View separator;

        public MyViewHolder(View itemView){
            super(itemView);

            title = itemView.findViewById(R.id.detail_exhibitor_document);
            desc = itemView.findViewById(R.id.detail_exhibitor_document_desc);
            imageView = itemView.findViewById(R.id.detail_exhibitor_document_image);
            separator = itemView.findViewById(R.id.separatorDocAgenda);
        }

        /**
         * Only the title gets the click listener, so taps on the icon or the description do
         * nothing. Each rebind replaces the earlier listener, so a recycled row always reports the
         * document it now shows.
         */
        public void bind(final Document document, final OnItemClickListener listener) {
            title.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(document);
                }
            });

        }
    }

    public ExhibitorDocumentsAdapter(Context context, ArrayList<Document> documentArrayList, OnItemClickListener listener) {
        this.mContext = context;
        this.documentArrayList = documentArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_exhibitor_document, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Document document = documentArrayList.get(position);
        holder.bind(document, listener);
        holder.title.setText(document.getName());
        // A "pdf" format gets the pdf icon and tint, "image" gets the image icon and its tint, and
        // any other format falls back to the pdf icon and tint. equals is called on getFormat
        // directly, so the format must not be null.
        if(document.getFormat().equals("pdf")){
            holder.imageView.setImageResource(R.drawable.ic_file_pdf);
            // setImageTintList needs API level 21 (Lollipop); on older devices the icon keeps its
            // drawable colour.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.imageView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#e02020")));
            }
        } else if(document.getFormat().equals("image")){
            holder.imageView.setImageResource(R.drawable.ic_file_image);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.imageView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#0091ff")));
            }
        }else {
            holder.imageView.setImageResource(R.drawable.ic_file_pdf);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.imageView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#e02020")));
            }
        }

        // An empty description hides the view with GONE so the row closes up; the VISIBLE branch
        // is needed because a recycled holder may arrive hidden from an earlier row.
        if(document.getDesc().equals("")){
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(document.getDesc());
        }

        // Only the last row hides its separator; with 4 documents, position 3 does. INVISIBLE
        // keeps the row height, and the VISIBLE branch restores a holder reused from a former last
        // position.
        if (position == documentArrayList.size() - 1) {
            holder.separator.setVisibility(View.INVISIBLE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return documentArrayList.size();
    }
}
