/*
 * Declares the Room queries on document_folder_table: whole-row inserts and updates, deletes by
 * id, by event or of every row, and reads of one row by id or of rows sorted by the order column,
 * all rows or one event's rows, as LiveData.
 */
package com.norralix.primavera2018.documents.folder;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface DocumentFolderDao {

    /**
     * With REPLACE, a folder whose id already exists overwrites the stored row instead of failing.
     */
    @Insert (onConflict = OnConflictStrategy.REPLACE)
    void insert(DocumentFolder folder);

    @Insert (onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<DocumentFolder> folders);

    @Update
    void update(DocumentFolder folder);

    @Query("DELETE FROM document_folder_table")
    void deleteAll();

    @Query("DELETE FROM document_folder_table WHERE id = :id")
    void delete(int id);

    @Query("DELETE FROM document_folder_table WHERE event == :event")
    void deleteAllEvent(int event);

    @Query("SELECT * from document_folder_table ORDER BY `order`")
    LiveData<List<DocumentFolder>> getAll();

    @Query("SELECT * from document_folder_table WHERE id == :id")
    DocumentFolder get(int id);

    @Query("SELECT * from document_folder_table WHERE event == :event ORDER BY `order`")
    LiveData<List<DocumentFolder>> getAllEvent(int event);
}
