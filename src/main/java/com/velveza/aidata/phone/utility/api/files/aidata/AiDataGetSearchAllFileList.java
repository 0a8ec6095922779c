/*
 * Sends the query in mParams to the file explorer endpoint on a background thread and returns only
 * the pid field of the JSON reply, not the body. A cancelled task or a finishing parent activity
 * gets null before any request. A non-200 status, a reply without a pid, or any error also gives
 * null.
 */
package com.velveza.aidata.phone.utility.api.files.aidata;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import biz.miretra.webtools.WebTools;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataGetListData;

import java.util.ArrayList;

import org.json.JSONObject;

public class AiDataGetSearchAllFileList extends AsyncTask<Void,Void,String> {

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
	
	public AiDataGetSearchAllFileList(Activity context,String _host,String _params){
		this.mParentActivity = context;
		this.mHost = _host;
		this.mParams = _params;
		this.mDialog = new ProgressDialog(mParentActivity);
		this.mDialog.setMessage(mParentActivity.getString(R.string.msg_waiting));
	}
	
	protected void onPreExecute(){
		super.onPreExecute();
	}
	
	
	protected String doInBackground(Void... params) {
		String json_result = null;

		// The close branch runs only when cancellation is the reason for stopping, not when only
		// the activity is finishing.
		if(this.isCancelled() || mParentActivity.isFinishing()){
			if(mWeb != null){
				if (this.isCancelled()){
					mWeb.close();
				}
			}
			return null;
		}else {
			try {
				mWeb = new WebTools(mParentActivity);
				if (((AiDataApp) mParentActivity.getApplicationContext()).useSSLConnection)
					mWeb.setUrl(this.mHost, "/portal/apis/fileExplorer/fileExplorer.cgi").actHttps("", this.mParams);
				else
					mWeb.setUrl(this.mHost, "/portal/apis/fileExplorer/fileExplorer.cgi").actGet(this.mParams);
				if (mWeb.getResponseStatus() == 200) {
					json_result = mWeb.getResponse();
					// The full reply is written to the log at error level before it is parsed.
					Log.e("CGI Result : ", json_result);

					JSONObject reply = new JSONObject(json_result);
					// A reply such as {"pid":"42"} returns "42", while a missing pid makes
					// getString throw, and the catch below turns that into null.
					return reply.getString("pid");
				}
			} catch (Throwable e) {
			}
		}
		return null;
	}
	
	protected void onPostExecute(String resultObject){
		if(!mParentActivity.isFinishing()){
		}
	}
	

}
