/*
 * Logs a saved Member into its server through LoginTool and, on success, rebuilds and stores the
 * member. initLibraryLogin finds the matching stored Server by account and host id, or builds one
 * from the member, installs either the default listener or the caller's, then starts one of two
 * login paths. The default onLogon saves the server data through setLoginByAiData, records the
 * member as current, and opens FileIndexActivity on the main thread. The mMember field is shared
 * between the start of the login and the later callbacks, and setLoginByAiData may replace it.
 */
package com.velveza.aidata.phone.utility.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import as.arc.tools.des3.Des3;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.activity.cloud.FileIndexActivity;
import com.velveza.aidata.phone.enumeration.EnumAct;
import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.helper.db.DBMember;
import com.velveza.library.login.Define;
import com.velveza.library.login.LoginTool;
import com.velveza.library.login.Server;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;

import java.util.ArrayList;

public class HelperLoginFromLibrary {

    // Des3 decode password
    private String DECODE_PW(String aesPW) {
        Des3.createSecretKey();
        try {
            aesPW = Des3.decode(aesPW);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aesPW;
    }

    // Des3 encode password
    private String ENCODE_PW(String rawPW) {
        try {
            rawPW = Des3.encode(rawPW);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawPW;
    }

    /**
     * Set to the member passed to initLibraryLogin and replaced by a fresh Member in
     * setLoginByAiData unless updateInfo is true, so callbacks read whichever member was set most
     * recently.
     */
    private Member mMember;

    public interface OnLoginListener extends LoginTool.OnLoginListener {
        void onMemberCheck(Member member);
    }

    public void initLibraryLogin(final Context context, Member member) {
        initLibraryLogin(context, member, null);
    }

    public void initLibraryLogin(final Context context, Member member, OnLoginListener loginListener) {

        final LoginTool loginTool = new LoginTool(context);
        final Context applicationContext = context.getApplicationContext();
        mMember = member;

        if (loginListener == null) {
            loginTool.setOnLoginListener(new LoginTool.OnLoginListener() {
                @Override
                public void onLogon(Server nasServer) {
                    // The two-argument form passes updateInfo false, so mMember is rebuilt from
                    // the server before it is made current and sent to the activity.
                    setLoginByAiData(context, nasServer);

                    AiDataApp app = (AiDataApp) context.getApplicationContext();
                    app.useSSLConnection = WebServer.getIpUrl().startsWith("https");

                    AiDataApp.setCurrentMember(mMember);
                    // Posting to the main looper makes startActivity and startRevive run on the UI
                    // thread, whatever thread delivers onLogon.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Intent targetIntent = new Intent(context, FileIndexActivity.class);
                            targetIntent.putExtra("cloud_type", EnumAct.CloudFromVelveza.getValue());
                            targetIntent.putExtra("member", mMember);
                            context.startActivity(targetIntent);
                            HelperRevive.getInstance().startRevive(context, WebServer.getRedirectedUrl(), mMember.getSid());
                        }
                    });
                }

                @Override
                public void onServerUpdate(String hostID, String account) {
                    ArrayList<Server> servers = loginTool.readAllServerTable();
                    Server updateServer = new Server();
                    // No break, so when several rows match the last one wins; with no match an
                    // empty Server is passed on.
                    for (Server s : servers) {
                        if (s.getAccount().equalsIgnoreCase(account) && s.getMac().equalsIgnoreCase(hostID)) {
                            updateServer = s;
                        }
                    }
                    // updateInfo true updates the existing mMember in place instead of creating a
                    // new one.
                    setLoginByAiData(applicationContext, updateServer, true);
                }

                @Override
                public void onFailed() {
                }
            });
        } else {
            loginTool.setOnLoginListener(loginListener);
            // A caller-supplied listener is told about the member before the login starts and
            // takes over all callbacks, so none of the default saving or navigation happens.
            loginListener.onMemberCheck(member);
        }

        ArrayList<Server> servers = loginTool.readAllServerTable();
        Server theServer = null;
        for (Server s : servers) {
            if (s.getAccount().equalsIgnoreCase(member.getAcct()) && s.getMac().equalsIgnoreCase(member.getHostId())) {
                // An empty passport on the member clears the stored server's passport; a null
                // passport leaves it as it is.
                if (member.getPassport() != null && member.getPassport().equalsIgnoreCase("")) {
                    s.setPassport("");
                }
                theServer = s;
            }
        }
        // No stored server matched, so one is built from the member, decoding its saved password
        // and turning the auto sign-in text true into 1, anything else into 0.
        if (theServer == null) {
            theServer = new Server();

            theServer.setCloudId(member.getCloudId());
            theServer.setAccount(member.getAcct());
            theServer.setPassword(DECODE_PW(member.getPw()));
            theServer.setForceSSL(member.getSSLOnly());
            theServer.setIpArray(LoginTool.convertStringToArray(member.getIpArray()));
            theServer.setMac(member.getHostId());
            theServer.setSerial(member.getSerial());
            theServer.setShow(member.getHost());
            theServer.setName(member.getUserName());
            theServer.setDescri(member.getDescription());
            theServer.setPort(member.getShowPort());
            theServer.setNotifySwitch(Boolean.parseBoolean(member.getAutoSignin()) ? "1" : "0");
            theServer.setLoginType(member.getLoginType());
            theServer.setPassport(member.getPassport());

        }

        // A server with no serial goes through runLoginTask with the general action; one with a
        // serial uses parallelLogin.
        if (theServer.getSerial() == null) {
            loginTool.runLoginTask(
                    context,
                    Define.loginAct.GENERAL,
                    null,
                    theServer,
                    true,
                    FileIndexActivity.class,
                    "",
                    "0");
        } else {
            loginTool.parallelLogin(
                    context,
                    theServer,
                    FileIndexActivity.class,
                    "",
                    "");
        }
    }


    private void setLoginByAiData(Context context, Server server) {
        setLoginByAiData(context, server, false);
    }

    private void setLoginByAiData(Context context, Server server, boolean updateInfo) {
        // The server settings and version are copied into HelperLogin's statics first, so other
        // code can read them once this login completes.
        HelperLogin.buildUpNASConfig(server);
        HelperLogin.setVersion(server.getVersion());
        if (!updateInfo) {
            mMember = new Member(EnumMember.Type.Velveza);
        }
        mMember.setAcct(server.getAccount());
        if (server.getServerName() == null) {
            mMember.setUserName("default server");
        } else {
            mMember.setUserName(server.getServerName());
        }
        // The host is the URL the login used with the scheme removed, and the SSL-only flag comes
        // from whether that same URL starts with https.
        String host = WebServer.getIpUrl().replace("http://", "")
                .replace("https://", "");
        mMember.setPassport(server.getPassport());
        // The password is stored Des3-encoded, matching the DECODE_PW call used when the member is
        // turned back into a Server.
        mMember.setPw(ENCODE_PW(server.getPassword()));
        mMember.setSid(User.getSid());
        mMember.setHost(host);
        mMember.setCloudId(server.getCloudId());
        mMember.setDDNS(server.getDDNS());
        mMember.setWanIp(server.getWanIp());
        mMember.setIpArray(LoginTool.convertArrayToString(server.getIpArray()));
        mMember.setMacArray(LoginTool.convertArrayToString(server.getMacArray()));
        mMember.setDescription(server.getDescri());
        mMember.setHostId(User.getHostId());
        mMember.setServerName(User.getServerName());
        mMember.setSSLOnly(WebServer.getIpUrl().startsWith("https") ? "true" : "false");
        mMember.setPort(server.getPort());
        mMember.setAutoSignin(
                (server.getNotifySwitch().equalsIgnoreCase("1")) ?
                        "true" : "false");
        mMember.setShowPort(server.getPort());
        mMember.setWowUsername(server.getWowUsername());
        mMember.setWowPassword(server.getWowPwd());
        mMember.setSerial(server.getSerial());
        // The member is saved only when it has a non-empty host id, and it takes the id returned
        // by DBMember.add.
        if (mMember.getHostId() != null && !mMember.getHostId().equalsIgnoreCase("")) {
            DBMember dbHelper = new DBMember(context);
            long result = dbHelper.add(mMember);
            mMember.setId(result);
            // With auto sign-in on, the cloud type, host id and account are kept in shared
            // preferences so this member can be found again later.
            if (mMember.getAutoSignin().equals("true")) {
                context.getSharedPreferences("AUTO_SIGNIN_PREF", Context.MODE_PRIVATE).edit()
                        .putString("cloud", EnumMember.Type.Velveza.name())
                        .putString("hostId", mMember.getHostId())
                        .putString("account", mMember.getAcct()).apply();
            }
        }
    }

}
