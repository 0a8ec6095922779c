/*
 * Holds in one public static field the URL that getRedirectedUrl returns; it is null until
 * something assigns it.
 */
package com.velveza.library.login.upload;

public class UploadWebServer {
    public static String ipUrl;

    public static String getRedirectedUrl() {
        return ipUrl;
    }
}
