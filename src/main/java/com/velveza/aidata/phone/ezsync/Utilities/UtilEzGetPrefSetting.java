/*
 * Fetches the server's sync preferences for the logged-in device and keeps the parsed result on a
 * shared singleton for later reads. getSetting builds the client from the member's host and SSL
 * flag, and sends the client id and user taken from UtilEzLogin's current device info. On a
 * success reply it maps the whole JSON object into EzPrefSetting. The optional listener gets
 * completion or an error code: the server's code, -1 for no reply or a network failure, or -2 for
 * a reply that cannot be read.
 */
package com.velveza.aidata.phone.ezsync.Utilities;

import com.velveza.aidata.phone.ezsync.cgis.CgiService;
import com.velveza.aidata.phone.ezsync.cgis.RetrofitFactory;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UtilEzGetPrefSetting {

    private static volatile UtilEzGetPrefSetting instance;
    /**
     * Null until the first successful fetch; each later success replaces it, and failures leave it
     * unchanged.
     */
    private EzPrefSetting mEzPrefSetting;

    public EzPrefSetting getEzPrefSetting() {
        return mEzPrefSetting;
    }

    public static UtilEzGetPrefSetting getInstance() {
        if (instance == null) {
            instance = new UtilEzGetPrefSetting();
        }
        return instance;
    }

    /**
     * Form with no listener: the result is only stored and no one is notified.
     */
    public void getSetting(Member member) {

        getSetting(member, null);
    }

    public void getSetting(Member member, final OnCompleteListener listener) {

        String mHost = HelperLogin.getHost(member);
        // UtilEzLogin must already hold device info, so this is called after a device login has
        // succeeded.
        final String clientId = UtilEzLogin.getInstance().mDeviceInfo.getClientID();
        final String user = UtilEzLogin.getInstance().mDeviceInfo.getUser();

        CgiService cgiService = RetrofitFactory.createRetrofit((member.getSSLOnly().equalsIgnoreCase("true") ? "https://" : "http://") + mHost, CgiService.class);
        Call<ResponseBody> call = cgiService.getEzPrefSetting("get_setting", clientId, user);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    if (response.body() != null) {

                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.optBoolean("success", false)) {

                            Gson gson = new Gson();
                            // The whole reply, including its success flag, is parsed into the
                            // settings object; Gson ignores keys that have no matching field.
                            mEzPrefSetting = gson.fromJson(jsonObject.toString(), EzPrefSetting.class);
                            if(listener != null) {

                                listener.onComplete();
                            }

                        } else {

                            if(listener != null) {

                                // optInt has no default here, so a failure reply without
                                // error_code reports 0; UtilEzLogin starts a new device login when
                                // this code is 5000.
                                listener.onError(jsonObject.optInt("error_code"));
                            }
                        }
                    } else if (response.errorBody() != null) {

                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        if(listener != null) {

                            listener.onError(jsonObject.optInt("error_code"));
                        }
                    } else {

                        if(listener != null) {

                            listener.onError(-1);
                        }
                    }
                } catch (JSONException | IOException | NullPointerException e) {
                    // Parse, read and null-pointer failures all report -2, and only when a
                    // listener was given.
                    e.printStackTrace();
                    if(listener != null) {

                        listener.onError(-2);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {

                if(listener != null) {

                    // Transport failures report -1.
                    listener.onError(-1);
                }
            }
        });
    }


    /**
     * Server preferences, filled by Gson under each SerializedName key; of these, only the
     * recycle-bin flag has a getter.
     */
    public class EzPrefSetting implements Serializable {

        @SerializedName("max_file_version")
        private long maxFileVersion;

        @SerializedName("volume")
        private long volume;

        @SerializedName("file_version_keep_time")
        private long fileVersionKeepTime;

        @SerializedName("log_keep_time")
        private long logKeepTime;

        @SerializedName("volume_list")
        private ArrayList<Integer> volumeList;

        @SerializedName("success")
        private boolean success;

        @SerializedName("log_number")
        private long logNumber;

        @SerializedName("recycle_bin_enable")
        private boolean recycleBinEnable;

        @SerializedName("welcome")
        private boolean welcome;

        @SerializedName("recycle_bin_keep_time")
        private long recycleBinKeepTime;

        public boolean isRecycleBinEnable() {

            return recycleBinEnable;
        }

    }

    public interface OnCompleteListener {

        void onComplete();
        void onError(int errorCode);

    }
}
