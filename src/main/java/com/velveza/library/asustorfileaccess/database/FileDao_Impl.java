/*
 * Stores upload and download task records in two SQLite tables, table_upload and table_download,
 * using Room's support classes. The constructor builds an insertion, a deletion and an update
 * adapter for each entity type, plus a set of reusable fixed-SQL statements, all tied to the same
 * RoomDatabase. Every write method wraps its work in beginTransaction, setTransactionSuccessful
 * and endTransaction, so a write that throws is rolled back. Every read method runs a
 * RoomSQLiteQuery, copies each cursor row column by column into a fresh entity, then closes the
 * cursor and releases the query in a finally block. Apart from the numeric uId, every column is
 * bound and read as text, and a Java null is bound as SQL NULL.
 */
package com.velveza.library.asustorfileaccess.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the FileDao contract. The unchecked suppression covers calls through the raw adapter
 * field types, whose entity type is named only where each anonymous adapter is created in the
 * constructor.
 */
@SuppressWarnings("unchecked")
public class FileDao_Impl implements FileDao {
  /**
   * The single database that every adapter and shared statement below is created against. It also
   * owns the transactions opened by the write methods and runs the cursors used by the read
   * methods.
   */
  private final RoomDatabase __db;

  /**
   * Inserts UploadTaskEntity rows with INSERT OR IGNORE, so a row that hits a constraint conflict
   * is skipped silently instead of raising an error.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUploadTaskEntity;

  /**
   * Download counterpart of the upload insertion adapter, using the same OR IGNORE conflict rule.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDownloadTaskEntity;

  /**
   * Deletes an upload row by the entity's uId alone; every other field of the passed entity is
   * ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUploadTaskEntity;

  /**
   * Deletes a download row by uId alone, exactly as the upload deletion adapter does.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDownloadTaskEntity;

  /**
   * Rewrites all fourteen columns of the upload row whose uId matches the entity. Because of OR
   * IGNORE, an update that would break a constraint leaves the row unchanged and is not counted in
   * the result.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUploadTaskEntity;

  /**
   * Full-row download update that uses OR REPLACE rather than OR IGNORE. On a unique or primary
   * key conflict, SQLite deletes the conflicting existing rows and then applies the update.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDownloadTaskEntity;

  /**
   * Each shared statement holds one fixed SQL string. A method acquires it, binds arguments by
   * position, executes it and releases it, so repeated calls reuse the same holder.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUploadTasksOfStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUploadTasksOfStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadTasksOfStatus;

  /**
   * Writes only downloadLength for one row matched by uId; status and accessTime are left
   * untouched.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadLength;

  /**
   * Sets only status for one download row matched by uId; this backs the two-argument
   * updateDownloadStatus.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadStatus;

  /**
   * Matches by uId like the field above but also writes accessTime; this backs the three-argument
   * updateDownloadStatus overload.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadStatus_1;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDownloadTasksOfStatus;

  /**
   * Builds every adapter and shared statement up front against the given database. Each one
   * supplies its SQL text and, for adapters, the mapping from entity fields to numbered
   * placeholders.
   */
  public FileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column list in createQuery and the bind calls below must stay in the same order, because
    // placeholders are filled by 1-based position: column 9 is uploadLength, column 14 is
    // overwrite.
    this.__insertionAdapterOfUploadTaskEntity = new EntityInsertionAdapter<UploadTaskEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound uId of 0 into NULL, so an entity whose uId is 0 is inserted
        // with a NULL uId. A nonzero uId, for example 42, is stored as 42.
        return "INSERT OR IGNORE INTO `table_upload`(`uId`,`hostId`,`account`,`path`,`targetPath`,`fileName`,`fileSize`,`fileModifyTime`,`uploadLength`,`errorCode`,`status`,`cloudType`,`accessTime`,`overwrite`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadTaskEntity value) {
        // uId is a primitive long, so it is bound directly. Every other field is a String that may
        // be null and takes the bindNull branch in that case.
        stmt.bindLong(1, value.getUId());
        if (value.getHostId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHostId());
        }
        if (value.getAccount() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAccount());
        }
        if (value.getPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPath());
        }
        if (value.getTargetPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTargetPath());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFileName());
        }
        // fileSize, fileModifyTime, uploadLength and accessTime are bound as strings like the
        // other fields, so whatever text the entity holds is stored as given, whether or not it
        // looks numeric.
        if (value.getFileSize() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFileSize());
        }
        if (value.getFileModifyTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFileModifyTime());
        }
        if (value.getUploadLength() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUploadLength());
        }
        if (value.getErrorCode() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getErrorCode());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getStatus());
        }
        if (value.getCloudType() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCloudType());
        }
        if (value.getAccessTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAccessTime());
        }
        if (value.getOverwrite() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getOverwrite());
        }
      }
    };
    // Same fourteen-column layout as the upload insert, except position 9 is downloadLength
    // instead of uploadLength.
    this.__insertionAdapterOfDownloadTaskEntity = new EntityInsertionAdapter<DownloadTaskEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `table_download`(`uId`,`hostId`,`account`,`path`,`targetPath`,`fileName`,`fileSize`,`fileModifyTime`,`downloadLength`,`errorCode`,`status`,`cloudType`,`accessTime`,`overwrite`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadTaskEntity value) {
        // Same binding scheme as the upload insert: uId directly, and each String field as text or
        // NULL.
        stmt.bindLong(1, value.getUId());
        if (value.getHostId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHostId());
        }
        if (value.getAccount() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAccount());
        }
        if (value.getPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPath());
        }
        if (value.getTargetPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTargetPath());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFileName());
        }
        if (value.getFileSize() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFileSize());
        }
        if (value.getFileModifyTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFileModifyTime());
        }
        // Position 9 carries the download progress value; this is the only field whose getter
        // differs from the upload adapter.
        if (value.getDownloadLength() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDownloadLength());
        }
        if (value.getErrorCode() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getErrorCode());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getStatus());
        }
        if (value.getCloudType() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCloudType());
        }
        if (value.getAccessTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAccessTime());
        }
        if (value.getOverwrite() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getOverwrite());
        }
      }
    };
    // The single placeholder is the uId. handle() returns the number of rows deleted, which is 0
    // when no row has that uId.
    this.__deletionAdapterOfUploadTaskEntity = new EntityDeletionOrUpdateAdapter<UploadTaskEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `table_upload` WHERE `uId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadTaskEntity value) {
        // Only getUId() is read, so a detached entity holding just the right uId deletes the row
        // as well as a fully loaded one does.
        stmt.bindLong(1, value.getUId());
      }
    };
    this.__deletionAdapterOfDownloadTaskEntity = new EntityDeletionOrUpdateAdapter<DownloadTaskEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `table_download` WHERE `uId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadTaskEntity value) {
        stmt.bindLong(1, value.getUId());
      }
    };
    this.__updateAdapterOfUploadTaskEntity = new EntityDeletionOrUpdateAdapter<UploadTaskEntity>(__db) {
      @Override
      public String createQuery() {
        // uId is written back into itself at position 1 and also matched in the WHERE clause at
        // position 15. The row keeps its key, and only the other thirteen columns change.
        return "UPDATE OR IGNORE `table_upload` SET `uId` = ?,`hostId` = ?,`account` = ?,`path` = ?,`targetPath` = ?,`fileName` = ?,`fileSize` = ?,`fileModifyTime` = ?,`uploadLength` = ?,`errorCode` = ?,`status` = ?,`cloudType` = ?,`accessTime` = ?,`overwrite` = ? WHERE `uId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadTaskEntity value) {
        // Positions 1 to 14 follow the same column order as the upload insert, so both adapters
        // bind fields identically up to the WHERE argument.
        stmt.bindLong(1, value.getUId());
        if (value.getHostId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHostId());
        }
        if (value.getAccount() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAccount());
        }
        if (value.getPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPath());
        }
        if (value.getTargetPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTargetPath());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFileName());
        }
        if (value.getFileSize() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFileSize());
        }
        if (value.getFileModifyTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFileModifyTime());
        }
        if (value.getUploadLength() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUploadLength());
        }
        if (value.getErrorCode() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getErrorCode());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getStatus());
        }
        if (value.getCloudType() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCloudType());
        }
        if (value.getAccessTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAccessTime());
        }
        if (value.getOverwrite() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getOverwrite());
        }
        // Position 15 repeats uId for the WHERE match. Because it is the same value as position 1,
        // the row's key is rewritten to itself.
        stmt.bindLong(15, value.getUId());
      }
    };
    this.__updateAdapterOfDownloadTaskEntity = new EntityDeletionOrUpdateAdapter<DownloadTaskEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 14 mirror the download insert's column order, and placeholder 15 is
        // the WHERE uId.
        return "UPDATE OR REPLACE `table_download` SET `uId` = ?,`hostId` = ?,`account` = ?,`path` = ?,`targetPath` = ?,`fileName` = ?,`fileSize` = ?,`fileModifyTime` = ?,`downloadLength` = ?,`errorCode` = ?,`status` = ?,`cloudType` = ?,`accessTime` = ?,`overwrite` = ? WHERE `uId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadTaskEntity value) {
        stmt.bindLong(1, value.getUId());
        if (value.getHostId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHostId());
        }
        if (value.getAccount() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAccount());
        }
        if (value.getPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPath());
        }
        if (value.getTargetPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTargetPath());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFileName());
        }
        if (value.getFileSize() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFileSize());
        }
        if (value.getFileModifyTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFileModifyTime());
        }
        if (value.getDownloadLength() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDownloadLength());
        }
        if (value.getErrorCode() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getErrorCode());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getStatus());
        }
        if (value.getCloudType() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCloudType());
        }
        if (value.getAccessTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAccessTime());
        }
        if (value.getOverwrite() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getOverwrite());
        }
        // The WHERE argument is bound last, after all fourteen SET values, to match the
        // placeholder count in the SQL.
        stmt.bindLong(15, value.getUId());
      }
    };
    this.__preparedStmtOfUpdateUploadTasksOfStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholder order is newStatus, accessTime, oldStatus. This differs from the Java
        // parameter order, where oldStatus comes first, and the method binds by SQL position.
        final String _query = "UPDATE table_upload SET status = ?, accessTime = ? WHERE status = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUploadTasksOfStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every upload row whose status equals the bound value. A bound NULL matches
        // nothing, because status = NULL is never true in SQL.
        final String _query = "DELETE FROM table_upload WHERE status = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadTasksOfStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Download counterpart of the bulk status move, with the same placeholder order:
        // newStatus, accessTime, oldStatus.
        final String _query = "UPDATE table_download SET status = ?, accessTime = ? WHERE status = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadLength = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The new length is placeholder 1 and the uId is placeholder 2; the method binds both as
        // strings.
        final String _query = "UPDATE table_download SET downloadLength = ? WHERE uId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new status and placeholder 2 is the uId; accessTime is not touched.
        final String _query = "UPDATE table_download SET status = ? WHERE uId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadStatus_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders are new status, accessTime, then uId, so the matched row also gets a fresh
        // accessTime.
        final String _query = "UPDATE table_download SET status = ?, accessTime = ? WHERE uId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDownloadTasksOfStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every download row with the bound status; as with uploads, a NULL status removes
        // nothing.
        final String _query = "DELETE FROM table_download WHERE status = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list inside one transaction. If an exception escapes, the transaction rolls
   * back and none of the rows are kept; conflicting rows are skipped by OR IGNORE without failing
   * the batch. An empty list commits an empty transaction.
   */
  @Override
  public void insertUploadTasks(List<UploadTaskEntity> uploadList) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfUploadTaskEntity.insert(uploadList);
      // Marking the transaction successful before endTransaction is what commits it. If insert
      // throws, this line is skipped, and endTransaction in the finally block rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same single-transaction batch insert as insertUploadTasks, applied to download rows.
   */
  @Override
  public void insertDownloadTasks(List<DownloadTaskEntity> downloadList) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDownloadTaskEntity.insert(downloadList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the upload row with the task's uId inside a transaction. The deleted-row count from
   * handle() is discarded, so deleting an absent uId is silent.
   */
  @Override
  public void deleteUploadTask(UploadTaskEntity task) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfUploadTaskEntity.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same uId-only delete for a download row; the caller cannot tell whether a row was actually
   * removed.
   */
  @Override
  public void deleteDownloadTask(DownloadTaskEntity task) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfDownloadTaskEntity.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows changed by the full-row update: 1 when a row with the task's uId
   * exists and the update applies, and 0 when no row has that uId or OR IGNORE skips a conflicting
   * update.
   */
  @Override
  public int updateUploadTasks(UploadTaskEntity task) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfUploadTaskEntity.handle(task);
      __db.setTransactionSuccessful();
      // Returning from inside try still runs the finally block, so endTransaction commits after
      // setTransactionSuccessful before the caller receives _total.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Full-row download update inside a transaction. It returns the rows rewritten, which is 0 when
   * no row has the task's uId. Conflicts are resolved by OR REPLACE rather than skipped.
   */
  @Override
  public int updateDownloadTasks(DownloadTaskEntity task) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfDownloadTaskEntity.handle(task);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Moves every upload row from oldStatus to newStatus in one statement and stamps them all with
   * the same accessTime. Example: with rows A and B in 'wait' and C in 'fail', calling ("wait",
   * "pause", t) changes A and B, sets their accessTime to t, leaves C alone and returns 2.
   */
  @Override
  public long updateUploadTasksOfStatus(String oldStatus, String newStatus, String accessTime) {
    // The statement is acquired before the transaction starts and is released in the finally block
    // after endTransaction, so it goes back to its holder even when binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUploadTasksOfStatus.acquire();
    __db.beginTransaction();
    try {
      // Binding follows SQL placeholder order, not parameter order: newStatus is 1, accessTime is
      // 2 and oldStatus is 3.
      int _argIndex = 1;
      if (newStatus == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, newStatus);
      }
      _argIndex = 2;
      if (accessTime == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, accessTime);
      }
      _argIndex = 3;
      if (oldStatus == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, oldStatus);
      }
      // executeUpdateDelete returns an int row count, which is widened here to the long return
      // type.
      final long _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUploadTasksOfStatus.release(_stmt);
    }
  }

  /**
   * Deletes all upload rows with the given status in one transaction. The deleted count is not
   * returned, and a null status deletes nothing.
   */
  @Override
  public void deleteUploadTasksOfStatus(String status) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUploadTasksOfStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (status == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, status);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUploadTasksOfStatus.release(_stmt);
    }
  }

  /**
   * Download version of the bulk status move. It returns the number of rows changed, and a null
   * oldStatus changes nothing because status = NULL never matches.
   */
  @Override
  public long updateDownloadTasksOfStatus(String oldStatus, String newStatus,
      String accessTime) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadTasksOfStatus.acquire();
    __db.beginTransaction();
    try {
      // The same position swap as the upload version applies: newStatus is bound first and
      // oldStatus last.
      int _argIndex = 1;
      if (newStatus == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, newStatus);
      }
      _argIndex = 2;
      if (accessTime == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, accessTime);
      }
      _argIndex = 3;
      if (oldStatus == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, oldStatus);
      }
      final long _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadTasksOfStatus.release(_stmt);
    }
  }

  /**
   * Overwrites downloadLength for the row whose uId matches the given string and returns the
   * number of rows changed. The result is 0 when no row matches or uId is null. The length comes
   * first in the argument list, matching placeholder 1.
   */
  @Override
  public int updateDownloadLength(String downloadLength, String uId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadLength.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (downloadLength == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, downloadLength);
      }
      _argIndex = 2;
      if (uId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, uId);
      }
      // The int count from executeUpdateDelete is returned unchanged, unlike the bulk methods,
      // which widen it to long.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadLength.release(_stmt);
    }
  }

  /**
   * Changes only the status of the download row with the given uId and returns the rows changed. A
   * null uId changes nothing.
   */
  @Override
  public int updateDownloadStatus(String newStatus, String uId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (newStatus == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, newStatus);
      }
      _argIndex = 2;
      if (uId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, uId);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadStatus.release(_stmt);
    }
  }

  /**
   * Like the two-argument overload, but it also stamps accessTime on the matched row. Because
   * accessTime is a sort key in the readers, this moves the row within its status group.
   */
  @Override
  public int updateDownloadStatus(String newStatus, String accessTime, String uId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadStatus_1.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (newStatus == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, newStatus);
      }
      _argIndex = 2;
      if (accessTime == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, accessTime);
      }
      _argIndex = 3;
      if (uId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, uId);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadStatus_1.release(_stmt);
    }
  }

  /**
   * Deletes all download rows with the given status in one transaction and discards the deleted
   * count.
   */
  @Override
  public void deleteDownloadTasksOfStatus(String status) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDownloadTasksOfStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (status == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, status);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDownloadTasksOfStatus.release(_stmt);
    }
  }

  /**
   * Returns every upload row, sorted first by a status rank and then by accessTime ascending. The
   * CASE maps 'pause' to 1, 'wait' to 2, 'fail' to 3 and 'success' to 4. Any other status,
   * including NULL, ranks as NULL, and SQLite sorts NULL before all numbers in ascending order.
   * Example: rows with statuses success, other and pause come back as other, pause, success.
   */
  @Override
  public List<UploadTaskEntity> readUploadTable() {
    final String _sql = "SELECT * FROM table_upload ORDER BY (CASE status WHEN 'pause' THEN 1 WHEN 'wait' THEN 2 WHEN 'fail' THEN 3 WHEN 'success' THEN 4 END) ASC, accessTime ASC";
    // The second argument is the number of bind arguments; it is 0 because this SQL has no
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException when a name is absent, so renaming a column without updating
      // these strings fails here at read time.
      final int _cursorIndexOfUId = _cursor.getColumnIndexOrThrow("uId");
      final int _cursorIndexOfHostId = _cursor.getColumnIndexOrThrow("hostId");
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfTargetPath = _cursor.getColumnIndexOrThrow("targetPath");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfFileModifyTime = _cursor.getColumnIndexOrThrow("fileModifyTime");
      final int _cursorIndexOfUploadLength = _cursor.getColumnIndexOrThrow("uploadLength");
      final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("errorCode");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfCloudType = _cursor.getColumnIndexOrThrow("cloudType");
      final int _cursorIndexOfAccessTime = _cursor.getColumnIndexOrThrow("accessTime");
      final int _cursorIndexOfOverwrite = _cursor.getColumnIndexOrThrow("overwrite");
      // The list is pre-sized to the cursor's row count. An empty table yields an empty list, not
      // null.
      final List<UploadTaskEntity> _result = new ArrayList<UploadTaskEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UploadTaskEntity _item;
        _item = new UploadTaskEntity();
        final long _tmpUId;
        // uId is read with getLong into the primitive field. Every other column is read with
        // getString and passed straight to its setter.
        _tmpUId = _cursor.getLong(_cursorIndexOfUId);
        _item.setUId(_tmpUId);
        final String _tmpHostId;
        _tmpHostId = _cursor.getString(_cursorIndexOfHostId);
        _item.setHostId(_tmpHostId);
        final String _tmpAccount;
        _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        _item.setAccount(_tmpAccount);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpTargetPath;
        _tmpTargetPath = _cursor.getString(_cursorIndexOfTargetPath);
        _item.setTargetPath(_tmpTargetPath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpFileSize;
        _tmpFileSize = _cursor.getString(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpFileModifyTime;
        _tmpFileModifyTime = _cursor.getString(_cursorIndexOfFileModifyTime);
        _item.setFileModifyTime(_tmpFileModifyTime);
        final String _tmpUploadLength;
        _tmpUploadLength = _cursor.getString(_cursorIndexOfUploadLength);
        _item.setUploadLength(_tmpUploadLength);
        final String _tmpErrorCode;
        _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
        _item.setErrorCode(_tmpErrorCode);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpCloudType;
        _tmpCloudType = _cursor.getString(_cursorIndexOfCloudType);
        _item.setCloudType(_tmpCloudType);
        final String _tmpAccessTime;
        _tmpAccessTime = _cursor.getString(_cursorIndexOfAccessTime);
        _item.setAccessTime(_tmpAccessTime);
        final String _tmpOverwrite;
        _tmpOverwrite = _cursor.getString(_cursorIndexOfOverwrite);
        _item.setOverwrite(_tmpOverwrite);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first and then the query object is released back to Room, on both the
      // normal and the exception path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the upload rows with exactly the given status, earliest accessTime first. No status
   * rank is needed because every returned row shares one status, and a null status returns an
   * empty list.
   */
  @Override
  public List<UploadTaskEntity> readUploadList(String status) {
    final String _sql = "SELECT * FROM table_upload WHERE status = ? ORDER BY accessTime ASC";
    // There is one bind argument for the status placeholder, and it is bound on the query object
    // before __db.query runs it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUId = _cursor.getColumnIndexOrThrow("uId");
      final int _cursorIndexOfHostId = _cursor.getColumnIndexOrThrow("hostId");
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfTargetPath = _cursor.getColumnIndexOrThrow("targetPath");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfFileModifyTime = _cursor.getColumnIndexOrThrow("fileModifyTime");
      final int _cursorIndexOfUploadLength = _cursor.getColumnIndexOrThrow("uploadLength");
      final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("errorCode");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfCloudType = _cursor.getColumnIndexOrThrow("cloudType");
      final int _cursorIndexOfAccessTime = _cursor.getColumnIndexOrThrow("accessTime");
      final int _cursorIndexOfOverwrite = _cursor.getColumnIndexOrThrow("overwrite");
      // Uses the same per-row mapping as readUploadTable; a status with no rows produces an empty
      // list.
      final List<UploadTaskEntity> _result = new ArrayList<UploadTaskEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UploadTaskEntity _item;
        _item = new UploadTaskEntity();
        final long _tmpUId;
        _tmpUId = _cursor.getLong(_cursorIndexOfUId);
        _item.setUId(_tmpUId);
        final String _tmpHostId;
        _tmpHostId = _cursor.getString(_cursorIndexOfHostId);
        _item.setHostId(_tmpHostId);
        final String _tmpAccount;
        _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        _item.setAccount(_tmpAccount);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpTargetPath;
        _tmpTargetPath = _cursor.getString(_cursorIndexOfTargetPath);
        _item.setTargetPath(_tmpTargetPath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpFileSize;
        _tmpFileSize = _cursor.getString(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpFileModifyTime;
        _tmpFileModifyTime = _cursor.getString(_cursorIndexOfFileModifyTime);
        _item.setFileModifyTime(_tmpFileModifyTime);
        final String _tmpUploadLength;
        _tmpUploadLength = _cursor.getString(_cursorIndexOfUploadLength);
        _item.setUploadLength(_tmpUploadLength);
        final String _tmpErrorCode;
        _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
        _item.setErrorCode(_tmpErrorCode);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpCloudType;
        _tmpCloudType = _cursor.getString(_cursorIndexOfCloudType);
        _item.setCloudType(_tmpCloudType);
        final String _tmpAccessTime;
        _tmpAccessTime = _cursor.getString(_cursorIndexOfAccessTime);
        _item.setAccessTime(_tmpAccessTime);
        final String _tmpOverwrite;
        _tmpOverwrite = _cursor.getString(_cursorIndexOfOverwrite);
        _item.setOverwrite(_tmpOverwrite);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the single upload row with the given status and the smallest accessTime, or null when
   * none exists. When several rows tie on accessTime, LIMIT 1 leaves the choice among them to
   * SQLite.
   */
  @Override
  public UploadTaskEntity readUploadTask(String status) {
    final String _sql = "SELECT * FROM table_upload WHERE status = ? ORDER BY accessTime ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUId = _cursor.getColumnIndexOrThrow("uId");
      final int _cursorIndexOfHostId = _cursor.getColumnIndexOrThrow("hostId");
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfTargetPath = _cursor.getColumnIndexOrThrow("targetPath");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfFileModifyTime = _cursor.getColumnIndexOrThrow("fileModifyTime");
      final int _cursorIndexOfUploadLength = _cursor.getColumnIndexOrThrow("uploadLength");
      final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("errorCode");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfCloudType = _cursor.getColumnIndexOrThrow("cloudType");
      final int _cursorIndexOfAccessTime = _cursor.getColumnIndexOrThrow("accessTime");
      final int _cursorIndexOfOverwrite = _cursor.getColumnIndexOrThrow("overwrite");
      final UploadTaskEntity _result;
      // moveToFirst returns false on an empty result, and that is the only path that makes this
      // method return null.
      if(_cursor.moveToFirst()) {
        _result = new UploadTaskEntity();
        final long _tmpUId;
        _tmpUId = _cursor.getLong(_cursorIndexOfUId);
        _result.setUId(_tmpUId);
        final String _tmpHostId;
        _tmpHostId = _cursor.getString(_cursorIndexOfHostId);
        _result.setHostId(_tmpHostId);
        final String _tmpAccount;
        _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        _result.setAccount(_tmpAccount);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(_tmpPath);
        final String _tmpTargetPath;
        _tmpTargetPath = _cursor.getString(_cursorIndexOfTargetPath);
        _result.setTargetPath(_tmpTargetPath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpFileSize;
        _tmpFileSize = _cursor.getString(_cursorIndexOfFileSize);
        _result.setFileSize(_tmpFileSize);
        final String _tmpFileModifyTime;
        _tmpFileModifyTime = _cursor.getString(_cursorIndexOfFileModifyTime);
        _result.setFileModifyTime(_tmpFileModifyTime);
        final String _tmpUploadLength;
        _tmpUploadLength = _cursor.getString(_cursorIndexOfUploadLength);
        _result.setUploadLength(_tmpUploadLength);
        final String _tmpErrorCode;
        _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
        _result.setErrorCode(_tmpErrorCode);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final String _tmpCloudType;
        _tmpCloudType = _cursor.getString(_cursorIndexOfCloudType);
        _result.setCloudType(_tmpCloudType);
        final String _tmpAccessTime;
        _tmpAccessTime = _cursor.getString(_cursorIndexOfAccessTime);
        _result.setAccessTime(_tmpAccessTime);
        final String _tmpOverwrite;
        _tmpOverwrite = _cursor.getString(_cursorIndexOfOverwrite);
        _result.setOverwrite(_tmpOverwrite);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts upload rows with the given status. COUNT(uId) skips rows whose uId is NULL. An
   * aggregate without GROUP BY always yields one row, so a missing or null status reaches 0
   * through COUNT itself, and the else branch is only a fallback.
   */
  @Override
  public long queryUploadTasksCountOfStatus(String status) {
    final String _sql = "SELECT COUNT(uId) FROM table_upload WHERE status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is the only column in the result, holding the COUNT value.
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Download version of readUploadTable with the same status ranking. Each row carries
   * downloadLength in place of uploadLength.
   */
  @Override
  public List<DownloadTaskEntity> readDownloadTable() {
    // Ties within a rank are broken by accessTime ascending. Example: two 'wait' rows with
    // accessTime "099" and "100" come back "099" first.
    final String _sql = "SELECT * FROM table_download ORDER BY (CASE status WHEN 'pause' THEN 1 WHEN 'wait' THEN 2 WHEN 'fail' THEN 3 WHEN 'success' THEN 4 END) ASC, accessTime ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUId = _cursor.getColumnIndexOrThrow("uId");
      final int _cursorIndexOfHostId = _cursor.getColumnIndexOrThrow("hostId");
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfTargetPath = _cursor.getColumnIndexOrThrow("targetPath");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfFileModifyTime = _cursor.getColumnIndexOrThrow("fileModifyTime");
      // downloadLength is mapped at this position; the other thirteen column lookups match the
      // upload readers.
      final int _cursorIndexOfDownloadLength = _cursor.getColumnIndexOrThrow("downloadLength");
      final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("errorCode");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfCloudType = _cursor.getColumnIndexOrThrow("cloudType");
      final int _cursorIndexOfAccessTime = _cursor.getColumnIndexOrThrow("accessTime");
      final int _cursorIndexOfOverwrite = _cursor.getColumnIndexOrThrow("overwrite");
      final List<DownloadTaskEntity> _result = new ArrayList<DownloadTaskEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DownloadTaskEntity _item;
        _item = new DownloadTaskEntity();
        final long _tmpUId;
        _tmpUId = _cursor.getLong(_cursorIndexOfUId);
        _item.setUId(_tmpUId);
        final String _tmpHostId;
        _tmpHostId = _cursor.getString(_cursorIndexOfHostId);
        _item.setHostId(_tmpHostId);
        final String _tmpAccount;
        _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        _item.setAccount(_tmpAccount);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpTargetPath;
        _tmpTargetPath = _cursor.getString(_cursorIndexOfTargetPath);
        _item.setTargetPath(_tmpTargetPath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpFileSize;
        _tmpFileSize = _cursor.getString(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpFileModifyTime;
        _tmpFileModifyTime = _cursor.getString(_cursorIndexOfFileModifyTime);
        _item.setFileModifyTime(_tmpFileModifyTime);
        final String _tmpDownloadLength;
        _tmpDownloadLength = _cursor.getString(_cursorIndexOfDownloadLength);
        _item.setDownloadLength(_tmpDownloadLength);
        final String _tmpErrorCode;
        _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
        _item.setErrorCode(_tmpErrorCode);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpCloudType;
        _tmpCloudType = _cursor.getString(_cursorIndexOfCloudType);
        _item.setCloudType(_tmpCloudType);
        final String _tmpAccessTime;
        _tmpAccessTime = _cursor.getString(_cursorIndexOfAccessTime);
        _item.setAccessTime(_tmpAccessTime);
        final String _tmpOverwrite;
        _tmpOverwrite = _cursor.getString(_cursorIndexOfOverwrite);
        _item.setOverwrite(_tmpOverwrite);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the download rows with exactly the given status, earliest accessTime first. A null
   * status returns an empty list.
   */
  @Override
  public List<DownloadTaskEntity> readDownloadList(String status) {
    final String _sql = "SELECT * FROM table_download WHERE status = ? ORDER BY accessTime ASC";
    // The single bind argument is the status string or NULL, bound before the query executes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUId = _cursor.getColumnIndexOrThrow("uId");
      final int _cursorIndexOfHostId = _cursor.getColumnIndexOrThrow("hostId");
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfTargetPath = _cursor.getColumnIndexOrThrow("targetPath");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfFileModifyTime = _cursor.getColumnIndexOrThrow("fileModifyTime");
      final int _cursorIndexOfDownloadLength = _cursor.getColumnIndexOrThrow("downloadLength");
      final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("errorCode");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfCloudType = _cursor.getColumnIndexOrThrow("cloudType");
      final int _cursorIndexOfAccessTime = _cursor.getColumnIndexOrThrow("accessTime");
      final int _cursorIndexOfOverwrite = _cursor.getColumnIndexOrThrow("overwrite");
      // Pre-sized to the number of matching rows; with no matches, the loop never runs and an
      // empty list is returned.
      final List<DownloadTaskEntity> _result = new ArrayList<DownloadTaskEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DownloadTaskEntity _item;
        _item = new DownloadTaskEntity();
        final long _tmpUId;
        _tmpUId = _cursor.getLong(_cursorIndexOfUId);
        _item.setUId(_tmpUId);
        final String _tmpHostId;
        _tmpHostId = _cursor.getString(_cursorIndexOfHostId);
        _item.setHostId(_tmpHostId);
        final String _tmpAccount;
        _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        _item.setAccount(_tmpAccount);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpTargetPath;
        _tmpTargetPath = _cursor.getString(_cursorIndexOfTargetPath);
        _item.setTargetPath(_tmpTargetPath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpFileSize;
        _tmpFileSize = _cursor.getString(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpFileModifyTime;
        _tmpFileModifyTime = _cursor.getString(_cursorIndexOfFileModifyTime);
        _item.setFileModifyTime(_tmpFileModifyTime);
        final String _tmpDownloadLength;
        _tmpDownloadLength = _cursor.getString(_cursorIndexOfDownloadLength);
        _item.setDownloadLength(_tmpDownloadLength);
        final String _tmpErrorCode;
        _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
        _item.setErrorCode(_tmpErrorCode);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpCloudType;
        _tmpCloudType = _cursor.getString(_cursorIndexOfCloudType);
        _item.setCloudType(_tmpCloudType);
        final String _tmpAccessTime;
        _tmpAccessTime = _cursor.getString(_cursorIndexOfAccessTime);
        _item.setAccessTime(_tmpAccessTime);
        final String _tmpOverwrite;
        _tmpOverwrite = _cursor.getString(_cursorIndexOfOverwrite);
        _item.setOverwrite(_tmpOverwrite);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the download row with the given status and the earliest accessTime, or null when none
   * matches. The three-argument updateDownloadStatus rewrites accessTime, so calling it changes
   * which row this method returns next.
   */
  @Override
  public DownloadTaskEntity readDownloadTask(String status) {
    final String _sql = "SELECT * FROM table_download WHERE status = ? ORDER BY accessTime ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUId = _cursor.getColumnIndexOrThrow("uId");
      final int _cursorIndexOfHostId = _cursor.getColumnIndexOrThrow("hostId");
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfTargetPath = _cursor.getColumnIndexOrThrow("targetPath");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfFileModifyTime = _cursor.getColumnIndexOrThrow("fileModifyTime");
      final int _cursorIndexOfDownloadLength = _cursor.getColumnIndexOrThrow("downloadLength");
      final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("errorCode");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfCloudType = _cursor.getColumnIndexOrThrow("cloudType");
      final int _cursorIndexOfAccessTime = _cursor.getColumnIndexOrThrow("accessTime");
      final int _cursorIndexOfOverwrite = _cursor.getColumnIndexOrThrow("overwrite");
      final DownloadTaskEntity _result;
      // An empty cursor skips the mapping and returns null instead of a blank entity.
      if(_cursor.moveToFirst()) {
        _result = new DownloadTaskEntity();
        final long _tmpUId;
        _tmpUId = _cursor.getLong(_cursorIndexOfUId);
        _result.setUId(_tmpUId);
        final String _tmpHostId;
        _tmpHostId = _cursor.getString(_cursorIndexOfHostId);
        _result.setHostId(_tmpHostId);
        final String _tmpAccount;
        _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        _result.setAccount(_tmpAccount);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(_tmpPath);
        final String _tmpTargetPath;
        _tmpTargetPath = _cursor.getString(_cursorIndexOfTargetPath);
        _result.setTargetPath(_tmpTargetPath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpFileSize;
        _tmpFileSize = _cursor.getString(_cursorIndexOfFileSize);
        _result.setFileSize(_tmpFileSize);
        final String _tmpFileModifyTime;
        _tmpFileModifyTime = _cursor.getString(_cursorIndexOfFileModifyTime);
        _result.setFileModifyTime(_tmpFileModifyTime);
        final String _tmpDownloadLength;
        _tmpDownloadLength = _cursor.getString(_cursorIndexOfDownloadLength);
        _result.setDownloadLength(_tmpDownloadLength);
        final String _tmpErrorCode;
        _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
        _result.setErrorCode(_tmpErrorCode);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final String _tmpCloudType;
        _tmpCloudType = _cursor.getString(_cursorIndexOfCloudType);
        _result.setCloudType(_tmpCloudType);
        final String _tmpAccessTime;
        _tmpAccessTime = _cursor.getString(_cursorIndexOfAccessTime);
        _result.setAccessTime(_tmpAccessTime);
        final String _tmpOverwrite;
        _tmpOverwrite = _cursor.getString(_cursorIndexOfOverwrite);
        _result.setOverwrite(_tmpOverwrite);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts download rows with the given status in the same way as the upload count. The result is
   * 0 for a status with no rows or a null status, and rows with a NULL uId are not counted.
   */
  @Override
  public long queryDownloadTasksCountOfStatus(String status) {
    final String _sql = "SELECT COUNT(uId) FROM table_download WHERE status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        // Reads the single COUNT value from column 0 of the one aggregate row.
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
