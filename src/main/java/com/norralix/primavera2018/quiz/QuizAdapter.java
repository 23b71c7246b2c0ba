package com.norralix.primavera2018.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.quiz.model.Quiz;

import java.util.ArrayList;

/**
 * Quiz rows of MapGameQuizFragment: title, description, number of questions with the time limit,
 * and whether the user has done it or it is closed. The list is held by reference.
 */
public class QuizAdapter extends RecyclerView.Adapter<QuizAdapter.MyViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Quiz quiz);
    }

    private Context mContext;
    private ArrayList<Quiz> quizArrayList;
    private final OnItemClickListener listener;

    public QuizAdapter(Context mContext, ArrayList<Quiz> quizArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.quizArrayList = quizArrayList;
        this.listener = listener;
    }

    /**
     * Seconds as "mm:ss", hours dropped as in LeaderboardAdapter: 125 gives "02:05".
     */
    static String formatTime(int seconds) {
        return String.format("%02d:%02d", (seconds % 3600) / 60, seconds % 60);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, desc, info, state;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_quiz_title);
            desc = view.findViewById(R.id.item_quiz_desc);
            info = view.findViewById(R.id.item_quiz_info);
            state = view.findViewById(R.id.item_quiz_state);
        }

        public void bind(final Quiz quiz) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(quiz);
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quiz, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Quiz quiz = quizArrayList.get(position);
        holder.bind(quiz);

        holder.title.setText(quiz.getTitle());
        holder.desc.setText(quiz.getDesc());
        holder.desc.setVisibility(quiz.getDesc().equals("") ? View.GONE : View.VISIBLE);

        // limit_time is in seconds; 0 means no limit and shows only the number of questions. The
        // question list can be null (see the tap in MapGameQuizFragment).
        int questions = quiz.getQuizQuestionArrayList() == null ? 0 : quiz.getQuizQuestionArrayList().size();
        String info = mContext.getString(R.string.quiz_questions, questions);
        if (quiz.getLimit_time() > 0) {
            info = info + " · " + formatTime(quiz.getLimit_time());
        }
        holder.info.setText(info);

        // Same precedence as the tap in MapGameQuizFragment: done wins over closed.
        if (quiz.getMaked() == 1) {
            holder.state.setText(mContext.getString(R.string.quiz_done));
        } else if (quiz.getClosed() == 1) {
            holder.state.setText(mContext.getString(R.string.quiz_closed));
        } else {
            holder.state.setText("");
        }
        holder.state.setTextColor(PreferencesNorralix.getColor(mContext));
    }

    @Override
    public int getItemCount() {
        return quizArrayList.size();
    }
}
