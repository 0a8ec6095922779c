/*
 * Fetches EzSync folder listings from the NAS CGI over Retrofit and gathers every page of one
 * listing into a single list. getFolderList makes one paged request, parses the JSON reply into
 * EzSyncFile objects, and reports the next page number and a has_more flag. getFolderListAll calls
 * it again from its own callback until has_more is false. The pages pile up in the instance's
 * mFiles list, so one instance should run only one getFolderListAll at a time. Error codes passed
 * on are the server's error_code, -1 for no usable reply or a network failure, and -2 for
 * unreadable JSON or I/O errors.
 */
package com.velveza.aidata.phone.ezsync.Utilities;

import android.support.annotation.NonNull;

import com.velveza.aidata.phone.ezsync.cgis.CgiService;
import com.velveza.aidata.phone.ezsync.cgis.RetrofitFactory;
import com.velveza.aidata.phone.ezsync.model.EzSyncFile;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EzFileListTool {
    /**
     * Pages collected so far by the running getFolderListAll; replaced with a fresh list after
     * delivery and cleared on error.
     */
    private ArrayList<EzSyncFile> mFiles;

    public EzFileListTool() {
        mFiles = new ArrayList<>();
    }

    /**
     * Each page's callback calls this method again with the next start offset, so the whole
     * listing is gathered by chained async requests rather than a loop; nothing is requested
     * without a listener.
     */
    synchronized public void getFolderListAll(final boolean isRecyclerBin,
                                              final Member member,
                                              final String uid,
                                              final boolean recursive,
                                              final int page,
                                              final int start,
                                              final int limit,
                                              final String sort_by,
                                              final String order_by,
                                              final UtilGetFolderList.OnGetListCompleteListener listener) {

        if (listener == null) {
            return;
        }
        getFolderList(isRecyclerBin, member, uid, page, start, limit, recursive, sort_by, order_by, new OnGetListCallback() {
            @Override
            public void onComplete(ArrayList<EzSyncFile> files, int page, boolean has_more) {
                mFiles.addAll(files);
                if (has_more) {
                    // The callback's page is already the requested page plus one, so with page 1
                    // and limit 1000 the next call gets page 2 and start (2-1)*1000 = 1000.
                    int next_start = (page - 1) * limit;
                    getFolderListAll(isRecyclerBin, member, uid, recursive, page, next_start, limit, sort_by, order_by, listener);
                } else {
                    // total_count is the size of the merged list, and hasMore is always false here
                    // since every page is in it.
                    listener.onComplete(mFiles, mFiles.size(), false);
                    // A new list is made rather than clearing the old one, so the list just handed
                    // to the listener is not emptied under it.
                    mFiles = new ArrayList<>();
                }
            }

            @Override
            public void onError(int error_code) {
                mFiles.clear();
                listener.onError(error_code);
            }
        });
    }


    synchronized public void getFolderList(final boolean isRecyclerBin, Member member, String uid, final int page, int start, int limit, boolean recursive, String sort_by, String order_by, final OnGetListCallback listener) {
        if (listener == null) {
            return;
        }
        String clientID = UtilEzLogin.getInstance().mDeviceInfo.getClientID();
        String user = UtilEzLogin.getInstance().mDeviceInfo.getUser();

        String mHost = HelperLogin.getHost(member);
        String act;
        // The recycle bin listing and the normal listing differ only in the act value sent to the
        // CGI.
        if (isRecyclerBin) {
            act = "list_recycle_bin_folder";
        } else {
            act = "list_folder";
        }

        // The scheme follows the member's SSL-only setting, compared with the string "true"
        // ignoring case.
        CgiService cgiService = RetrofitFactory.createRetrofit(member.getSSLOnly().equalsIgnoreCase("true") ? "https://" + mHost : "http://" + mHost, CgiService.class);
        Call<ResponseBody> call = cgiService.getFolderList(act, clientID, user, uid, recursive, page, start, limit, sort_by, order_by);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                try {
                    if (response.body() != null) {
                        // Both success and failure replies are parsed as JSON; a failure reply's
                        // error_code is read with optInt, which gives 0 when the key is absent.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        boolean is_success = jsonObject.optBoolean("success", false);
                        if (is_success) {
                            Gson gson = new Gson();
                            ArrayList<EzSyncFile> files;
                            JSONArray mData = jsonObject.getJSONArray("data");
                            Type listType = new TypeToken<ArrayList<EzSyncFile>>() {
                            }.getType();

                            files = gson.fromJson(mData.toString(), listType);
                            boolean has_more = jsonObject.optBoolean("has_more", false);

                            // page + 1 is passed so the caller can ask for the following page
                            // directly.
                            listener.onComplete(files, page + 1, has_more);

                        } else {
                            listener.onError(jsonObject.optInt("error_code"));
                        }
                    } else if (response.errorBody() != null) {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        listener.onError(jsonObject.optInt("error_code"));
                    } else {
                        listener.onError(-1);
                    }
                } catch (IOException | NullPointerException | JSONException e) {
                    e.printStackTrace();
                    listener.onError(-2);
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                listener.onError(-1);
            }
        });
    }


    public interface OnGetListCallback {
        void onComplete(ArrayList<EzSyncFile> files, int page, boolean has_more);

        void onError(int error_code);
    }
}
