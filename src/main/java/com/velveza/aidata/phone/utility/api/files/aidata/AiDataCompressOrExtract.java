/*
 * Sends one compress or extract request to the file explorer CGI on a host in the background and
 * turns the reply into a RetAiDataCompressExtract. The constructor fixes the host, query
 * parameters and body, and setParams and setPostData may change them before execute.
 * doInBackground picks HTTPS or HTTP, then fills mResult, which getResult also exposes after the
 * task ends.
 */
package com.velveza.aidata.phone.utility.api.files.aidata;

import android.content.Context;
import android.os.AsyncTask;

import biz.miretra.webtools.WebTools;

import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataCompressExtract;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class AiDataCompressOrExtract extends AsyncTask<Void, Void , RetAiDataCompressExtract>{
    private Context mContext;
    private String mHost;
    private String mParams;
    private String mPostData;
    private RetAiDataCompressExtract mResult;
    /**
     * Defaults to false, so the four-argument constructor always sends over plain HTTP.
     */
    private boolean isSSL;

    public Context getContext() {
        return mContext;
    }

    public void setParams(String pParams) { mParams = pParams; }

    public void setPostData(String pPostData) { mPostData = pPostData; }

    public RetAiDataCompressExtract getResult() { return mResult; }

    public AiDataCompressOrExtract(Context pContext, String pHost, String pParams, String pPostData)
    {
        this.mContext = pContext;
        this.mHost = pHost;
        this.mParams = pParams;
        this.mPostData = pPostData;
    }

    public AiDataCompressOrExtract(Context pContext, String pHost, String pParams, String pPostData, String isSSL)
    {
        this.mContext = pContext;
        this.mHost = pHost;
        this.mParams = pParams;
        this.mPostData = pPostData;
        // Any casing of "true", such as "TRUE", turns HTTPS on and every other string leaves it
        // off; a null string throws here.
        this.isSSL = isSSL.equalsIgnoreCase("true");
    }

    @Override
    protected RetAiDataCompressExtract doInBackground(Void... params) {
        try {
            WebTools web = new WebTools(mContext);
            if( isSSL ){
                web.setUrl(mHost, "/portal/apis/fileExplorer/fileExplorer.cgi").actHttpsExtract(mPostData, mParams);
            }else{
                web.setUrl(mHost, "/portal/apis/fileExplorer/fileExplorer.cgi").actHttpExtract(mPostData, mParams);
            }
            // A null body yields a failed result with the timeout message. A reply with a status
            // other than 200 leaves mResult as it was, which is null on a first run.
            if( web.getResponse() == null )
            {
                mResult = new RetAiDataCompressExtract();
                mResult.setSuccess(false);
                mResult.setErrMsg(mContext.getString(R.string.msg_connect_time_out));
            }
            else if( web.getResponseStatus() == 200 )
            {
                String json = web.getResponse();
                Gson gson = new Gson();
                mResult = gson.fromJson(  json, new TypeToken<RetAiDataCompressExtract>(){}.getType());
            }
        } catch (Exception e) {

        }
        // Exceptions are caught and ignored, so the returned value is whatever mResult held when
        // the error happened.
        return getResult();
    }

}
