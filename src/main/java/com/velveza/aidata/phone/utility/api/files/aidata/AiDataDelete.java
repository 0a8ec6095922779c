/*
 * Deletes files one at a time on the host by popping FileData entries from a stack and sending one
 * CGI request per entry. A failure flag builds up over every response. After the loop, a result is
 * returned only if no request failed and the last reply parses as successful. The constructor
 * creates one WebTools instance and reuses it for every request.
 */
package com.velveza.aidata.phone.utility.api.files.aidata;

import android.content.Context;
import android.os.AsyncTask;

import biz.miretra.webtools.WebTools;

import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.module.api.files.params.ParamAiDataFiles;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataDelete;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Stack;

public class AiDataDelete extends AsyncTask<Void, Void, RetAiDataDelete> {
    private Context mContext;
    private String mHost;
    private String mParams;
    private String mPostData;
    private RetAiDataDelete mResult;
    private WebTools web;
    /**
     * Holds FileData entries; doInBackground pops until it is empty, and since this is the
     * caller's own stack, the caller sees it drained.
     */
    private Stack mStack;
    private boolean isSSL;
    private Member _member;

    public Context getContext() {
        return this.mContext;
    }

    public void setParams(String params) {
        this.mParams = params;
    }

    public void setPostData(String data) {
        this.mPostData = data;
    }

    public RetAiDataDelete getResult() {
        return this.mResult;
    }

    public AiDataDelete(Context context, String host, String params, String postData, String isSSL, Stack files,Member member) {
        this.web = new WebTools(context);
        this.mContext = context;
        this.mHost = host;
        this.mParams = params;
        this.mPostData = postData;
        this.mStack = files;
        this._member = member;
        this.isSSL = isSSL.equalsIgnoreCase("true");
    }

    @Override
    protected RetAiDataDelete doInBackground(Void... params) {
        try {
            boolean failed = false;
            while (mStack.size() > 0) {
                FileData mFile = (FileData) mStack.pop();
                // The parent path is the id up to its last slash, so "/a/b/c.txt" gives "/a/b". An
                // id without a slash makes lastIndexOf return -1, and substring then throws.
                mPostData = ParamAiDataFiles.getDelete(_member, mFile.getId().substring(0, mFile.getId().lastIndexOf("/")), 1);
                mParams = ParamAiDataFiles.getFileWithSplit(mFile);
                if (isSSL) {
                    web.setUrl(this.mHost , "/portal/apis/fileExplorer/fileExplorer.cgi").actHttps(this.mPostData, this.mParams);
                }else{
                    web.setUrl(this.mHost , "/portal/apis/fileExplorer/fileExplorer.cgi").actHttp(this.mPostData, this.mParams);
                }
                // Short-circuit evaluation stops parsing replies once a failure is recorded, but
                // the loop still sends the remaining deletes.
                failed = failed || web.getResponseStatus() != 200 || !new Gson().fromJson(web.getResponse(), RetAiDataDelete.class).isSuccess();
            }
            // The returned object comes from parsing the last response a second time; earlier
            // replies only affected the failed flag.
            if(!failed && web.getResponseStatus() == 200 ){
                String json = web.getResponse();
                Gson gson = new Gson();
                RetAiDataDelete result = gson.fromJson(json, new TypeToken<RetAiDataDelete>() {
                }.getType());
                if(result.isSuccess()) {
                    mResult = result;
                    return getResult();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (ExceptionInInitializerError e1) {
            e1.printStackTrace();
        }
        // Null means at least one delete failed, the last reply was not successful, or an
        // exception or initializer error was caught.
        return null;
    }
}
