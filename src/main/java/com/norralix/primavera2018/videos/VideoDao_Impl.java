/*
 * Runs the three video queries against Room. insertAll binds each Video into one prepared INSERT
 * OR REPLACE, and deleteAllEvent reuses a shared DELETE statement, each write in its own
 * transaction. getAllEvent returns LiveData that runs its query on Room's executor and runs it
 * again whenever video_table changes, registering its table observer lazily on the first compute.
 */
package com.norralix.primavera2018.videos;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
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
 * Room's implementation of VideoDao, in the form of DocumentFolderDao_Impl.
 */
@SuppressWarnings("unchecked")
public final class VideoDao_Impl implements VideoDao {
  /**
   * Gives the transactions, the query executor and the invalidation tracker that all three methods
   * use.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfVideo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEvent;

  public VideoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideo = new EntityInsertionAdapter<Video>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 9 follow this column list, and bind() keeps the same order.
        return "INSERT OR REPLACE INTO `video_table`(`id`,`name`,`desc`,`url`,`image`,`date`,`order`,`event`,`platform`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Video value) {
        // Each index matches its position in the INSERT column list. Reordering one without the
        // other stores values in the wrong columns.
        stmt.bindLong(1, value.getId());
        bindString(stmt, 2, value.getName());
        bindString(stmt, 3, value.getDesc());
        bindString(stmt, 4, value.getUrl());
        bindString(stmt, 5, value.getImage());
        bindString(stmt, 6, value.getDate());
        stmt.bindLong(7, value.getOrder());
        stmt.bindLong(8, value.getEvent());
        bindString(stmt, 9, value.getPlatform());
      }

      // A null field is stored as SQL NULL rather than failing the bind.
      private void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
          stmt.bindNull(index);
        } else {
          stmt.bindString(index, value);
        }
      }
    };
    this.__preparedStmtOfDeleteAllEvent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM video_table WHERE event == ?";
      }
    };
  }

  @Override
  public void insertAll(List<Video> videos) {
    __db.beginTransaction();
    try {
      // One transaction for the whole list, so a failure on any item discards all of them.
      __insertionAdapterOfVideo.insert(videos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllEvent(int event) {
    // The shared statement is taken here and handed back in finally, so later calls can reuse it
    // even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEvent.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, event);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllEvent.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Video>> getAllEvent(int event) {
    // One placeholder, bound to the event id. The statement stays bound and is reused by every
    // recompute.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from video_table WHERE event == ? ORDER BY `order`", 1);
    _statement.bindLong(1, event);
    return new ComputableLiveData<List<Video>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Video> compute() {
        // Registered only once, on the first compute. The weak reference lets the tracker drop it
        // when this LiveData is no longer referenced.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("video_table") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any write to video_table marks the data stale, so compute runs again and active
              // observers get the new list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs on Room's query executor, not on the main thread.
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Video _item = new Video();
            // Columns are looked up by name, so a column missing from the table throws rather than
            // reading the wrong value.
            _item.setId(_cursor.getInt(_cursor.getColumnIndexOrThrow("id")));
            _item.setName(_cursor.getString(_cursor.getColumnIndexOrThrow("name")));
            _item.setDesc(_cursor.getString(_cursor.getColumnIndexOrThrow("desc")));
            _item.setUrl(_cursor.getString(_cursor.getColumnIndexOrThrow("url")));
            _item.setImage(_cursor.getString(_cursor.getColumnIndexOrThrow("image")));
            _item.setDate(_cursor.getString(_cursor.getColumnIndexOrThrow("date")));
            _item.setOrder(_cursor.getInt(_cursor.getColumnIndexOrThrow("order")));
            _item.setEvent(_cursor.getInt(_cursor.getColumnIndexOrThrow("event")));
            _item.setPlatform(_cursor.getString(_cursor.getColumnIndexOrThrow("platform")));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is reused by every recompute, so it is released only here.
        _statement.release();
      }
    }.getLiveData();
  }
}
