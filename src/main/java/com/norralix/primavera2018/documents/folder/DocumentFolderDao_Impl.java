/*
 * Implements the folder DAO against a RoomDatabase, holding one prepared adapter or shared
 * statement per write, each built once in the constructor with its SQL and column binding. Every
 * write runs in its own transaction, which commits only if setTransactionSuccessful is reached and
 * always ends in a finally block. The two list reads wrap a query in ComputableLiveData, which
 * runs on the database query executor and registers a table observer on its first compute, so any
 * change to document_folder_table makes it query again. The single-row read queries on the
 * caller's thread and returns null when no row matches.
 */
package com.norralix.primavera2018.documents.folder;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class DocumentFolderDao_Impl implements DocumentFolderDao {
  /**
   * Database shared by every adapter and statement; it supplies transactions, queries, the query
   * executor and the invalidation tracker.
   */
  private final RoomDatabase __db;

  /**
   * Binds id, name, order and event in column order for INSERT OR REPLACE, and serves both single
   * and list inserts.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDocumentFolder;

  /**
   * Matches the row by the folder's own id, so the id is bound twice: once as the new value and
   * once in the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDocumentFolder;

  /**
   * Each SharedSQLiteStatement compiles its SQL once and lends the statement out through acquire
   * and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEvent;

  public DocumentFolderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDocumentFolder = new EntityInsertionAdapter<DocumentFolder>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `document_folder_table`(`id`,`name`,`order`,`event`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentFolder value) {
        stmt.bindLong(1, value.getId());
        // A null name is stored as SQL NULL through bindNull rather than through bindString.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getOrder());
        stmt.bindLong(4, value.getEvent());
      }
    };
    this.__updateAdapterOfDocumentFolder = new EntityDeletionOrUpdateAdapter<DocumentFolder>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT stops the statement on a constraint failure; a folder whose id has no row
        // changes nothing.
        return "UPDATE OR ABORT `document_folder_table` SET `id` = ?,`name` = ?,`order` = ?,`event` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentFolder value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getOrder());
        stmt.bindLong(4, value.getEvent());
        // The fifth placeholder is the WHERE id, so for a folder with id 7 both placeholder 1 and
        // placeholder 5 get 7.
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM document_folder_table";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM document_folder_table WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllEvent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM document_folder_table WHERE event == ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(DocumentFolder folder) {
    // The insert is kept only if setTransactionSuccessful runs; if the adapter throws,
    // endTransaction rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDocumentFolder.insert(folder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<DocumentFolder> folders) {
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so a failure on any element leaves none of the
      // list stored.
      __insertionAdapterOfDocumentFolder.insert(folders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(DocumentFolder folder) {
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this one entity with the update adapter's bindings.
      __updateAdapterOfDocumentFolder.handle(folder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released after endTransaction, so it
    // goes back to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void delete(int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Binding indexes start at 1, matching the single placeholder in the DELETE.
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteAllEvent(int event) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEvent.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Deletes every folder whose event equals the argument; when no row matches, nothing changes
      // and no error is raised.
      _stmt.bindLong(_argIndex, event);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllEvent.release(_stmt);
    }
  }

  @Override
  public LiveData<List<DocumentFolder>> getAll() {
    final String _sql = "SELECT * from document_folder_table ORDER BY `order`";
    // Takes no bound arguments; the pooled query object lives as long as the LiveData and is
    // released in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<DocumentFolder>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<DocumentFolder> compute() {
        // The observer is created lazily on the first compute, on the executor thread, so a
        // LiveData that has never computed is not registered.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("document_folder_table") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // invalidate schedules another compute, so the LiveData emits a fresh list after any
              // write to the table.
              invalidate();
            }
          };
          // Weak registration lets the tracker drop the observer once this LiveData is no longer
          // referenced.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("order");
          final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
          // Capacity comes from the row count; an empty table yields an empty list, not null.
          final List<DocumentFolder> _result = new ArrayList<DocumentFolder>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DocumentFolder _item;
            _item = new DocumentFolder();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            // The name can come back null when it was stored as NULL; order and event are read as
            // int.
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            _item.setOrder(_tmpOrder);
            final int _tmpEvent;
            _tmpEvent = _cursor.getInt(_cursorIndexOfEvent);
            _item.setEvent(_tmpEvent);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query object once the LiveData is garbage collected, because compute
      // may rerun many times on the same statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public DocumentFolder get(int id) {
    final String _sql = "SELECT * from document_folder_table WHERE id == ?";
    // One argument slot, for the id placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("order");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final DocumentFolder _result;
      // Only the first matching row is mapped; any further rows are ignored.
      if(_cursor.moveToFirst()) {
        _result = new DocumentFolder();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        _result.setOrder(_tmpOrder);
        final int _tmpEvent;
        _tmpEvent = _cursor.getInt(_cursorIndexOfEvent);
        _result.setEvent(_tmpEvent);
      } else {
        // A missing id yields null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the query object goes back to the pool, on both normal and
      // exceptional exit.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<DocumentFolder>> getAllEvent(int event) {
    final String _sql = "SELECT * from document_folder_table WHERE event == ? ORDER BY `order`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The event is bound once here, so every recompute of this LiveData queries the same event;
    // another event needs a new call.
    _statement.bindLong(_argIndex, event);
    return new ComputableLiveData<List<DocumentFolder>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<DocumentFolder> compute() {
        if (_observer == null) {
          // Watches the whole table, not only this event's rows, so a change to any event's
          // folders also triggers a recompute.
          _observer = new InvalidationTracker.Observer("document_folder_table") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("order");
          final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
          final List<DocumentFolder> _result = new ArrayList<DocumentFolder>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DocumentFolder _item;
            _item = new DocumentFolder();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            _item.setOrder(_tmpOrder);
            final int _tmpEvent;
            _tmpEvent = _cursor.getInt(_cursorIndexOfEvent);
            _item.setEvent(_tmpEvent);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
