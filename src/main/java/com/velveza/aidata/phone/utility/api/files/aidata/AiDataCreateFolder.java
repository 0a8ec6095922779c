/*
 * Creates a folder on the host through the file explorer CGI in the background and returns a
 * RetAiDataCreateFolder. The transport comes from the application object's useSSLConnection flag
 * rather than a constructor argument, so mContext's application context must be an AiDataApp.
 * Server error codes are replaced by localized text from RetAiDataErrorMsg.
 */
package com.velveza.aidata.phone.utility.api.files.aidata;

import android.content.Context;
import android.os.AsyncTask;

import biz.miretra.webtools.WebTools;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.module.api.RetAiDataErrorMsg;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataCreateFolder;
import com.velveza.aidata.phone.utility.helper.HelperDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class AiDataCreateFolder extends AsyncTask< Void, Void, RetAiDataCreateFolder >
{
	private Context mContext;
	private String mHost;
	private String mParams;
	private RetAiDataCreateFolder mResult;

	public Context getContext()
	{
		return mContext;
	}

	public void setParams( String pParams )
	{
		mParams = pParams;
	}
	public RetAiDataCreateFolder getResult()
	{
		return mResult;
	}

	public AiDataCreateFolder( Context pContext, String pHost, String pParams )
	{
		this.mContext = pContext;
		this.mHost = pHost;
		this.mParams = pParams;
	}
	@Override
	protected RetAiDataCreateFolder doInBackground( Void... params )
	{
		// The request is sent outside the try block, so an exception from setUrl or from the call
		// itself leaves doInBackground instead of reaching the catch below.
		WebTools web = new WebTools( mContext );
		if( ((AiDataApp)mContext.getApplicationContext()).useSSLConnection ) {
			web.setUrl( mHost, "/portal/apis/fileExplorer/fileExplorer.cgi" ).actHttps( "", mParams );
		}else{
			web.setUrl(mHost, "/portal/apis/fileExplorer/fileExplorer.cgi").actGet( mParams );
		}
		try
		{
			if( web.getResponse() == null )
			{
				// Only the timeout message is set here; the success flag keeps whatever a new
				// RetAiDataCreateFolder starts with.
				mResult = new RetAiDataCreateFolder();
				mResult.setErrMsg( mContext.getString( R.string.msg_connect_time_out ) );
			}
			else if( web.getResponseStatus() == 200 )
			{
				String json = web.getResponse();
				Gson gson = new Gson();
				RetAiDataCreateFolder result = gson.fromJson(	json, new TypeToken<RetAiDataCreateFolder>(){}.getType());
				if( result != null )
				{
					mResult = result;
					if( !mResult.isSuccess() ){
						// Code 5008 is reported with the text for 6008, and every other failure
						// code is looked up as it is.
						if( mResult.getErrCode() == 5008 ){
							mResult.setErrMsg(RetAiDataErrorMsg.getErrorMsg( mContext, 6008 ) );
						}else{
							mResult.setErrMsg(RetAiDataErrorMsg.getErrorMsg( mContext, mResult.getErrCode() ) );
						}
					}
				}
			}
		}
		catch( Exception e )
		{
			// A parsing or lookup exception yields a new RetAiDataCreateFolder with no message
			// set.
			mResult = new RetAiDataCreateFolder();
		}
		return getResult();
	}

}
