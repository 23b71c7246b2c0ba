/*
 * Maps rows of the imagenews table to ImageNews objects and back, using the EventDatabase passed
 * into each call. Reads go through parseImageNews, which the full listing and the lookup by id
 * both use, so a renamed column must be changed there and in insert together.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.model.ImageNews;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class ImageNewsDAOImplem implements GenericDAO<ImageNews> {

    @Override
    public ArrayList<ImageNews> select(EventDatabase eventDatabase) {

        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<ImageNews> list = new ArrayList<>();
        // There is no ORDER BY, so the list follows whatever order SQLite returns the rows in.
        String selectQuery = "SELECT * FROM imagenews";

        Cursor c = db.rawQuery(selectQuery, null);
        // moveToFirst is false on an empty result, so an empty table gives an empty list and the
        // loop body never runs.
        if (c.moveToFirst()) {
            do {
                list.add(parseImageNews(c));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    @Override
    public boolean insert(ImageNews imageNews, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", imageNews.getId());
            cv.put("description", imageNews.getDescription());
            cv.put("image", imageNews.getImage());
            // replace runs INSERT OR REPLACE, so a row that clashes on a unique key is swapped for
            // the new one instead of failing.
            db.replace("imagenews", null, cv);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM imagenews");
            return true;
        }
        return false;
    }

    public ImageNews selectImageNews(EventDatabase eventDatabase, int id) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String selectQuery = "SELECT * FROM imagenews WHERE id = " + id;

        // When no row matches, this blank object is returned, never null; if several rows share
        // the id, the loop leaves the last one.
        ImageNews imagenews = new ImageNews();

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                imagenews = parseImageNews(c);
            } while (c.moveToNext());
        }
        c.close();
        return imagenews;
    }

    public ImageNews parseImageNews(Cursor c) {
        ImageNews imageNews = new ImageNews();
        int id = c.getInt(c.getColumnIndex("id"));
        String description = c.getString(c.getColumnIndex("description"));
        String image = c.getString(c.getColumnIndex("image"));

        imageNews.setId(id);
        imageNews.setDescription(description);
        imageNews.setImage(image);

        return imageNews;
    }
}
