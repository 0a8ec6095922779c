/*
 * Requests a share link for a file from the portal's file explorer CGI in the background and
 * returns the reply as a RetAiDataShareLink, but only when the server reports success. A progress
 * dialog built in the constructor is shown in onPreExecute and dismissed in onPostExecute. Like
 * the other file explorer tasks, it picks HTTPS or GET from the application's useSSLConnection
 * flag. The task also carries a file name and extension for the caller to read back alongside the
 * result.
 */
package com.velveza.aidata.phone.utility.api.files.aidata;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import biz.miretra.webtools.WebTools;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataShareLink;
import com.velveza.aidata.phone.utility.cgi.FileExplorerCgiService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class AiDataShareLink extends AsyncTask<Void, Void, RetAiDataShareLink> {

    // Context
    //==============================================================================================
    private Context mContext;

    public Context getContext() {
        return mContext;
    }

    // Data
    //==============================================================================================
    private String mHost;
    private String mParams;
    /**
     * Both default to empty strings so the getters return "" rather than null when never set; the
     * constructor overwrites mFileName with its argument, which may itself be null.
     */
    private String mFileName = "";
    private String mFileExt = "";

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileExt(String fileExt) {
        mFileExt = fileExt;
    }

    public String getFileExt() {
        return mFileExt;
    }

    /**
     * Must be called before execute; doInBackground reads mParams only when it runs.
     */
    public void setParams(String params) { mParams = params; }

    // Dialog
    //==============================================================================================
    private ProgressDialog mDialog;

    public ProgressDialog getDialog() { return mDialog; }

    // Result
    //==============================================================================================
    private RetAiDataShareLink mResult;

    public RetAiDataShareLink getResult() {
        return mResult;
    }

    // Constructor
    //==============================================================================================
    public AiDataShareLink(Context context, String host, String fileName, String params) {
        this.mContext = context;
        this.mHost = host;
        this.mFileName = fileName;
        this.mParams = params;
        // Shared by onPreExecute and onPostExecute; getDialog exposes it for changes before
        // execute.
        mDialog = new ProgressDialog(mContext);
        mDialog.setMessage(mContext.getString(R.string.msg_waiting));
    }

    // Pre Execute
    //==============================================================================================
    @Override
    protected void onPreExecute() {
        // Skips show when the dialog is already visible.
        if (!mDialog.isShowing())
            mDialog.show();
        super.onPreExecute();
    }

    // Do in Background
    //==============================================================================================
    @Override
    protected RetAiDataShareLink doInBackground(Void... param) {
        try {
            WebTools web = new WebTools(mContext);

            // Requires the application object to be an AiDataApp; the flag chooses actHttps with
            // an empty first argument or actGet.
            if(((AiDataApp) mContext.getApplicationContext()).useSSLConnection) {
                web.setUrl(mHost, FileExplorerCgiService.FILE_EXPLORER).actHttps("", mParams);
            } else {
                web.setUrl(mHost, FileExplorerCgiService.FILE_EXPLORER).actGet(mParams);
            }

            // 偵測回應狀態
            if (web.getResponseStatus() == 200) {
                String jsonString = web.getResponse();
                // The raw reply body is logged at info level under the tag "ShareLink".
                Log.i("ShareLink", jsonString);
                Gson gson = new Gson();
                // For an empty body Gson returns null, and the isSuccess call below then throws
                // NullPointerException, which the generic catch turns into a null result.
                RetAiDataShareLink reqData = gson.fromJson(jsonString, new TypeToken<RetAiDataShareLink>() {}.getType());
                if(reqData.isSuccess()) {
                    // Only a successful reply is kept, so mResult stays null after any failure.
                    mResult = reqData;
                    return getResult();
                } else {
                    Log.i("ShareLink", jsonString);
                }
            }
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Null means a non-200 status, an unsuccessful reply, or a caught throwable.
        return null;
    }

    @Override
    protected void onPostExecute(RetAiDataShareLink retData) {
        super.onPostExecute(retData);
        // Dismissed on every outcome.
        mDialog.dismiss();
    }
}
