/*
 * Sends the query in mParams to the file explorer endpoint on a background thread and returns the
 * raw JSON body of a 200 reply. It returns null on cancellation, on any other status and on any
 * error. It needs only a Context. The ProgressDialog is built with the waiting message, but
 * neither onPreExecute nor onPostExecute shows or dismisses it; callers reach it through
 * getDialog.
 */
package com.velveza.aidata.phone.utility.api.files.aidata;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import biz.miretra.webtools.WebTools;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataGetListData;

import java.util.ArrayList;

public class AiDataGetFileListForDownload extends AsyncTask<Void,Void,String> {

	private ProgressDialog mDialog;
	private Context mContext;
	private String mHost;
	private String mParams;
	private ArrayList<RetAiDataGetListData> mResult;
	private WebTools mWeb;

	public WebTools getWeb(){
		return mWeb;
	}
	
	public void setParams(String params){
		this.mParams = params;
	}
	
	public ProgressDialog getDialog(){
		return mDialog;
	}
	
	public ArrayList<RetAiDataGetListData> getResult(){
		return mResult;
	}
	
	public AiDataGetFileListForDownload(Context context,String _host,String _params){
		this.mContext = context;
		this.mHost = _host;
		this.mParams = _params;
		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage(mContext.getString(R.string.msg_waiting));
	}
	
	protected void onPreExecute(){
		super.onPreExecute();
	}
	
	protected String doInBackground(Void... params) {
		String json_result = null;

		// Only cancellation is checked here, because a plain Context has no finishing state; a
		// cancelled task returns null before any request.
		if(this.isCancelled()){
			if(mWeb != null){
				if (this.isCancelled()){
					mWeb.close();
				}
			}
			return null;
		}else{
        	try{
        		mWeb = new WebTools(mContext);
        		if(((AiDataApp) mContext.getApplicationContext()).useSSLConnection)
        			mWeb.setUrl(this.mHost, "/portal/apis/fileExplorer/fileExplorer.cgi").actHttps("", this.mParams);
				else
					mWeb.setUrl(this.mHost, "/portal/apis/fileExplorer/fileExplorer.cgi").actGet(this.mParams);
		    	// The body is passed on as-is; no success flag inside a 200 reply is checked here.
		    	if(mWeb.getResponseStatus()==200){
		    		json_result = mWeb.getResponse();
		    	}

	        	
        	}catch(Exception e){
        		e.printStackTrace();
        	}catch(Throwable e){
        	}
        	// Errors from either catch leave json_result null, so null stands for every failure.
        	return json_result;
		}
	}
	
	protected void onPostExecute(String resultObject){
		super.onPostExecute(resultObject);
	}

}
