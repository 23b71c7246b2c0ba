/*
 * Stores the tasks of the gamification challenges in the task table and counts completed ones.
 * select, insert and delete handle the full table. getAllDoneTasks instead asks SQLite for a count
 * per gamification id without loading rows, and it sees a task as done only when its done column
 * is exactly 1.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.model.Task;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Maps task rows (the tasks of each gamification challenge) to Task objects and back. A task
 * written again with the same id replaces the stored one.
 */
public class TaskDAOImplem implements GenericDAO<Task> {

    @Override
    public ArrayList<Task> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Task> list = new ArrayList<>();
        // Sorted by id. Tasks of every gamification come back in one list, and the gamification
        // field tells them apart.
        Cursor c = db.rawQuery("SELECT * FROM task ORDER BY id", null);
        if (c.moveToFirst()) {
            do {
                Task task = new Task();
                task.setId(c.getInt(c.getColumnIndex("id")));
                task.setGamification(c.getInt(c.getColumnIndex("gamification")));
                task.setTitle(c.getString(c.getColumnIndex("title")));
                task.setDone(c.getInt(c.getColumnIndex("done")));
                task.setPoints(c.getInt(c.getColumnIndex("points")));
                task.setPoints_user(c.getInt(c.getColumnIndex("points_user")));
                list.add(task);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    @Override
    public boolean insert(Task task, EventDatabase eventDatabase) {
        // false only when no writable database is obtained; the result of replace is not checked.
        if (eventDatabase.getWritableDatabase() != null) {
            ContentValues cv = new ContentValues();
            cv.put("id", task.getId());
            cv.put("gamification", task.getGamification());
            cv.put("title", task.getTitle());
            cv.put("done", task.getDone());
            cv.put("points", task.getPoints());
            cv.put("points_user", task.getPoints_user());
            // done and points_user are rewritten from the object, so a task sent again carries its
            // own progress over the stored one.
            eventDatabase.getWritableDatabase().replace("task", null, cv);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM task");
            return true;
        }
        return false;
    }

    /**
     * Number of tasks of this gamification marked done (done = 1).
     */
    public int getAllDoneTasks(int gamification, EventDatabase eventDatabase) {
        Cursor c = eventDatabase.getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM task WHERE gamification = ? AND done = 1",
                new String[]{String.valueOf(gamification)});
        // COUNT(*) returns one row even when nothing matches, giving 0. For example, three tasks
        // of gamification 4 with done 1, 0, 1 give 2. The 0 fallback applies only if no row comes
        // back at all.
        int count = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return count;
    }
}
