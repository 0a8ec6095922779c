/*
 * Sends one request to the portal's file explorer CGI in the background, with no progress dialog,
 * and reports the outcome as a RetAiDataError. Unlike the sibling tasks, the HTTPS choice comes
 * from a per-task flag passed as a string to the five-argument constructor. The result is one of
 * three cases: a locally built failure carrying the time-out message when there is no response
 * body, the parsed JSON on status 200, or null when an exception is thrown. The value is returned
 * as the task result and also kept for getResult.
 */
package com.velveza.aidata.phone.utility.api.files.aidata;

import android.content.Context;
import android.os.AsyncTask;

import biz.miretra.webtools.WebTools;

import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.module.api.RetAiDataError;
import com.velveza.aidata.phone.utility.cgi.FileExplorerCgiService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class AiDataStopCompressOrExtract extends AsyncTask<Void, Void, RetAiDataError> {

    // Context
    //==============================================================================================
    private Context mContext;

    public Context getContext() { return mContext; }

    // Data
    //==============================================================================================
    private String mHost;
    private String mParams;
    private String mPostData;

    public void setParams(String params) { this.mParams = params; }

    public void setPostData(String postData) { this.mPostData = postData; }

    /**
     * Defaults to false; only the five-argument constructor sets it, so a task built with four
     * arguments always uses plain GET.
     */
    private boolean isSSL;

    // Result
    //==============================================================================================
    private RetAiDataError mResult;

    public RetAiDataError getResult() { return mResult; }

    // Constructor
    //==============================================================================================
    public AiDataStopCompressOrExtract(Context context, String host, String params, String postData) {
        this.mContext = context;
        this.mHost = host;
        this.mParams = params;
        this.mPostData = postData;
    }

    public AiDataStopCompressOrExtract(Context context, String host, String params, String postData, String isSSL) {
        this.mContext = context;
        this.mHost = host;
        this.mParams = params;
        this.mPostData = postData;
        // Case-insensitive, so "TRUE" or "True" enables HTTPS and any other text disables it; a
        // null argument throws NullPointerException here.
        this.isSSL = isSSL.equalsIgnoreCase("true");
    }

    // Do in Background
    //==============================================================================================
    @Override
    protected RetAiDataError doInBackground(Void... param) {
        try {
            WebTools web = new WebTools(mContext);

            if(isSSL) {
                web.setUrl(mHost, FileExplorerCgiService.FILE_EXPLORER).actHttps("", mParams);
            } else {
                web.setUrl(mHost, FileExplorerCgiService.FILE_EXPLORER).actGet(mParams);
            }

            // A missing body is treated as a connection time-out, so the caller gets an error
            // object with a readable message instead of null.
            if (web.getResponse() == null) {
                mResult = new RetAiDataError();
                mResult.setSuccess(false);
                mResult.setErrMsg(mContext.getString(R.string.msg_connect_time_out));
            } else {

                // A non-200 status that still has a body leaves mResult untouched, which is null
                // on a first run.
                if (web.getResponseStatus() == 200) {
                    String jsonString = web.getResponse();
                    Gson gson = new Gson();
                    mResult = gson.fromJson(jsonString, new TypeToken<RetAiDataError>() {}.getType());
                }
            }
            // Both branches return the same field, so getResult matches the task result
            // afterwards.
            return mResult;
        } catch (Exception e) {
            e.printStackTrace();
            // Null here means an exception, which callers can tell apart from the time-out object
            // above.
            return null;
        }
    }

    @Override
    protected void onPostExecute(RetAiDataError s) {
        // Adds nothing beyond the base call; callers get the outcome from the result or getResult.
        super.onPostExecute(s);
    }
}
