/*
 * Builds the whole results page at once in onCreate, without an adapter. For each question it adds
 * a bold TextView, then one TextView per answer, into the same LinearLayout. While adding answers
 * it checks whether the user's picks match the correct flags, counts the questions that match
 * fully, and finally writes that count over the total into the score view.
 */
package com.norralix.primavera2018.quiz;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.quiz.model.Quiz;
import com.norralix.primavera2018.quiz.model.QuizAnswer;
import com.norralix.primavera2018.quiz.model.QuizQuestion;

/**
 * Answers of the done quiz of the "quiz" extra: each question with its answers, the correct ones
 * marked ✓ and a wrong pick of the user marked ✗, under the number of questions answered right
 * (those where the user's picks are exactly the correct answers).
 */
public class QuizResultsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_results);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Quiz quiz = (Quiz) getIntent().getSerializableExtra("quiz");
        setTitle(quiz.getTitle());

        LinearLayout list = findViewById(R.id.quiz_results_list);
        // This counts questions where every answer's my flag equals its correct flag.
        int right = 0;
        for (QuizQuestion question : quiz.getQuizQuestionArrayList()) {
            TextView questionText = new TextView(this);
            questionText.setTypeface(Typeface.DEFAULT_BOLD);
            // The padding is in pixels: 24 above each question to separate it from the previous
            // answers, and 8 below.
            questionText.setPadding(0, 24, 0, 8);
            questionText.setText(question.getQuestion());
            list.addView(questionText);

            // This starts true, and any answer whose pick differs from its correctness clears it.
            // For example, if only A is correct and the user picked A and B, then B (my 1, correct
            // 0) makes the question wrong. If the user picked nothing, A (my 0, correct 1) does
            // the same.
            boolean allRight = true;
            for (QuizAnswer answer : question.getQuizAnswerArrayList()) {
                TextView answerText = new TextView(this);
                // A correct answer gets ✓ whether or not the user picked it. A correct pick
                // therefore shows as a bold ✓.
                if (answer.getCorrect() == 1) {
                    answerText.setText("✓ " + answer.getAnswer());
                    answerText.setTextColor(PreferencesNorralix.getColor(this));
                } else if (answer.getMy() == 1) {
                    answerText.setText("✗ " + answer.getAnswer());
                    answerText.setTextColor(Color.RED);
                } else {
                    answerText.setText("   " + answer.getAnswer());
                }
                // Bold marks every pick of the user, right or wrong.
                if (answer.getMy() == 1) {
                    answerText.setTypeface(Typeface.DEFAULT_BOLD);
                }
                if (answer.getMy() != answer.getCorrect()) {
                    allRight = false;
                }
                list.addView(answerText);
            }
            if (allRight) right++;
        }
        TextView score = findViewById(R.id.quiz_results_score);
        // The total is the number of questions, so a quiz with no questions reads 0 of 0.
        score.setText(getString(R.string.quiz_score, right, quiz.getQuizQuestionArrayList().size()));
        score.setTextColor(PreferencesNorralix.getColor(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
