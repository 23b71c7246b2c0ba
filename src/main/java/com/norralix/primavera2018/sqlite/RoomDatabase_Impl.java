/*
 * Implements the abstract RoomDatabase in three parts. createOpenHelper supplies the SQL that
 * creates, drops and checks the three tables. createInvalidationTracker registers those tables for
 * change notification. The three DAO getters each build their DAO lazily, once. Room calls
 * createOpenHelper when the database is built; its callback then runs createAllTables on a new
 * file, validateMigration after migrations run, and onOpen whenever a connection opens, which
 * stores that connection and starts invalidation tracking.
 */
package com.norralix.primavera2018.sqlite;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.norralix.primavera2018.documents.doc.DocumentDao;
import com.norralix.primavera2018.documents.doc.DocumentDao_Impl;
import com.norralix.primavera2018.documents.folder.DocumentFolderDao;
import com.norralix.primavera2018.documents.folder.DocumentFolderDao_Impl;
import com.norralix.primavera2018.videos.VideoDao;
import com.norralix.primavera2018.videos.VideoDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class RoomDatabase_Impl extends RoomDatabase {
  /**
   * Each DAO field starts null and is set once by its getter. Because it is volatile, the getter's
   * unlocked read sees an object that another thread stored.
   */
  private volatile DocumentDao _documentDao;

  private volatile DocumentFolderDao _documentFolderDao;

  private volatile VideoDao _videoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate gets schema version 6, the same as the @Database version. The two strings
    // passed after the delegate are what RoomOpenHelper compares against the identity row kept in
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must match the TableInfo definitions in
        // validateMigration exactly, or a migrated database fails that check on open. `order` and
        // `desc` are quoted with backticks because they are SQL keywords.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `document_table` (`id` INTEGER NOT NULL, `name` TEXT, `desc` TEXT, `file` TEXT, `format` TEXT, `session` INTEGER NOT NULL, `folder` INTEGER NOT NULL, `my` INTEGER NOT NULL, `order` INTEGER NOT NULL, `event` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `document_folder_table` (`id` INTEGER NOT NULL, `name` TEXT, `order` INTEGER NOT NULL, `event` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_table` (`id` INTEGER NOT NULL, `name` TEXT, `desc` TEXT, `url` TEXT, `image` TEXT, `date` TEXT, `order` INTEGER NOT NULL, `event` INTEGER NOT NULL, `platform` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The row written here records the schema identity string, so RoomOpenHelper can tell on a
        // later open whether the file's tables came from a different schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3ea2fde2b96611deef56304eb850f27b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped; room_master_table stays. Destructive fallback
        // then calls createAllTables, which overwrites its row through INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `document_table`");
        _db.execSQL("DROP TABLE IF EXISTS `document_folder_table`");
        _db.execSQL("DROP TABLE IF EXISTS `video_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks registered on the builder and may be null when none were
        // added. When present, each is told in list order, after the tables exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before anything else so that DAO calls made from the callbacks
        // below can reach it. Invalidation tracking for the three tables is also set up before
        // those callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each block builds the expected TableInfo from the entity's columns, reads the real table
        // with TableInfo.read and throws IllegalStateException on any difference. A migration that
        // leaves a table in another shape therefore stops the open, instead of letting queries
        // fail later.
        final HashMap<String, TableInfo.Column> _columnsDocumentTable = new HashMap<String, TableInfo.Column>(10);
        // Column arguments are name, SQL type, NOT NULL flag and position in the primary key,
        // where 0 means the column is not part of it. Here id is position 1 of a one-column key.
        _columnsDocumentTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsDocumentTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsDocumentTable.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        _columnsDocumentTable.put("file", new TableInfo.Column("file", "TEXT", false, 0));
        _columnsDocumentTable.put("format", new TableInfo.Column("format", "TEXT", false, 0));
        _columnsDocumentTable.put("session", new TableInfo.Column("session", "INTEGER", true, 0));
        _columnsDocumentTable.put("folder", new TableInfo.Column("folder", "INTEGER", true, 0));
        _columnsDocumentTable.put("my", new TableInfo.Column("my", "INTEGER", true, 0));
        _columnsDocumentTable.put("order", new TableInfo.Column("order", "INTEGER", true, 0));
        _columnsDocumentTable.put("event", new TableInfo.Column("event", "INTEGER", true, 0));
        // The empty foreign-key set means the table found on disk must declare no foreign keys
        // either, or equals fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDocumentTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDocumentTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDocumentTable = new TableInfo("document_table", _columnsDocumentTable, _foreignKeysDocumentTable, _indicesDocumentTable);
        final TableInfo _existingDocumentTable = TableInfo.read(_db, "document_table");
        if (! _infoDocumentTable.equals(_existingDocumentTable)) {
          throw new IllegalStateException("Migration didn't properly handle document_table(com.norralix.primavera2018.documents.doc.Document).\n"
                  + " Expected:\n" + _infoDocumentTable + "\n"
                  + " Found:\n" + _existingDocumentTable);
        }
        // The folder table and then the video table go through the same build, read and compare
        // steps. The first mismatch throws, so tables after it are not checked.
        final HashMap<String, TableInfo.Column> _columnsDocumentFolderTable = new HashMap<String, TableInfo.Column>(4);
        _columnsDocumentFolderTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsDocumentFolderTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsDocumentFolderTable.put("order", new TableInfo.Column("order", "INTEGER", true, 0));
        _columnsDocumentFolderTable.put("event", new TableInfo.Column("event", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDocumentFolderTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDocumentFolderTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDocumentFolderTable = new TableInfo("document_folder_table", _columnsDocumentFolderTable, _foreignKeysDocumentFolderTable, _indicesDocumentFolderTable);
        final TableInfo _existingDocumentFolderTable = TableInfo.read(_db, "document_folder_table");
        if (! _infoDocumentFolderTable.equals(_existingDocumentFolderTable)) {
          throw new IllegalStateException("Migration didn't properly handle document_folder_table(com.norralix.primavera2018.documents.folder.DocumentFolder).\n"
                  + " Expected:\n" + _infoDocumentFolderTable + "\n"
                  + " Found:\n" + _existingDocumentFolderTable);
        }
        final HashMap<String, TableInfo.Column> _columnsVideoTable = new HashMap<String, TableInfo.Column>(9);
        _columnsVideoTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsVideoTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsVideoTable.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        _columnsVideoTable.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsVideoTable.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsVideoTable.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsVideoTable.put("order", new TableInfo.Column("order", "INTEGER", true, 0));
        _columnsVideoTable.put("event", new TableInfo.Column("event", "INTEGER", true, 0));
        _columnsVideoTable.put("platform", new TableInfo.Column("platform", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoTable = new TableInfo("video_table", _columnsVideoTable, _foreignKeysVideoTable, _indicesVideoTable);
        final TableInfo _existingVideoTable = TableInfo.read(_db, "video_table");
        if (! _infoVideoTable.equals(_existingVideoTable)) {
          throw new IllegalStateException("Migration didn't properly handle video_table(com.norralix.primavera2018.videos.Video).\n"
                  + " Expected:\n" + _infoVideoTable + "\n"
                  + " Found:\n" + _existingVideoTable);
        }
      }
    }, "3ea2fde2b96611deef56304eb850f27b", "2984cee14a7b047ac6d3f2414745a375");
    // The helper config reuses the database name from the builder ("event_database" in
    // getDatabase) and attaches the callback above. The factory's helper then runs the create,
    // upgrade and open steps through that callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Writes to the tables named here mark InvalidationTracker observers stale. A table left out
    // of this list would never notify its observers.
    return new InvalidationTracker(this, "document_table","document_folder_table","video_table");
  }

  @Override
  public void clearAllTables() {
    // getDatabase sets allowMainThreadQueries, so this check passes on any thread. Without that
    // flag, a call on the main thread throws IllegalStateException.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction. Either every table is emptied, or, if a delete
      // throws, no rows are removed.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `document_table`");
      _db.execSQL("DELETE FROM `document_folder_table`");
      _db.execSQL("DELETE FROM `video_table`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so that a failed delete still ends the transaction. It
      // rolls back because setTransactionSuccessful was never reached.
      super.endTransaction();
      // A full WAL checkpoint copies logged changes back into the main database file before VACUUM
      // shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is skipped while an outer transaction is still open, because SQLite rejects VACUUM
      // inside a transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DocumentDao documentDao() {
    // The unlocked read returns an existing DAO cheaply. The recheck under the lock keeps two
    // racing threads from creating two instances. Each DAO is given this database to run its
    // queries.
    if (_documentDao != null) {
      return _documentDao;
    } else {
      synchronized(this) {
        if(_documentDao == null) {
          _documentDao = new DocumentDao_Impl(this);
        }
        return _documentDao;
      }
    }
  }

  @Override
  public DocumentFolderDao documentFolderDao() {
    // Same lazy creation as documentDao, guarded by the same lock on this object.
    if (_documentFolderDao != null) {
      return _documentFolderDao;
    } else {
      synchronized(this) {
        if(_documentFolderDao == null) {
          _documentFolderDao = new DocumentFolderDao_Impl(this);
        }
        return _documentFolderDao;
      }
    }
  }

  @Override
  public VideoDao videoDao() {
    // Same pattern again. All three getters share the lock on this database, so while one DAO is
    // first being created, the others' first creation waits.
    if (_videoDao != null) {
      return _videoDao;
    } else {
      synchronized(this) {
        if(_videoDao == null) {
          _videoDao = new VideoDao_Impl(this);
        }
        return _videoDao;
      }
    }
  }
}
