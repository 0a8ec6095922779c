/*
 * Holds the string constants that VelvezaAppTool uses to find, launch and locate companion apps:
 * installed package names, the launcher activity class for each, display names and a few keys.
 * Every value is a public static final String constant, so the switch in getLauncherActivity can
 * use them as case labels.
 */
package com.velveza.tool;

/**
 * App定義
 */

public class Define {
    // 安裝檔的套件名稱
    public static final String PACKAGE_NAME_AIMUSIC_NEO   = "com.velveza.aimusics"; // AiMusic Neo package name
    public static final String PACKAGE_NAME_AIREMOTE      = "com.velveza.boxee";    // AiRemote package name
    public static final String PACKAGE_NAME_AIFOTO        = "com.velveza.aifoto";   // AiFoto package name
    public static final String PACKAGE_NAME_AIMASTER      = "as.arc.aicontrol";     // AiMaster package name
    /**
     * Some products appear here under two package ids, and getLauncherActivity sends each such
     * pair to the same launcher; all package values used as case labels must stay distinct, since
     * duplicate labels do not compile.
     */
    public static final String PACKAGE_NAME_AISECURE      = "com.velveza.aisecure.plus";
    public static final String PACKAGE_NAME_AIVIDEO       = "as.arc.aivideos";
    public static final String PACKAGE_NAME_AIVIDEO_NEO   = "com.velveza.aivideos";
    public static final String PACKAGE_NAME_AIDOWNLOAD_NEO = "com.velveza.aidownload";
    public static final String PACKAGE_NAME_SURVEILLANCE  = "com.velveza.aisecure";
    public static final String PACKAGE_NAME_AIDATA        = "com.velveza.aidata.phone";
    public static final String PACKAGE_NAME_AIDATA_NEO    = "com.velveza.aidata.plus";

    // App 的 Launcher Activity Name
    public static final String LAUNCHER_NAME_AIMASTER     = "as.arc.aicontrol.WelcomeActivity";
    /**
     * Each launcher value is passed to ComponentName together with its package, so it has to name
     * an activity that exists in that package; when it does not, intentToTargetApp falls back to
     * the settings page. Some entries equal a package name rather than a class path.
     */
    public static final String LAUNCHER_NAME_AIMUSIC      = "com.velveza.aimusics.Launcher";
    public static final String LAUNCHER_NAME_AIREMOTE     = "com.velveza.boxee";
    public static final String LAUNCHER_NAME_AIFOTO       = "com.velveza.aifoto.Launcher";
    public static final String LAUNCHER_NAME_AISECURE     = "com.velveza.aisecure";
    public static final String LAUNCHER_NAME_AIVIDEO      = "com.velveza.aivideos";
    public static final String LAUNCHER_NAME_AIDOWNLOAD   = "com.velveza.aidownload.Launcher";
    public static final String LAUNCHER_NAME_AIDATA       = "com.velveza.aidata.phone.activity.LauncherActivity";

    public static final String APP_NAME                   = "app_name";             // App名字
    public static final String APP_NAME_AIMASTER          = "AiMaster";
    public static final String APP_NAME_AIMUSIC           = "AiMusic";
    public static final String APP_NAME_AIREMOTE          = "AiRemote";
    public static final String APP_NAME_AIFOTO            = "AiFoto";
    public static final String APP_NAME_AISECURE          = "AiSecure";
    public static final String APP_NAME_AIVIDEO           = "AiVideo";
    public static final String APP_NAME_AIDOWNLOAD        = "AiDownload";
    public static final String APP_NAME_AIDATA            = "AiData";

    /**
     * Used as the URI scheme when startToTargetSettingInfo builds the application details settings
     * URI.
     */
    public static final String PACKAGE                    = "package";

    public static final String YEAR                       = "year";
    public static final String MONTH                      = "month";
    public static final String DAY                        = "day";
}
