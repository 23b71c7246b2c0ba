/*
 * Feeds a RecyclerView with QANotSend entries, inflating one item_qa_not_send row per entry and
 * showing its name and question text. The adapter reads the caller's list directly rather than a
 * copy of it, so changes to that list appear only after the RecyclerView is notified.
 */
package com.norralix.primavera2018.qas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;

import java.util.ArrayList;

public class QANotSendAdapter extends RecyclerView.Adapter<QANotSendAdapter.QAViewHolder>{
    //ArrayList que contiene los elementos a mostrar en la lista
    private ArrayList<QANotSend> datos;

    /**
     * Kept only to pass on to bind, which does not read it.
     */
    private Context context;

    public QANotSendAdapter(ArrayList<QANotSend> datos, Context context) {
        this.datos = datos;
        this.context=context;
    }

    @Override
    public QAViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView attaches the view itself while the parent's
        // layout params still apply.
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_qa_not_send, parent, false);
        return new QAViewHolder(v);
    }

    @Override
    public void onBindViewHolder(QAViewHolder holder, int position) {
        // Seteamos los datos segun "position" en las viewHolders.
        // Los datos se obtienen del ArrayList "datos".
        holder.bind(datos.get(position), context) ;
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }

    /**
     * Looks up the two TextViews once per inflated view, so binding a reused row only sets the
     * text.
     */
    public class QAViewHolder extends RecyclerView.ViewHolder {
        private TextView name, question;

        public QAViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.itemNameNotSend);
            question = v.findViewById(R.id.itemTextNotSend);
        }

        public void bind(final QANotSend qaNotSend, Context context) {
            name.setText(qaNotSend.getName());
            question.setText( qaNotSend.getQuestion());

        }
    }
}
