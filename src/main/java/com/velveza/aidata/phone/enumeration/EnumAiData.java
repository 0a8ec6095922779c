/*
 * Groups four int-coded enums: the access class of an item, the kind of item, the delete mode and
 * the overwrite choice. Each constant stores its code. Each enum also fills its own static HashMap
 * from code to constant when the class loads, and getKey returns null for any code not listed. The
 * lint warning is suppressed because these maps use HashMap with Integer keys instead of
 * SparseArray.
 */
package com.velveza.aidata.phone.enumeration;

import android.annotation.SuppressLint;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class EnumAiData {
    // API Enumeration
    public enum RetCls {
        /**
         * The codes run 0 to 3 in declaration order. getKey(2) gives ReadWrite, and getKey(4)
         * gives null.
         */
        UnknownType(0), ReadOnly(1), ReadWrite(2), DenyAccess(3);

        private int mValue;

        private RetCls(int Value) {
            mValue = Value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * A static field in an enum is set up after all its constants, so by the time the static
         * block runs, every constant can be added.
         */
        private static final Map<Integer, RetCls> lookup = new HashMap<Integer, RetCls>();

        static {
            for (RetCls key : EnumSet.allOf(RetCls.class)) {
                lookup.put(key.getValue(), key);
            }
        }

        public static RetCls getKey(int Code) {
            return lookup.get(Code);
        }
    }

    public enum RetType {
        /**
         * ShareFolder and VirtualDrive take codes 0 and 1. The folder kinds, including external
         * and recycle-bin ones, follow from 2 to 5.
         */
        ShareFolder(0), VirtualDrive(1),
        // Folder
        Folder(2), ExternalShareFolder(3), ExternalFolder(4), RecycleBinShareFolder(5);

        private int mValue;

        private RetType(int Value) {
            mValue = Value;
        }

        public int getValue() {
            return mValue;
        }

        private static final Map<Integer, RetType> lookup = new HashMap<Integer, RetType>();

        static {
            for (RetType key : EnumSet.allOf(RetType.class)) {
                lookup.put(key.getValue(), key);
            }
        }

        public static RetType getKey(int Code) {
            return lookup.get(Code);
        }
    }

    public enum Delway {
        /**
         * init(0) stands apart from the two real modes, DeleteMode(1) and RecycleMode(2).
         */
        init(0), DeleteMode(1), RecycleMode(2);

        private int mValue;

        private Delway(int Value) {
            mValue = Value;
        }

        public int getValue() {
            return mValue;
        }

        private static final Map<Integer, Delway> lookup = new HashMap<Integer, Delway>();

        static {
            for (Delway key : EnumSet.allOf(Delway.class)) {
                lookup.put(key.getValue(), key);
            }
        }

        public static Delway getKey(int Code) {
            return lookup.get(Code);
        }
    }

    public enum Overwrite {
        /**
         * Only the codes 0 and 1 exist, so any other code gives null from getKey.
         */
        skip(0), overwrite(1);
        private int mValue;

        private Overwrite(int Value) {
            mValue = Value;
        }

        public int getValue() {
            return mValue;
        }

        private static final Map<Integer, Overwrite> lookup = new HashMap<Integer, Overwrite>();

        static {
            for (Overwrite key : EnumSet.allOf(Overwrite.class)) {
                lookup.put(key.getValue(), key);
            }
        }

        public static Overwrite getKey(int Code) {
            return lookup.get(Code);
        }
    }
}
