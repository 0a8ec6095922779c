/*
 * The kinds of saved member (cloud source). The numbers are EnumAct's, because the same "cloud_type"
 * extra is written with one enum and read with the other.
 */
package com.velveza.aidata.phone.enumeration;

import android.annotation.SuppressLint;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class EnumMember {

    public enum Type {
        Velveza(11), Dropbox(14), BoxNet(15), GoogleDrive(16), FTP(17), EZSYNC(19);

        private int mValue;
        @SuppressLint("UseSparseArrays")
        private static Map<Integer, Type> mList = new HashMap<Integer, Type>();

        private Type(int _value) {
            mValue = _value;
        }

        public int getValue() {
            return mValue;
        }

        public static Type getKey(int _value) {
            return mList.get(_value);
        }

        static {
            for (Type key : EnumSet.allOf(Type.class)) {
                mList.put(key.getValue(), key);
            }
        }
    }
}
