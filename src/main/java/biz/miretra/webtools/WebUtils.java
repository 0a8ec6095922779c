/*
 * Gathers static helpers for HTTP work: ports and timeouts, a content-type enum whose constants
 * print as MIME types, a status enum, two serializers that turn a parameter map into a query
 * string or a JSON body, and a check for a connected mobile-data network. The port and timeout
 * fields are mutable statics, so a change made at runtime is seen by every later reader.
 */
package biz.miretra.webtools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class WebUtils {	
	public static final String TAG = "WebUtils";
	
	public static int HTTP_PORT = 80;
	public static int SSL_PORT = 443;
	
	// 連接超時 (毫秒)
	public static int CONNECT_TIME = 10000;
	
	// 等待回傳超時 (毫秒)
	public static int SOCKET_TIME = 60000;
	
	// 申請方法
	public enum ContentType{
		/**
		 * Each constant overrides toString to return its MIME type, so putting ContentType.Json
		 * into a header gives application/json while name() still returns Json.
		 */
		Json(0){
			@Override
			public String toString() {
				return "application/json";
			}
		},
		Encode(1){
			@Override
			public String toString() {
				return "application/x-www-form-urlencoded";
			}
		};


		private int mValue = 0;
		ContentType(int value) {
			mValue = value;
		}
		
		public int getValue(){
			return mValue;
		}
		
		private static final Map<Integer, ContentType> lookup = new HashMap<Integer, ContentType>();
		/**
		 * Maps a numeric code back to its constant through the table filled in the static block
		 * below; getKey(1) gives Encode and an unknown code such as 5 gives null.
		 */
		public static ContentType getKey(int value) {
			return lookup.get(value);
		}
		static {
			for (ContentType type : EnumSet.allOf(ContentType.class)) {
				lookup.put(type.getValue(), type);
			}
		}
	}
	
	public enum WebStatus{
		ConnectSuccess,
		ConnectFail,
		GetSuccess,
		GetFail
	}
	
	// 檔頭
	public static String HEADER_ACCEPT = "application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5,application/youtube-client";
	
	/**
	 * Writes each pair as key=value and puts an ampersand before every pair except the first, so a
	 * map holding a=1 and b=2 yields a=1&b=2 in the map's iteration order; a null or empty map
	 * yields an empty string.
	 */
	public static final String parseToQueryString(Map<String, Object> params){
		String queryString = "";
		int n = 0;
		if(params != null){
			Iterator<?> iterator = params.entrySet().iterator();
			Map.Entry<?, ?> data;
			while (iterator.hasNext()) {
				data = (Map.Entry<?, ?>) iterator.next();
				n++;
				queryString += (n==1 ? "" : "&") + (String) data.getKey() + "=" + data.getValue();
			}
		}
		return queryString;
	}
	
	public static final String parseToJsonString(Map<String, Object> params){
		String jsonString = "";
		if(params != null){
			JSONObject json = new JSONObject();
			try {
				Iterator<?> iterator = params.entrySet().iterator();
				Map.Entry<?, ?> data;
				while (iterator.hasNext()) {
					data = (Map.Entry<?, ?>) iterator.next();
					// Each value is stored as its String.valueOf text, so the number 3 becomes the
					// string "3" and a null value becomes "null"; an exception stops the loop, but
					// the keys already added are still serialized below.
					json.put((String) data.getKey(), String.valueOf(data.getValue()));	
				}
			} catch (JSONException e){}
			jsonString = json.toString();
		}
		return jsonString;
	}
	
	public static boolean isMobile(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// True only when an active network exists, is connected and is of mobile type; Wi-Fi, no
		// network or a network still connecting all give false.
		return (ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_MOBILE);
	}
}
