/*
 * Retrofit API for two server CGI endpoints: the ezsync endpoint for device sessions, folder
 * listing, recycle-bin handling, file removal, download, metadata and settings, and the
 * file-explorer endpoint for copy and copy-progress. Every method sends the operation name in the
 * act query parameter, and the other arguments become query parameters named by the key constants.
 * Most calls return the raw ResponseBody for the caller to parse. Only the copy-progress call asks
 * Retrofit to convert the reply into a typed object. The file-explorer calls identify the session
 * by sid, while the ezsync calls other than device login use client_id and user.
 */
package com.velveza.aidata.phone.ezsync.cgis;

import com.velveza.aidata.phone.module.api.files.result.RetAiDataCopyAndMoveStatus;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation at runtime from these annotations, and fields declared in an
 * interface are implicitly public, static and final.
 */
public interface CgiService {
    // CGI
    static final String EZ_SYNC_CGI = "/portal/apis/backupRestore/ezsync.cgi";
    static final String FILE_EXPLORER_CGI = "/portal/apis/fileExplorer/fileExplorer.cgi";

    // Parameter
    static final String ACT = "act";
    static final String CLIENT_ID = "client_id";
    static final String UID = "uid";
    static final String USER = "user";

    // Device
    static final String DEVICE_NAME = "device_name";
    static final String DEVICE_UID = "device_uid";
    static final String DEVICE_TYPE = "device_type";
    /**
     * Only actRemoveFileFromRecycleBin sends this key, as a long.
     */
    static final String TIMEOUT = "timeout";

    // File/Folder List
    static final String RECURSIVE = "recursive";
    /**
     * Only one getFolderList overload sends both PAGE and START; the others send START alone.
     */
    static final String START = "start";
    static final String PAGE = "page";
    static final String LIMIT = "limit";
    static final String SORT_BY = "sort_by";
    /**
     * The constant name is used as it stands, but the key sent on the wire is "order_by".
     */
    static final String ORDDER_BY = "order_by";
    static final String RECYCLE_BIN = "recycle_bin";
    static final String VERSION = "version";
    /**
     * Sent under the key "search_key", not "keyword".
     */
    static final String KEYWORD = "search_key";
    static final String LOCATION = "location";
    /**
     * Shared by the restore-from-recycle-bin call and the metadata update.
     */
    static final String CONFLICT_ACT = "conflict_act";
    static final String NAME = "name";


    // Action
    static final String REAL_DELETE = "real_delete";
    /**
     * Same text as ACT_DOWNLOAD, but this one is a query key, sent as a boolean, while
     * ACT_DOWNLOAD is a value of act.
     */
    static final String DOWNLOAD = "download";
    static final String PARENT = "parent";

    // File Explorer
    static final String OVER_WRITE = "overwrite";
    static final String FILE = "file";
    static final String TOTAL = "total";
    static final String DEST_PATH = "dest_path";
    static final String SID = "sid";
    static final String PID = "pid";


    ///////////////////////////////
    ///////// Device API //////////
    ///////////////////////////////

    // Device Login
    static final String ACT_DEVICE_LOGIN = "device_login";
    @GET(EZ_SYNC_CGI)
    Call<ResponseBody> deviceLogin(@Query(ACT) String act, @Query(SID) String sid,
                                   @Query(DEVICE_NAME) String deviceName, @Query(DEVICE_TYPE) String deviceType);

    // Device Logout
    static final String ACT_DEVICE_LOGOUT = "device_logout";
    @GET(EZ_SYNC_CGI)
    Call<ResponseBody> deviceLogout(@Query(ACT) String act, @Query(CLIENT_ID) String clientId, @Query(USER) String user);

    // Clean Recycle Bin
    static final String ACT_REMOVE_ALL_FILE_FROM_RECYCLE_BIN = "remove_all_file_from_recycle_bin";
    @GET(EZ_SYNC_CGI)
    Call<ResponseBody> actCleanRecycleBin(@Query(ACT) String act, @Query(CLIENT_ID) String clientId, @Query(USER) String user);




    ///////////////////////////////
    //////////// API //////////////
    ///////////////////////////////

    // List Folder
    static final String ACT_LIST_FOLDER = "list_folder";
    /**
     * These overloads add keyword, then location, as trailing parameters; a null keyword or
     * location is simply not sent.
     */
    @GET(EZ_SYNC_CGI)
    Call<ResponseBody> getFolderList(@Query(ACT) String act, @Query(CLIENT_ID) String clientId, @Query(USER) String user,
                                     @Query(UID) String uid, @Query(RECURSIVE) boolean recursive, @Query(START) int start,
                                     @Query(LIMIT) int limit, @Query(SORT_BY) String sortBy, @Query(ORDDER_BY) String orderBy);
    @GET(EZ_SYNC_CGI)
    Call<ResponseBody> getFolderList(@Query(ACT) String act, @Query(CLIENT_ID) String clientId, @Query(USER) String user,
                                     @Query(UID) String uid, @Query(RECURSIVE) boolean recursive, @Query(START) int start,
                                     @Query(LIMIT) int limit, @Query(SORT_BY) String sortBy, @Query(ORDDER_BY) String orderBy, @Query(KEYWORD) String keyword);
    @GET(EZ_SYNC_CGI)
    Call<ResponseBody> getFolderList(@Query(ACT) String act, @Query(CLIENT_ID) String clientId, @Query(USER) String user,
                                     @Query(UID) String uid, @Query(RECURSIVE) boolean recursive, @Query(START) int start,
                                     @Query(LIMIT) int limit, @Query(SORT_BY) String sortBy, @Query(ORDDER_BY) String orderBy, @Query(KEYWORD) String keyword, @Query(LOCATION) String location);
    /**
     * It has as many parameters as the keyword overload, but Java tells them apart because here
     * the sixth argument is an int page rather than the String in that slot.
     */
    @GET(EZ_SYNC_CGI)
    Call<ResponseBody> getFolderList(@Query(ACT) String act, @Query(CLIENT_ID) String clientId, @Query(USER) String user,
                                     @Query(UID) String uid, @Query(RECURSIVE) boolean recursive, @Query(PAGE) int page, @Query(START) int start,
                                     @Query(LIMIT) int limit, @Query(SORT_BY) String sortBy, @Query(ORDDER_BY) String orderBy);

    // List Parent
    static final String ACT_LIST_PARENT = "list_parent";
    @GET(EZ_SYNC_CGI)
    Call<ResponseBody> getParentList(@Query(ACT) String act, @Query(CLIENT_ID) String clientId, @Query(USER) String user, @Query(UID) String uid);

    // Create Folder
    static final String ACT_CREATE_FOLDER = "create_folder";
    @GET(EZ_SYNC_CGI)
    Call<ResponseBody> createEzSyncFolder(@Query(ACT) String act, @Query(CLIENT_ID) String clientId, @Query(USER) String user,
                                          @Query(PARENT) String parent, @Query(NAME) String name);

    // List Recycle Bin
    static final String LIST_RECYCLE_BIN_PARENT = "list_recycle_bin_parent";
    @GET(EZ_SYNC_CGI)
    Call<ResponseBody> getEzRecycleBinParentList(@Query(ACT) String act, @Query(CLIENT_ID) String clientId, @Query(USER) String user, @Query(UID) String uid);

    static final String LIST_RECYCLE_BIN_FOLDER = "list_recycle_bin_folder";
    /**
     * This overload sends no UID, unlike the three that follow it.
     */
    @GET(EZ_SYNC_CGI)
    Call<ResponseBody> getEzRecycleBinFolder(@Query(ACT) String act, @Query(CLIENT_ID) String clientId, @Query(USER) String user,
                                             @Query(RECURSIVE) boolean recursive, @Query(START) int start, @Query(LIMIT) int limit,
                                             @Query(SORT_BY) String sortBy, @Query(ORDDER_BY) String orderBy, @Query(KEYWORD) String keyword);
    @GET(EZ_SYNC_CGI)
    Call<ResponseBody> getEzRecycleBinFolder(@Query(ACT) String act, @Query(CLIENT_ID) String clientId, @Query(USER) String user,
                                             @Query(UID) String uid, @Query(RECURSIVE) boolean recursive, @Query(START) int start,
                                             @Query(LIMIT) int limit, @Query(SORT_BY) String sortBy, @Query(ORDDER_BY) String orderBy);
    @GET(EZ_SYNC_CGI)
    Call<ResponseBody> getEzRecycleBinFolder(@Query(ACT) String act, @Query(CLIENT_ID) String clientId, @Query(USER) String user,
                                             @Query(UID) String uid, @Query(RECURSIVE) boolean recursive, @Query(START) int start,
                                             @Query(LIMIT) int limit, @Query(SORT_BY) String sortBy, @Query(ORDDER_BY) String orderBy,
                                             @Query(KEYWORD) String keyword);
    @GET(EZ_SYNC_CGI)
    Call<ResponseBody> getEzRecycleBinFolder(@Query(ACT) String act, @Query(CLIENT_ID) String clientId, @Query(USER) String user,
                                             @Query(UID) String uid, @Query(RECURSIVE) boolean recursive, @Query(START) int start,
                                             @Query(LIMIT) int limit, @Query(SORT_BY) String sortBy, @Query(ORDDER_BY) String orderBy,
                                             @Query(KEYWORD) String keyword, @Query(LOCATION) String location);

    // Remove File
    static final String ACT_DELETE = "delete";
    /**
     * The boolean is always sent, as "true" or "false"; version is a String here.
     */
    @GET(EZ_SYNC_CGI)
    Call<ResponseBody> actionRemoveFile(@Query(ACT) String act, @Query(CLIENT_ID) String clientId, @Query(USER) String user,
                                        @Query(UID) String uid, @Query(VERSION) String version,
                                        @Query(REAL_DELETE) boolean real_delete);

    // Download File
    static final String ACT_DOWNLOAD = "download";
    /**
     * Here version is an int, unlike the String version in the delete and recycle-bin calls.
     */
    @GET(EZ_SYNC_CGI)
    Call<ResponseBody> downloadFile(@Query(ACT) String act, @Query(CLIENT_ID) String clientId, @Query(USER) String user,
                                    @Query(UID) String uid, @Query(VERSION) int version,
                                    @Query(DOWNLOAD) boolean download, @Query(RECYCLE_BIN) boolean recycle_bin);

        // Remove File Recycle Bin
    static final String ACT_REMOVE_FILE_FORM_RECYCLE_BIN = "remove_file_from_recycle_bin";
    /**
     * The timeout is a long and is always present in the query.
     */
    @GET(EZ_SYNC_CGI)
    Call<ResponseBody> actRemoveFileFromRecycleBin(@Query(ACT) String act, @Query(CLIENT_ID) String clientId, @Query(USER) String user,
                                                   @Query(UID) String uid, @Query(VERSION) String version, @Query(TIMEOUT) long timeout);

    // Restore File from Resycle Bin
    static final String ACT_RESTORE_FILE_FROM_RECYCLE_BIN = "restore_file_from_recycle_bin";
    @GET(EZ_SYNC_CGI)
    Call<ResponseBody> actRestoreFileFromRecycleBin(@Query(ACT) String act, @Query(CLIENT_ID) String clientId, @Query(USER) String user,
                                                    @Query(UID) String uid, @Query(CONFLICT_ACT) String conflict_act);

    // Update Metadata
    static final String ACT_UPDATE_MATADATA = "update_matadata";
    /**
     * The only POST: the act and the other identifiers stay in the query string, and the
     * RequestBody is sent with its own content type.
     */
    @POST(EZ_SYNC_CGI)
    Call<ResponseBody> updateMetadata(@Query(ACT) String act, @Query(CLIENT_ID) String clientId, @Query(USER) String user,
                                    @Query(CONFLICT_ACT) String conflict_act, @Body RequestBody list);

    // File Explorer Relocate(Copy/Move)
    static final String ACT_COPY = "copy";
    /**
     * Every argument is a String, including total, so the caller formats the count and the
     * overwrite flag.
     */
    @GET(FILE_EXPLORER_CGI)
    Call<ResponseBody> doFileExplorerRelocate(@Query(ACT) String act, @Query(SID) String sid, @Query(OVER_WRITE) String overwrite,
                                              @Query(FILE) String file, @Query(TOTAL) String total, @Query(DEST_PATH) String dest_path);

    // File Explorer Progress of Relocate
    static final String ACT_COPY_PROGRESS = "copy_progress";
    /**
     * Returning a model type requires a converter factory on the Retrofit instance; without one,
     * Retrofit rejects this method.
     */
    @GET(FILE_EXPLORER_CGI)
    Call<RetAiDataCopyAndMoveStatus> getProgressOfFileExplorerRelocate(@Query(ACT) String act, @Query(SID) String sid, @Query(PID) String pid);

    // Get EZ Prefernce Setting
    static final String ACT_GET_SETTING = "get_setting";
    /**
     * The settings call needs only the client id and user, with no paging arguments.
     */
    @GET(EZ_SYNC_CGI)
    Call<ResponseBody> getEzPrefSetting(@Query(ACT) String act, @Query(CLIENT_ID) String clientId, @Query(USER) String user);
}
