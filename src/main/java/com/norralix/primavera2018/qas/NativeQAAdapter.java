package com.norralix.primavera2018.qas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;

import java.util.ArrayList;

/**
 * Q&A rows of NativeQAItemFragment: the asker (or "Anonymous"), the question, a live icon on the
 * question being shown (play 1) and, on live questions (state 1), the likes with a like toggle.
 * Rows with state 20 are the "Live"/"My" section headers of type 2 and show only their name. The
 * list is held by reference.
 */
public class NativeQAAdapter extends RecyclerView.Adapter<NativeQAAdapter.MyViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(QANative item);

        void likeMessage(QANative item);
    }

    private ArrayList<QANative> qaArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    /**
     * type is the list's mode (0 live, 1 own, 2 both with headers); the rows are drawn from each
     * question's own state, so all modes bind alike.
     */
    public NativeQAAdapter(int type, ArrayList<QANative> qaArrayList, Context mContext, OnItemClickListener listener) {
        this.qaArrayList = qaArrayList;
        this.mContext = mContext;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView header, name, question, likes;
        ImageView like, play;
        View body;

        public MyViewHolder(View view) {
            super(view);
            header = view.findViewById(R.id.item_qa_header);
            body = view.findViewById(R.id.item_qa_body);
            name = view.findViewById(R.id.item_qa_name);
            question = view.findViewById(R.id.item_qa_question);
            likes = view.findViewById(R.id.item_qa_likes);
            like = view.findViewById(R.id.item_qa_like);
            play = view.findViewById(R.id.item_qa_play);
        }

        public void bind(final QANative item) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.likeMessage(item);
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_qa, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        QANative qa = qaArrayList.get(position);

        if (qa.getState() == 20) {
            holder.header.setVisibility(View.VISIBLE);
            holder.body.setVisibility(View.GONE);
            holder.header.setText(qa.getName());
            holder.header.setTextColor(PreferencesNorralix.getColor(mContext));
            holder.itemView.setOnClickListener(null);
            return;
        }
        holder.header.setVisibility(View.GONE);
        holder.body.setVisibility(View.VISIBLE);
        holder.bind(qa);

        if (qa.getAnonymous() == 1 || qa.getName() == null || qa.getName().equals("")) {
            holder.name.setText(mContext.getString(R.string.anonymous));
        } else {
            holder.name.setText(qa.getName());
        }
        holder.question.setText(qa.getQuestion());
        holder.play.setVisibility(qa.getPlay() == 1 ? View.VISIBLE : View.GONE);

        // Likes apply to live questions only (NativeQAItemFragment.clickLikeMsg looks in the live
        // list), so own questions not yet live show no like toggle.
        if (qa.getState() == 1) {
            holder.like.setVisibility(View.VISIBLE);
            holder.likes.setVisibility(View.VISIBLE);
            holder.likes.setText(qa.getLikes() + " " + mContext.getString(R.string.likes));
            holder.like.setImageResource(qa.getMy_like() == 1 ? R.drawable.ic_like_board : R.drawable.ic_favorite_border_black_24dp);
        } else {
            holder.like.setVisibility(View.GONE);
            holder.likes.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return qaArrayList.size();
    }
}
