/*
 * Declares the queries Room runs against the two task tables, in matching upload and download
 * halves. Each half has bulk insert, a full listing ordered for display, per-entity update and
 * delete, and per-status reads, counts, deletes and status moves. Status arguments are meant to be
 * AccessStatus strings from TaskDbDefine, and accessTime orders tasks within one status. The
 * download half adds single-row updates by uId for progress and status.
 */
package com.velveza.library.asustorfileaccess.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

import static com.velveza.library.asustorfileaccess.database.TaskDbDefine.ACCESS_STATUS_FAIL;
import static com.velveza.library.asustorfileaccess.database.TaskDbDefine.ACCESS_STATUS_PAUSE;
import static com.velveza.library.asustorfileaccess.database.TaskDbDefine.ACCESS_STATUS_SUCCESS;
import static com.velveza.library.asustorfileaccess.database.TaskDbDefine.ACCESS_STATUS_WAIT;

@Dao
public interface FileDao {

    // Upload List Table Query
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertUploadTasks(List<UploadTaskEntity> uploadTaskEntityList);

    /**
     * Orders paused tasks first, then waiting, failed and succeeded, and within a status puts the
     * oldest accessTime first, compared as text. A status outside the four values gives a NULL
     * sort key, which SQLite places before all others in ascending order.
     */
    @Query("SELECT * FROM table_upload ORDER BY " +
            "(CASE status " +
            "WHEN '" + ACCESS_STATUS_PAUSE + "' THEN 1 " +
            "WHEN '" + ACCESS_STATUS_WAIT + "' THEN 2 " +
            "WHEN '" + ACCESS_STATUS_FAIL + "' THEN 3 " +
            "WHEN '" + ACCESS_STATUS_SUCCESS + "' THEN 4 " +
            "END) " +
            "ASC, accessTime ASC")
    List<UploadTaskEntity> readUploadTable();

    /**
     * Matches the row by its uId primary key and returns how many rows changed, which is 0 when no
     * row has that uId.
     */
    @Update(onConflict = OnConflictStrategy.IGNORE)
    int updateUploadTasks(UploadTaskEntity uploadTaskEntities);

    @Delete
    void deleteUploadTask(UploadTaskEntity uploadTaskEntity);

    /**
     * Returns the task with the given status and the smallest accessTime, or null when no task has
     * that status.
     */
    @Query("SELECT * FROM table_upload WHERE status = :status ORDER BY accessTime ASC LIMIT 1")
    UploadTaskEntity readUploadTask(@TaskDbDefine.AccessStatus String status);

    @Query("SELECT * FROM table_upload WHERE status = :status ORDER BY accessTime ASC")
    List<UploadTaskEntity> readUploadList(@TaskDbDefine.AccessStatus String status);

    @Query("SELECT COUNT(uId) FROM table_upload WHERE status = :status")
    long queryUploadTasksCountOfStatus(@TaskDbDefine.AccessStatus String status);

    @Query("DELETE FROM table_upload WHERE status = :status")
    void deleteUploadTasksOfStatus(@TaskDbDefine.AccessStatus String status);

    /**
     * Moves every task in oldStatus to newStatus, stamps each with the same accessTime, and
     * returns the number of rows changed.
     */
    @Query("UPDATE table_upload SET status = :newStatus, accessTime = :accessTime WHERE status = :oldStatus")
    long updateUploadTasksOfStatus(@TaskDbDefine.AccessStatus String oldStatus,
                                   @TaskDbDefine.AccessStatus String newStatus,
                                   String accessTime);

    // Download List Table Query
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertDownloadTasks(List<DownloadTaskEntity> downloadTaskEntityList);

    @Query("SELECT * FROM table_download ORDER BY " +
            "(CASE status " +
            "WHEN '" + ACCESS_STATUS_PAUSE + "' THEN 1 " +
            "WHEN '" + ACCESS_STATUS_WAIT + "' THEN 2 " +
            "WHEN '" + ACCESS_STATUS_FAIL + "' THEN 3 " +
            "WHEN '" + ACCESS_STATUS_SUCCESS + "' THEN 4 " +
            "END) " +
            "ASC, accessTime ASC")
    List<DownloadTaskEntity> readDownloadTable();

    /**
     * Unlike the upload update this uses REPLACE, so a constraint conflict during the update
     * deletes the conflicting row instead of skipping the update.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    int updateDownloadTasks(DownloadTaskEntity downloadTaskEntityList);

    @Delete
    void deleteDownloadTask(DownloadTaskEntity downloadTaskEntity);

    @Query("SELECT * FROM table_download WHERE status = :status ORDER BY accessTime ASC LIMIT 1")
    DownloadTaskEntity readDownloadTask(@TaskDbDefine.AccessStatus String status);

    @Query("SELECT * FROM table_download WHERE status = :status ORDER BY accessTime ASC")
    List<DownloadTaskEntity> readDownloadList(@TaskDbDefine.AccessStatus String status);

    @Query("SELECT COUNT(uId) FROM table_download WHERE status = :status")
    long queryDownloadTasksCountOfStatus(@TaskDbDefine.AccessStatus String status);

    @Query("DELETE FROM table_download WHERE status = :status")
    void deleteDownloadTasksOfStatus(@TaskDbDefine.AccessStatus String status);

    @Query("UPDATE table_download SET status = :newStatus, accessTime = :accessTime WHERE status = :oldStatus")
    long updateDownloadTasksOfStatus(@TaskDbDefine.AccessStatus String oldStatus,
                                        @TaskDbDefine.AccessStatus String newStatus,
                                        String accessTime);

    /**
     * uId arrives as a String. The column's INTEGER affinity converts a numeric string such as
     * "12" before comparing, so it matches row 12.
     */
    @Query("UPDATE table_download SET downloadLength = :downloadLength WHERE uId = :uId")
    int updateDownloadLength(String downloadLength, String uId);

    /**
     * This overload leaves accessTime untouched, so the task keeps its old timestamp for ordering;
     * the three-argument form restamps it.
     */
    @Query("UPDATE table_download SET status = :status WHERE uId = :uId")
    int updateDownloadStatus(@TaskDbDefine.AccessStatus String status, String uId);

    @Query("UPDATE table_download SET status = :status, accessTime = :accessTime WHERE uId = :uId")
    int updateDownloadStatus(@TaskDbDefine.AccessStatus String status, String accessTime, String uId);
}
