/*
 * Holds two int-coded enums for FTP connection settings: data transfer mode and encryption. Each
 * one has a Cancel constant at -1 alongside its real options, a static code-to-constant map for
 * reverse lookup, and a toString that gives display text. getKey returns null for a code that no
 * constant carries.
 */
package com.velveza.aidata.phone.enumeration;

import android.annotation.SuppressLint;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class EnumFtp {
    public enum TransferMode {
        /**
         * Cancel(-1) sits outside the real codes 0 and 1. getKey(-1) gives Cancel, and getKey(2)
         * gives null.
         */
        Activity(0), Passive(1), Cancel(-1);
        private int mValue;

        private TransferMode(int _value) {
            mValue = _value;
        }

        public int getValue() {
            return mValue;
        }

        private static final Map<Integer, TransferMode> lookup = new HashMap<Integer, TransferMode>();

        static {
            for (TransferMode key : EnumSet.allOf(TransferMode.class)) {
                lookup.put(key.getValue(), key);
            }
        }

        public static TransferMode getKey(int _value) {
            return lookup.get(_value);
        }

        @Override
        public String toString() {
            // Each code belongs to exactly one constant, so getKey(mValue) gives back this
            // constant, and the switch picks its label.
            switch (getKey(mValue)) {
                case Activity:
                    return "Activity";
                case Passive:
                    return "Passive";
                case Cancel:
                    return "Cancel";
                default:
                    return super.toString();
            }
        }
    }

    public enum Encryption {
        /**
         * Normal, ExplicitTLS and ImplicitTLS are 0 to 2, and Cancel again uses -1.
         */
        Normal(0), ExplicitTLS(1), ImplicitTLS(2), Cancel(-1);
        private int mValue;

        private Encryption(int _value) {
            mValue = _value;
        }

        public int getValue() {
            return mValue;
        }

        private static final Map<Integer, Encryption> lookup = new HashMap<Integer, Encryption>();

        static {
            for (Encryption key : EnumSet.allOf(Encryption.class)) {
                lookup.put(key.getValue(), key);
            }
        }

        public static Encryption getKey(int _value) {
            return lookup.get(_value);
        }

        @Override
        public String toString() {
            // As in TransferMode, the lookup gives back this constant. Only the TLS options get
            // labels that differ from their names.
            switch (getKey(mValue)) {
                case Normal:
                    return "Normal";
                case ExplicitTLS:
                    return "Explicit over TLS";
                case ImplicitTLS:
                    return "Implicit over TLS";
                case Cancel:
                    return "Cancel";
                default:
                    return super.toString();
            }
        }
    }
}
