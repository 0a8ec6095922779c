/*
 * startRevive stores the context, NAS url and sid, then schedules mRevive on a main-looper
 * Handler. Each run calls the revive endpoint and, from its callback, schedules the next run. A
 * session-ended reply instead hands off to signInAgain, whose login callback calls startRevive
 * with the fresh sid, so the cycle continues only if that login succeeds. stopRevive removes any
 * pending run.
 */
package com.velveza.aidata.phone.utility.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.ezsync.cgis.RetrofitFactory;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.module.api.RetAiDataErrorMsg;
import com.velveza.aidata.phone.utility.cgi.FileExplorerCgiService;
import com.velveza.library.login.LoginTool;
import com.velveza.library.login.Server;
import com.velveza.library.login.User;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the NAS session alive: revives it on login.cgi every REVIVE_PERIOD_MS; when the NAS says the
 * session has ended (5000) it signs in again and broadcasts "server_list_filter" / "revive" with the
 * member holding the new sid.
 */
public class HelperRevive {
    public static final long REVIVE_PERIOD_MS = 5 * 60 * 1000;
    private static HelperRevive mInstance;
    /**
     * Built on the main looper, so every scheduled run starts on the main thread, while
     * postDelayed may be called from any thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private String mUrl;
    private String mSid;

    public static HelperRevive getInstance() {
        if (mInstance == null) {
            mInstance = new HelperRevive();
        }
        return mInstance;
    }

    public void startRevive(Context context, String url, String sid) {
        mContext = context.getApplicationContext();
        mUrl = url;
        mSid = sid;
        // Removing first keeps at most one pending run when startRevive is called again.
        mHandler.removeCallbacks(mRevive);
        mHandler.postDelayed(mRevive, REVIVE_PERIOD_MS);
    }

    public void stopRevive() {
        mHandler.removeCallbacks(mRevive);
    }

    private final Runnable mRevive = new Runnable() {
        @Override
        public void run() {
            RetrofitFactory.createRetrofit(mUrl, FileExplorerCgiService.class).reviveSession(FileExplorerCgiService.REVIVE, mSid)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // Retrofit gives a null body for non-2xx responses; the resulting
                                // exception lands in the catch, and the next run is still
                                // scheduled.
                                JSONObject reply = new JSONObject(response.body().string());
                                // Only a reply with success false and the LoginTimeOut code
                                // triggers a re-login; any other reply just keeps the timer going.
                                if (!reply.optBoolean("success") && reply.optInt("error_code") == RetAiDataErrorMsg.ErrCode.LoginTimeOut.getValue()) {
                                    signInAgain();
                                    // Returning skips the reschedule; if the login then fails,
                                    // onFailed does nothing and reviving stops.
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mHandler.postDelayed(mRevive, REVIVE_PERIOD_MS);
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A network failure keeps the cycle running with the same sid.
                            mHandler.postDelayed(mRevive, REVIVE_PERIOD_MS);
                        }
                    });
        }
    };

    private void signInAgain() {
        final Member member = AiDataApp.getCurrentMember();
        final LoginTool loginTool = new LoginTool(mContext);
        // getUploadServer returns an empty Server when no saved row matches the member's host id
        // and account.
        Server server = loginTool.getUploadServer(member.getHostId(), member.getAcct());
        loginTool.setOnLoginListener(new LoginTool.OnLoginListener() {
            @Override
            public void onLogon(Server server) {
                // The default LoginTool stores the new sid in User before calling onLogon, which
                // runs on LoginTool's worker thread.
                member.setSid(User.getSid());
                startRevive(mContext, mUrl, User.getSid());
                Intent intent = new Intent("server_list_filter");
                intent.putExtra("action", "revive");
                intent.putExtra("member", member);
                mContext.sendBroadcast(intent);
            }

            @Override
            public void onServerUpdate(String hostId, String account) {
            }

            @Override
            public void onFailed() {
            }
        });
        loginTool.parallelLogin(mContext, server, null, "", "");
    }
}
