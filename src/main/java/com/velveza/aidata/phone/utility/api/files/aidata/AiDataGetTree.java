/*
 * Fetches tree data from the file explorer endpoint on a background thread. A 200 reply is parsed
 * with Gson into RetAiDataGetTree, and when it reports success its data list is returned and kept
 * in mResult for getResult. Every other path returns null. The dialog is built with the waiting
 * message, but the task never shows it, and onPostExecute is overridden with an empty body.
 */
package com.velveza.aidata.phone.utility.api.files.aidata;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import biz.miretra.webtools.WebTools;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.module.api.RetAiDataErrorMsg;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataGetTree;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataGetTreeData;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class AiDataGetTree extends AsyncTask<Void,Void,ArrayList<RetAiDataGetTreeData>> {
	protected ProgressDialog mDialog;
	private Activity mParentActivity;
	private String mHost;
	private String mParams;
	private String mType;
	private ArrayList<RetAiDataGetTreeData> mResult;

	public ProgressDialog getDialog(){
		return mDialog;
	}

	public void setParams(String params){
		this.mParams = params;
	}

	public ArrayList<RetAiDataGetTreeData> getResult(){
		return mResult;
	}

	public AiDataGetTree(Activity activity, String _host, String _params, String type) {
		this.mParentActivity = activity;
		this.mHost = _host;
		this.mParams = _params;
		this.mType = type;
		mDialog = new ProgressDialog(activity);
		mDialog.setMessage(mParentActivity.getString(R.string.msg_waiting));
	}
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<RetAiDataGetTreeData> doInBackground(Void... params) {
		WebTools web = new WebTools(mParentActivity);
		if(((AiDataApp) mParentActivity.getApplicationContext()).useSSLConnection)
			web.setUrl(mHost, "/portal/apis/fileExplorer/fileExplorer.cgi").actHttps("", mParams);
		else
			web.setUrl(mHost, "/portal/apis/fileExplorer/fileExplorer.cgi").actGet(mParams);
		// A null body and a non-200 status both end at the null return below.
		if(web.getResponse() != null){
			if(web.getResponseStatus() == 200){
				String json_result = web.getResponse();

				Gson gson = new Gson();
				RetAiDataGetTree tree = null;
				// A JsonParseException is swallowed and leaves tree null.
				try {
					tree = gson.fromJson(json_result, new TypeToken<RetAiDataGetTree>(){}.getType());
				} catch (JsonParseException e) {
				}
				// mResult is set only on success, so after a failed run getResult returns null.
				if(tree != null && tree.isSuccess()){
					mResult = tree.getData();
					return getResult();
				}else{
					if ( tree.getErrCode() == RetAiDataErrorMsg.ErrCode.LoginTimeOut.getValue() );
				}
			}
		}
		return null;
	}

	/**
	 * The empty body means completion has no effect here; the list reaches callers through
	 * getResult or AsyncTask.get().
	 */
	@Override
	protected void onPostExecute(ArrayList<RetAiDataGetTreeData> result) {
	}

}
