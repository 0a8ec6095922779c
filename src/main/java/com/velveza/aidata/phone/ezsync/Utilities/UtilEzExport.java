/*
 * Copies the selected sync files into a target folder on the server and reports progress until the
 * copy ends. A caller first stores the files with setExportDataList and then calls exportFiles,
 * which sends one copy request that lists every file. A success reply carries a job id, and
 * getProgress polls that job every two seconds, passing percentages to the listener until the
 * reported fraction reaches 1.0. Errors reach onError as the server's code, as -1 when there is no
 * usable reply or the network fails, or as -2 when a reply cannot be read.
 */
package com.velveza.aidata.phone.ezsync.Utilities;

import android.os.Handler;

import com.velveza.aidata.phone.ezsync.cgis.CgiService;
import com.velveza.aidata.phone.ezsync.cgis.RetrofitFactory;
import com.velveza.aidata.phone.ezsync.model.EzSyncFile;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataCopyAndMoveStatus;
import com.velveza.aidata.phone.utility.helper.HelperLogin;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UtilEzExport {

    private static volatile UtilEzExport instance;
    /**
     * Files chosen for export, read by exportFiles and getCopyPath, so it must be set before
     * exportFiles runs; the singleton holds one list at a time.
     */
    private ArrayList<EzSyncFile> mExportDataList;

    public static UtilEzExport getInstance() {
        if (instance == null) {
            instance = new UtilEzExport();
        }
        return instance;
    }

    public ArrayList<EzSyncFile> getExportDataList() {
        return mExportDataList;
    }

    public void setExportDataList(ArrayList<EzSyncFile> mExportDataList) {
        this.mExportDataList = mExportDataList;
    }


    /**
     * When the list is null or empty, nothing is sent and no listener method is called; overWrite
     * and targetFolderPath are passed to the server unchanged.
     */
    public void exportFiles(final Member member, String targetFolderPath, String overWrite, final OnExportStatusListener onExportStatusListener) {

        if (mExportDataList != null && mExportDataList.size() > 0) {

            String mHost = HelperLogin.getHost(member);
            // The scheme follows the member's SSL-only flag, compared case-insensitively with
            // "true"; any other value gives plain http.
            final CgiService cgiService = RetrofitFactory.createRetrofit((member.getSSLOnly().equalsIgnoreCase("true") ? "https://" : "http://") + mHost, CgiService.class);
            // The count sent with the request is the list size, which matches the number of paths
            // getCopyPath joins.
            Call<ResponseBody> call = cgiService.doFileExplorerRelocate("copy", member.getSid(), overWrite, getCopyPath() ,String.valueOf(mExportDataList.size()), targetFolderPath);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {

                        if(response.body() != null) {

                            JSONObject jsonObject = new JSONObject(response.body().string());

                            // Only a success reply starts polling; if the pid key is missing, the
                            // job id is an empty string.
                            if(jsonObject.optBoolean("success",false)) {

                                final String pid = jsonObject.optString("pid","");

                                getProgress(pid,member,cgiService, onExportStatusListener);

                            }
                            else {

                                // A failure reply without error_code reports -1.
                                int errorCode = jsonObject.optInt("error_code",-1);
                                onExportStatusListener.onError(errorCode);

                            }

                        } else if (response.errorBody() != null) {

                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            // Here optInt has no default, so an error body without error_code
                            // reports 0.
                            onExportStatusListener.onError(jsonObject.optInt("error_code"));

                        } else {

                            onExportStatusListener.onError(-1);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse, read and null-pointer failures all report -2, so the listener
                        // cannot tell them apart.
                        onExportStatusListener.onError(-2);
                    } catch (IOException e) {
                        e.printStackTrace();
                        onExportStatusListener.onError(-2);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        onExportStatusListener.onError(-2);
                    }




                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    // Transport failures, such as having no connection, report -1.
                    onExportStatusListener.onError(-1);
                }
            });
        }
    }


    // Joins the source paths with the "///" separator expected by the server.
    private String getCopyPath() {

        // Stays null only for an empty list, which exportFiles rules out before it calls this.
        String path = null;

        for (int i = 0; i < mExportDataList.size(); i++) {

            if(i == 0) {

                // Each entry becomes its uid under the ezsync folder, so uids a and b give
                // ezsync/a///ezsync/b.
                path = "ezsync/" + mExportDataList.get(i).getUid();
            } else {

                path = path + "///" + "ezsync/" + mExportDataList.get(i).getUid();
            }
        }

        return path;
    }

    /**
     * One poll of copy job pid, which ends by reporting an error, finishing, or scheduling the
     * next poll with the same service and listener.
     */
    private void getProgress(final String pid, final Member member, final CgiService cgiService, final OnExportStatusListener onExportStatusListener) {

        Call<RetAiDataCopyAndMoveStatus> call_progress = cgiService.getProgressOfFileExplorerRelocate("copy_progress", member.getSid(), pid);

        call_progress.enqueue(new Callback<RetAiDataCopyAndMoveStatus>() {
            @Override
            public void onResponse(Call<RetAiDataCopyAndMoveStatus> call, Response<RetAiDataCopyAndMoveStatus> response) {

                try {

                    RetAiDataCopyAndMoveStatus copyStatus = response.body();

                    if (copyStatus != null) {

                        if (copyStatus.isSuccess()) {

                            // Progress arrives as a fraction and is scaled to percent, then cut at
                            // the decimal point, so 0.5 gives "50.0" and then "50", and 1.0 gives
                            // "100".
                            String parsedString = String.valueOf(copyStatus.getProgress() * 100.0);
                            String progress = parsedString.substring(0, parsedString.lastIndexOf("."));
                            onExportStatusListener.onProgressUpdate(progress);

                            // Completion is judged on the raw fraction, after the last percentage
                            // has already been sent to the listener.
                            if (copyStatus.getProgress() >= 1.0) {

                                onExportStatusListener.onComplete();


                            } else {

                                // Poll again in two seconds until the copy finishes.
                                Handler handler = new Handler();
                                // new Handler() binds to the current thread's looper, so the next
                                // poll runs on this thread after 2000 ms.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getProgress(pid,member,cgiService, onExportStatusListener);
                                    }
                                }, 2000);
                            }
                        } else {

                            // A job that reports failure passes its own error code to the
                            // listener, and polling stops.
                            onExportStatusListener.onError(copyStatus.getErrCode());
                        }
                    } else {

                        if (response.errorBody() != null) {

                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            // Without error_code in the error body this reports 0.
                            onExportStatusListener.onError(jsonObject.optInt("error_code"));

                        }
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    onExportStatusListener.onError(-2);
                } catch (IOException e) {
                    e.printStackTrace();
                    onExportStatusListener.onError(-2);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onExportStatusListener.onError(-2);
                }
            }

            @Override
            public void onFailure(Call<RetAiDataCopyAndMoveStatus> call, Throwable t) {

                onExportStatusListener.onError(-1);
            }
        });
    }

    /**
     * Callbacks for one export: onProgressUpdate may fire many times with a whole-number percent
     * string before onComplete or onError.
     */
    public interface OnExportStatusListener {

        void onProgressUpdate(String progress);
        void onComplete();
        void onError(int errorCode);

    }

}
