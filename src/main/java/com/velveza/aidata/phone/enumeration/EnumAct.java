/*
 * Numbers the app's screens and file actions, such as the main tabs, cloud sources and operations,
 * and maps a number back to its constant. It also says which cloud sources count as internal. The
 * reverse map is filled in a static block that runs after every constant exists.
 */
package com.velveza.aidata.phone.enumeration;

import android.annotation.SuppressLint;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum EnumAct {
    //MainView
    Cloud(1), Activities(2), Favorite(3), Setting(4),
    //CloudView
    CloudFromVelveza(11), CloudFromHostIp(12), CloudFromDiscovery(13),
    CloudFromDropbox(14), CloudFromBoxNet(15), CloudFromGoogleDrive(16),
    CloudFromFTP(17), ActionsCreateFolder(22), ActionsUpload(23),
    ActionsCopyOrMove(26), ActionsRename(27), LocalFile(28), EZSYNC(19);

    private int mValue;
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, EnumAct> mList = new HashMap<Integer, EnumAct>();

    private EnumAct(int _value) {
        mValue = _value;
    }

    public int getValue() {
        return mValue;
    }

    public static EnumAct getKey(int _value) {
        return mList.get(_value);
    }

    public static final boolean isInternal(EnumAct _key) {
        boolean isInternal = false;

        // Only the Velveza, host-IP, discovery and FTP sources are internal; every other constant
        // gives false. A null key makes this switch throw NullPointerException.
        switch (_key) {
            case CloudFromVelveza:
            case CloudFromHostIp:
            case CloudFromDiscovery:
            case CloudFromFTP:
                isInternal = true;
                break;
        }

        return isInternal;
    }

    /**
     * An unassigned number, such as 99, maps to null through getKey, so this overload throws
     * instead of returning false.
     */
    public static final boolean isInternal(int _value) {
        return isInternal(getKey(_value));
    }

    static {
        for (EnumAct key : EnumSet.allOf(EnumAct.class)) {
            mList.put(key.getValue(), key);
        }
    }
}
