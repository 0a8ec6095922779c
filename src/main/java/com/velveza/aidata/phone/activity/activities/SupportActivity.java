/*
 * Shows a support contact page in a WebView, with a query string built from language, region, the
 * connected device's model and firmware (from HelperLogin's static fields), the app name and
 * version, and phone details. onCreate loads the page once at once, with continent and country
 * still empty. TaskGetIpInfo then fills both from the locale and time zone on a background thread,
 * and its onPostExecute calls setupWebView again to reload with them. A progress bar follows page
 * loading.
 */
package com.velveza.aidata.phone.activity.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.velveza.library.login.AbstractAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint({ "InlinedApi", "SetJavaScriptEnabled" })
public class SupportActivity extends AppCompatActivity {

	private SharedPreferences mPref;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private WebViewClient mWebViewClient;

	// buildURL appends the query string to this base.
	private String mUrl = "https://www.velveza.com/about/contact_support";
	private String mPrimaryMail;

	// Both stay empty until TaskGetIpInfo sets them, so the first page load sends empty values.
	private String mContinent = "";
	private String mCountry = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);

		mPref = getSharedPreferences("feedback", Context.MODE_PRIVATE);

		findViews();
		setupWebView();
		setupActionBar();

		new TaskGetIpInfo().execute();
	}

	private void findViews() {
		mWebView = (WebView) findViewById(R.id.webview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	private void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setNavigationMode(android.support.v7.app.ActionBar.NAVIGATION_MODE_STANDARD);
		getSupportActionBar().setTitle(R.string.CONTACT_SUPPORT_TITLE);
	}

	// Maps the default locale to the site's language codes. "de_DE" gives "ger"; "zh_HK" gives
	// "zh_tw" on API 24+ and "en" on older systems. A locale with no country part, such as plain
	// "de", matches no "xx_" prefix and falls back to "en".
	private String getLanguage() {
		String mId = Locale.getDefault().toString().toLowerCase();
		mId = mId.toLowerCase();
		if (mId.startsWith("zh_")) {
			if (mId.startsWith("zh_tw")) {
				mId = "zh_tw";
			} else if (mId.startsWith("zh_hk") || mId.startsWith("zh_mo")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					mId = "zh_tw";
				} else {
					mId = "en";
				}

			} else if (mId.startsWith("zh_cn")) {
				mId = "zh_cn";
			} else {
				mId = "en";
			}
		} else if (mId.startsWith("en_")) {
			mId = "en";
		} else if (mId.startsWith("cs_")) {
			mId = "cs";
		} else if (mId.startsWith("es_")) {
			mId = "es";
		} else if (mId.startsWith("de_")) {
			mId = "ger";
		} else if (mId.startsWith("ko_")) {
			mId = "kor";
		} else if (mId.startsWith("fr_")) {
			mId = "fre";
		} else if (mId.startsWith("it_")) {
			mId = "ita";
		} else if (mId.startsWith("tr_")) {
			mId = "tr";
		} else if (mId.startsWith("ja_")) {
			mId = "jpn";
		} else if (mId.startsWith("nl_")) {
			mId = "dut";
		} else if (mId.startsWith("ru_")) {
			mId = "rus";
		} else {
			mId = "en";
		}
		return mId;
	}

	private void setupWebView() {
		mWebView.canGoBack();

		mWebView.getSettings().setJavaScriptEnabled(true);

		// The view is disabled while each resource loads and re-enabled when the page finishes.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				mWebView.setEnabled(false);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mWebView.setEnabled(true);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this view and returning true keeps all navigation inside the
				// WebView rather than handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Returning true marks page console messages as handled, so they are not logged.
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(newProgress);

				// The bar is hidden at 0 and at 100 or more, so it is visible only while a load is
				// in progress.
				if (newProgress >= 100 || newProgress == 0)
					mProgressBar.setVisibility(View.GONE);
			}
		});

		mWebView.loadUrl(buildURL());
	}

	private String buildURL() {
		String url = mUrl;
		try {
			// Every value except lan is UTF-8 URL-encoded; lan comes from getLanguage's fixed
			// list. The result looks like "?lan=en&continent=Europe&country=Germany&...". On an
			// encoding exception the bare base URL is returned.
			String mParams = "?";
			String AND = "&";

			mParams += "lan=" + getLanguage();
			mParams += AND + "continent=" + URLEncoder.encode(mContinent, "UTF-8");
			mParams += AND + "country=" + URLEncoder.encode(mCountry, "UTF-8");
			mParams += AND + "model=" + URLEncoder.encode(getNasModel(), "UTF-8");
			mParams += AND + "firmware=" + URLEncoder.encode(getNasFirmwareVersion(), "UTF-8");
			mParams += AND + "mobile_app_name=" + URLEncoder.encode(getAppName(), "UTF-8");
			mParams += AND + "mobile_app_version=" + URLEncoder.encode(getAppVersion(), "UTF-8");
			mParams += AND + "device=" + URLEncoder.encode(buildDeviceInfo(), "UTF-8");
			url = mUrl + mParams;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	private String getNasModel() {
		return HelperLogin.config_model == null ? "" : HelperLogin.config_model;
	}

	private String getNasFirmwareVersion() {
		// Empty when no firmware version is known; otherwise the version follows a fixed prefix.
		return HelperLogin.config_version == null ? "" : "ADM " + HelperLogin.config_version;
	}

	private String getAppName() {
		// Maps known package names to a display name. An unknown package falls back to the same
		// name as the first case.
		String appName = getPackageName();
		if (appName.equalsIgnoreCase("as.arc.aicontrol")) {
			appName = "AiMaster";
		} else if (appName.equalsIgnoreCase("com.velveza.aidownload")) {
			appName = "AiDownload";
		} else if (appName.equalsIgnoreCase("com.velveza.aidata.phone")) {
			appName = "AiData";
		} else if (appName.equalsIgnoreCase("aiphoto.init") || appName.equalsIgnoreCase("com.velveza.aifoto")) {
			appName = "AiFoto";
		} else if (appName.equalsIgnoreCase("aimusics.main") || appName.equalsIgnoreCase("com.velveza.aimusics")) {
			appName = "AiMusic";
		} else {
			appName = "AiMaster";
		}

		return appName;
	}

	@SuppressWarnings("unused")
	private String getAdmServiceName() {
		String appName = getPackageName();
		if (appName.equalsIgnoreCase("as.arc.aicontrol")) {
			appName = "ADM";
		} else if (appName.equalsIgnoreCase("com.velveza.aidownload")) {
			appName = "Download Center";
		} else if (appName.equalsIgnoreCase("com.velveza.aidata.phone")) {
			appName = "ADM";
		} else if (appName.equalsIgnoreCase("aiphoto.init") || appName.equalsIgnoreCase("com.velveza.aifoto")) {
			appName = "Photo Gallery";
		} else if (appName.equalsIgnoreCase("aimusics.main") || appName.equalsIgnoreCase("com.velveza.aimusics")) {
			appName = "Soundsgood";
		} else {
			appName = "ADM";
		}
		return appName;
	}

	private String getAppVersion() {
		String mAppVersion;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Joins the version name and code, e.g. "1.2.3_45".
			mAppVersion = packageInfo.versionName + "_" + packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			mAppVersion = null;
		}
		return mAppVersion;
	}

	private String buildDeviceInfo() {
		// Produces text such as "<model> with SDK 30".
		return Build.MODEL + " with SDK " + Build.VERSION.SDK_INT;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow acts as Back. Every item is reported as handled.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	// Makes no network request. It sets the country from the first configured locale's English
	// country name and the continent from the time zone ID. It always returns null, and
	// onPostExecute ignores the result.
	private class TaskGetIpInfo extends AbstractAsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String mIpInfo = null;

			// Configuration.getLocales() exists only from API 24, so older systems read the single
			// locale field.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				mCountry = getResources().getConfiguration().getLocales().get(0).getDisplayCountry(Locale.ENGLISH);
			} else {
				mCountry = getResources().getConfiguration().locale.getDisplayCountry(Locale.ENGLISH);
			}

			String mTimezone = TimeZone.getDefault().getID();
			// IDs like "UTC" have no region part
			int slash = mTimezone.indexOf("/");
			// Takes the part before the slash, e.g. "Europe/Berlin" gives "Europe".
			mContinent = slash >= 0 ? mTimezone.substring(0, slash) : "";

			return mIpInfo;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the fields are set. setupWebView installs the clients
			// again and reloads the URL with the filled-in continent and country.
			setupWebView();
		}
	}
}
