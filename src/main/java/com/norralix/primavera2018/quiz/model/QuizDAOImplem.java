/*
 * Reads and writes quizzes in the quiz table of EventDatabase. select rebuilds every stored quiz
 * in id order, insert writes or overwrites one quiz row, and delete empties the table. A quiz's
 * nested questions and answers are not stored in their own tables. Gson turns them into one JSON
 * string in the questions column and back, using the same type token both ways.
 */
package com.norralix.primavera2018.quiz.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Keeps the quizzes for the offline fallback of the quiz list. Each row holds a quiz and, in the
 * questions column, its questions and answers as JSON. A quiz written again with the same id
 * replaces the stored one.
 */
public class QuizDAOImplem implements GenericDAO<Quiz> {

    /**
     * The TypeToken keeps the generic type, so Gson builds QuizQuestion and QuizAnswer objects
     * instead of maps when reading.
     */
    private static final Type QUESTIONS = new TypeToken<ArrayList<QuizQuestion>>() { }.getType();

    private final Gson gson = new Gson();

    @Override
    public ArrayList<Quiz> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Quiz> list = new ArrayList<>();
        // Ordering by id gives the list a stable order.
        Cursor c = db.rawQuery("SELECT * FROM quiz ORDER BY id", null);
        // On an empty table moveToFirst is false, and an empty list is returned.
        if (c.moveToFirst()) {
            do {
                Quiz quiz = new Quiz();
                // Columns are found by name, so their order in the table does not matter.
                quiz.setId(c.getInt(c.getColumnIndex("id")));
                quiz.setTitle(c.getString(c.getColumnIndex("title")));
                quiz.setLimit_time(c.getInt(c.getColumnIndex("limit_time")));
                quiz.setMaked(c.getInt(c.getColumnIndex("maked")));
                quiz.setLaunch_time(c.getString(c.getColumnIndex("launch_time")));
                quiz.setDesc(c.getString(c.getColumnIndex("desc")));
                quiz.setClosed(c.getInt(c.getColumnIndex("closed")));
                quiz.setShow_answers(c.getInt(c.getColumnIndex("show_answers")));
                // Gson fills the fields by name from the stored JSON. A null column yields a null
                // question list.
                quiz.setQuizQuestionArrayList(gson.<ArrayList<QuizQuestion>>fromJson(
                        c.getString(c.getColumnIndex("questions")), QUESTIONS));
                list.add(quiz);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    @Override
    public boolean insert(Quiz quiz, EventDatabase eventDatabase) {
        // It returns false without writing when no writable database is available.
        if (eventDatabase.getWritableDatabase() != null) {
            ContentValues cv = new ContentValues();
            cv.put("id", quiz.getId());
            cv.put("title", quiz.getTitle());
            cv.put("limit_time", quiz.getLimit_time());
            cv.put("maked", quiz.getMaked());
            cv.put("launch_time", quiz.getLaunch_time());
            cv.put("desc", quiz.getDesc());
            cv.put("closed", quiz.getClosed());
            cv.put("show_answers", quiz.getShow_answers());
            cv.put("questions", gson.toJson(quiz.getQuizQuestionArrayList(), QUESTIONS));
            // replace does an insert or replace on the row, so writing a quiz with the same id
            // overwrites the stored row rather than adding one. The result returned by replace is
            // not checked.
            eventDatabase.getWritableDatabase().replace("quiz", null, cv);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            // This removes every stored quiz.
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM quiz");
            return true;
        }
        return false;
    }
}
