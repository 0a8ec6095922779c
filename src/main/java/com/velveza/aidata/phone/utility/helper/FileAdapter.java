/*
 * Converts directory data into FileData entries for lists, from two sources: server tree, list and
 * search results, and local java.io.File objects. The server converters copy each entry
 * one-for-one in input order, using the path as id and deriving the kind from the server's type
 * string. For tree and list results the ACL permission depends on the server version reported by
 * HelperLogin. The local converters read metadata from disk; setListByFile also drops hidden
 * entries and places directories before files.
 */
package com.velveza.aidata.phone.utility.helper;

import com.velveza.aidata.phone.enumeration.EnumFile;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataGetListData;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataGetListDataSearch;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataGetTreeData;
import com.velveza.aidata.phone.utility.adapter.module.FileData;

import java.io.File;
import java.util.ArrayList;

public class FileAdapter {

    /**
     * A null list yields a new empty list, never null, so callers can iterate the result directly.
     */
    public static ArrayList<FileData> setListByAiDataTree(ArrayList<RetAiDataGetTreeData> list) {
        if(list == null) {
            return new ArrayList<>();
        } else {
            ArrayList<FileData> result = new ArrayList<>();
            for(RetAiDataGetTreeData data : list) {
                FileData fileData = new FileData();
                fileData.setId(data.getPath());
                fileData.setName(data.getName());
                // The kind comes from the server type string, and the raw type is kept as well for
                // later checks.
                fileData.setKind(EnumFile.Kind.getKey(data.getType()));
                fileData.setAiFileType(data.getType());
                fileData.setSize(Double.valueOf(data.getSize()));
                fileData.setModifyTime(data.getModifyTime());
                fileData.setAclEnable(data.getAclEnable());
                fileData.setItemType(data.getItemType());
                // The version string is parsed on every entry, and text that isn't numeric throws
                // NumberFormatException. Below 230, for example "220", every entry gets "8191",
                // which is 2^13 - 1: all thirteen flags in HelperAclPrivilegeChecker set.
                if (Integer.parseInt(HelperLogin.getVersion()) < 230) {
                    fileData.setAclPermission("8191");
                } else {
                    fileData.setAclPermission(data.getPermissionAcl());
                }
                result.add(fileData);
            }
            return result;
        }
    }


    /**
     * Same mapping as the tree converter, including the version rule for ACL permission.
     */
    public static ArrayList<FileData> setListByAiDataFile(ArrayList<RetAiDataGetListData> list) {
        if(list == null) {
            return new ArrayList<>();
        } else {
            ArrayList<FileData> result = new ArrayList<>();
            for(RetAiDataGetListData data : list) {
                FileData fileData = new FileData();
                fileData.setId(data.getPath());
                fileData.setName(data.getName());
                fileData.setKind(EnumFile.Kind.getKey(data.getType()));
                fileData.setAiFileType(data.getType());
                fileData.setSize(Double.valueOf(data.getSize()));
                fileData.setModifyTime(data.getModifyTime());
                fileData.setAclEnable(data.getAclEnable());
                fileData.setItemType(data.getItemType());
                if (Integer.parseInt(HelperLogin.getVersion()) < 230) {
                    fileData.setAclPermission("8191");
                } else {
                    fileData.setAclPermission(data.getPermissionAcl());
                }
                result.add(fileData);
            }
            return result;
        }
    }

    /**
     * Unlike the other two server converters, search results set no item type and always take the
     * server's ACL value, whatever the server version.
     */
    public static ArrayList<FileData> setListByAiDataFileSearch(ArrayList<RetAiDataGetListDataSearch> list) {
        if(list == null) {
            return new ArrayList<>();
        } else {
            ArrayList<FileData> result = new ArrayList<>();
            for(RetAiDataGetListDataSearch data : list) {
                FileData fileData = new FileData();
                fileData.setId(data.getPath());
                fileData.setName(data.getName());
                fileData.setKind(EnumFile.Kind.getKey(data.getType()));
                fileData.setAiFileType(data.getType());
                fileData.setSize(Double.valueOf(data.getSize()));
                fileData.setModifyTime(data.getModifyTime());
                fileData.setAclEnable(data.getAclEnable());
                fileData.setAclPermission(data.getPermissionAcl());

                result.add(fileData);
            }
            return result;
        }
    }

    /**
     * Returns null when nothing exists at the path; otherwise the kind and type come from the
     * name's extension.
     */
    public static FileData getFileDataByPath(String path) {
        File file = new File(path);
        FileData fileData = null;

        if(file.exists()) {
            fileData = new FileData();
            fileData.setId(file.getPath());
            // For local files the id and filePath hold the same path.
            fileData.setFilePath(fileData.getId());
            fileData.setName(file.getName());
            String ext =  HelperFile.getFileExtension(file.getName());
            fileData.setKind(EnumFile.Kind.getKey(ext));
            fileData.setAiFileType(ext);
            fileData.setSize((double) file.length());
            fileData.setModifyTime(file.lastModified());
        }
        return fileData;
    }

    public static ArrayList<FileData> setListByFile(File[] list) {

        ArrayList<FileData> all_list;

        // A null array, as File.listFiles returns for a directory it cannot read, or an empty one,
        // yields an empty list.
        if(list == null || list.length == 0 ) {
            return new ArrayList<>();
        } else {
            all_list = new ArrayList<>();
            ArrayList<FileData> dirs_list = new ArrayList<>();
            ArrayList<FileData> files_list = new ArrayList<>();

            for(File data : list) {

                // Skips names starting with "." and entries deleted since the array was built.
                if (data.exists() && !data.getName().startsWith(".")) {

                    FileData fileData = new FileData();
                    fileData.setId(data.getPath());
                    fileData.setName(data.getName());

                    if (data.isDirectory()) {

                        fileData.setKind(EnumFile.Kind.Folder);
                        fileData.setAiFileType("dir");

                    } else {

                        String ext = HelperFile.getFileExtension(data.getName());
                        // A regular file whose extension is "dir" is marked Other so it cannot be
                        // taken for a folder.
                        fileData.setKind(ext.equals("dir") ? EnumFile.Kind.Other : EnumFile.Kind.getKey(ext));
                        fileData.setAiFileType(ext);
                    }
                    // For directories File.length is unspecified, so their size has no fixed
                    // meaning.
                    fileData.setSize((double) data.length());
                    fileData.setModifyTime(data.lastModified());

                    // Two lists keep directories ahead of files while preserving array order
                    // within each group; for example [a.txt, B/, c.jpg] becomes [B/, a.txt,
                    // c.jpg].
                    if (data.isDirectory()) {
                        dirs_list.add(fileData);
                    } else {
                        files_list.add(fileData);
                    }
                }
            }
            all_list.addAll(dirs_list);
            all_list.addAll(files_list);
        }
        return all_list;
    }
}
