/*
 * Lists DocumentFolder items in a RecyclerView, one row per folder showing only its name, and
 * hands the tapped folder to the callback given at construction. setFolders swaps the backing list
 * and redraws all rows, and a null list shows no rows.
 */
package com.norralix.primavera2018.documents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.documents.folder.DocumentFolder;

import java.util.List;

public class DocumentsFolderAdapter extends RecyclerView.Adapter<DocumentsFolderAdapter.MyViewHolder> {

    private Context mContext;
    private List<DocumentFolder> documentFolderArrayList;
    private final OnItemClickListener listener;

    /**
     * Stores the given list by reference and rebinds every visible row through
     * notifyDataSetChanged.
     */
    void setFolders(List<DocumentFolder> documentFolder) {
        this.documentFolderArrayList = documentFolder;
        notifyDataSetChanged();
    }

    public DocumentsFolderAdapter(Context mContext, List<DocumentFolder>  documentFolderArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.documentFolderArrayList = documentFolderArrayList;
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(DocumentFolder item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, desc;
        public ImageView image;

        public MyViewHolder(View view) {
            super(view);
            // Only the title view is looked up in the folder row layout, so desc and image stay
            // null and must not be used in onBindViewHolder.
            title = (TextView) view.findViewById(R.id.documents_title);
        }
        /**
         * Rebinding replaces the click handler left from the view's previous folder, so a recycled
         * row reports the folder it now shows.
         */
        public void bind(final DocumentFolder documentFolder, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(documentFolder);
                }
            });
        }
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_document_folder, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.bind(documentFolderArrayList.get(position), listener);

        // The name is the only field shown; the folder's id and order are not displayed.
        holder.title.setText(documentFolderArrayList.get(position).getName());
    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        if (documentFolderArrayList == null) {
            return 0;
        }
        else {
            return documentFolderArrayList.size();
        }
    }
}
