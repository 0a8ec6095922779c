/*
 * Declares the portal's CGI endpoint paths and query-parameter names as constants, plus Retrofit
 * GET calls that return the raw ResponseBody for the caller to parse. The FILE_EXPLORER path is
 * also used directly by the WebTools-based tasks, so both request styles hit the same endpoint.
 * Each method binds its arguments to query keys through these constants, which keeps the names in
 * one place.
 */
package com.velveza.aidata.phone.utility.cgi;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FileExplorerCgiService {

    /**
     * Each path begins with "/", so Retrofit resolves it from the host root of the base URL and
     * drops any path segment in that URL.
     */
    String LOGINCGI = "/portal/apis/login.cgi";
    String FILE_EXPLORER = "/portal/apis/fileExplorer/fileExplorer.cgi";
    String DOWNLOAD_THUMBNAIL = "/portal/apis/fileExplorer/download.cgi";
    String DOWNLOAD_EZSYNC_THUMBNAIL = "/portal/apis/backupRestore/ezsync.cgi";

    String ACT = "act";
    String SID = "sid";
    String DEST_PATH ="dest_path";
    String DEST_FOLDER ="dest_folder";
    String CREATE_FOLDER = "createdir";
    String PATH = "path";
    String CLIENT_ID = "client_id";
    String UID = "uid";
    String VERSION = "version";
    String RECYCLE_BIN = "recycle_bin";
    String THUMBNAIL = "thumbnail";
    String USER = "user";
    String DOWNLOAD = "download";
    String PREFERRED_SHORT_SIDE_LENGTH = "preferred_short_side_length";
    String WAIT_FOR_GENERATING = "wait_for_generating";
    String WAIT_TIMEOUT = "wait_timeout";
    String IGNORE_SYSTEM_THUMBNAILING_SCHEDULE = "ignore_system_thumbnailing_schedule";
    String REVIVE = "revive";

    /**
     * Preset values for the preferred_short_side_length argument, sent verbatim.
     */
    String THUMBNAIL_MINI = "le128";
    String THUMBNAIL_S = "le256";
    String THUMBNAIL_M = "le512";

    /**
     * Calls login.cgi with an act value and the session id.
     */
    @GET(LOGINCGI)
    Call<ResponseBody> reviveSession (
            @Query(ACT) String act,
            @Query(SID) String sid
    );

    /**
     * Sends the destination path and the new folder name as separate query values.
     */
    @GET(FILE_EXPLORER)
    Call<ResponseBody> createFileExplorerFolder (
            @Query(ACT) String act,
            @Query(SID) String sid,
            @Query(DEST_PATH) String destPath,
            @Query(DEST_FOLDER) String destFolder
    );

    /**
     * Thumbnail from the ezsync endpoint; Retrofit turns the boolean and int arguments into
     * "true"/"false" and decimal text.
     */
    @GET(DOWNLOAD_EZSYNC_THUMBNAIL)
    Call<ResponseBody> getThumbnail (
            @Query(ACT) String act,
            @Query(CLIENT_ID) String clientId,
            @Query(USER) String user,
            @Query(UID) String uid,
            @Query(VERSION) String version,
            @Query(RECYCLE_BIN) boolean recycleBin,
            @Query(PREFERRED_SHORT_SIDE_LENGTH) String preferredShortSideLength,
            @Query(WAIT_FOR_GENERATING) boolean waitForGenerating,
            @Query(WAIT_TIMEOUT) int waitTimeout,
            @Query(IGNORE_SYSTEM_THUMBNAILING_SCHEDULE) boolean ignoreSystemThumbnailingSchedule
    );

    /**
     * Same endpoint as above without the size, wait and schedule options.
     */
    @GET(DOWNLOAD_EZSYNC_THUMBNAIL)
    Call<ResponseBody> getOriginalThumbnail (
            @Query(ACT) String act,
            @Query(CLIENT_ID) String clientId,
            @Query(USER) String user,
            @Query(UID) String uid,
            @Query(VERSION) String version,
            @Query(RECYCLE_BIN) boolean recycleBin
    );

    /**
     * Overload of getThumbnail told apart by its parameter list; it addresses the file by session
     * id and path on download.cgi, and Retrofit omits any query argument passed as null.
     */
    @GET(DOWNLOAD_THUMBNAIL)
    Call<ResponseBody> getThumbnail (
            @Query(ACT) String act,
            @Query(SID) String sid,
            @Query(PATH) String path,
            @Query(PREFERRED_SHORT_SIDE_LENGTH) String preferredShortSideLength,
            @Query(WAIT_FOR_GENERATING) boolean waitForGenerating,
            @Query(IGNORE_SYSTEM_THUMBNAILING_SCHEDULE) boolean ignoreSystemThumbnailingSchedule
    );
}
