/*
 * Shows a list of Document records in a RecyclerView, one inflated row per item with its name, an
 * optional description and a format-dependent icon on a rounded coloured background. The owner
 * builds the adapter with a context, a starting list and a click callback, and can later swap the
 * list through setDocuments, which redraws every row. Each bind attaches a new click handler to
 * the row, and that handler passes the row's Document back to the callback.
 */
package com.norralix.primavera2018.documents;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.documents.doc.Document;

import java.util.List;

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.MyViewHolder> {

    /**
     * Used only to look up the drawables and colours for the icon in onBindViewHolder.
     */
    private Context mContext;
    /**
     * Held by reference, not copied, and may be null, in which case getItemCount reports zero
     * rows.
     */
    private List<Document> documentArrayList;
    private final OnItemClickListener listener;

    /**
     * Replaces the whole list and calls notifyDataSetChanged, so every visible row is rebound at
     * once instead of being updated item by item.
     */
    void setDocuments(List<Document> document) {
        this.documentArrayList = document;
        notifyDataSetChanged();
    }

    public DocumentsAdapter(Context mContext, List<Document>  documentArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.documentArrayList = documentArrayList;
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Document item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, desc;
        public ImageView image;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.documents_title);
            desc = (TextView) view.findViewById(R.id.documents_desc);
            image = (ImageView) view.findViewById(R.id.documents_image);
        }
        /**
         * Setting the listener on every bind overwrites the one left from the view's previous
         * document, so a recycled row reports the item it now shows.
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



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_document, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The listener is bound first, then the texts, visibility and icon are set from the same
        // list position.
        holder.bind(documentArrayList.get(position), listener);

        holder.desc.setText(documentArrayList.get(position).getDesc());
        holder.title.setText(documentArrayList.get(position).getName());

        // Visibility is set both ways because views are recycled: a row hidden for an empty
        // description must be shown again when it is reused for a document with text.
        if (documentArrayList.get(position).getDesc().equals("")) {
            holder.desc.setVisibility(View.GONE);
        }
        else {
            holder.desc.setVisibility(View.VISIBLE);
        }
        // Format strings are matched exactly and case-sensitively: "pdf" and "image" each get
        // their own icon and colour, and any other value, for example "PDF" or "docx", takes the
        // default icon and colour.
        switch (documentArrayList.get(position).getFormat()) {
            case "pdf":
                holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_doc_pdf));
                GradientDrawable NewsGradient = new GradientDrawable();
                NewsGradient.setColor(mContext.getResources().getColor(R.color.red_scanner));
                // The radius is in pixels; with 100 px, an icon up to 200 px on its shorter side
                // gets fully rounded ends.
                NewsGradient.setCornerRadius(100);
                holder.image.setBackground(NewsGradient);
                break;
            case "image":
                holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_doc_image));
                GradientDrawable NewsGradient2 = new GradientDrawable();
                NewsGradient2.setColor(mContext.getResources().getColor(R.color.colorNorralix));
                NewsGradient2.setCornerRadius(100);
                holder.image.setBackground(NewsGradient2);
                break;
            default:
                holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_documents));
                GradientDrawable NewsGradient3 = new GradientDrawable();
                NewsGradient3.setColor(mContext.getResources().getColor(R.color.gris_inputs_focus));
                NewsGradient3.setCornerRadius(100);
                holder.image.setBackground(NewsGradient3);
                break;
        }
    }


    @Override
    public int getItemCount() {
        // A null list shows an empty RecyclerView instead of throwing.
        if (documentArrayList == null) {
            return 0;
        }
        else {
            return documentArrayList.size();
        }
    }
}
