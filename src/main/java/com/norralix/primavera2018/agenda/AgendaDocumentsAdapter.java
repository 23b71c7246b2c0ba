package com.norralix.primavera2018.agenda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.documents.doc.Document;

import java.util.ArrayList;

/**
 * Lists the documents attached to an agenda item. Tapping a title hands that Document to the
 * listener.
 */
public class AgendaDocumentsAdapter extends RecyclerView.Adapter<AgendaDocumentsAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Document> documentArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Document item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View separator;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.detail_agenda_document);
            separator = view.findViewById(R.id.separatorDocAgenda);
        }

        public void bind(final Document item, final OnItemClickListener listener) {
            // The click listener sits on the title rather than the whole row, so only taps on the
            // text fire it.
            title.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }

    }


    public AgendaDocumentsAdapter(Context mContext, ArrayList<Document> documentArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.documentArrayList = documentArrayList;
        this.listener = listener;
    }

    @Override
    public AgendaDocumentsAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_agenda_document, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.bind(documentArrayList.get(position), listener);

        holder.title.setText(documentArrayList.get(position).getName());

        // The last row hides its separator so no line trails the list. INVISIBLE keeps the
        // separator's space, so every row keeps the same height.
        if(position == (documentArrayList.size() - 1)){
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
