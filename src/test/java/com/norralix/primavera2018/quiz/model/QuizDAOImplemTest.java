/*
 * Checks the quiz DAO on a database from a freshly cleared EventDatabase singleton. Quizzes
 * written with nested questions and answers must come back whole, a quiz written with an id
 * already stored must replace the first, and delete must empty the list.
 */
package com.norralix.primavera2018.quiz.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offline quiz list: quizzes come back with their questions and answers, one row per id. */
@RunWith(RobolectricTestRunner.class)
public class QuizDAOImplemTest {

    @Test
    public void quizzesComeBackWithQuestionsAndReplaceOnId() {
        EventDatabase.mInstance = null;
        EventDatabase db = EventDatabase.getInstance(RuntimeEnvironment.getApplication());
        QuizDAOImplem dao = new QuizDAOImplem();
        dao.insert(quiz(9, 0), db);
        dao.insert(quiz(4, 0), db);
        // Quiz 9 again, with maked 1: two rows are expected, and the row for id 9 must carry maked
        // 1.
        dao.insert(quiz(9, 1), db);

        ArrayList<Quiz> quizzes = dao.select(db);
        assertEquals(2, quizzes.size());
        // Index 1 holds quiz 9 though it was inserted first, so the list is not in first-insert
        // order.
        Quiz read = quizzes.get(1);
        assertEquals(9, read.getId());
        assertEquals(1, read.getMaked());
        assertEquals("Quiz 9", read.getTitle());
        assertEquals("2018-06-01 10:00:00", read.getLaunch_time());
        assertEquals(60, read.getLimit_time());
        Gson gson = new Gson();
        // Comparing the Gson JSON of both question lists checks every nested question and answer
        // field without relying on equals in the model classes.
        assertEquals(gson.toJson(quiz(9, 1).getQuizQuestionArrayList()), gson.toJson(read.getQuizQuestionArrayList()));

        dao.delete(db);
        assertTrue(dao.select(db).isEmpty());
    }

    private static Quiz quiz(int id, int maked) {
        QuizAnswer answer = new QuizAnswer();
        // Setting the answer id to ten times the quiz id keeps answer ids apart between quizzes.
        answer.setId(id * 10);
        answer.setAnswer("Yes");
        answer.setCorrect(1);
        QuizQuestion question = new QuizQuestion();
        question.setId(id);
        question.setType(1);
        question.setQuestion("Question of " + id + "?");
        question.setQuizAnswerArrayList(new ArrayList<>(List.of(answer)));
        Quiz quiz = new Quiz();
        quiz.setId(id);
        quiz.setTitle("Quiz " + id);
        quiz.setLimit_time(60);
        quiz.setMaked(maked);
        quiz.setLaunch_time("2018-06-01 10:00:00");
        quiz.setQuizQuestionArrayList(new ArrayList<>(List.of(question)));
        return quiz;
    }
}
