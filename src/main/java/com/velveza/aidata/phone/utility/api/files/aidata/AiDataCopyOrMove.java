/*
 * Sends one copy or move request to the file explorer CGI, with mPostData as the body and mParams
 * as the query, and parses the JSON reply into a RetAiDataCopyAndMove. The same instance can be
 * retargeted with setParams and setPostData before execute. doInBackground stores the outcome in
 * mResult, which it returns and getResult also exposes.
 */
package com.velveza.aidata.phone.utility.api.files.aidata;

import android.content.Context;
import android.os.AsyncTask;

import biz.miretra.webtools.WebTools;

import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataCopyAndMove;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class AiDataCopyOrMove extends AsyncTask<Void, Void, RetAiDataCopyAndMove>
{
    private Context mContext;
    private String mHost;
    private String mParams;
    private String mPostData;
    private RetAiDataCopyAndMove mResult;
    /**
     * Stays false unless the five-argument constructor receives "true" in any casing, so the
     * shorter constructor always sends over plain HTTP.
     */
    private boolean isSSL;

    public Context getContext()
    {
        return mContext;
    }

    public void setParams(String pParams)
    {
        mParams = pParams;
    }

    public void setPostData(String pPostData)
    {
        mPostData = pPostData;
    }

    public RetAiDataCopyAndMove getResult()
    {
        return mResult;
    }

    public AiDataCopyOrMove(Context pContext, String pHost, String pParams, String pPostData)
    {
        this.mContext = pContext;
        this.mHost = pHost;
        this.mParams = pParams;
        this.mPostData = pPostData;
    }

    public AiDataCopyOrMove(Context pContext, String pHost, String pParams, String pPostData, String isSSL)
    {
        this.mContext = pContext;
        this.mHost = pHost;
        this.mParams = pParams;
        this.mPostData = pPostData;
        this.isSSL = isSSL.equalsIgnoreCase("true");
    }

    @Override
    protected RetAiDataCopyAndMove doInBackground(Void... params) {
        try {
            WebTools web = new WebTools(mContext);

            if( isSSL ){
                web.setUrl(mHost, "/portal/apis/fileExplorer/fileExplorer.cgi").actHttps(mPostData, mParams);
            }else{
                web.setUrl(mHost, "/portal/apis/fileExplorer/fileExplorer.cgi").actHttp(mPostData, mParams);
            }

            // A null response gives a failed result with the timeout message, status 200 gives the
            // parsed JSON, and any other status leaves mResult untouched.
            if( web.getResponse() == null )
            {
                mResult = new RetAiDataCopyAndMove();
                mResult.setSuccess(false);
                mResult.setErrMsg(mContext.getString(R.string.msg_connect_time_out));
            }
            else if( web.getResponseStatus() == 200 )
            {
                String json = web.getResponse();
                Gson gson = new Gson();
                mResult = gson.fromJson(  json, new TypeToken<RetAiDataCopyAndMove>(){}.getType());
            }
        } catch (Exception e) {

        }
        // Exceptions are caught and ignored, so the return value is whatever mResult held when the
        // failure happened, or null if nothing was set yet.
        return getResult();
    }
}
