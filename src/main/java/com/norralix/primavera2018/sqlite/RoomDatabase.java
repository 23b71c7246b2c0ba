/*
 * Declares the Room database that holds the document, document-folder and video tables, with one
 * DAO accessor per table. getDatabase builds one process-wide instance on first use and returns it
 * afterwards.
 */
package com.norralix.primavera2018.sqlite;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;

import com.norralix.primavera2018.documents.doc.Document;
import com.norralix.primavera2018.documents.doc.DocumentDao;
import com.norralix.primavera2018.documents.folder.DocumentFolder;
import com.norralix.primavera2018.documents.folder.DocumentFolderDao;
import com.norralix.primavera2018.videos.Video;
import com.norralix.primavera2018.videos.VideoDao;

// this class must be abstract
@Database(entities = {Document.class, DocumentFolder.class, Video.class}, version = 6, exportSchema = false)
public abstract class RoomDatabase extends androidx.room.RoomDatabase {

    public abstract DocumentDao documentDao();

    public abstract DocumentFolderDao documentFolderDao();

    public abstract VideoDao videoDao();

    private static RoomDatabase INSTANCE;

    // The builder gets the application context, so the cached instance keeps no Activity alive.
    // fallbackToDestructiveMigration drops and recreates the tables, losing their rows, when the
    // stored version differs from 6 and no migration is supplied.
    public static RoomDatabase getDatabase(final Context context) {
        if(INSTANCE == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building a database.
            synchronized (RoomDatabase.class) {
                if(INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), RoomDatabase.class, "event_database")
                            .fallbackToDestructiveMigration()
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
