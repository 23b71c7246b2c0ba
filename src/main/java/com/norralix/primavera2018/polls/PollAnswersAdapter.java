/*
 * Lists the answers of one poll, marks the answer already voted for and the one currently
 * selected, and shows each answer's share of the votes. The adapter keeps the voted answer id, the
 * selected answer id and the poll. Callers change these through the update methods, which do not
 * notify, so the rows change only once the caller notifies the adapter. Tapping a row reports its
 * answer to the listener given at construction.
 */
package com.norralix.primavera2018.polls;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;

import java.util.ArrayList;

public class PollAnswersAdapter extends RecyclerView.Adapter <PollAnswersAdapter.MyViewHolder>{

    private ArrayList<PollAnswer> pollAnswerArrayList;
    private final OnItemClickListener listener;
    private Context mContext;
    /**
     * Id of the answer the user voted for. 0 counts as no vote when deciding whether to show
     * results.
     */
    private int option_voted;
    private Poll poll;
    /**
     * Id of the answer currently selected. It stays 0 until updateOptionSelected is called.
     */
    private int option_selected;

    public interface OnItemClickListener {
        void onItemClick(PollAnswer item);
    }

    public PollAnswersAdapter(Context context, Poll poll, int option_voted, ArrayList<PollAnswer> pollAnswerArrayList, OnItemClickListener listener) {
        this.mContext = context;
        this.pollAnswerArrayList = pollAnswerArrayList;
        this.listener = listener;
        this.poll = poll;
        this.option_voted = option_voted;
    }


    @Override
    public PollAnswersAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_poll_answer, parent, false);

        return new PollAnswersAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PollAnswersAdapter.MyViewHolder holder, int position) {

        PollAnswer pollAnswer =  pollAnswerArrayList.get(position);
        // bind sets a fresh click listener on every rebind, so a recycled row reports the answer
        // it now shows.
        holder.bind(pollAnswer,listener);

        holder.title.setText(pollAnswer.getAnswer());
        // Read before styling so that the selection marker can be sized to the row's measured
        // height.
        int height = holder.backgroundLayout.getMeasuredHeight();

        // There are four cases by answer id: voted and selected, voted only, selected only, and
        // neither. Each branch sets typeface, marker visibility and background, because a recycled
        // row may still carry another case's styling.
        if(pollAnswer.getId() == option_voted && pollAnswer.getId() == option_selected){

            holder.title.setTypeface(null, Typeface.BOLD);
            holder.textResults.setTypeface(null, Typeface.BOLD);
            holder.selectedImage.setVisibility(View.GONE);
            holder.backgroundLayout.setBackground(mContext.getResources().getDrawable(R.drawable.border_native_poll_voted));

            holder.selectedImage.setVisibility(View.VISIBLE);
            holder.selectedImage.getLayoutParams().height = height;


        } else if(pollAnswer.getId() == option_voted){

            holder.title.setTypeface(null, Typeface.BOLD);
            holder.textResults.setTypeface(null, Typeface.BOLD);
            holder.selectedImage.setVisibility(View.GONE);
            holder.backgroundLayout.setBackground(mContext.getResources().getDrawable(R.drawable.border_native_poll_voted));

        } else if(pollAnswer.getId() == option_selected){

            holder.title.setTypeface(null, Typeface.NORMAL);
            holder.textResults.setTypeface(null, Typeface.NORMAL);

            holder.backgroundLayout.setBackground(mContext.getResources().getDrawable(R.drawable.border_native_poll_selected));

            holder.selectedImage.setVisibility(View.VISIBLE);
            holder.selectedImage.getLayoutParams().height = height;

        } else {
            holder.title.setTypeface(null, Typeface.NORMAL);
            holder.textResults.setTypeface(null, Typeface.NORMAL);
            holder.selectedImage.setVisibility(View.GONE);
            holder.backgroundLayout.setBackground(mContext.getResources().getDrawable(R.drawable.border_native_poll));

        }


        String percentage;
        // The percentage is truncated toward zero: 2 votes out of 3 gives 66.66..., shown as 66%.
        // With no votes at all the division is skipped and 0% is shown.
        if(poll.getTotal_votes()>0) {
            double pollAnswerVotes = (double) pollAnswer.getVotes();
            double pollVotes = (double) poll.getTotal_votes();

            percentage = ((int)((pollAnswerVotes / pollVotes)*100))+ "%";
        } else {
            percentage = 0+ "%";
        }

        holder.textResults.setText(percentage);

        // Results show only when the poll's results flag is 1 and the user has voted, meaning
        // option_voted is not 0.
        if (poll.getResults() == 1) {
            if(option_voted == 0) {
                holder.textResults.setVisibility(View.GONE);
            }
            else {
                holder.textResults.setVisibility(View.VISIBLE);
            }
        }
        else {
            holder.textResults.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return pollAnswerArrayList.size();
    }

    public void updateOptionVoted(int option_voted) {
        this.option_voted = option_voted;
    }

    public void updateOptionSelected(int option_selected) {
        this.option_selected = option_selected;
    }

    /**
     * Replaces the poll used for percentages and for results visibility.
     */
    public void updatePoll(Poll poll, int position) {
        this.poll = poll;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title, textResults;
        public ConstraintLayout backgroundLayout;
        private View selectedImage;


        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.item_poll_answer_text);
            backgroundLayout = (ConstraintLayout) view.findViewById(R.id.item_poll_answer_layout);
            textResults = (TextView) view.findViewById(R.id.item_poll_answer_results_text);
            selectedImage = view.findViewById(R.id.selectedImage);

        }

        public void bind(final PollAnswer answer, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(answer);
                }
            });
        }
    }



}
