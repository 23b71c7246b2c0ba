/*
 * Stores Document rows in document_table through Room and hands them to callers as observable
 * lists. Writes go through an insert-or-replace adapter, an update keyed on id, and deletes by
 * event, by id or of everything. Reads filter by event plus folder, session or the my flag, sorted
 * by the order column. get is the one read that returns a Document directly, or null.
 */
package com.norralix.primavera2018.documents.doc;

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

/**
 * Room's implementation of DocumentDao, in the form of DocumentFolderDao_Impl: each write runs in
 * its own transaction, delete statements are compiled once and reused, and the list queries are
 * LiveData that recompute when document_table changes.
 */
@SuppressWarnings("unchecked")
public final class DocumentDao_Impl implements DocumentDao {
  /**
   * The database that every statement, transaction and invalidation observer of this DAO is bound
   * to.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the insert statement once and binds each Document through __bind.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDocument;

  /**
   * Runs the UPDATE built below for one Document; handle binds the statement and executes it.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDocument;

  /**
   * These delete statements are acquired before use and released afterwards, so the compiled SQL
   * is reused across calls. Each takes at most one argument.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEvent;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public DocumentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDocument = new EntityInsertionAdapter<Document>(__db) {
      @Override
      public String createQuery() {
        // The column list must stay in the order __bind uses for placeholders 1 to 10. desc and
        // order are SQL keywords, hence the backticks. OR REPLACE deletes a row that conflicts on
        // a unique key before inserting, so inserting a known document overwrites it.
        return "INSERT OR REPLACE INTO `document_table`(`id`,`name`,`desc`,`file`,`format`,`session`,`folder`,`my`,`order`,`event`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Document value) {
        __bind(stmt, value);
      }
    };
    this.__updateAdapterOfDocument = new EntityDeletionOrUpdateAdapter<Document>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 11 is the WHERE id; if no row has it, nothing changes.
        return "UPDATE OR ABORT `document_table` SET `id` = ?,`name` = ?,`desc` = ?,`file` = ?,`format` = ?,`session` = ?,`folder` = ?,`my` = ?,`order` = ?,`event` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Document value) {
        __bind(stmt, value);
        // Binds the WHERE id to the same value as the SET id in placeholder 1. update therefore
        // rewrites the other nine columns but can never move a document to another id.
        stmt.bindLong(11, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllEvent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // == is SQLite's equality, the same as =.
        return "DELETE FROM document_table WHERE event == ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM document_table";
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM document_table WHERE id = ?";
      }
    };
  }

  /**
   * Binds placeholders 1 to 10 in the column order of the insert and update statements.
   */
  private static void __bind(SupportSQLiteStatement stmt, Document value) {
    // Placeholders are numbered from 1. folder goes to 7, for example, because it is the seventh
    // column listed in the SQL.
    stmt.bindLong(1, value.getId());
    __bindString(stmt, 2, value.getName());
    __bindString(stmt, 3, value.getDesc());
    __bindString(stmt, 4, value.getFile());
    __bindString(stmt, 5, value.getFormat());
    stmt.bindLong(6, value.getSession());
    stmt.bindLong(7, value.getFolder());
    stmt.bindLong(8, value.getMy());
    stmt.bindLong(9, value.getOrder());
    stmt.bindLong(10, value.getEvent());
  }

  private static void __bindString(SupportSQLiteStatement stmt, int index, String value) {
    // A null Java string becomes SQL NULL instead of being passed to bindString.
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(Document document) {
    // Without setTransactionSuccessful, endTransaction rolls the write back. An exception from the
    // adapter skips that call, so a failed insert leaves the table as it was.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDocument.insert(document);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<Document> documents) {
    __db.beginTransaction();
    try {
      // One transaction for the whole list, so a failure on any item discards all of them.
      __insertionAdapterOfDocument.insert(documents);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Document document) {
    __db.beginTransaction();
    try {
      // handle binds and runs the update. A Document whose id has no row changes nothing and
      // raises no error.
      __updateAdapterOfDocument.handle(document);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllEvent(int event) {
    // Deletes every document of this event and leaves the rows of other events.
    __execute(__preparedStmtOfDeleteAllEvent, event);
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction starts and released in the finally after it
    // ends. It goes back for reuse whether the delete commits or throws.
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
    // Deletes the one row with this id; an unknown id deletes nothing.
    __execute(__preparedStmtOfDelete, id);
  }

  /**
   * Runs a shared delete with its one argument; the statement goes back for reuse even when the
   * delete throws.
   */
  private void __execute(SharedSQLiteStatement shared, int arg) {
    final SupportSQLiteStatement _stmt = shared.acquire();
    __db.beginTransaction();
    try {
      // Placeholder 1 is the event for deleteAllEvent and the id for delete; each of those
      // statements has exactly one placeholder.
      _stmt.bindLong(1, arg);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      shared.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Document>> getAll() {
    // There is no event filter, so this returns documents of every event. The 0 is the placeholder
    // count, since the SQL has none.
    return __liveQuery(RoomSQLiteQuery.acquire("SELECT * from document_table ORDER BY `order`", 0));
  }

  @Override
  public LiveData<List<Document>> getAllEvent(int event) {
    // The second argument of acquire is the number of placeholders and must match the ? marks in
    // the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from document_table WHERE event == ? ORDER BY `order`", 1);
    _statement.bindLong(1, event);
    return __liveQuery(_statement);
  }

  @Override
  public Document get(int id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from document_table WHERE id == ?", 1);
    _statement.bindLong(1, id);
    // Runs on the calling thread, unlike the LiveData reads.
    final Cursor _cursor = __db.query(_statement);
    try {
      // null when no row has this id.
      return _cursor.moveToFirst() ? __readDocument(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Document>> getAllNoFolders(int event) {
    // Only documents with my, folder and session all 0 are kept. A row with folder 5 or session 12
    // is left out even within its event.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from document_table WHERE my == 0 AND folder == 0 AND session == 0 AND event == ? ORDER BY `order`", 1);
    _statement.bindLong(1, event);
    return __liveQuery(_statement);
  }

  @Override
  public LiveData<List<Document>> getAllMy(int event) {
    // my == 1 selects only rows whose flag is exactly 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from document_table WHERE my == 1 AND event == ? ORDER BY `order`", 1);
    _statement.bindLong(1, event);
    return __liveQuery(_statement);
  }

  @Override
  public LiveData<List<Document>> getAllFolders(int folder, int event) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from document_table WHERE folder == ? AND event == ? ORDER BY `order`", 2);
    // Bind order follows the order of the ? marks in the SQL: folder first, event second. Swapping
    // them would filter on the wrong columns.
    _statement.bindLong(1, folder);
    _statement.bindLong(2, event);
    return __liveQuery(_statement);
  }

  @Override
  public LiveData<List<Document>> getAllAgenda(int agenda, int event) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from document_table WHERE session == ? AND event == ? ORDER BY `order`", 2);
    // The agenda argument filters the session column.
    _statement.bindLong(1, agenda);
    _statement.bindLong(2, event);
    return __liveQuery(_statement);
  }

  /**
   * A LiveData that runs the bound statement on Room's query executor and again after every change
   * to document_table. The statement is reused by each recompute and released only in finalize.
   */
  private LiveData<List<Document>> __liveQuery(final RoomSQLiteQuery _statement) {
    // ComputableLiveData runs compute on the executor given here, not on the thread that calls
    // __liveQuery.
    return new ComputableLiveData<List<Document>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Document> compute() {
        // Registered on the first compute; the tracker holds it weakly, and this field keeps it
        // reachable while the LiveData lives.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("document_table") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Marks the data stale so that compute runs again on the executor.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same bound statement is queried on every recompute, so its arguments never change
        // for this LiveData.
        final Cursor _cursor = __db.query(_statement);
        try {
          // getCount sizes the list up front. Starting from before the first row, moveToNext
          // visits each row once.
          final List<Document> _result = new ArrayList<Document>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__readDocument(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released when this object is collected, not when a query finishes,
        // because later recomputes still need it.
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * The row under the cursor; columns are looked up by name, and a NULL text stays null.
   */
  private static Document __readDocument(Cursor _cursor) {
    final Document _item = new Document();
    // getColumnIndexOrThrow throws when a column is missing instead of returning -1.
    _item.setId(_cursor.getInt(_cursor.getColumnIndexOrThrow("id")));
    _item.setName(_cursor.getString(_cursor.getColumnIndexOrThrow("name")));
    _item.setDesc(_cursor.getString(_cursor.getColumnIndexOrThrow("desc")));
    _item.setFile(_cursor.getString(_cursor.getColumnIndexOrThrow("file")));
    _item.setFormat(_cursor.getString(_cursor.getColumnIndexOrThrow("format")));
    _item.setSession(_cursor.getInt(_cursor.getColumnIndexOrThrow("session")));
    _item.setFolder(_cursor.getInt(_cursor.getColumnIndexOrThrow("folder")));
    _item.setMy(_cursor.getInt(_cursor.getColumnIndexOrThrow("my")));
    _item.setOrder(_cursor.getInt(_cursor.getColumnIndexOrThrow("order")));
    _item.setEvent(_cursor.getInt(_cursor.getColumnIndexOrThrow("event")));
    return _item;
  }
}
