/*
 * Copies the chosen local items into a sync folder on the server and reports progress until the
 * copy ends. A caller stores the items with setImportDataList and then calls importFiles, which
 * sends one copy request with every item id joined into a single path string and the target
 * folder's uid placed under ezsync. A success reply gives a job id that getProgress polls every
 * two seconds, reporting whole-number percentages until the fraction reaches 1.0. Errors reach
 * onError as the server's code, -1 for no usable reply or a network failure, or -2 for a reply
 * that cannot be read.
 */
package com.velveza.aidata.phone.ezsync.Utilities;

import android.os.Handler;

import com.velveza.aidata.phone.ezsync.cgis.CgiService;
import com.velveza.aidata.phone.ezsync.cgis.RetrofitFactory;
import com.velveza.aidata.phone.ezsync.model.EzSyncFile;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataCopyAndMoveStatus;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.velveza.aidata.phone.utility.helper.HelperLogin;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UtilEzImport {

    private static volatile UtilEzImport instance;
    /**
     * Items to import, read by importFiles and getCopyPath; it must be set before importFiles
     * runs.
     */
    private ArrayList<FileData> mImportDataList;

    public static UtilEzImport getInstance() {
        if (instance == null) {
            instance = new UtilEzImport();
        }
        return instance;
    }

    public ArrayList<FileData> getImportDataList() {
        return mImportDataList;
    }

    public void setImportDataList(ArrayList<FileData> mImportDataList) {
        this.mImportDataList = mImportDataList;
    }


    /**
     * When the list is null or empty, nothing is sent and no listener method is called; overWrite
     * is passed to the server unchanged.
     */
    public void importFiles(final Member member, EzSyncFile targetFolder, String overWrite, final OnImportStatusListener onImportStatusListener) {

        if (mImportDataList != null && mImportDataList.size() > 0) {

            String mHost = HelperLogin.getHost(member);
            // The scheme is https only when the member's SSL-only flag equals "true", ignoring
            // case.
            final CgiService cgiService = RetrofitFactory.createRetrofit((member.getSSLOnly().equalsIgnoreCase("true") ? "https://" : "http://") + mHost, CgiService.class);
            // Sources are sent as the item ids unchanged, while the destination gets the ezsync
            // prefix, so a folder uid f becomes ezsync/f.
            Call<ResponseBody> call = cgiService.doFileExplorerRelocate("copy", member.getSid(), overWrite, getCopyPath(),String.valueOf(mImportDataList.size()), "ezsync/" + targetFolder.getUid());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {

                        if(response.body() != null) {

                            JSONObject jsonObject = new JSONObject(response.body().string());

                            if(jsonObject.optBoolean("success",false)) {

                                // Only a success reply starts polling; if the pid key is missing,
                                // the job id is an empty string.
                                final String pid = jsonObject.optString("pid","");

                                getProgress(pid,member,cgiService, onImportStatusListener);

                            }
                            else {

                                // A failure reply without error_code reports -1.
                                int errorCode = jsonObject.optInt("error_code",-1);
                                onImportStatusListener.onError(errorCode);

                            }

                        } else if (response.errorBody() != null) {

                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            // Here optInt has no default, so an error body without error_code
                            // reports 0.
                            onImportStatusListener.onError(jsonObject.optInt("error_code"));

                        } else {

                            onImportStatusListener.onError(-1);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse, read and null-pointer failures all report -2.
                        onImportStatusListener.onError(-2);
                    } catch (IOException e) {
                        e.printStackTrace();
                        onImportStatusListener.onError(-2);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        onImportStatusListener.onError(-2);
                    }




                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    // Transport failures report -1.
                    onImportStatusListener.onError(-1);
                }
            });

        }
    }


    // Joins the source paths with the "///" separator expected by the server.
    private String getCopyPath() {

        // Stays null only for an empty list, which importFiles rules out before it calls this.
        String path = null;

        for (int i = 0; i < mImportDataList.size(); i++) {

            if(i == 0) {

                // Unlike export, ids get no prefix, so ids x and y give x///y.
                path = mImportDataList.get(i).getId();
            } else {

                path = path + "///" + mImportDataList.get(i).getId();
            }
        }

        return path;
    }

    /**
     * One poll of copy job pid, which ends by reporting an error, finishing, or scheduling the
     * next poll with the same service and listener.
     */
    private void getProgress(final String pid, final Member member, final CgiService cgiService, final OnImportStatusListener onImportStatusListener) {

        Call<RetAiDataCopyAndMoveStatus> call_progress = cgiService.getProgressOfFileExplorerRelocate("copy_progress", member.getSid(), pid);

        call_progress.enqueue(new Callback<RetAiDataCopyAndMoveStatus>() {
            @Override
            public void onResponse(Call<RetAiDataCopyAndMoveStatus> call, Response<RetAiDataCopyAndMoveStatus> response) {

                try {

                    RetAiDataCopyAndMoveStatus copyStatus = response.body();

                    if (copyStatus != null) {

                        if (copyStatus.isSuccess()) {

                            // The fraction is scaled to percent and cut at the decimal point, so
                            // 0.25 gives "25.0" and then "25", and 1.0 gives "100".
                            String parsedString = String.valueOf(copyStatus.getProgress() * 100.0);
                            String progress = parsedString.substring(0, parsedString.lastIndexOf("."));
                            onImportStatusListener.onProgressUpdate(progress);

                            // Completion is judged on the raw fraction, after the last percentage
                            // has already been sent.
                            if (copyStatus.getProgress() >= 1.0) {

                                onImportStatusListener.onComplete();


                            } else {

                                // Poll again in two seconds until the copy finishes.
                                Handler handler = new Handler();
                                // new Handler() binds to the current thread's looper, so the next
                                // poll runs on this thread after 2000 ms.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getProgress(pid,member,cgiService, onImportStatusListener);
                                    }
                                }, 2000);
                            }
                        } else {

                            // A job that reports failure passes its own error code, and polling
                            // stops.
                            onImportStatusListener.onError(copyStatus.getErrCode());
                        }
                    } else {

                        if (response.errorBody() != null) {

                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            // Without error_code in the error body this reports 0.
                            onImportStatusListener.onError(jsonObject.optInt("error_code"));

                        }
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    onImportStatusListener.onError(-2);
                } catch (IOException e) {
                    e.printStackTrace();
                    onImportStatusListener.onError(-2);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onImportStatusListener.onError(-2);
                }
            }

            @Override
            public void onFailure(Call<RetAiDataCopyAndMoveStatus> call, Throwable t) {

                onImportStatusListener.onError(-1);
            }
        });
    }

    /**
     * Callbacks for one import: onProgressUpdate may fire many times with a whole-number percent
     * string before onComplete or onError.
     */
    public interface OnImportStatusListener {

        void onProgressUpdate(String progress);
        void onComplete();
        void onError(int errorCode);

    }

}
