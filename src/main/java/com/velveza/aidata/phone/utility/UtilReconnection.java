/*
 * Keeps a logged-in session alive and returns the user to the launcher when the server stops
 * answering. checkConnectionValid starts a TaskRevive that posts a revive request with the
 * member's session id; on failure that task schedules another TaskRevive, and the shared mTryCount
 * caps the retries before LauncherActivity opens with a cleared task stack. The static mTaskRevive
 * field is checked so a new chain starts only when the current task is not running.
 * TaskCheckConnectionValid is a separate probe that sends a plain GET to the host and also falls
 * back to the launcher on failure.
 */
package com.velveza.aidata.phone.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import biz.miretra.webtools.WebTools;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.activity.CloudActivity;
import com.velveza.aidata.phone.activity.LauncherActivity;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.module.api.login.params.ParamAiDataLogin;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.velveza.library.login.AbstractAsyncTask;
import com.velveza.library.login.VelvezaX509TrustManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class UtilReconnection {

  private static volatile UtilReconnection instance;
  private Context context;
  private static TaskRevive mTaskRevive;
  private static TaskCheckConnectionValid mTaskCheckConnectionValid;
  private AlertDialog mDialog;
  /**
   * Counts consecutive failed revive attempts across chained TaskRevive instances; reset to 0 on
   * success, on cancellation and when giving up.
   */
  int mTryCount = 0;

  public static UtilReconnection getInstance(Context context) {
    if (instance == null) {
      synchronized (UtilReconnection.class) {
        if (instance == null) {
          instance = new UtilReconnection(context);
        }
      }
    }
    return instance;
  }

  public UtilReconnection(Context context) {
    this.context = context;
  }

  public void checkConnectionValid(Context context, Member member) {
    // Nothing happens while logged out, and a call made while a revive task is running is ignored.
    if (AiDataApp.isLogin) {
      if (mTaskRevive == null || !mTaskRevive.getStatus().equals(AbstractAsyncTask.Status.RUNNING)) {
        mTaskRevive = new TaskRevive(context, member);
        mTaskRevive.executeOnExecutor(AbstractAsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
      }
    }
  }

  public class TaskRevive extends AbstractAsyncTask<Void, Void, Boolean> {
    private Context context;
    private Member mMember;

    private boolean isSameNetwork = true;

    public TaskRevive(Context context, Member member) {
      this.context = context;
      this.mMember = member;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
      if (!isSameNetwork) {
        return false;
      }
      Boolean connected = false;
      final String currentHost = HelperLogin.getHost(mMember);
      String mParams = ParamAiDataLogin.getAiCloudReviveParam(mMember.getSid());
      try {
        WebTools mWeb = new WebTools(context, 5000);
        if (((AiDataApp) context.getApplicationContext()).useSSLConnection) {
          mWeb.setUrl(currentHost, "/portal/apis/login.cgi").actHttps("", mParams);
        } else {
          mWeb.setUrl(currentHost, "/portal/apis/login.cgi").actHttp("", mParams);
        }
        // Both 200 and 301 count as a live session; any other status, or any exception, leaves
        // connected false.
        if (mWeb.getResponseStatus() == 200 || mWeb.getResponseStatus() == 301) {
          connected = true;
        }
      } catch (ExceptionInInitializerError e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return connected;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      // A cancelled task resets the count and starts no retry.
      if (isCancelled()) {
        mTryCount = 0;
      } else {
        if (!result) {
          // Up to ten retries follow the first failure, eleven attempts in all: the count climbs
          // from 0 to 10, and a failure seen at 10 opens the launcher.
          if (mTryCount < 10) {
            mTryCount++;
            mTaskRevive = new TaskRevive(context, mMember);
            mTaskRevive.executeOnExecutor(AbstractAsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
          } else {
            mTryCount = 0;
            // The context must be an Activity or this cast throws ClassCastException; the flags
            // clear the existing task so the launcher starts alone.
            Intent intent = new Intent((Activity) context, LauncherActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
          }
        } else {
          mTryCount = 0;
        }
      }
    }
  }

  @SuppressLint("TrulyRandom")
  public static final void trustAllHosts(HttpsURLConnection https) {
    try {
      TrustManager[] trustAllCerts = new TrustManager[]{new VelvezaX509TrustManager(null)};

      SSLContext sc = SSLContext.getInstance("TLS");
      sc.init(null, trustAllCerts, new SecureRandom());
      https.setSSLSocketFactory(sc.getSocketFactory());
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  private void showReconnectionDialog(final Context context, String msg) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(null);
    builder.setMessage(msg);
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent((Activity) context, CloudActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
      }
    });
    // A dialog still showing is dismissed so only the latest message stays; the new one cannot be
    // cancelled, so the user must press OK, which opens CloudActivity on a cleared task.
    if (mDialog != null && mDialog.isShowing()) {
      mDialog.dismiss();
    }
    builder.setCancelable(false);
    mDialog = builder.create();
    mDialog.show();
  }

  public void cancelDialog() {
    if (mDialog != null && mDialog.isShowing()) {
      mDialog.dismiss();
    }
  }

  private class TaskCheckConnectionValid extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private Member mMember;

    public TaskCheckConnectionValid(Context context, Member member) {
      this.context = context;
      this.mMember = member;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      HttpURLConnection conn;
      try {
        // With no member there is nothing to probe, so the connection counts as valid.
        if (mMember == null) {
          return true;
        }
        // getSSLOnly picks the scheme by a case-insensitive "true", and the URL is just scheme
        // plus host.
        String mURL = (mMember.getSSLOnly().equalsIgnoreCase("true") ? "https://" : "http://")
            + HelperLogin.getHost(mMember);
        URL connURL = new URL(mURL);
        if (mMember.getSSLOnly().equalsIgnoreCase("true")) {
          HttpsURLConnection https = (HttpsURLConnection) connURL.openConnection();
          trustAllHosts(https);
          // ALLOW_ALL_HOSTNAME_VERIFIER accepts any host name in the server certificate.
          https.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
          conn = https;
        } else {
          conn = (HttpURLConnection) connURL.openConnection();
        }
        conn.setConnectTimeout(10000);
        conn.setRequestMethod("GET");
        // Only 200 counts as valid; any other code, or a URL, protocol or I/O error caught below,
        // returns false and opens the launcher.
        if (conn.getResponseCode() != 200) {
          return false;
        }
        return true;
      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (ProtocolException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      return false;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      if (!result) {
        Intent intent = new Intent((Activity) context, LauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
      }
    }
  }
}
