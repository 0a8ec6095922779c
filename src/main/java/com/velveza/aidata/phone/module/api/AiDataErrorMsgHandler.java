/*
 * Turns a numeric server error code into a localized message, and the mapping depends on which
 * recycle-bin action failed. getErrorMsg builds a table from codes to strings on every call.
 * Shared codes go in first, then codes added or replaced for the given action, and the value is
 * looked up last so that the action-specific entries win. The nested ErrCode enum gives a reverse
 * lookup from an int to a named code, using a static map filled once when the enum loads.
 */
package com.velveza.aidata.phone.module.api;

import android.annotation.SuppressLint;
import android.content.Context;

import com.velveza.aidata.phone.R;
import com.velveza.library.login.Define;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class AiDataErrorMsgHandler {

    public static String getErrorMsg(Context context, Define.actErrorType act, int value) {
        String errMsg = "";
        // The table is rebuilt from the Context's resources on each call, so the strings follow
        // the current locale and nothing is cached between calls.
        Map<Integer, String> mErrorMsgMap = new HashMap<Integer, String>();
        mErrorMsgMap.put(3001, context.getResources().getString(R.string.CONFIG_ERROR));
        mErrorMsgMap.put(5000, context.getResources().getString(R.string.SESSION_TIMEOUT));
        mErrorMsgMap.put(5001, context.getResources().getString(R.string.AUTHEN_FAIL));
        mErrorMsgMap.put(5006, context.getResources().getString(R.string.CONFIG_ERROR));
        mErrorMsgMap.put(5301, context.getResources().getString(R.string.UNEXPECTED_ACTION));
        mErrorMsgMap.put(5302, context.getResources().getString(R.string.INCORRECT_PARAMETER));
        mErrorMsgMap.put(5303, context.getResources().getString(R.string.INCORRECT_PARAMETER));
        mErrorMsgMap.put(5401, context.getResources().getString(R.string.CANNOT_APPLY));
        mErrorMsgMap.put(8888, context.getResources().getString(R.string.SERVER_RESPONSE_ERROR));

        // Entries put here replace shared entries with the same key. For example, 5401 reads
        // CANNOT_APPLY for recycle_restore but CANNOT_EMPTY_RECYCLE_BIN for recycle_empty, and any
        // other action keeps only the shared table.
        switch (act) {
            case recycle_restore:
                mErrorMsgMap.put(5005, context.getResources().getString(R.string.NO_FILE_RESTORE));
                mErrorMsgMap.put(5008, context.getResources().getString(R.string.FILE_ALREADY_EXIST));
                mErrorMsgMap.put(5016, context.getResources().getString(R.string.RESTORE_FLAG_EBADTYPE));
                mErrorMsgMap.put(5017, context.getResources().getString(R.string.RESTORE_FLAG_EOVERLIMIT));
                // For a restore, 5018 maps to an empty string, so it yields the same "" as an
                // unmapped code.
                mErrorMsgMap.put(5018, "");
                mErrorMsgMap.put(5025, context.getResources().getString(R.string.RESTORE_FLAG_EPERM));
                mErrorMsgMap.put(5034, context.getResources().getString(R.string.UNABLE_RESTORE_FILE_FOLDER));
                mErrorMsgMap.put(5035, context.getResources().getString(R.string.UNABLE_RESTORE_FILE_FOLDER));
                mErrorMsgMap.put(5602, context.getResources().getString(R.string.RESTORE_FLAG_ENAMETOOLONG));
                break;
            case recycle_empty:
                mErrorMsgMap.put(5015, context.getResources().getString(R.string.MOUNT_SHARED_FOLDER));
                mErrorMsgMap.put(5401, context.getResources().getString(R.string.CANNOT_EMPTY_RECYCLE_BIN));
                mErrorMsgMap.put(5549, context.getResources().getString(R.string.BUSY_TRY_LATER));
                break;
            default:
                break;
        }

        // A code missing from the table leaves errMsg as the empty string, so callers get "" and
        // never null.
        for (int i = 0; i < mErrorMsgMap.size(); i++) {
            if (mErrorMsgMap.get(value) != null) {
                errMsg = mErrorMsgMap.get(value);
            }
        }
        return errMsg;
    }

    public enum ErrCode {
        LoginTimeOut(5000);

        private int mValue;
        /**
         * Filled by the static block below, which must come after this declaration so that the map
         * exists when the block runs. getKey(5000) gives LoginTimeOut, and getKey(5001) gives
         * null.
         */
        private static final Map<Integer, ErrCode> lookup = new HashMap<Integer, ErrCode>();

        static {
            for (ErrCode s : EnumSet.allOf(ErrCode.class))
                lookup.put(s.getValue(), s);
        }

        private ErrCode(int _value) {
            this.mValue = _value;
        }

        public int getValue() {
            return mValue;
        }

        public static ErrCode getKey(int _value) {
            return lookup.get(_value);
        }
    }
}
