/*
 * Retrofit interface for the server's upload and download CGIs. The string constants supply the
 * endpoint paths and query parameter names, and each method binds its arguments to those names.
 * Renaming a constant therefore changes what the server receives. Two methods post multipart
 * uploads and two fetch files as streamed GETs.
 */
package com.velveza.library.asustorfileaccess.cgi;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface FileAccessService {
    String ACT = "act";

    String UI_UPLOAD = "ui_upload";
    String EZ_SYNC_UPLOAD_CGI = "/portal/apis/backupRestore/ezsync_upload.cgi";
    String EZ_SYNC_CGI = "/portal/apis/backupRestore/ezsync.cgi";
    String FILE_EXPLORER_DOWNLOAD_CGI = "/portal/apis/fileExplorer/download.cgi";
    String FILE_EXPLORER_UPLOAD_CGI = "/portal/apis/fileExplorer/upload.cgi";

    String CLIENT_ID = "client_id";
    String USER = "user";
    String FILE = "file";
    String PARENT = "parent";
    String NAME = "name";

    String SID = "sid";
    String UID = "uid";
    String VERSION = "version";

    String PATH = "path";
    String DOWNLOAD = "download";
    String RECYCLE_BIN = "recycle_bin";

    String MOD_CNTYPE = "mod_cntype";
    String TOTAL = "total";

    String FILE_SIZE = "filesize";
    String OVERWRITE = "overwrite";

    String TYPE = "type";
    String UPLOAD = "upload";

    /**
     * Posts to the EZSYNC upload CGI. UploadHelper passes "ui_upload" as act and "auto" as type,
     * with the file as the single multipart part.
     */
    @Multipart
    @POST(EZ_SYNC_UPLOAD_CGI)
    Call<ResponseBody> uploadFileToEzSync(
            @Query(ACT) String act,
            @Query(CLIENT_ID) String id,
            @Query(USER) String user,
            @Query(TYPE) String type,
            @Query(PARENT) String parent,
            @Query(NAME) String name,
            @Part MultipartBody.Part file);

    /**
     * File-explorer upload: act is "upload", the session id identifies the login, and overwrite is
     * passed through exactly as the task stores it.
     */
    @Multipart
    @POST(FILE_EXPLORER_UPLOAD_CGI)
    Call<ResponseBody> uploadFile(
            @Query(ACT) String act,
            @Query(SID) String sid,
            @Query(PATH) String path,
            @Query(OVERWRITE) String overWrite,
            @Part MultipartBody.Part file);

    @GET(EZ_SYNC_CGI)
    @Streaming
    Call<ResponseBody> downloadFileFromEzSync(
            @Query(ACT) String act,
            @Query(CLIENT_ID) String id,
            @Query(USER) String user,
            @Query(UID) String uid,
            @Query(VERSION) String version,
            @Query(DOWNLOAD) String downloadPath,
            @Query(RECYCLE_BIN) String recycleBinStatus,
            @Header("Range") String range);

    /**
     * Streaming download through the file-explorer CGI, addressed by session id, folder path and
     * file name.
     */
    @GET(FILE_EXPLORER_DOWNLOAD_CGI)
    @Streaming
    Call<ResponseBody> downloadFile(
            @Query(ACT) String act,
            @Query(SID) String sid,
            @Query(MOD_CNTYPE) String modCntype,
            @Query(PATH) String filePath,
            @Query(FILE) String fileName,
            @Query(TOTAL) String total,
            @Header("Range") String range);
}
