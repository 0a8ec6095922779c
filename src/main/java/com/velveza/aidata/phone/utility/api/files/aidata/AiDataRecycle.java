/*
 * Sends one request on a background thread, either to the recycle-bin settings endpoint or to the
 * file explorer endpoint as chosen by the empty flag, and returns the raw response body, which may
 * be null. The dialog is shown in onPreExecute and dismissed in onPostExecute. Only the params
 * given to the constructor have their '#' characters escaped.
 */
package com.velveza.aidata.phone.utility.api.files.aidata;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import biz.miretra.webtools.WebTools;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.module.api.RetAiDataError;

public class AiDataRecycle extends AsyncTask<Void,Void,String> {

	private ProgressDialog mDialog;
	private Context mContext;
	private String mHost;
	private String mParams;
	private RetAiDataError mResult;
	private String mSharedFolderId;
	private boolean mEmpty;

	public Context getContext(){
		return mContext;
	}

	public void setParams(String params){
		this.mParams = params;
	}

	public ProgressDialog getDialog(){
		return mDialog;
	}

	public RetAiDataError getResult(){
		return mResult;
	}

	public void setSharedFolderId(String value){
		this.mSharedFolderId = value;
	}

	public AiDataRecycle(Context context,String _host,String _params, boolean empty){
		this.mContext = context;
		this.mHost = _host;
		// An unescaped '#' would start a URL fragment and cut off the rest of the query, so for
		// example name=a#b becomes name=a%23b. A value passed to setParams later is used without
		// this escaping.
		this.mParams = _params.replace("#","%23");
		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage(mContext.getString(R.string.msg_waiting));
		mEmpty = empty;
	}

	protected void onPreExecute(){
		if(!mDialog.isShowing()){
			mDialog.show();
		}
		super.onPreExecute();
	}

	protected String doInBackground(Void... params) {
		WebTools web = new WebTools(mContext);
		if(((AiDataApp) mContext.getApplicationContext()).useSSLConnection) {
			// When empty is true the request goes to the recycle-bin settings path, and when false
			// to the file explorer path; the same mParams go to either.
			web.setUrl(mHost, mEmpty ? "/portal/apis/settings/recyclebin.cgi" : "/portal/apis/fileExplorer/fileExplorer.cgi").actHttps("", mParams);
		} else
			web.setUrl(mHost, mEmpty ? "/portal/apis/settings/recyclebin.cgi" : "/portal/apis/fileExplorer/fileExplorer.cgi").actGet(mParams);
		// No status check is made: the body is returned for any status, and parsing is left to the
		// caller.
		return web.getResponse();
	}
	protected void onPostExecute(String result){
		super.onPostExecute(result);
		// Dismissed after every run, whether the body is null or not.
		mDialog.dismiss();
	}

}
