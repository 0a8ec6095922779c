/*
 * Runs one request against the download endpoint on a background thread, with a waiting dialog
 * that is shown before the call and dismissed after it. The constructor builds the dialog, and
 * onPreExecute shows it. doInBackground sends the query in mParams, parses a 200 reply into a
 * RetAiDataDelete and keeps it in mResult only when it reports success. onPostExecute closes the
 * dialog. A call to setParams takes effect only if made before execute.
 */
package com.velveza.aidata.phone.utility.api.files.aidata;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import biz.miretra.webtools.WebTools;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.module.api.RetAiDataErrorMsg;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataDelete;
import com.velveza.aidata.phone.utility.helper.HelperDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

public class AiDataDownload extends AsyncTask<Void,Void,RetAiDataDelete> {

	private ProgressDialog mDialog;
	private Context mContext;
	private String mHost;
	private String mParams;
	private String mPostData;
	private RetAiDataDelete mResult;
	
	public Context getContext(){
		return mContext;
	}
	
	public void setParams(String params){
		this.mParams = params;
	}

	public void setPostData(String postData){
		this.mPostData = postData;
	}

	public String getPostData(){
		return this.mPostData;
	}

	public ProgressDialog getDialog(){
		return mDialog;
	}
	
	public RetAiDataDelete getResult(){
		return mResult;
	}
	
	public AiDataDownload(Context context,String _host,String _params){
		this.mContext = context;
		this.mHost = _host;
		this.mParams = _params;
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(this.mContext.getString(R.string.msg_waiting));
	}
	
	protected void onPreExecute(){
		if(!mDialog.isShowing()){
			mDialog.show();
		}
		super.onPreExecute();
	}

	protected RetAiDataDelete doInBackground(Void... params) {
		WebTools web = new WebTools(mContext);
    	// Both branches use the same host and path; the app-wide useSSLConnection flag only
    	// decides whether the query goes out through actHttps or actGet.
    	if(((AiDataApp) mContext.getApplicationContext()).useSSLConnection)
			web.setUrl(mHost, "/portal/apis/fileExplorer/download.cgi").actHttps("", mParams);
    	else
			web.setUrl(mHost, "/portal/apis/fileExplorer/download.cgi").actGet(mParams);

		// A null body is reported as a connection timeout, while a non-200 status that has a body
		// falls through with no message and returns null.
		if(web.getResponse() == null) {
			HelperDialog.toast(mContext, mContext.getString(R.string.msg_connect_time_out));
		} else if (web.getResponseStatus() == 200) {
			String jsonString = web.getResponse();

			Gson gson = new Gson();
			RetAiDataDelete result = null;
			// A parse failure is swallowed and leaves result null, so malformed JSON reaches the
			// null return without a toast.
			try {
				result = gson.fromJson(jsonString, new TypeToken<RetAiDataDelete>() {
				}.getType());
			} catch (JsonParseException e) {
			}
			if (result != null && result.isSuccess()) {
				mResult = result;
				return getResult();
			}else if (result != null) {
				// A failed reply toasts its mapped error message, except for the login-timeout
				// code, which is skipped here.
				if (result.getErrCode() != RetAiDataErrorMsg.ErrCode.LoginTimeOut.getValue())
					HelperDialog.toast(mContext,RetAiDataErrorMsg.getErrorMsg(mContext,result.getErrCode()));
			}
		}
		return null;
	}
	protected void onPostExecute(RetAiDataDelete result){
		super.onPostExecute(result);
		// Dismissed for a null or a non-null result alike, so the dialog closes after every
		// completed run.
		mDialog.dismiss();
	}
	
}
