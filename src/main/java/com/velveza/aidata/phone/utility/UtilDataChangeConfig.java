package com.velveza.aidata.phone.utility;

import com.velveza.aidata.phone.ezsync.model.EzSyncFile;

import java.io.File;
import java.util.ArrayList;

/**
 * NAS data changes config
 */
public class UtilDataChangeConfig {

  private static ArrayList<String> dataChangeList;
  private static ArrayList<String> ezDataChangeList;

  /**
   * Add a path to the dataChangeList list
   * 
   * @param strPathJobID path to be added
   */
  public static synchronized void appendPathDataChangeList(String strPathJobID) {
    if (dataChangeList == null) {
      dataChangeList = new ArrayList<String>();
    }

    if (!dataChangeList.contains(strPathJobID + File.separator)) {
      dataChangeList.add(strPathJobID + File.separator);
    }
  }

  /**
   * 
   * Remove a path from the dataChangeList list
   * 
   * @param strPathJobID path to be removed
   */
  public static synchronized void removePathDataChange(String strPathJobID) {
    if (dataChangeList != null && dataChangeList.contains(strPathJobID)) {
      dataChangeList.remove(strPathJobID);
    }
  }

  /**
   * 
   * Check if the path has any modifies and remove it from the list
   * 
   * @param strCheckPathID path to be checked
   * @return true for any modifies exist
   */
  public static synchronized boolean checkPathDataChange(String strCheckPathID) {
    boolean isModify = false;
    if (dataChangeList != null) {
      strCheckPathID = strCheckPathID + File.separator;
      for (String strPathJobID : dataChangeList) {
        if (strCheckPathID.startsWith(strPathJobID)) {
          removePathDataChange(strCheckPathID);
          isModify = true;
          break;
        }
      }
    }
    return isModify;
  }

  /**
   * 
   * Add a EzId to the ezDataChangeList list
   * 
   * @param strEzId EzId to be added
   */
  public static synchronized void appendPathEzDataChangeList(String strEzId) {
    if (ezDataChangeList == null) {
      ezDataChangeList = new ArrayList<String>();
    }

    if (!ezDataChangeList.contains(strEzId)) {
      ezDataChangeList.add(strEzId);
    }
  }

  /**
   * 
   * Remove a EzId from the ezDataChangeList list
   * 
   * @param strEzId EzId to be removed
   */
  private static synchronized void removePathEzDataChange(String strEzId) {
    if (ezDataChangeList != null && ezDataChangeList.contains(strEzId)) {
      ezDataChangeList.remove(strEzId);
    }
  }

  /**
   * 
   * Check if the EzId has any modifies and remove it from the list
   * 
   * @param strEzId EzId to be checked
   * @return true for any modifies exist
   */
  public static synchronized boolean checkPathEzDataChange(String strEzId) {
    boolean isModify = false;
    if (ezDataChangeList != null && ezDataChangeList.contains(strEzId)) {
      removePathEzDataChange(strEzId);
      isModify = true;
    }
    return isModify;
  }

  /**
   * 
   * Check if the EzId or any of the navigation EzIds before it has any modifies
   * 
   * @param serverPathList navigation EzIds
   * @param strEzId current navigation EzId
   */
  public static synchronized boolean checkPathEzDataChange(ArrayList<EzSyncFile> serverPathList, String strEzId) {
    if (checkPathEzDataChange(strEzId)) {
      return true;
    } else {
      if (ezDataChangeList == null) {
        return false;
      }
      for (int i = 0; i < serverPathList.size() - 1; i++) {
        String strPathID = serverPathList.get(i).getUid();
        for (String strPathJobID : ezDataChangeList) {
          if (strPathJobID.equalsIgnoreCase(strPathID)) {
            return true;
          }
        }
      }
      return false;
    }
  }
}
