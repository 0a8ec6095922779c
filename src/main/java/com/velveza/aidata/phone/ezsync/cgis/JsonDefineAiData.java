/*
 * String constants naming JSON keys for success, error code, paging totals, data, device info and
 * progress, so that code reading these fields uses one spelling.
 */
package com.velveza.aidata.phone.ezsync.cgis;

public class JsonDefineAiData {
    public static final String SUCCESS = "success";
    public static final String ERROR_CODE = "error_code";

    public static final String TOTAL_COUNT = "total_count";
    public static final String HAS_MORE = "has_more";
    public static final String DATA = "data";
    public static final String DEVICE_INFO = "device_info";
    public static final String PROGRESS = "progress";
}
