/*
 * Holds activity result codes; RESULT_LOCKER is default_code plus one, so 1.
 */
package com.velveza.aidata.phone.utility.helper;

public class HelperResultCode {
    static int default_code = 0;

    public static int RESULT_LOCKER = default_code + 1;
}
