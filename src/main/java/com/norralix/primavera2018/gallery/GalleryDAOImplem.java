/*
 * Reads and writes Gallery rows in the SQLite database held by EventDatabase. select returns every
 * row ordered by gallery_order, and selectGallery returns one row by id. insert upserts a row
 * through replace, and delete empties the table. Both read methods turn each cursor row into a
 * Gallery through parseGallery. Every method takes the database helper as a parameter, so the
 * class holds no state.
 */
package com.norralix.primavera2018.gallery;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class GalleryDAOImplem implements GenericDAO<Gallery> {


    @Override
    public ArrayList<Gallery> select(final EventDatabase eventDatabase) {

        SQLiteDatabase mSQLiteDatabase = eventDatabase.getReadableDatabase();

        ArrayList<Gallery> galleryArrayList = new ArrayList<>();
        // Rows come back in ascending gallery_order; an empty table yields an empty list, not
        // null.
        Cursor c = mSQLiteDatabase.rawQuery("SELECT * FROM Gallery ORDER BY gallery_order",null);

        if(c.moveToFirst()) {
            do {
                Gallery gallery = parseGallery(c);

                galleryArrayList.add(gallery);
            }
            while(c.moveToNext());
        }
        c.close();

        return galleryArrayList;
    }

    public Gallery selectGallery(final EventDatabase eventDatabase, int idGallery) {

        SQLiteDatabase mSQLiteDatabase = eventDatabase.getReadableDatabase();

        String sql = "SELECT * FROM Gallery WHERE id = " + idGallery;

        // Returned as-is when no row matches, so callers get an empty Gallery rather than null.
        Gallery gallery = new Gallery();

        Cursor c = mSQLiteDatabase.rawQuery(sql,null);

        if(c.moveToFirst()) {
            // If several rows match, each one overwrites the previous result and the last row is
            // returned.
            do {
                gallery = parseGallery(c);
            }
            while(c.moveToNext());
        }
        c.close();

        return gallery;
    }

    @Override
    public boolean insert(Gallery gallery, final EventDatabase eventDatabase) {
        // Returns false only when the helper yields no writable database; otherwise it returns
        // true whatever replace reports.
        if(eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id",gallery.getId());
            values.put("name",gallery.getName());
            values.put("image",gallery.getImage());
            values.put("thumb",gallery.getThumb());
            values.put("date",gallery.getDate());
            values.put("total",gallery.getTotal());
            values.put("gallery_order",gallery.getOrder());
            values.put("photos",gallery.getPhotos());

            // SQLite replace inserts the row after deleting any existing row that conflicts on a
            // unique or primary key, so such a conflict replaces the old row instead of
            // duplicating it.
            db.replace("Gallery", null, values);

            return true;
        }
        return false;
    }

    @Override
    public boolean delete(final EventDatabase eventDatabase) {
        if(eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            // Removes every gallery row but keeps the table itself.
            String sql = "DELETE FROM Gallery";

            db.execSQL(sql);

            return true;
        }
        return false;
    }

    /**
     * Columns are looked up by name, so the query must return all of these columns; SELECT * in
     * both read methods does.
     */
    private Gallery parseGallery(Cursor cursor){
        Gallery gallery = new Gallery();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        String thumbnail = cursor.getString(cursor.getColumnIndex("thumb"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        int total = cursor.getInt(cursor.getColumnIndex("total"));
        int order = cursor.getInt(cursor.getColumnIndex("gallery_order"));
        String photos = cursor.getString(cursor.getColumnIndex("photos"));

        gallery.setId(id);
        gallery.setName(name);
        gallery.setImage(image);
        gallery.setThumb(thumbnail);
        gallery.setDate(date);
        gallery.setTotal(total);
        gallery.setOrder(order);
        gallery.setPhotos(photos);

        return gallery;
    }
}
