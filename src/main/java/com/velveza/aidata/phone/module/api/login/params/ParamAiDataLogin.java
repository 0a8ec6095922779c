/*
 * Builds the login.cgi query strings for logging a session id out or reviving it, and counts the
 * dot-separated parts of an id.
 */
package com.velveza.aidata.phone.module.api.login.params;

import biz.miretra.webtools.WebUtils;

import java.util.HashMap;
import java.util.Map;

public class ParamAiDataLogin {

    public static final String getAiCloudLogoutParam(String sid) {
        Map<String, Object> data = new HashMap();
        data.put("act", "logout");
        data.put("sid", sid);
        return WebUtils.parseToQueryString(data);
    }

    public static final String getAiCloudReviveParam(String sid) {
        Map<String, Object> data = new HashMap();
        data.put("act", "revive");
        data.put("sid", sid);
        return WebUtils.parseToQueryString(data);
    }

    // The number of parts of a cloud ID split on "."
    public static final int countSplitIdPart(String id) {
        // The dot is escaped for the regex, and trailing empty parts are dropped, so "a.b." gives
        // 2 and "" gives 1.
        return id.split("\\.").length;
    }
}
