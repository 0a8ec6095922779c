/*
 * Implements FileAccessDatabase for Room: it creates, checks and clears table_upload and
 * table_download, and hands out one shared FileDao_Impl. createOpenHelper wires a RoomOpenHelper
 * delegate. Its callbacks create the tables for a new file, verify the schema after a migration,
 * and on open record the database and start change tracking. The invalidation tracker watches both
 * task tables, so Room observers learn of writes to either one.
 */
package com.velveza.library.asustorfileaccess.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class FileAccessDatabase_Impl extends FileAccessDatabase {
  private volatile FileDao _fileDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 must match the @Database version. RoomOpenHelper uses the two hash
    // strings passed at the end to detect an on-disk schema that differs from the one these
    // statements create.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Both task tables share one layout except the progress column, uploadLength versus
        // downloadLength. Every column but uId is nullable TEXT, so sizes, times and lengths are
        // stored as strings.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_upload` (`uId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hostId` TEXT, `account` TEXT, `path` TEXT, `targetPath` TEXT, `fileName` TEXT, `fileSize` TEXT, `fileModifyTime` TEXT, `uploadLength` TEXT, `errorCode` TEXT, `status` TEXT, `cloudType` TEXT, `accessTime` TEXT, `overwrite` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_download` (`uId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hostId` TEXT, `account` TEXT, `path` TEXT, `targetPath` TEXT, `fileName` TEXT, `fileSize` TEXT, `fileModifyTime` TEXT, `downloadLength` TEXT, `errorCode` TEXT, `status` TEXT, `cloudType` TEXT, `accessTime` TEXT, `overwrite` TEXT)");
        // room_master_table keeps the identity hash that RoomOpenHelper compares on each later
        // open. A mismatch means the file's schema no longer fits this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"19d0e83e37cffa69024479eb62d1cf08\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Room calls this when it falls back to destructive migration. Only the two task tables
        // are dropped, and createAllTables then builds them again.
        _db.execSQL("DROP TABLE IF EXISTS `table_upload`");
        _db.execSQL("DROP TABLE IF EXISTS `table_download`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The null check covers builders that registered no callbacks, such as the one in
        // getInstance.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is recorded and change tracking installed before user callbacks run, so a
        // callback that queries or observes sees a ready database.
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
        // Runs after a migration. The expected layout of each table is rebuilt here and compared
        // with what TableInfo.read finds on disk; any difference in columns, types, nullability or
        // key position throws and stops the open.
        final HashMap<String, TableInfo.Column> _columnsTableUpload = new HashMap<String, TableInfo.Column>(14);
        // The third argument marks NOT NULL and the last is the primary-key position: 1 for uId, 0
        // for columns outside the key.
        _columnsTableUpload.put("uId", new TableInfo.Column("uId", "INTEGER", true, 1));
        _columnsTableUpload.put("hostId", new TableInfo.Column("hostId", "TEXT", false, 0));
        _columnsTableUpload.put("account", new TableInfo.Column("account", "TEXT", false, 0));
        _columnsTableUpload.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsTableUpload.put("targetPath", new TableInfo.Column("targetPath", "TEXT", false, 0));
        _columnsTableUpload.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0));
        _columnsTableUpload.put("fileSize", new TableInfo.Column("fileSize", "TEXT", false, 0));
        _columnsTableUpload.put("fileModifyTime", new TableInfo.Column("fileModifyTime", "TEXT", false, 0));
        _columnsTableUpload.put("uploadLength", new TableInfo.Column("uploadLength", "TEXT", false, 0));
        _columnsTableUpload.put("errorCode", new TableInfo.Column("errorCode", "TEXT", false, 0));
        _columnsTableUpload.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsTableUpload.put("cloudType", new TableInfo.Column("cloudType", "TEXT", false, 0));
        _columnsTableUpload.put("accessTime", new TableInfo.Column("accessTime", "TEXT", false, 0));
        _columnsTableUpload.put("overwrite", new TableInfo.Column("overwrite", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableUpload = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableUpload = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableUpload = new TableInfo("table_upload", _columnsTableUpload, _foreignKeysTableUpload, _indicesTableUpload);
        final TableInfo _existingTableUpload = TableInfo.read(_db, "table_upload");
        if (! _infoTableUpload.equals(_existingTableUpload)) {
          throw new IllegalStateException("Migration didn't properly handle table_upload(com.velveza.library.asustorfileaccess.database.UploadTaskEntity).\n"
                  + " Expected:\n" + _infoTableUpload + "\n"
                  + " Found:\n" + _existingTableUpload);
        }
        // Same check for table_download, whose only differing column is downloadLength.
        final HashMap<String, TableInfo.Column> _columnsTableDownload = new HashMap<String, TableInfo.Column>(14);
        _columnsTableDownload.put("uId", new TableInfo.Column("uId", "INTEGER", true, 1));
        _columnsTableDownload.put("hostId", new TableInfo.Column("hostId", "TEXT", false, 0));
        _columnsTableDownload.put("account", new TableInfo.Column("account", "TEXT", false, 0));
        _columnsTableDownload.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsTableDownload.put("targetPath", new TableInfo.Column("targetPath", "TEXT", false, 0));
        _columnsTableDownload.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0));
        _columnsTableDownload.put("fileSize", new TableInfo.Column("fileSize", "TEXT", false, 0));
        _columnsTableDownload.put("fileModifyTime", new TableInfo.Column("fileModifyTime", "TEXT", false, 0));
        _columnsTableDownload.put("downloadLength", new TableInfo.Column("downloadLength", "TEXT", false, 0));
        _columnsTableDownload.put("errorCode", new TableInfo.Column("errorCode", "TEXT", false, 0));
        _columnsTableDownload.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsTableDownload.put("cloudType", new TableInfo.Column("cloudType", "TEXT", false, 0));
        _columnsTableDownload.put("accessTime", new TableInfo.Column("accessTime", "TEXT", false, 0));
        _columnsTableDownload.put("overwrite", new TableInfo.Column("overwrite", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableDownload = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableDownload = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableDownload = new TableInfo("table_download", _columnsTableDownload, _foreignKeysTableDownload, _indicesTableDownload);
        final TableInfo _existingTableDownload = TableInfo.read(_db, "table_download");
        if (! _infoTableDownload.equals(_existingTableDownload)) {
          throw new IllegalStateException("Migration didn't properly handle table_download(com.velveza.library.asustorfileaccess.database.DownloadTaskEntity).\n"
                  + " Expected:\n" + _infoTableDownload + "\n"
                  + " Found:\n" + _existingTableDownload);
        }
      }
    }, "19d0e83e37cffa69024479eb62d1cf08", "d50aed94de8abfee35d60b36997b4a39");
    // The open-helper factory taken from the builder receives the file name and the callback
    // above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists the tables whose writes trigger invalidation. A new table must be added here, or
    // observers will miss its changes.
    return new InvalidationTracker(this, "table_upload","table_download");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, which getInstance
    // does.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `table_upload`");
      _db.execSQL("DELETE FROM `table_download`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes pending pages into the main file,
      // and VACUUM shrinks it. VACUUM cannot run inside a transaction, hence the check for a
      // caller's outer transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FileDao FileDao() {
    // Double-checked lazy creation: the volatile field lets the fast path skip the lock, and the
    // second check inside the lock stops two threads from each building a FileDao_Impl.
    if (_fileDao != null) {
      return _fileDao;
    } else {
      synchronized(this) {
        if(_fileDao == null) {
          _fileDao = new FileDao_Impl(this);
        }
        return _fileDao;
      }
    }
  }
}
