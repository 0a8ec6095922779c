/*
 * Polls the file explorer CGI for the progress of a compress or extract job and parses the reply
 * into a RetAiDataCompressExtractStatus. The query goes out without a body, either as an HTTPS
 * call with an empty body or as a plain GET carrying mParams, so mPostData is stored but not sent.
 * Cancellation is checked only after the response arrives.
 */
package com.velveza.aidata.phone.utility.api.files.aidata;

import android.content.Context;
import android.os.AsyncTask;

import biz.miretra.webtools.WebTools;

import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataCompressExtractStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class AiDataCompressOrExtractStatus extends AsyncTask<Void, Void , RetAiDataCompressExtractStatus>{
    private Context mContext;
    private String mHost;
    private String mParams;
    private String mPostData;
    private RetAiDataCompressExtractStatus mResult;
    private boolean isSSL;

    public Context getContext() {
        return mContext;
    }

    public void setParams(String pParams) { mParams = pParams; }

    public void setPostData(String pPostData) { mPostData = pPostData; }

    public RetAiDataCompressExtractStatus getResult() { return mResult; }

    public AiDataCompressOrExtractStatus(Context pContext, String pHost, String pParams, String pPostData)
    {
        this.mContext = pContext;
        this.mHost = pHost;
        this.mParams = pParams;
        this.mPostData = pPostData;
    }

    public AiDataCompressOrExtractStatus(Context pContext, String pHost, String pParams, String pPostData, String isSSL)
    {
        this.mContext = pContext;
        this.mHost = pHost;
        this.mParams = pParams;
        this.mPostData = pPostData;
        this.isSSL = isSSL.equalsIgnoreCase("true");
    }

    @Override
    protected RetAiDataCompressExtractStatus doInBackground(Void... params) {
        try {
            WebTools web = new WebTools(mContext);
            if (isSSL) {
                web.setUrl(mHost, "/portal/apis/fileExplorer/fileExplorer.cgi").actHttps("", mParams);
            } else {
                web.setUrl(mHost, "/portal/apis/fileExplorer/fileExplorer.cgi").actGet(mParams);
            }

            // A null response becomes a failed result with the timeout text, while a non-200
            // status keeps the earlier mResult.
            if (web.getResponse() == null) {
                mResult = new RetAiDataCompressExtractStatus();
                mResult.setSuccess(false);
                mResult.setErrMsg(mContext.getString(R.string.msg_connect_time_out));
            } else if (web.getResponseStatus() == 200) {
                String json = web.getResponse();
                Gson gson = new Gson();
                mResult = gson.fromJson(json, new TypeToken<RetAiDataCompressExtractStatus>() {
                }.getType());
            }
            // A cancelled task returns null instead of the parsed result, though mResult is still
            // set and readable through getResult.
            if (isCancelled()) {
                return null;
            } else {
                return getResult();
            }
        }catch (Exception e) {
            // Any exception replaces mResult with a fresh failed result that has no error message,
            // so this path never returns null.
            mResult = new RetAiDataCompressExtractStatus();
            mResult.setSuccess(false);
            return getResult();
        }
    }

}
