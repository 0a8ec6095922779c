/*
 * Formats and converts date strings between the layouts used by the server API, the app's display,
 * file names, share links and several cloud services. The three public formatters are shared
 * statics, while the share-link and cloud conversions build a new formatter on each call.
 */
package com.velveza.aidata.phone.utility.helper;

import android.annotation.SuppressLint;
import android.content.Context;

import com.velveza.aidata.phone.enumeration.EnumMember;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class HelperTimer {
    public static SimpleDateFormat appFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    /**
     * API dates put the AM/PM marker before a 12-hour time and are parsed in English.
     */
    public static SimpleDateFormat apiFormat = new SimpleDateFormat("MM/dd/yyyy a hh:mm", Locale.ENGLISH);
    public static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Rewrites an API date in the app layout, so a time of PM 02:30 becomes 14:30; input that does
     * not parse gives an empty string.
     */
    public static String parseToAppFormat(String date) {
        String appDate = "";
        try {
            Date parseDate = apiFormat.parse(date);
            appDate = appFormat.format(parseDate);
        } catch (Exception e) {
        }

        return appDate;
    }

    public static String parseToAppFormat(long date) {
        return appFormat.format(date);
    }

    public static String getShareLinkFormat() {
        // Uses the default locale and 12-hour hours with no AM/PM marker.
        SimpleDateFormat sharelinkFormat = new SimpleDateFormat("MM-dd-yyyy-hh-mm");
        Date d = new Date();
        return sharelinkFormat.format(d);
    }

    public static String getShareLinkFormatDate() {
        SimpleDateFormat sharelinkFormat = new SimpleDateFormat("MM-dd-yyyy");
        Date d = new Date();
        return sharelinkFormat.format(d);
    }

    public static String getNowForFileName() {
        Date now = new Date();
        apiFormat.format(now);
        // Gives a 14-digit timestamp, year first, with 24-hour time.
        return fileNameFormat.format(now);
    }

    /**
     * Picks the input layout by cloud type and returns text of any other type unchanged. Output
     * uses the device locale, with weekday and 12-hour time. When parsing fails inputDate stays
     * null, formatting it throws, and the empty string is returned.
     */
    public static String unifiedTimeStamp(Context context, String timeStamp, EnumMember.Type type) {
        Locale currentLocale = context.getResources().getConfiguration().locale;

        SimpleDateFormat inputDateFormat = null;
        switch (type) {
            case GoogleDrive:
                inputDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
                break;
            case Dropbox:
                inputDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                break;
            case BoxNet:
                inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
                break;
            default:
                return timeStamp;
        }

        Date inputDate = null;
        try {
            inputDate = inputDateFormat.parse(timeStamp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SimpleDateFormat outputDateFormat = null;

        outputDateFormat = new SimpleDateFormat("EEE, yyyy/MM/dd h:mm a", currentLocale);

        String target = "";
        try {
            target = outputDateFormat.format(inputDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return target;
    }
}
