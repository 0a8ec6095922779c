/*
 * Sends the query in mParams to the file explorer endpoint on a background thread and returns the
 * raw JSON body of a 200 reply, or null. It checks neither cancellation nor the activity's state
 * before the request. The dialog is created with the waiting message, but the task itself never
 * shows or dismisses it.
 */
package com.velveza.aidata.phone.utility.api.files.aidata;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import biz.miretra.webtools.WebTools;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataGetListData;

import java.util.ArrayList;

public class AiDataGetListSearch extends AsyncTask<Void,Void,String> {

	private ProgressDialog mDialog;
	private Activity mParentActivity;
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
	
	/**
	 * The dialog is tied to the activity passed here, so it must be shown and dismissed while that
	 * activity is alive.
	 */
	public AiDataGetListSearch(Activity activity, String _host, String _params){
		this.mParentActivity = activity;
		this.mHost = _host;
		this.mParams = _params;
		mDialog = new ProgressDialog(mParentActivity);
		mDialog.setMessage(mParentActivity.getString(R.string.msg_waiting));
	}
	
	protected void onPreExecute(){
		super.onPreExecute();
	}
	
	
	protected String doInBackground(Void... params) {
		String json_result = null;
		
    	// Any Throwable, including a failed cast of the application to AiDataApp, is swallowed,
    	// and the method then returns null.
    	try{
    		mWeb = new WebTools(mParentActivity);
    		if(((AiDataApp) mParentActivity.getApplicationContext()).useSSLConnection)
    			mWeb.setUrl(this.mHost, "/portal/apis/fileExplorer/fileExplorer.cgi").actHttps("", this.mParams);
			else
				mWeb.setUrl(this.mHost, "/portal/apis/fileExplorer/fileExplorer.cgi").actGet(this.mParams);
	    	// A non-200 status returns null, with no way to tell it apart from a thrown error.
	    	if(mWeb.getResponseStatus()==200){
	    		json_result = mWeb.getResponse();
	    	}
    	}catch(Throwable e){
    	}
    	return json_result;
	}
	
	protected void onPostExecute(String resultObject){
		if(!mParentActivity.isFinishing()){
		}
	}
	

}
