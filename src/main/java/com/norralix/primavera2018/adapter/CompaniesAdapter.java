/*
 * Lists company names grouped under letter headers, and supplies the fast-scroll section text
 * through getSectionText. A header shows only where a name's first character, with accents removed
 * and case ignored, differs from the previous row's, so the list must already be sorted for the
 * groups to hold together. Names that start with anything other than a letter or digit share one
 * "#" header. Every name must be non-empty, since charAt(0) is called on each one.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.l4digital.fastscroll.FastScroller;
import com.norralix.primavera2018.R;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class CompaniesAdapter extends RecyclerView.Adapter<CompaniesAdapter.MyViewHolder> implements FastScroller.SectionIndexer {
    private ArrayList<String> stringArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    /**
     * Listener para o click no item da list view
     */
    public interface OnItemClickListener {
        void onItemClick(String string);
    }


    public CompaniesAdapter(Context context, ArrayList<String> companyNames, OnItemClickListener listener) {
        this.mContext = context;
        this.stringArrayList = companyNames;
        this.listener = listener;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_companies, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.bind(stringArrayList.get(position), listener);
        String letter = String.valueOf(stringArrayList.get(position).charAt(0));
        // NFD splits an accented letter into its base letter and a combining mark, which the regex
        // then removes, so "Émile" and "Eagle" both fall under "E".
        letter = Normalizer.normalize(letter, Normalizer.Form.NFD);
        letter = letter.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

        // Only the row directly above is compared, so the result depends on the list order.
        if(position > 0) {
            String previousLetter = String.valueOf(stringArrayList.get(position - 1).charAt(0));
            previousLetter = Normalizer.normalize(previousLetter, Normalizer.Form.NFD);
            previousLetter = previousLetter.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
            // Case-insensitive, so "apple" following "Alpha" stays in the same group without a new
            // header.
            if(letter.equalsIgnoreCase(previousLetter)) {
                holder.header.setVisibility(View.GONE);
            } else {
                // A letter or digit starts its own upper-cased header, so "3M" gets "3".
                if(Pattern.matches("[a-zA-Z0-9]+", String.valueOf(letter.charAt(0)))) {
                    holder.header.setVisibility(View.VISIBLE);
                    holder.header.setText(letter.toUpperCase());
                } else if(Pattern.matches("[a-zA-Z0-9]+", String.valueOf(previousLetter.charAt(0)))) {
                    holder.header.setVisibility(View.VISIBLE);
                    holder.header.setText("#");
                } else {
                    holder.header.setVisibility(View.GONE);
                }
            }
        } else {
            // The first row always shows a header, using its own upper-cased first character even
            // when that is a symbol.
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(letter.toUpperCase());
        }


        holder.company.setText(stringArrayList.get(position));
    }


    @Override
    public int getItemCount() {
        return stringArrayList.size();
    }

    @Override
    public CharSequence getSectionText(int position) {
        // Returns the raw first character, with accents and case kept, for the fast-scroll bubble.
        return String.valueOf(stringArrayList.get(position).charAt(0));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView company;
        public TextView header;

        public MyViewHolder(View view) {
            super(view);
            company = (TextView) view.findViewById(R.id.item_companies_name);
            header = (TextView) view.findViewById(R.id.item_companies_header);
        }

        public void bind(final String string, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(string);
                }
            });
        }
    }
}
