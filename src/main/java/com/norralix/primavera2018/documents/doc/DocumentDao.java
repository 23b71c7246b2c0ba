/*
 * A Room data-access interface for document_table. Room generates its implementation. Queries
 * returning LiveData run off the main thread and emit again whenever the table changes. The void
 * and single-row methods run on the calling thread, which is why DocumentRepository wraps them in
 * AsyncTask.
 */
package com.norralix.primavera2018.documents.doc;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface DocumentDao {

    /**
     * With REPLACE, a row that has the same id is removed and the new one inserted in its place,
     * so re-downloading never fails on duplicates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Document document);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Document> documents);

    @Update
    void update(Document document);

    /**
     * This query covers every event, unlike the event-filtered ones below.
     */
    @Query("SELECT * from document_table ORDER BY `order`")
    LiveData<List<Document>> getAll();

    @Query("DELETE FROM document_table WHERE event == :event")
    void deleteAllEvent(int event);

    @Query("SELECT * from document_table WHERE event == :event ORDER BY `order`")
    LiveData<List<Document>> getAllEvent(int event);

    @Query("DELETE FROM document_table")
    void deleteAll();

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * from document_table WHERE id == :id")
    Document get(int id);

    @Query("DELETE FROM document_table WHERE id = :id")
    void delete(int id);

    /**
     * Documents that are neither "my" nor in a folder or session, for one event.
     */
    @Query("SELECT * from document_table WHERE my == 0 AND folder == 0 AND session == 0 AND event == :event ORDER BY `order`")
    LiveData<List<Document>> getAllNoFolders(int event);

    /**
     * Filters only on my and event, so a "my" document also appears in its folder's or session's
     * list.
     */
    @Query("SELECT * from document_table WHERE my == 1 AND event == :event ORDER BY `order`")
    LiveData<List<Document>> getAllMy(int event);

    @Query("SELECT * from document_table WHERE folder == :folder AND event == :event ORDER BY `order`")
    LiveData<List<Document>> getAllFolders(int folder, int event);

    @Query("SELECT * from document_table WHERE session == :agenda AND event == :event ORDER BY `order`")
    LiveData<List<Document>> getAllAgenda(int agenda, int event);
}
