/*
 * Runs one request against the portal's file explorer CGI in the background and turns the JSON
 * reply into a RetAiDataError, with a blocking "waiting" progress dialog shown for the duration.
 * The constructor builds the dialog, onPreExecute shows it on the UI thread, doInBackground sends
 * the request and parses the reply, and onPostExecute dismisses the dialog. HTTPS or plain GET is
 * chosen from the application-wide useSSLConnection flag. After completion the parsed object is
 * available both as the task result and through getResult.
 */
package com.velveza.aidata.phone.utility.api.files.aidata;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import biz.miretra.webtools.WebTools;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.module.api.RetAiDataError;
import com.velveza.aidata.phone.utility.cgi.FileExplorerCgiService;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

public class AiDataRename extends AsyncTask<Void, Void, RetAiDataError> {

    // Context
    //==============================================================================================
    private Context mContext;

    public Context getContext() { return mContext; }

    // Data
    //==============================================================================================
    private String mHost;
    /**
     * Passed unchanged to WebTools as the request parameters; setParams only matters if called
     * before execute, because doInBackground reads it at run time.
     */
    private String mParams;

    public void setParams(String params) { mParams = params; }

    // Dialog
    //==============================================================================================
    private ProgressDialog mDialog;

    public ProgressDialog getDialog() { return mDialog; }

    // Result
    //==============================================================================================
    private RetAiDataError mResult;

    public RetAiDataError getResult() { return mResult; }

    // Constructor
    //==============================================================================================
    public AiDataRename(Context context, String host, String params) {
        this.mContext = context;
        this.mHost = host;
        this.mParams = params;
        // Built once here so onPreExecute and onPostExecute work on the same instance; getDialog
        // lets a caller adjust it before execute.
        mDialog = new ProgressDialog(mContext);
        mDialog.setMessage(mContext.getString(R.string.msg_waiting));
    }

    // Pre Execute
    //==============================================================================================
    @Override
    protected void onPreExecute() {
        // Guards against a second show when the caller has already displayed the dialog through
        // getDialog.
        if(!mDialog.isShowing())
            mDialog.show();
        super.onPreExecute();
    }

    // Do in Background
    //==============================================================================================
    @Override
    protected RetAiDataError doInBackground(Void... param) {
        try {
            WebTools web = new WebTools(mContext);

            // The application object must be an AiDataApp or this cast throws ClassCastException;
            // the flag selects actHttps with an empty first argument versus actGet.
            if(((AiDataApp) mContext.getApplicationContext()).useSSLConnection) {
                web.setUrl(mHost, FileExplorerCgiService.FILE_EXPLORER).actHttps("", mParams);
            } else {
                web.setUrl(mHost, FileExplorerCgiService.FILE_EXPLORER).actGet(mParams);
            }

            // 偵測回應狀態
            if (web.getResponseStatus() == 200) {
                String jsonString = web.getResponse();
                Gson gson = new Gson();
                try {
                    // The parsed object is stored in mResult before returning, so getResult and
                    // the task result are the same object; a JsonParseException skips the return
                    // and falls through to null.
                    mResult = gson.fromJson(jsonString, new TypeToken<RetAiDataError>() {}.getType());
                    return getResult();
                } catch (JsonParseException e) {
                }
            }
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        }
        // Null covers a non-200 status, an unparsable body, and a caught
        // ExceptionInInitializerError alike.
        return null;
    }

    @Override
    protected void onPostExecute(RetAiDataError retData) {
        super.onPostExecute(retData);
        // Dismissed whatever the result, including null, so the dialog never outlives the task.
        mDialog.dismiss();
    }
}
