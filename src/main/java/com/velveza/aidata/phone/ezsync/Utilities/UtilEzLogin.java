/*
 * Logs the device in to the sync service, logs it out, and keeps the device record both in memory
 * and as JSON in SharedPreferences. deviceLogin first tries the cached JSON and checks it with a
 * settings fetch. It falls back to getDeviceInfo, which asks the server for a new record, when the
 * cache is empty, cannot be parsed, belongs to another account, or the fetch returns 5000. Both
 * paths store a record through onSuccessResponse, and only when its user matches the member's
 * account. UtilEzGetPrefSetting reads the stored record, so a login must finish before settings
 * are fetched.
 */
package com.velveza.aidata.phone.ezsync.Utilities;

import android.content.SharedPreferences;
import android.os.Build;

import com.velveza.aidata.phone.ezsync.cgis.CgiService;
import com.velveza.aidata.phone.ezsync.cgis.RetrofitFactory;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Serializable;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UtilEzLogin {

    /**
     * SharedPreferences key for the raw device-info JSON; an empty string means nothing is cached.
     */
    public static final String LOGON_DEVICE_INFO = "logon_device_info";
    private static volatile UtilEzLogin instance;
    /**
     * Set by onSuccessResponse and cleared by deviceLogout; UtilEzGetPrefSetting reads its client
     * id and user.
     */
    public DeviceInfo mDeviceInfo;

    public static UtilEzLogin getInstance() {
        if (instance == null) {
            instance = new UtilEzLogin();
        }
        return instance;
    }

    public void deviceLogin(Member member, SharedPreferences pref, OnLoginListener listener) {

        String logonDeviceInfo = pref.getString(LOGON_DEVICE_INFO, "");

        // The equalsIgnoreCase check with "" only tests for emptiness.
        if(!logonDeviceInfo.equalsIgnoreCase("")) {

            try {

                JSONObject jsonObject = new JSONObject(logonDeviceInfo);
                // A cached record counts only when its user matches the member's account;
                // otherwise, or when the JSON cannot be parsed, control falls through to a fresh
                // login.
                if(onSuccessResponse(pref,jsonObject,member)) {

                    UtilEzGetPrefSetting.getInstance().getSetting(member, new UtilEzGetPrefSetting.OnCompleteListener() {
                        @Override
                        public void onComplete() {

                            listener.onLogon();
                        }

                        @Override
                        public void onError(int code) {

                            // Only error 5000 from the settings fetch forces a fresh device login;
                            // any other error still reports logon with the cached record.
                            if(code == 5000) {

                                getDeviceInfo(member,pref,listener);
                            } else {

                                listener.onLogon();
                            }
                        }
                    });

                    // Returning here stops the fresh login below from also running.
                    return;

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        getDeviceInfo(member,pref,listener);
    }


    /**
     * Does nothing when no device info is held.
     */
    public void deviceLogout(Member member, final SharedPreferences pref) {

        if(mDeviceInfo != null) {

            String mHost = HelperLogin.getHost(member);
            CgiService cgiService = RetrofitFactory.createRetrofit((member.getSSLOnly().equalsIgnoreCase("true") ? "https://" : "http://") + mHost, CgiService.class);
            Call<ResponseBody> call = cgiService.deviceLogout("device_logout", mDeviceInfo.getClientID(), mDeviceInfo.user);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // The cached record is cleared on any server reply, error replies included,
                    // but kept when the request fails outright.
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(LOGON_DEVICE_INFO, "");
                    editor.apply();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
            // Cleared at once, without waiting for the logout reply.
            mDeviceInfo = null;
        }

    }

    private void getDeviceInfo(final Member member, final SharedPreferences pref, final OnLoginListener listener) {

        String mHost = HelperLogin.getHost(member);
        CgiService cgiService = RetrofitFactory.createRetrofit((member.getSSLOnly().equalsIgnoreCase("true") ? "https://" : "http://") + mHost, CgiService.class);
        // Sends the session id, the device model and the fixed platform name "Android".
        Call<ResponseBody> call = cgiService.deviceLogin("device_login", member.getSid(), Build.MODEL, "Android");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    if (response.body() != null) {

                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.optBoolean("success", false)) {

                            JSONObject deviceInfoJson = jsonObject.optJSONObject("device_info");
                            // If the reply has no device_info object, calling toString on null
                            // throws, which the null-pointer catch turns into -2; a record for
                            // another account also reports -2.
                            if(onSuccessResponse(pref, deviceInfoJson, member)) {

                                // Logon is reported before the settings fetch starts, and that
                                // fetch runs without a listener.
                                listener.onLogon();

                                UtilEzGetPrefSetting.getInstance().getSetting(member);
                            } else {

                                listener.onError(-2);
                            }

                        } else {

                            // A failure reply or error body without error_code reports -1.
                            listener.onError(jsonObject.optInt("error_code",-1));
                        }

                    } else if (response.errorBody() != null) {

                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        listener.onError(jsonObject.optInt("error_code", -1));

                    } else {

                        listener.onError(-1);
                    }

                } catch (JSONException | IOException | NullPointerException | JsonSyntaxException e) {
                    // Parse, read, null-pointer and Gson failures all report -2.
                    e.printStackTrace();
                    listener.onError(-2);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                listener.onError(-1);
            }
        });
    }

    // Stores the device info only when it belongs to the logged-in account.
    private boolean onSuccessResponse(SharedPreferences pref, JSONObject jsonObject, Member member) throws JsonSyntaxException {

        // Stays false when the account does not match, and then neither the field nor the cache
        // changes.
        boolean isLogon = false;

        Gson gson = new Gson();
        DeviceInfo deviceInfo = gson.fromJson(jsonObject.toString(), DeviceInfo.class);

        // The comparison ignores case, so account Admin matches user admin.
        if(member.getAcct().equalsIgnoreCase(deviceInfo.user)) {

            mDeviceInfo = deviceInfo;

            SharedPreferences.Editor editor = pref.edit();
            // The stored JSON is exactly the object parsed here, so deviceLogin can rebuild the
            // same record from the cache.
            editor.putString(LOGON_DEVICE_INFO, jsonObject.toString());
            editor.apply();
            isLogon = true;
        }

        return isLogon;
    }


    /**
     * Device record from the server, filled by Gson under each SerializedName key; the code here
     * reads only the client id and the user.
     */
    public class DeviceInfo implements Serializable {

        @SerializedName("user")
        private String user;

        @SerializedName("device_name")
        private String deviceName;

        @SerializedName("device_ip")
        private  String deviceIP;

        @SerializedName("device_type")
        private String deviceType;

        @SerializedName("valid")
        private boolean isValid;

        @SerializedName("client_id")
        private String clientID;

        @SerializedName("device_uid")
        private String deviceUID;

        @SerializedName("time")
        private long time;

        public String getClientID() {

            return clientID;
        }

        public String getUser() {

            return user;
        }

    }

    /**
     * Receives a single result per login attempt: onLogon, or onError with the server's code, -1
     * or -2.
     */
    public interface OnLoginListener {

        void onLogon();
        void onError(int errorCode);

    }
}
