/*
 * Runs the two requests of a server-side file properties job: TaskGetProperties submits the
 * selected paths and keeps the returned job pid, and TaskGetPropertiesProgress queries the job
 * and, once its status is done, adds up the reported file sizes. Both are inner classes, so they
 * read the host, cloud type and member set on the enclosing singleton through its setters. Neither
 * returns a value; callers read the outcome from the public fields success, mPid, isStatusDone and
 * mSize.
 */
package com.velveza.aidata.phone.utility;

import android.content.Context;

import biz.miretra.webtools.WebTools;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.module.api.files.params.ParamAiDataFiles;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.velveza.library.login.AbstractAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilDownloadProperties {

	private static volatile UtilDownloadProperties instance;
	private Context context;
	private String mHost;
	private EnumMember.Type mCloudType;
	private Member mMember;

	public static UtilDownloadProperties getInstance(Context context) {
		if (instance == null) {
			synchronized (UtilDownloadProperties.class) {
				if (instance == null) {
					instance = new UtilDownloadProperties(context);
				}
			}
		}
		return instance;
	}

	public UtilDownloadProperties(Context context) {
		this.context = context;
	}

	public void setHost(String mHost) {
		this.mHost = mHost;
	}
	
	public void setCloudType(EnumMember.Type type) {
		this.mCloudType = type;
	}
	
	public void setMember(Member member) {
		this.mMember = member;
	}

	public class TaskGetProperties extends AbstractAsyncTask<Void, Void, String> {
		private Context context;
		public String mPid = "";
		public boolean success = false;
		private WebTools mWeb;
		private String mParams;
		public ArrayList<FileData> mSelectedList;
		public long mSize;
		public ArrayList<FileData> mList;

		public TaskGetProperties(Context context, String params) {
			this.context = context;
			this.mParams = params;
			this.mSize = 0;
		}

		public TaskGetProperties(Context context, ArrayList<FileData> selectedList) {
			this.context = context;
			this.mSelectedList = selectedList;
			this.mSize = 0;
			this.mList = new ArrayList<FileData>();
			String paths = "";
			// Ids are joined with "///" between them, e.g. "/a/x" and "/a/y" give "/a/x///a/y".
			for (FileData file : selectedList) {
				paths = paths + (paths.equals("") ? "" : "///") + file.getId();
			}
			// The parent directory comes from the first item alone, so an empty list throws at
			// get(0).
			String first = selectedList.get(0).getId();
			// mMember is read at construction, so setMember must come before creating this task.
			this.mParams = ParamAiDataFiles.getFilePropertiesParam(mMember, paths, first.substring(0, first.lastIndexOf("/")), selectedList.size());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Only the Velveza cloud type sends a request; for any other type success stays false
			// and mPid empty, and a null type throws here.
			if (mCloudType.equals(EnumMember.Type.Velveza)){			
					mWeb = new WebTools(context);
					mWeb.setUrl(mHost, "/portal/apis/fileExplorer/fileExplorer.cgi");
					if(((AiDataApp) context.getApplicationContext()).useSSLConnection){
						mWeb.actHttps("",mParams);
					}else{
						mWeb.actGet(mParams);
					}
			try {
				// Only a 200 response is parsed, and mPid is kept only when the JSON success flag
				// is true.
				if (mWeb.getResponseStatus() == 200) {
					String jsonString = mWeb.getResponse();
					JSONObject mJson;
					try {
						mJson = new JSONObject(jsonString);
						success = mJson.optBoolean("success");
						if (success) {
							mPid = mJson.optString("pid");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (ExceptionInInitializerError e) {
				e.printStackTrace();
			}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	public class TaskGetPropertiesProgress extends AbstractAsyncTask<Void, Void, String> {
		private Context context;

		public String mPid;
		private WebTools mWeb;
		private String mParams = "";
		public boolean success = false;
		public long mSize = 0;
		public boolean isStatusDone = false;

		public TaskGetPropertiesProgress(Context context, String params) {
			this.context = context;
			this.mParams = params;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			mWeb = new WebTools(context);
			mWeb.setUrl(mHost, "/portal/apis/fileExplorer/fileExplorer.cgi");
			if(((AiDataApp) context.getApplicationContext()).useSSLConnection){
				mWeb.actHttps("",mParams);
			}else{
				mWeb.actGet(mParams);
			}

			// The response must be non-null with status 200 before it is parsed.
			if (mWeb.getResponse() != null && mWeb.getResponseStatus() == 200 ) {
				String jsonString = mWeb.getResponse();
				JSONObject mJson;
				try {
					mJson = new JSONObject(jsonString);
					success = mJson.optBoolean("success");
					if (success) {
						// Sizes are summed only once the job reports done; until then isStatusDone
						// stays false and mSize stays 0.
						isStatusDone = mJson.optString("status").equalsIgnoreCase("done");
						if (isStatusDone) {
							JSONArray mJsonArray = mJson.optJSONArray("files");
							if (mJsonArray != null) {
								for (int ji = 0; ji < mJsonArray.length(); ji++) {
									JSONObject mFileObject = mJsonArray.getJSONObject(ji);
									// A file entry without file_size adds 0; e.g. sizes 100 and
									// 250 give mSize 350.
									mSize += mFileObject.optLong("file_size");
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

}
