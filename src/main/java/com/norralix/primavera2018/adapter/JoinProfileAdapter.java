/*
 * Lists JoinProfile entries as titled text rows from item_recycler_join_text_view. For each row,
 * onBindViewHolder picks an icon from the entry's ref, hides the separator under the last row, and
 * swaps the plain text for a document block when the type is 10. ViewHolder.bind makes a row
 * respond to taps only when it has a link or is type 10, and reports the JoinProfile through
 * OnItemClickListener.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.model.JoinProfile;

import java.util.ArrayList;

public class JoinProfileAdapter extends RecyclerView.Adapter<JoinProfileAdapter.MyViewHolder> {
    private final OnItemClickListener listener;
    private ArrayList<JoinProfile> joinProfileArrayList;
    private Context mContext;

    public JoinProfileAdapter(Context mContext, ArrayList<JoinProfile> joinProfileArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.joinProfileArrayList = joinProfileArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_join_text_view, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final JoinProfile joinProfile = joinProfileArrayList.get(position);
        // bind runs before the views are updated and decides on its own whether this row is
        // clickable.
        holder.bind(joinProfile, listener);

        // getRef must not be null, because a switch on a null String throws NullPointerException.
        // Each known ref shows the icon with its own drawable, and any other ref, including an
        // empty one, hides it.
        switch (joinProfile.getRef()){
            case "contactmail":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_mail_detail));
                break;
            case "twitter":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_twitter));
                break;
            case "facebook":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_facebook));
                break;
            case "instagram":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_instagram));
                break;
            case "linkedin":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_linkedin));
                break;
            case "youtube":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_youtube));
                break;
            case "soundcloud":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_soundcloud_detail));
                break;
            case "behance":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_behance_detail));
                break;
            case "web":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_info_web));
                break;
            default:
                // Hiding the icon here matters for recycled holders, because a row that showed an
                // icon for a previous entry would otherwise keep it.
                holder.icon.setVisibility(View.GONE);
                break;
        }

        holder.title.setText(joinProfile.getTitle());
        holder.textView.setText(joinProfile.getText());

        // Only the last row hides its separator: with four entries, position 3 hides it and
        // positions 0 to 2 show it. Both branches set the visibility because holders are reused.
        if(position == joinProfileArrayList.size()-1){
            holder.separatorPerfil.setVisibility(View.GONE);
        }else{
            holder.separatorPerfil.setVisibility(View.VISIBLE);
        }

        // Type 10 moves the text into the document block and hides the plain text view, and other
        // types do the reverse, so a recycled row never shows both.
        if(joinProfile.getType() == 10){
            holder.textView.setVisibility(View.GONE);
            holder.pdf_layout.setVisibility(View.VISIBLE);
            holder.pdf_text.setText(joinProfile.getText());
        }else{
            holder.textView.setVisibility(View.VISIBLE);
            holder.pdf_layout.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {

        return joinProfileArrayList.size();
    }

    /**
     * pdf_layout and pdf_text are shown only for type-10 entries.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title, textView;
        public ImageView icon;
        public View separatorPerfil;
        private LinearLayout pdf_layout;
        private TextView pdf_text;

        public MyViewHolder(View view) {
            super(view);

            this.title = (TextView) view.findViewById(R.id.join_text_title);
            this.textView = (TextView) view.findViewById(R.id.join_text_fill);
            this.separatorPerfil = view.findViewById(R.id.separatorPerfil);
            this.icon = (ImageView)view.findViewById(R.id.join_image_media);
            this.pdf_layout = (LinearLayout)view.findViewById(R.id.join_pdf_layout);
            this.pdf_text = (TextView)view.findViewById(R.id.join_pdf_text);
        }

       public void bind(final JoinProfile joinProfile, final OnItemClickListener listener) {
            // getLink must not be null, since equals is called on it. A row is clickable when it
            // has a non-empty link, or when it is type 10 even with an empty link.
            if(!joinProfile.getLink().equals("") || joinProfile.getType() == 10) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(joinProfile);
                    }
                });
            } else {
                // Clearing the listener stops a reused holder from keeping the click handler set
                // for an earlier clickable entry.
                itemView.setOnClickListener(null);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(JoinProfile joinProfile);
    }

}
