/*
 * Reads and writes rows of the Photo table in EventDatabase. parsePhoto turns each row into a
 * Photo, and insert turns a Photo into ContentValues. The select methods differ only in their
 * query: all rows, the rows of one gallery, the first four of one gallery padded with blank Photo
 * objects, or all rows by likes, highest first. insert, delete and likePhoto return false only
 * when getWritableDatabase gives null.
 */
package com.norralix.primavera2018.gallery;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class PhotoDAOImplem implements GenericDAO<Photo> {

    @Override
    public ArrayList<Photo> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();

        ArrayList<Photo> photoArrayList = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM " + "Photo", null);
        // moveToFirst is false on an empty result, so an empty table yields an empty list and the
        // cursor is never read at an invalid position.
        if (cursor.moveToFirst()) {
            do {
                final Photo photo = parsePhoto(cursor);
                photoArrayList.add(photo);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return photoArrayList;
    }

    public ArrayList<Photo> selectByGalley(EventDatabase eventDatabase, int IdGallery) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        // Matches rows whose gallery column equals IdGallery. With no ORDER BY, rows come back in
        // whatever order SQLite returns.
        String RAW_QUERY = "SELECT * FROM " + "Photo" + " WHERE gallery = " + IdGallery;
        ArrayList<Photo> photoArrayList = new ArrayList<>();

        Cursor cursor = db.rawQuery(RAW_QUERY, null);

        if (cursor.moveToFirst()) {
            do {
                final Photo photo = parsePhoto(cursor);
                photoArrayList.add(photo);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return photoArrayList;
    }

    public ArrayList<Photo> selectByGalleyLimit(EventDatabase eventDatabase, int IdGallery) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        // Reads at most four rows for the gallery, the size this method always returns.
        String RAW_QUERY = "SELECT * FROM " + "Photo" + " WHERE gallery = " + IdGallery + " LIMIT 4";
        ArrayList<Photo> photoArrayList = new ArrayList<>();

        Cursor cursor = db.rawQuery(RAW_QUERY, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    final Photo photo = parsePhoto(cursor);
                    photoArrayList.add(photo);
                } while (cursor.moveToNext());
            }

            // Pads with blank Photo objects so the list always holds exactly four entries. For
            // example, two stored photos give two real entries and two blank ones.
            if (photoArrayList.size() < 4) {
                do {
                    Photo photo = new Photo();
                    photoArrayList.add(photo);
                } while (photoArrayList.size() < 4);
            }
        } else {
            // An empty result gives four blank Photo objects.
            if (photoArrayList.size() < 4) {
                do {
                    Photo photo = new Photo();
                    photoArrayList.add(photo);
                } while (photoArrayList.size() < 4);
            }
        }

        cursor.close();

        return photoArrayList;
    }

    @Override
    public boolean insert(Photo photo, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", photo.getId());
            values.put("user", photo.getUser());
            values.put("image", photo.getImage());
            values.put("thumb", photo.getThumb());
            values.put("desc", photo.getDesc());
            values.put("likes", photo.getLikes());
            values.put("my_like", photo.getMy_like());
            values.put("gallery", photo.getGallery());
            values.put("photo_order", photo.getOrder());

            // replace issues INSERT OR REPLACE. A row that conflicts on a unique or primary key is
            // removed and the new values are stored in its place.
            db.replace("Photo", null, values);

            return true;
        }

        return false;
    }

    public ArrayList<Photo> getPhotosOrderByLikes(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();

        ArrayList<Photo> photoArrayList = new ArrayList<>();

        // Rows with equal likes come back in unspecified order.
        Cursor cursor = db.rawQuery("SELECT * FROM " + "Photo" + " ORDER BY likes DESC", null);

        if (cursor.moveToFirst()) {
            do {
                final Photo photo = parsePhoto(cursor);

                photoArrayList.add(photo);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return photoArrayList;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            db.execSQL("DELETE FROM " + "Photo");

            return true;
        }

        return false;
    }

    public boolean likePhoto(EventDatabase eventDatabase, int id, int value) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            // The value is stored as given. PhotosGalleryAdapter shows a photo as liked only when
            // my_like is 1.
            String QUERY_UPDATE_MY_LIKE = "update Photo set my_like = " + value + " where id = " + id;
            db.execSQL(QUERY_UPDATE_MY_LIKE);

            return true;
        }

        return false;
    }

    /**
     * Column positions are looked up by name, so the table's column order does not matter. The
     * names match those written by insert, with the order read from photo_order.
     */
    private Photo parsePhoto(Cursor cursor){
        Photo photo = new Photo();

        final int Id = cursor.getInt(cursor.getColumnIndex("id"));
        final int User = cursor.getInt(cursor.getColumnIndex("user"));
        final int Likes = cursor.getInt(cursor.getColumnIndex("likes"));
        final int My_like = cursor.getInt(cursor.getColumnIndex("my_like"));
        final int Gallery = cursor.getInt(cursor.getColumnIndex("gallery"));
        final int Photo_order = cursor.getInt(cursor.getColumnIndex("photo_order"));
        final String Image = cursor.getString(cursor.getColumnIndex("image"));
        final String Thumb = cursor.getString(cursor.getColumnIndex("thumb"));
        final String Desc = cursor.getString(cursor.getColumnIndex("desc"));

        photo.setId(Id);
        photo.setUser(User);
        photo.setImage(Image);
        photo.setThumb(Thumb);
        photo.setDesc(Desc);
        photo.setLikes(Likes);
        photo.setMy_like(My_like);
        photo.setGallery(Gallery);
        photo.setOrder(Photo_order);

        return photo;
    }
}
