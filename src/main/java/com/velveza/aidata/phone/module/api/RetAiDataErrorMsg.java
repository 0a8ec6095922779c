/*
 * Maps a numeric server error code to a localized message with a fixed switch that does not depend
 * on which action failed. Codes 1001 to 1003 fall through to share the messages of 5001 to 5003,
 * and any code that is not listed returns the empty string. The nested ErrCode enum matches the
 * one in AiDataErrorMsgHandler and gives a reverse lookup from an int to a named code.
 */
package com.velveza.aidata.phone.module.api;

import android.annotation.SuppressLint;
import android.content.Context;

import com.velveza.aidata.phone.R;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class RetAiDataErrorMsg {

    // 處理回應的錯誤代碼
    public static String getErrorMsg(Context context, int value) {
        String errMsg = "";
        // There is no default branch, so an unlisted value such as 4000 leaves errMsg at "" rather
        // than null, and callers can test for an empty result.
        switch (value) {
            case 1001:
            case 5001:
                errMsg = context.getString(R.string.err_msg_auth_fail);
                break;
            case 1002:
            case 5002:
                errMsg = context.getString(R.string.err_msg_acct_dis);
                break;
            case 1003:
            case 5003:
                errMsg = context.getString(R.string.err_msg_acct_exp);
                break;
            case 5000:
                errMsg = context.getString(R.string.err_msg_5000);
                break;
            case 5005:
                errMsg = context.getString(R.string.err_msg_5005);
                break;
            case 5006:
                errMsg = context.getString(R.string.err_msg_5006);
                break;
            case 5007:
                errMsg = context.getString(R.string.err_msg_5007);
                break;
            case 5008:
                errMsg = context.getString(R.string.err_msg_5008);
                break;
            case 5011:
                errMsg = context.getString(R.string.err_msg_5011);
                break;
            case 5018:
                errMsg = context.getString(R.string.err_msg_5018);
                break;
            case 5019:
                errMsg = context.getString(R.string.err_msg_5019);
                break;
            case 5025:
                errMsg = context.getString(R.string.err_msg_5025);
                break;
            case 5028:
                errMsg = context.getString(R.string.err_msg_5028);
                break;
            case 5301:
                errMsg = context.getString(R.string.err_msg_5301);
                break;
            case 5302:
                errMsg = context.getString(R.string.err_msg_5302);
                break;
            // 6008 is the only listed code outside the 1000 and 5000 series.
            case 6008:
                errMsg = context.getString(R.string.msg_already_folder_or_file);
                break;
        }
        return errMsg;
    }

    public enum ErrCode {
        LoginTimeOut(5000);

        private int mValue;
        /**
         * Populated once by the static block after it, so getKey returns null for any value other
         * than 5000.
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
