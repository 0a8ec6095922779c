/*
 * Runs a decompress call against the file explorer CGI while a progress dialog is shown, and
 * returns the raw JSON body as a string. The dialog is built in the constructor, shown in
 * onPreExecute and dismissed in onPostExecute, which also shows a timeout toast when no body came
 * back. The parent activity is checked for finishing before the request and before the UI is
 * touched.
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
import com.velveza.aidata.phone.utility.helper.HelperDialog;

import java.util.ArrayList;

public class AiDataDeCompress extends AsyncTask< Void, Void, String >
{
	private Activity mParentActivity;
	private String mHost;
	private String mParams;
	private WebTools mWeb;
	private ArrayList< RetAiDataGetListData > mResult;
	private ProgressDialog mDialog;
	/**
	 * @return the mWeb
	 */
	public WebTools getWeb()
	{
		return mWeb;
	}

	/**
	 * @param pParams the Params to set
	 */
	public void setParams( String pParams )
	{
		this.mParams = pParams;
	}

	public ProgressDialog getDialog()
	{
		return mDialog;
	}


	public ArrayList< RetAiDataGetListData > getResult()
	{
		return mResult;
	}

	public AiDataDeCompress( Activity pParentActivity, String pHost, String pParams )
	{
		this.mParentActivity = pParentActivity;
		this.mHost = pHost;
		this.mParams = pParams;
		mDialog = new ProgressDialog( pParentActivity );
		mDialog.setMessage( mParentActivity.getString( R.string.msg_waiting) );

	}

	@Override
	protected void onPreExecute()
	{
		if(mDialog != null && ! mDialog.isShowing()){
			mDialog.show();
		}
		super.onPreExecute();
	}

	@Override
	protected String doInBackground( Void... params )
	{
		String strResult = null;
		// The request is skipped when the task was cancelled or the activity is finishing. In that
		// case mWeb is closed only if it was already set and the task is cancelled.
		if( !isCancelled() && !mParentActivity.isFinishing() )
		{
			try
			{
				mWeb = new WebTools( mParentActivity );
				if( ((AiDataApp)mParentActivity.getApplicationContext()).useSSLConnection ) {
					mWeb.setUrl( mHost, "/portal/apis/fileExplorer/fileExplorer.cgi" ).actHttps( "", mParams );
				}else {
					mWeb.setUrl(mHost, "/portal/apis/fileExplorer/fileExplorer.cgi").actGet(mParams);
				}
				// Only a 200 reply is returned; any other status, or a Throwable caught below,
				// gives null.
				if( mWeb.getResponseStatus() == 200 )
				{
					String json = mWeb.getResponse();
					Log.e( "CGI Result : ", json );
					strResult = json;
				}
			}
			catch( Throwable e )
			{
				;
			}
		}
		else
		{
			if( mWeb != null && isCancelled() )
			{
				mWeb.close();
			}
		}
		return strResult;

	}

	@Override
	protected void onPostExecute( String pResult )
	{
		if( ! mParentActivity.isFinishing() )
		{
			if( mDialog != null && mDialog.isShowing() )
			{
				mDialog.dismiss();
			}
			// getResponse is checked here rather than pResult, so a non-null body with a non-200
			// status shows no toast.
			if( mWeb.getResponse() == null )
			{
				HelperDialog.toast( mParentActivity, mParentActivity.getString( R.string.msg_connect_time_out ) );
			}
		}
	}

}
