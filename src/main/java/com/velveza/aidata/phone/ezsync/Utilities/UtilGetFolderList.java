/*
 * Fetches a paged folder listing or a file's chain of parent folders from the device's CGI service
 * through Retrofit, and hands the result to a caller's listener. Both methods build the base URL
 * from the member's host, using https when getSSLOnly is "true" in any letter case. They send the
 * client id and user taken from UtilEzLogin and enqueue the call asynchronously. Their response
 * handling is the same: a true "success" flag leads to Gson parsing the "data" array into
 * EzSyncFile objects, and anything else ends in onError. Error code -1 means no usable response,
 * and -2 means the body could not be read or parsed.
 */
package com.velveza.aidata.phone.ezsync.Utilities;

import android.util.Log;

import com.velveza.aidata.phone.ezsync.cgis.CgiService;
import com.velveza.aidata.phone.ezsync.cgis.RetrofitFactory;
import com.velveza.aidata.phone.ezsync.model.EzSyncFile;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UtilGetFolderList {

    /**
     * Lazily created shared instance; the class keeps no other state, so every call is
     * independent.
     */
    private static UtilGetFolderList instance;

    public static UtilGetFolderList getInstance(){
        if(instance == null){
            instance = new UtilGetFolderList();
        }
        return instance;
    }

    /**
     * Each request ends in one call to either onComplete or onError, not both.
     */
    public static interface OnGetListCompleteListener {
        public void onComplete(ArrayList<EzSyncFile> list, int total_count, boolean has_more);

        public void onError(int errorCode);
    }

    /**
     * The request variant depends on the two optional filters. A null quickSearch uses the base
     * call. A quickSearch with a null locationID adds only the search term. Both set adds both. A
     * locationID passed without quickSearch is therefore ignored.
     */
    public void getFolderList(Member member, String parent_uid, int offset, int limit, boolean group_folder_first, String sort_by, String order_by,
                              String quickSearch, String locationID, final OnGetListCompleteListener getListCompleteListener){

        // Without a listener the result could not be delivered, so the method only logs and sends
        // no request.
        if(getListCompleteListener == null){
            Log.v(UtilUpdateMataData.class.getSimpleName(), "Please setup complete listener first ...");
        }else{
            String clientId = UtilEzLogin.getInstance().mDeviceInfo.getClientID();
            String user = UtilEzLogin.getInstance().mDeviceInfo.getUser();
            String host = HelperLogin.getHost(member);
            // "TRUE" or "true" selects https; any other value, including "false", selects plain
            // http.
            String domain = member.getSSLOnly().equalsIgnoreCase("true") ? "https://" + host : "http://" + host;

            CgiService cgiService = RetrofitFactory.createRetrofit(domain, CgiService.class);
            Call<ResponseBody> call;
            if (quickSearch == null) {
                call = cgiService.getFolderList("list_folder", clientId, user, parent_uid, group_folder_first, offset, limit, sort_by, order_by);
            } else if (locationID == null) {
                call = cgiService.getFolderList("list_folder", clientId, user, parent_uid, group_folder_first, offset, limit, sort_by, order_by, quickSearch);
            } else {
                call = cgiService.getFolderList("list_folder", clientId, user, parent_uid, group_folder_first, offset, limit, sort_by, order_by, quickSearch, locationID);
            }

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Retrofit returns a null body for non-2xx responses, so the else branch
                        // handles HTTP errors by reading errorBody instead.
                        if (response.body() != null) {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // A missing "success" field counts as failure.
                            boolean result = jsonObject.optBoolean("success", false);

                            if (result) {
                                Gson gson = new Gson();
                                // If "data" is missing, getJSONArray throws JSONException, which
                                // is reported below as -2.
                                JSONArray mData = jsonObject.getJSONArray("data");
                                ArrayList<EzSyncFile> ezSyncFiles = gson.fromJson(mData.toString(), new TypeToken<ArrayList<EzSyncFile>>() {
                                }.getType());
                                // If the paging fields are absent, they default to 0 items and no
                                // further pages.
                                int total_count = jsonObject.optInt("total_count", 0);
                                boolean has_more = jsonObject.optBoolean("has_more", false);

                                getListCompleteListener.onComplete(ezSyncFiles, total_count, has_more);
                            } else {
                                // optInt without a default yields 0 when "error_code" is absent,
                                // so such a failure reports code 0.
                                int error_code = jsonObject.optInt("error_code");
                                getListCompleteListener.onError(error_code);
                            }
                        } else {
                            if (response.errorBody() != null) {
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                int error_code = jsonObject.optInt("error_code");
                                getListCompleteListener.onError(error_code);
                            } else {
                                // A null error body also reports -1, the same code used for
                                // transport failures.
                                getListCompleteListener.onError(-1);
                            }

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Read, parse and null-pointer failures all collapse into the single code
                        // -2.
                        getListCompleteListener.onError(-2);
                    } catch (JSONException je) {
                        je.printStackTrace();
                        getListCompleteListener.onError(-2);
                    } catch (NullPointerException np) {
                        np.printStackTrace();
                        getListCompleteListener.onError(-2);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network failures and cancellations both report -1; the Throwable is not
                    // passed on.
                    getListCompleteListener.onError(-1);
                }
            });
        }
    }

    /**
     * Lists the ancestors of ezSyncFile by its uid. isRecycleBin switches the action name between
     * "list_recycle_bin_parent" and "list_parent".
     */
    public void getParentList(boolean isRecycleBin, Member member, EzSyncFile ezSyncFile, final OnGetListCompleteListener getListCompleteListener) {
        if (getListCompleteListener == null) {
            Log.v(UtilUpdateMataData.class.getSimpleName(), "Please setup complete listener first ...");
        } else {
            String host = HelperLogin.getHost(member);
            String domain = member.getSSLOnly().equalsIgnoreCase("true") ? "https://" + host : "http://" + host;

            CgiService cgiService = RetrofitFactory.createRetrofit(domain, CgiService.class);

            String clientId = UtilEzLogin.getInstance().mDeviceInfo.getClientID();
            String user = UtilEzLogin.getInstance().mDeviceInfo.getUser();
            Call<ResponseBody> call = cgiService.getParentList(isRecycleBin ? "list_recycle_bin_parent" : "list_parent",
                    clientId, user, ezSyncFile.getUid());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.body() != null) {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            boolean result = jsonObject.optBoolean("success", false);

                            if (result) {
                                Gson gson = new Gson();
                                JSONArray mData = jsonObject.getJSONArray("data");
                                ArrayList<EzSyncFile> ezSyncFiles = gson.fromJson(mData.toString(), new TypeToken<ArrayList<EzSyncFile>>() {
                                }.getType());
                                // Parent chains are not paged, so the total is always passed as 0
                                // and has_more as false.
                                getListCompleteListener.onComplete(ezSyncFiles, 0, false);
                            } else {
                                int error_code = jsonObject.optInt("error_code");
                                getListCompleteListener.onError(error_code);
                            }
                        } else {
                            if (response.errorBody() != null) {
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                int error_code = jsonObject.optInt("error_code");
                                // As in getFolderList, an absent error_code reports 0 here.
                                getListCompleteListener.onError(error_code);
                            } else {
                                getListCompleteListener.onError(-1);
                            }

                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        getListCompleteListener.onError(-2);
                    } catch (IOException e) {
                        e.printStackTrace();
                        getListCompleteListener.onError(-2);
                    } catch (NullPointerException np) {
                        np.printStackTrace();
                        getListCompleteListener.onError(-2);
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport failure reports -1, the same as a missing error body.
                    getListCompleteListener.onError(-1);
                }
            });
        }
    }

}
