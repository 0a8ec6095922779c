/*
 * Builds URL query strings for a remote file-management API. Most methods fill a fresh HashMap
 * with an "act" action name, the member's sid and fields for that action, then return the result
 * of WebUtils.parseToQueryString. Searches, copy/move, compress/extract and property gathering
 * each have a matching method that builds a polling or stop request from a pid string. Multi-file
 * fields join ids with "///", while getFileListWithSplit joins names with an already-escaped
 * "%2F". Apart from getUpload reading AiDataApp.currentSID, the methods keep no state between
 * calls.
 */
package com.velveza.aidata.phone.module.api.files.params;

import biz.miretra.webtools.WebUtils;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.enumeration.EnumAiData;
import com.velveza.aidata.phone.enumeration.EnumFile;
import com.velveza.aidata.phone.ezsync.model.EzSyncFile;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.Utility;
import com.velveza.aidata.phone.utility.adapter.module.FileData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stateless holder of static builders; every method returns a finished query string, so callers
 * never handle the map themselves.
 */
public class ParamAiDataFiles {
    /**
     * Sort codes shared by getFileList and getSearchList: 0 to 3 sort ascending by name, type,
     * size and date, and 4 to 7 sort descending in the same order, so codes c and c + 4 differ
     * only in direction.
     */
    static final int sort_name_asc = 0;
    static final int sort_type_asc = 1;
    static final int sort_size_asc = 2;
    static final int sort_date_asc = 3;
    static final int sort_name_desc = 4;
    static final int sort_type_desc = 5;
    static final int sort_size_desc = 6;
    static final int sort_date_desc = 7;

    /**
     * Builds an image preview request with width and height fixed at 200; the file field is filled
     * from path after Utility.urlEncoder.
     */
    public static final String getPreviewFileParam(Member member, String path, String file) {
        Map<String, Object> data = new HashMap();
        data.put("act", "preview_img");
        data.put("sid", member.getSid());
        data.put("width", "200");
        data.put("height", "200");
        data.put("file", Utility.urlEncoder(path));
        return WebUtils.parseToQueryString(data);
    }

    /**
     * Lists the share node as a folder-only tree with the recycle bin and home entries turned on;
     * node and path are both the literal share.
     */
    public static final String getAiCloudParam(Member member) {
        Map<String, Object> data = new HashMap();
        data.put("act", "file_list");
        data.put("sid", member.getSid());
        data.put("node", "share");
        data.put("path", "share");
        data.put("showrecyclebin", true);
        data.put("showhome", true);
        data.put("onlydir", true);
        return WebUtils.parseToQueryString(data);
    }

    /**
     * Same request as the one-argument overload, but type fills both node and path and is sent
     * without encoding; passing share gives the same map as that overload.
     */
    public static final String getAiCloudParam(Member member, String type) {
        Map<String, Object> data = new HashMap();
        data.put("act", "file_list");
        data.put("sid", member.getSid());
        data.put("node", type);
        data.put("path", type);
        data.put("showrecyclebin", true);
        data.put("showhome", true);
        data.put("onlydir", true);
        return WebUtils.parseToQueryString(data);
    }

    /**
     * start and limit page through the listing as given, with no range checks; filter is added
     * only when non-null, so a null filter leaves the key out rather than sending an empty value.
     */
    public static final String getFileList(Member member, String path, int start, int limit, String filter, int sort_type) {
        Map<String, Object> data = new HashMap();
        data.put("act", "file_list");
        data.put("sid", member.getSid());
        data.put("path", Utility.urlEncoder(path));
        data.put("start", start);
        data.put("limit", limit);

        // Maps a sort code to the dirway and sortway pair the listing expects; for example 6 gives
        // DESC and filesize, and any code outside 0 to 7, such as -1, falls to default, which is
        // name ascending.
        switch (sort_type) {
            case sort_name_asc:
                data.put("dirway", "ASC");
                data.put("sortway", "name");
                break;
            case sort_type_asc:
                data.put("dirway", "ASC");
                data.put("sortway", "type");
                break;
            case sort_size_asc:
                data.put("dirway", "ASC");
                data.put("sortway", "filesize");
                break;
            case sort_date_asc:
                data.put("dirway", "ASC");
                data.put("sortway", "mt");
                break;
            case sort_name_desc:
                data.put("dirway", "DESC");
                data.put("sortway", "name");
                break;
            case sort_type_desc:
                data.put("dirway", "DESC");
                data.put("sortway", "type");
                break;
            case sort_size_desc:
                data.put("dirway", "DESC");
                data.put("sortway", "filesize");
                break;
            case sort_date_desc:
                data.put("dirway", "DESC");
                data.put("sortway", "mt");
                break;
            default:
                data.put("dirway", "ASC");
                data.put("sortway", "name");
        }

        if (filter != null) {
            data.put("filter", filter);
        }

        return WebUtils.parseToQueryString(data);
    }

    /**
     * Searches without a path restriction by delegating with a null path.
     */
    public static final String getSearchAllFileList(Member member, String filter) {
        return getSearchAllFileList(member, filter, null);
    }

    /**
     * Builds an advanced search with every optional criterion set to -1; total is 1 when a path
     * narrows the search and 0 otherwise, and path1 is empty when path is null.
     */
    public static final String getSearchAllFileList(Member member, String filter, String path) {
        Map<String, Object> data = new HashMap();
        try {
            data.put("act", "search_advanced");
            data.put("sid", member.getSid());
            // URLEncoder writes a space as + and a literal plus as %2B, so replacing + afterwards
            // only changes spaces: my file becomes my+file and then my%20file. A null filter makes
            // encode throw NullPointerException.
            data.put("keyword", URLEncoder.encode(filter, "utf-8").replace("+", "%20"));
            data.put("path1", path == null ? "" : URLEncoder.encode(path, "utf-8").replace("+", "%20"));
            data.put("datetype", -1);
            data.put("start_date", -1);
            data.put("end_date", -1);
            data.put("type", -1);
            data.put("sizeflag", -1);
            data.put("size", -1);
            data.put("user", -1);
            data.put("group", -1);
            data.put("total", path == null ? 0 : 1);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return WebUtils.parseToQueryString(data);
    }

    /**
     * Asks for the first page of a search job's results, up to 500 entries from offset 0; pid is
     * sent unencoded.
     */
    public static final String getSearchStatus(Member member, String pid) {
        Map<String, Object> data = new HashMap();
        data.put("act", "search_status");
        data.put("sid", member.getSid());
        data.put("pid", pid);
        data.put("page", 1);
        data.put("start", 0);
        data.put("limit", 500);
        return WebUtils.parseToQueryString(data);
    }

    /**
     * searchlist goes out unencoded, with the same fixed first page of up to 500 entries as
     * getSearchStatus.
     */
    public static final String getSearchList(Member member, String searchlist, int sort_type) {
        Map<String, Object> data = new HashMap();

        data.put("act", "search_list");
        data.put("sid", member.getSid());
        data.put("list", searchlist);
        data.put("page", 1);
        data.put("start", 0);
        data.put("limit", 500);

        // Same sort-code mapping as getFileList, but search results use text and filetype where
        // the folder listing uses name and type; unknown codes fall back to text ascending.
        switch (sort_type) {
            case sort_name_asc:
                data.put("dirway", "ASC");
                data.put("sortway", "text");
                break;
            case sort_type_asc:
                data.put("dirway", "ASC");
                data.put("sortway", "filetype");
                break;
            case sort_size_asc:
                data.put("dirway", "ASC");
                data.put("sortway", "filesize");
                break;
            case sort_date_asc:
                data.put("dirway", "ASC");
                data.put("sortway", "mt");
                break;
            case sort_name_desc:
                data.put("dirway", "DESC");
                data.put("sortway", "text");
                break;
            case sort_type_desc:
                data.put("dirway", "DESC");
                data.put("sortway", "filetype");
                break;
            case sort_size_desc:
                data.put("dirway", "DESC");
                data.put("sortway", "filesize");
                break;
            case sort_date_desc:
                data.put("dirway", "DESC");
                data.put("sortway", "mt");
                break;
            default:
                data.put("dirway", "ASC");
                data.put("sortway", "text");
        }

        return WebUtils.parseToQueryString(data);
    }

    public static final String getCreateFolder(Member member,
                                               String path,
                                               String name) {
        // Strips only trailing whitespace, so a name ending in two spaces loses them while any
        // leading spaces stay; a null name throws NullPointerException here.
        name = name.replaceAll("\\s+$", "");
        Map<String, Object> data = new HashMap();
        data.put("act", "createdir");
        data.put("sid", member.getSid());
        data.put("dest_path", Utility.urlEncoder(path));
        data.put("dest_folder", Utility.urlEncoder(name));
        return WebUtils.parseToQueryString(data);
    }

    public static final String getRename(Member member,
                                         String path,
                                         String currentName,
                                         String targetName) {
        Map<String, Object> data = new HashMap();
        data.put("act", "rename");
        data.put("sid", member.getSid());
        data.put("path", Utility.urlEncoder(path));
        // Both names lose trailing whitespace before encoding, matching the trimming in
        // getCreateFolder.
        String oldName = Utility.urlEncoder(currentName.replaceAll("\\s+$", ""));
        String newName = Utility.urlEncoder(targetName.replaceAll("\\s+$", ""));
        data.put("current_filename", oldName);
        data.put("target_filename", newName);
        return WebUtils.parseToQueryString(data);
    }

    public static final String getDownload(Member member,
                                           String path,
                                           String file,
                                           int total) {
        // Derives the parent folder by removing /file from path, so share/docs/a.txt with file
        // a.txt gives share/docs; String.replace removes every occurrence of that substring, not
        // only a trailing one.
        String downPath = path.replace("/" + file, "");

        Map<String, Object> data = new HashMap();
        data.put("act", "download");
        data.put("sid", member.getSid());
        data.put("path", Utility.urlEncoder(downPath));
        data.put("file", Utility.urlEncoder(file));
        data.put("total", String.valueOf(total));
        return WebUtils.parseToQueryString(data);
    }

    public static final String getUpload(final Member member,
                                         String path,
                                         EnumAiData.Overwrite overwrite) {
        Map<String, Object> data = new HashMap();
        data.put("act", "upload");
        // An empty sid falls back to the app-wide AiDataApp.currentSID; a null sid throws
        // NullPointerException on the comparison.
        data.put("sid", member.getSid().equalsIgnoreCase("") ? AiDataApp.currentSID : member.getSid());
        data.put("path", Utility.urlEncoder(path));
        data.put("overwrite", String.valueOf(overwrite.getValue()));
        return WebUtils.parseToQueryString(data);
    }

    /**
     * The encoded path fills both the path and the file fields, and filesCount is sent as total
     * unchanged.
     */
    public static final String getDelete(Member member,
                                         String path,
                                         int filesCount) {

        Map<String, Object> data = new HashMap();
        data.put("act", "delete");
        data.put("sid", member.getSid());
        data.put("path", Utility.urlEncoder(path));
        data.put("total", filesCount);
        data.put("file", Utility.urlEncoder(path));
        return WebUtils.parseToQueryString(data);
    }

    public static final String getCopyOrMove(Member member,
                                             EnumFile.Actions actions,
                                             EnumAiData.Overwrite type,
                                             int filesCount,
                                             String sourcePath,
                                             String destinationPath) {
        Map<String, Object> data = new HashMap();
        // Any action other than Copy sends move; a null actions throws NullPointerException.
        if (actions.equals(EnumFile.Actions.Copy)) {
            data.put("act", "copy");
        } else {
            data.put("act", "move");
        }
        data.put("sid", member.getSid());
        data.put("overwrite", type.getValue());
        data.put("total", filesCount);
        data.put("src_path", Utility.urlEncoder(sourcePath));
        data.put("dest_path", Utility.urlEncoder(destinationPath));
        return WebUtils.parseToQueryString(data);
    }

    /**
     * Polls a copy or move job by pid; the act name is copy_progress for both kinds.
     */
    public static final String getCopyOrMoveStatus(Member member,
                                                   String pid) {
        Map<String, Object> data = new HashMap();
        data.put("act", "copy_progress");
        data.put("sid", member.getSid());
        data.put("pid", pid);
        return WebUtils.parseToQueryString(data);
    }

    /**
     * Packs the listed files into one compress request: total is the list size and file holds
     * their joined ids.
     */
    public static final String getCompressFile(Member member,
                                               String compress_file_name,
                                               ArrayList<FileData> files,
                                               String compress_type,
                                               String dst,
                                               int level,
                                               int mode,
                                               String password) {
        String file = "";
        Map<String, Object> data = new HashMap();
        data.put("act", "compress_file");
        data.put("sid", member.getSid());
        data.put("target_filename", Utility.urlEncoder(compress_file_name));
        data.put("type", compress_type);
        data.put("dest_path", Utility.urlEncoder(dst));
        data.put("level", level);
        data.put("mode", mode);
        data.put("total", files.size());

        // Joins ids with /// between them, so ids a, b and c give a///b///c with total 3; an empty
        // list leaves file empty and total 0.
        for (int i = 0; i < files.size(); i++) {
            if (i == 0) {
                file = files.get(i).getId();
            } else {
                file = file + "///" + files.get(i).getId();
            }
        }

        data.put("file", Utility.urlEncoder(file));
        // A null password leaves the key out; a non-null one, even an empty one, is encoded and
        // sent.
        if (password != null) {
            data.put("password", Utility.urlEncoder(password));
        }

        return WebUtils.parseToQueryString(data);
    }

    /**
     * Lists the entries inside an archive one page at a time; sortway and dirway are passed
     * through as raw strings rather than mapped from the sort codes.
     */
    public static final String getExtractList(Member member,
                                               String path,
                                               String src_file,
                                               String type,
                                               String file,
                                               String sortway,
                                               String dirway,
                                               int start,
                                               int limit) {

        Map<String, Object> data = new HashMap();
        data.put("act", "compression_list");
        data.put("sid", member.getSid());
        data.put("path", Utility.urlEncoder(path));
        data.put("src_file", Utility.urlEncoder(src_file));
        data.put("sortway", sortway);
        data.put("dirway", dirway);
        data.put("start", start);
        data.put("limit", limit);
        data.put("type", type);
        data.put("file", Utility.urlEncoder(file));
        return WebUtils.parseToQueryString(data);

    }

    public static final String getExtractFile(Member member,
                                               String path,
                                               String src_file,
                                               String type,
                                               String dst,
                                               double fileSize,
                                               String updatePath,
                                               String password,
                                               ArrayList<String> partialExtractionList,
                                               int overwrite) {

        Map<String, Object> data = new HashMap();
        data.put("act", "extract_file");
        data.put("sid", member.getSid());
        data.put("path", Utility.urlEncoder(path));
        data.put("src_file", Utility.urlEncoder(src_file));
        data.put("dest_path", Utility.urlEncoder(dst));
        data.put("type", type);
        // total is the size of partialExtractionList, or 0 when it is null.
        data.put("total", partialExtractionList != null ? partialExtractionList.size() : 0);
        data.put("filesize", fileSize);

        // updatePath is added only when non-null, while password is always put after encoding.
        if (updatePath != null) {
            data.put("updatePath", Utility.urlEncoder(updatePath));
        }

        data.put("password", Utility.urlEncoder(password));
        data.put("overwrite", overwrite);

        return WebUtils.parseToQueryString(data);
    }

    /**
     * total comes from the size of files and the file field from their joined ids, built the same
     * way as in getCompressFile.
     */
    public static final String getDeleteCompressedFile(Member member, String pid, String path,
                                                       int total, String password,
                                                       ArrayList<FileData> files, String src_file) {
        String file = "";
        Map<String, Object> data = new HashMap();

        data.put("act", "del_compression_list");
        data.put("sid", member.getSid());
        data.put("path", Utility.urlEncoder(path));
        data.put("src_file", Utility.urlEncoder(src_file));
        data.put("total", files.size());

        for (int i = 0; i < files.size(); i++) {
            if (i == 0) {
                file = files.get(i).getId();
            } else {
                file = file + "///" + files.get(i).getId();
            }
        }

        data.put("file", Utility.urlEncoder(file));
        data.put("password", Utility.urlEncoder(password));

        return WebUtils.parseToQueryString(data);
    }

    /**
     * Polls a compress or extract job by its pid, which is sent unencoded.
     */
    public static final String getCompressFileStatus(Member member,
                                                     String pid) {
        Map<String, Object> data = new HashMap();
        data.put("act", "get_extract_compress_process");
        data.put("sid", member.getSid());
        data.put("pid", pid);
        return WebUtils.parseToQueryString(data);
    }

    /**
     * Sends stop_extract_compress for the given pid, unencoded.
     */
    public static final String getStopCompressExtract(Member member, String pid) {
        Map<String, Object> data = new HashMap();

        data.put("act", "stop_extract_compress");
        data.put("sid", member.getSid());
        data.put("pid", pid);

        return WebUtils.parseToQueryString(data);
    }

    /**
     * Creates a share link for one file with fixed options: datetype 0, end_date 1-00, an empty
     * password, permission 1 and savetozip 0.
     */
    public static final String getShareLink(Member member,
                                            String date,
                                            String fileName,
                                            String filePath,
                                            double fileSize,
                                            String fileType) {
        Map<String, Object> data = new HashMap();
        data.put("act", "add_links");
        data.put("sid", member.getSid());
        // Folder and name are encoded separately and joined with a literal slash, so the separator
        // stays unescaped; any file= text in fileName is removed first, so file=a.txt becomes
        // a.txt.
        data.put("path", Utility.urlEncoder(filePath) + "/" + Utility.urlEncoder(fileName.replace("file=", "")));
        data.put("date", date);
        data.put("datetype", 0);
        data.put("end_date", "1-00");
        data.put("password", "");
        data.put("permission", 1);
        data.put("savetozip", 0);

        return WebUtils.parseToQueryString(data);
    }

    /**
     * Multi-file form of getShareLink, where expiry, password, permission and zip options come
     * from the caller.
     */
    public static final String getShareLinkParam(Member member,
                                                 String date,
                                                 ArrayList<FileData> files,
                                                 int dateType,
                                                 String endDate,
                                                 String password,
                                                 int permission,
                                                 int savetozip) {
        String paths = "";
        Map<String, Object> data = new HashMap();
        data.put("act", "add_links");
        data.put("sid", member.getSid());

        // EzSyncFile entries are addressed as ezsync plus their uid and other files by getId, all
        // joined with ///; for plain files with ids share/a and share/b the result is
        // share/a///share/b.
        for (int i = 0; i < files.size(); i++) {
            FileData fileData = files.get(i);
            if (fileData instanceof EzSyncFile) {
                if (i == 0) {
                    paths = "ezsync/" + ((EzSyncFile) fileData).getUid();
                } else {
                    paths = paths + "///ezsync" + File.separator + ((EzSyncFile) fileData).getUid();
                }
            } else {
                if (i == 0) {
                    paths = files.get(i).getId();
                } else {
                    paths = paths + "///" + files.get(i).getId();
                }
            }
        }

        // The whole joined string is encoded at once, so the /// separators go out as %2F%2F%2F;
        // if encoding throws, the unencoded string is sent instead.
        try {
            data.put("path", URLEncoder.encode(paths, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            data.put("path", paths);
        }
        data.put("date", date);
        data.put("datetype", dateType);
        data.put("end_date", endDate);
        data.put("password", Utility.urlEncoder(password));
        data.put("permission", permission);
        data.put("savetozip", savetozip);

        return WebUtils.parseToQueryString(data);
    }

    /**
     * Overload that always encodes each name.
     */
    public static final String getFileListWithSplit(ArrayList<FileData> files) {
        return getFileListWithSplit(files, true);
    }

    public static final String getFileWithSplit(FileData file) {
        return getFileWithSplit(file, true);
    }

    /**
     * Builds only a file field, with no act or sid; names are joined by the already-escaped %2F,
     * so with isEncoder false, names one and two give one%2Ftwo.
     */
    public static final String getFileListWithSplit(ArrayList<FileData> files, boolean isEncoder) {
        Map<String, Object> data = new HashMap();
        String fileName = "";

        for (FileData file : files) {
            // The separator goes in only once fileName is non-empty, so an empty first name is
            // followed by no separator, and an empty list yields an empty file field.
            if (!fileName.equals("")) {
                fileName += "%2F";
            }
            fileName += isEncoder ? Utility.urlEncoder(file.getName()) : file.getName();
        }

        data.put("file", fileName);
        return WebUtils.parseToQueryString(data);
    }

    /**
     * Single-file form of getFileListWithSplit: the field holds one name, encoded when isEncoder
     * is true.
     */
    public static final String getFileWithSplit(FileData file, boolean isEncoder) {
        Map<String, Object> data = new HashMap();
        String fileName = "";

        if (!fileName.equals("")) {
            fileName += "%2F";
        }
        fileName += isEncoder ? Utility.urlEncoder(file.getName()) : file.getName();

        data.put("file", fileName);
        return WebUtils.parseToQueryString(data);
    }

    /**
     * Restores only the files whose isChecked is true, joining their ids with ///; with none
     * checked, the file field is empty. mOption is passed through unchanged.
     */
    public static final String getRecycleRestoreParam(Member member, ArrayList<FileData> files, int mOption) {
        String mRestoreFiles = "";
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("act", "restore_files");
        data.put("sid", member.getSid());
        for (FileData file : files) {
            if (file.isChecked()) {
                if (mRestoreFiles.equalsIgnoreCase("")) {
                    mRestoreFiles = file.getId();
                } else {
                    mRestoreFiles += "///" + file.getId();
                }
            }
        }
        data.put("file", Utility.urlEncoder(mRestoreFiles));
        data.put("option", mOption);
        return WebUtils.parseToQueryString(data);
    }

    /**
     * Empties the recycle bin under the given share folder name, which is encoded first.
     */
    public static final String getRecycleEmptyParam(Member member, String mShareFolderName) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("act", "empty");
        data.put("sid", member.getSid());
        data.put("name", Utility.urlEncoder(mShareFolderName));
        return WebUtils.parseToQueryString(data);
    }

    /**
     * The parent folder goes through Utility.urlEncoder while file_path uses URLEncoder directly,
     * and total is sent as text; if encoding throws, file_path is left out of the query.
     */
    public static final String getFilePropertiesParam(Member member, String mPath, String mParent, int mSize) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("act", "get_properties");
        data.put("sid", member.getSid());
        data.put("path", Utility.urlEncoder(mParent));
        data.put("total", String.valueOf(mSize));
        try {
            data.put("file_path", URLEncoder.encode(mPath, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return WebUtils.parseToQueryString(data);
    }

    /**
     * Polls property-gathering progress for the given pid, which is sent unencoded.
     */
    public static final String getFilePropertiesProgressParam(Member member, String mPid) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("act", "get_properties_progress");
        data.put("sid", member.getSid());
        data.put("pid", mPid);
        return WebUtils.parseToQueryString(data);
    }
}
