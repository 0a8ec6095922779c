/*
 * Fetches a list from the file explorer endpoint on a background thread. Each
 * RetAiDataCompressListData entry, with its attributes, date, sizes, method, encryption flag and
 * text, is copied into an ExtractionFile that starts out checked. The host is taken from the
 * member through HelperLogin at construction. onPreExecute shows the waiting dialog as
 * non-cancelable, and the class itself never dismisses mDialog, which is protected so a subclass
 * can reach it.
 */
package com.velveza.aidata.phone.utility.api.files.aidata;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import biz.miretra.webtools.WebTools;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataCompressList;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataCompressListData;
import com.velveza.aidata.phone.utility.adapter.module.ExtractionFile;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class AiDataExtractionList extends AsyncTask<String,String,ArrayList<ExtractionFile>>{
	
	private WebTools mWeb;

	private Context context;
	protected ProgressDialog mDialog;
	private String mHost;
	private String mParams;

	public AiDataExtractionList(Context context,Member _member,String _params){
		this.context = context;
		this.mHost = HelperLogin.getHost(_member);
		this.mParams = _params;
		this.mDialog = new ProgressDialog(this.context);
		this.mDialog.setMessage(this.context.getString(R.string.msg_waiting));
	}
	protected void onPreExecute(){
		if(this.mDialog!=null){
			if(!this.mDialog.isShowing()){
				this.mDialog.show();
				// Set after show, so while the request runs the user cannot dismiss the dialog
				// with the back key.
				this.mDialog.setCancelable(false);
			}
		}
		super.onPreExecute();
	}
	@Override
	protected ArrayList<ExtractionFile> doInBackground(String... params) {
				// The context is cast to Activity here, so it must be one. A cancelled task or a
				// finishing activity returns null without sending any request.
				if(this.isCancelled() || ((Activity) this.context).isFinishing()){
					if(mWeb != null){
	    				if (this.isCancelled()){
	    					mWeb.close();
	    				}
					}
					return null;
				}else{
		    		try {
		    			String json_result = null;
		    			this.mWeb = new WebTools(this.context);
		    			if(((AiDataApp) this.context.getApplicationContext()).useSSLConnection)
							mWeb.setUrl(this.mHost, "/portal/apis/fileExplorer/fileExplorer.cgi").actHttps("", this.mParams);
						else
							mWeb.setUrl(this.mHost, "/portal/apis/fileExplorer/fileExplorer.cgi").actGet(this.mParams);
		    			// On a non-200 status json_result stays null, Gson then returns a null
		    			// compressList, and the getData call below throws inside the inner try,
		    			// which returns the empty list.
		    			if(mWeb.getResponseStatus()==200){
		    				json_result = mWeb.getResponse();
		    			}

		    			Gson gson = new Gson();
						RetAiDataCompressList compressList = gson.fromJson(json_result, new TypeToken<RetAiDataCompressList>(){}.getType());
						ArrayList<ExtractionFile> list = new ArrayList<ExtractionFile>();
						
		    			// A failure partway through returns the entries mapped so far instead of
		    			// null; for example, if the third entry throws, a list of two is returned.
		    			try{
		    				for(RetAiDataCompressListData entry : compressList.getData()){
									ExtractionFile data = new ExtractionFile();
									data.setChecked(true);
									data.setAttributes(entry.getAttributes());
									data.setDate(entry.getDate());
									data.setEncrypted(entry.getEncrypted());
									data.setFileName(entry.getFilename());
									data.setMethod(entry.getMethod());
									data.setPackedsize(entry.getPackedsize());
									data.setSize(entry.getSize());
									data.setText(entry.getText());
									list.add(data);
		    				}
		    				return list;
						}catch(Throwable t){
							return list;
						}
		    		} catch (Throwable e) {
					}
				}
		// Reached when the request or the JSON parsing throws, so null marks a failure and an
		// empty list marks an empty or non-200 reply.
		return null;
	}
	
}
