/*
 * parallelLogin starts a worker thread that builds candidate host:port strings and sends a login
 * GET to each in turn. An exception moves on to the next host, and the first parsed reply ends the
 * walk. A successful reply goes to logon, which copies it into the Server and the session statics
 * and saves the server for the default session. A failed one goes to failed, which posts a toast
 * and calls onFailed. readAllServerTable and saveServer map Server fields to ServerListDB columns,
 * joining arrays with SEPARATOR and passing passwords through Des3.
 */
package com.velveza.library.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import as.arc.tools.des3.Des3;

import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.module.api.RetAiDataErrorMsg;
import com.velveza.library.asustorfileaccess.ErrorDefine;
import com.velveza.library.login.upload.UploadUser;
import com.velveza.library.login.upload.UploadWebServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Signs in to a NAS on /portal/apis/login.cgi, trying the addresses it knows for it one after another,
 * and keeps the result: the session in User and WebServer (UploadUser and UploadWebServer for the upload
 * session), the server in ServerListDB.
 */
public class LoginTool {
    private static final String LOGIN_CGI = "/portal/apis/login.cgi";
    /**
     * Appended to a cloud id to form the DNS name that candidateHosts resolves.
     */
    private static final String DDNS_DOMAIN = ".myasustor.com";
    /**
     * Joins array elements in one text column; an element that contains it would come back split
     * in two.
     */
    private static final String SEPARATOR = "__,__";

    /**
     * Static and shared by every LoginTool; set from the reply's version on each default-session
     * logon.
     */
    public static String mNasAppVersion;

    private Context mContext;
    /**
     * Selects the session holders: UploadUser and UploadWebServer when true, User and WebServer
     * otherwise.
     */
    private boolean mUpload;
    private OnLoginListener mListener;

    public interface OnLoginListener {
        void onLogon(Server server);

        void onServerUpdate(String hostId, String account);

        void onFailed();
    }

    public LoginTool(Context context) {
        this(context, false);
    }

    public LoginTool(Context context, boolean upload) {
        mContext = context.getApplicationContext();
        mUpload = upload;
    }

    public void setOnLoginListener(OnLoginListener listener) {
        mListener = listener;
    }

    public void runLoginTask(Context context, Define.loginAct act, Object task, Server server, boolean showError,
                             Class<?> target, String extra, String notify) {
        parallelLogin(context, server, target, extra, notify);
    }

    public void parallelLogin(Context context, final Server server, Class<?> target, String extra, String notify) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reported when no host gave a parseable reply.
                int errorCode = ErrorDefine.errorCode_9000;
                // candidateHosts runs here because it may do a DNS lookup, which Android forbids
                // on the main thread.
                for (String host : candidateHosts(server)) {
                    String scheme = "true".equalsIgnoreCase(server.getForceSSL()) ? "https://" : "http://";
                    try {
                        // Account and password are form-encoded as UTF-8, so a space becomes "+"
                        // and "&" becomes "%26".
                        JSONObject reply = new JSONObject(get(scheme + host + LOGIN_CGI + "?act=login&account="
                                + URLEncoder.encode(server.getAccount(), "UTF-8") + "&password="
                                + URLEncoder.encode(server.getPassword(), "UTF-8")));
                        if (reply.optBoolean("success", false)) {
                            logon(server, scheme + host, reply);
                            return;
                        }
                        // A parsed reply that reports failure ends the walk, so a wrong password
                        // is not retried on other addresses; its error_code replaces the default
                        // when present.
                        errorCode = reply.optInt("error_code", errorCode);
                        break;
                    } catch (Exception e) {
                        // Connection errors, HTTP error statuses and non-JSON bodies fall through
                        // to the next host, keeping the last error code.
                        e.printStackTrace();
                    }
                }
                // Reached when every host threw or one replied with failure; an empty candidate
                // list also ends here, with the default code.
                failed(errorCode);
            }
        }).start();
    }

    private ArrayList<String> candidateHosts(Server server) {
        // An empty or missing port defaults to 8001 when forceSSL is "true", and to 8000
        // otherwise.
        String port = server.getPort() == null || server.getPort().equals("")
                ? ("true".equalsIgnoreCase(server.getForceSSL()) ? "8001" : "8000") : server.getPort();
        ArrayList<String> hosts = new ArrayList<String>();
        String show = server.getShow() == null ? "" : server.getShow();
        if (Server.LOGINTYPE.CLOUD.name().equals(server.getLoginType()) || !show.contains(".")) {
            String cloudId = server.getCloudId() == null || server.getCloudId().equals("") ? show : server.getCloudId();
            // Written back so that the id is saved with the server after logon.
            server.setCloudId(cloudId);
            try {
                // A failed lookup adds nothing, leaving only the LAN addresses to try.
                hosts.add(InetAddress.getByName(cloudId + DDNS_DOMAIN).getHostAddress() + ":" + port);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            hosts.add(show.contains(":") ? show : show + ":" + port);
        }
        for (String ip : server.getIpArray()) {
            // Empty entries and duplicates of an already listed host:port are skipped, so the
            // first host is not tried twice.
            if (!ip.equals("") && !hosts.contains(ip + ":" + port)) {
                hosts.add(ip + ":" + port);
            }
        }
        return hosts;
    }

    private void logon(Server server, String url, JSONObject reply) {
        // Missing keys set null, except hostid, which keeps the current mac.
        server.setServerName(reply.optString("hostname", null));
        server.setVersion(reply.optString("version", null));
        server.setMac(reply.optString("hostid", server.getMac()));
        server.setSerial(reply.optString("serial", null));
        server.setWanIp(reply.optString("wanip", null));
        server.setDDNS(reply.optString("ddns", null));
        server.setIpArray(toArray(reply.optJSONArray("iparray")));
        server.setMacArray(toArray(reply.optJSONArray("macarray")));
        // Copies every reply key, sid included, into config as text; arrays are stored in their
        // JSON form.
        Iterator<String> keys = reply.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            server.config.put(key, reply.optString(key));
        }
        String sid = reply.optString("sid");
        // The upload session is kept apart and never saved; the default session also fills User
        // and WebServer and is written to ServerListDB.
        if (mUpload) {
            UploadUser.sid = sid;
            UploadUser.hostId = server.getMac();
            UploadUser.account = server.getAccount();
            UploadWebServer.ipUrl = url;
        } else {
            User.sid = sid;
            User.hostId = server.getMac();
            User.serverName = server.getServerName();
            User.account = server.getAccount();
            User.port = url.substring(url.lastIndexOf(':') + 1);
            WebServer.ipUrl = url;
            WebServer.ipPort = url.substring(url.indexOf("//") + 2);
            mNasAppVersion = server.getVersion();
            saveServer(server);
        }
        if (mListener != null) {
            // Called on the worker thread, so listeners that touch views must post to the main
            // thread.
            mListener.onLogon(server);
        }
    }

    private void failed(final int errorCode) {
        // A Toast needs a Looper, hence the post; an empty mapped message falls back to
        // msg_connect_error.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String message = RetAiDataErrorMsg.getErrorMsg(mContext, errorCode);
                Toast.makeText(mContext, message.equals("") ? mContext.getString(R.string.msg_connect_error) : message,
                        Toast.LENGTH_LONG).show();
            }
        });
        // onFailed runs on the worker thread right away, possibly before the toast shows.
        if (mListener != null) {
            mListener.onFailed();
        }
    }

    public void doLogout(Context context, final String sid) {
        final String url = mUpload ? UploadWebServer.getRedirectedUrl() : WebServer.getIpUrl();
        // With no sid or no known URL nothing is sent, and the upload sid is left as it was.
        if (sid == null || url == null) {
            return;
        }
        // Fire-and-forget on its own thread: the reply is ignored and errors are only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    get(url + LOGIN_CGI + "?act=logout&sid=" + sid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Only the upload sid is cleared here; User.sid keeps its value.
        if (mUpload) {
            UploadUser.sid = null;
        }
    }

    public Server getUploadServer(String hostId, String account) {
        for (Server server : readAllServerTable()) {
            // Host id and account match case-insensitively; with no match, an empty Server comes
            // back instead of null.
            if (server.getMac().equalsIgnoreCase(hostId) && server.getAccount().equalsIgnoreCase(account)) {
                return server;
            }
        }
        return new Server();
    }

    /**
     * Reads every row on the calling thread, decoding each password.
     */
    public ArrayList<Server> readAllServerTable() {
        ArrayList<Server> servers = new ArrayList<Server>();
        SQLiteDatabase db = new ServerListDB(mContext).getReadableDatabase();
        Cursor cursor = db.query(ServerListDB.TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            Server server = new Server();
            server.setShow(cursor.getString(cursor.getColumnIndex("_name")));
            server.setAccount(cursor.getString(cursor.getColumnIndex("_account")));
            server.setPassword(decode(cursor.getString(cursor.getColumnIndex("_password"))));
            server.setPort(cursor.getString(cursor.getColumnIndex("_port")));
            server.setForceSSL(cursor.getString(cursor.getColumnIndex("_forceSSL")));
            server.setDDNS(cursor.getString(cursor.getColumnIndex("_ddns")));
            server.setMac(cursor.getString(cursor.getColumnIndex("_macAddr")));
            server.setWanIp(cursor.getString(cursor.getColumnIndex("_wanIp")));
            server.setServerName(cursor.getString(cursor.getColumnIndex("_serverName")));
            server.setIpArray(convertStringToArray(cursor.getString(cursor.getColumnIndex("_ipArray"))));
            server.setMacArray(convertStringToArray(cursor.getString(cursor.getColumnIndex("_macArray"))));
            server.setSerial(cursor.getString(cursor.getColumnIndex("_serial")));
            server.setWowUsername(cursor.getString(cursor.getColumnIndex("_wow_username")));
            server.setWowPwd(cursor.getString(cursor.getColumnIndex("_wow_pwd")));
            server.setCloudId(cursor.getString(cursor.getColumnIndex("_cloudId")));
            server.setDescri(cursor.getString(cursor.getColumnIndex("_descri")));
            server.setNotifySwitch(cursor.getString(cursor.getColumnIndex("_notifySwitch")));
            server.setLoginType(cursor.getString(cursor.getColumnIndex("_loginType")));
            server.setPassport(cursor.getString(cursor.getColumnIndex("_passport")));
            server.setVersion(cursor.getString(cursor.getColumnIndex("_version")));
            servers.add(server);
        }
        cursor.close();
        db.close();
        return servers;
    }

    private void saveServer(Server server) {
        ContentValues values = new ContentValues();
        values.put("_name", server.getShow());
        values.put("_account", server.getAccount());
        // If Des3 throws, the password is stored as given.
        values.put("_password", encode(server.getPassword()));
        values.put("_port", server.getPort());
        values.put("_forceSSL", server.getForceSSL());
        values.put("_ddns", server.getDDNS());
        values.put("_macAddr", server.getMac());
        values.put("_wanIp", server.getWanIp());
        values.put("_serverName", server.getServerName());
        values.put("_ipArray", convertArrayToString(server.getIpArray()));
        values.put("_macArray", convertArrayToString(server.getMacArray()));
        values.put("_serial", server.getSerial());
        values.put("_wow_username", server.getWowUsername());
        values.put("_wow_pwd", server.getWowPwd());
        values.put("_cloudId", server.getCloudId());
        values.put("_descri", server.getDescri());
        values.put("_notifySwitch", server.getNotifySwitch());
        values.put("_loginType", server.getLoginType());
        values.put("_passport", server.getPassport());
        values.put("_version", server.getVersion());
        SQLiteDatabase db = new ServerListDB(mContext).getWritableDatabase();
        // insert adds a row on each call and returns -1 rather than throwing when a table
        // constraint rejects it.
        db.insert(ServerListDB.TABLE_NAME, null, values);
        db.close();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // HTTPS connections get a TLS context built on VelvezaX509TrustManager; plain HTTP keeps
        // the defaults.
        if (connection instanceof HttpsURLConnection) {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new VelvezaX509TrustManager(null)}, new java.security.SecureRandom());
            ((HttpsURLConnection) connection).setSSLSocketFactory(sc.getSocketFactory());
        }
        // Allows 10 s to connect and 30 s for each read wait.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        // Throws for HTTP error statuses, which parallelLogin treats like a network error.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        connection.disconnect();
        // The whole body is buffered, then decoded as UTF-8.
        return out.toString("UTF-8");
    }

    private static String[] toArray(JSONArray array) {
        // A missing array becomes an empty one, never null.
        if (array == null) {
            return new String[0];
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    private static String encode(String pw) {
        try {
            return pw == null ? null : Des3.encode(pw);
        } catch (Exception e) {
            return pw;
        }
    }

    private static String decode(String pw) {
        try {
            return pw == null ? null : Des3.decode(pw);
        } catch (Exception e) {
            return pw;
        }
    }

    public static String convertArrayToString(String[] array) {
        StringBuilder result = new StringBuilder();
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                result.append(i == 0 ? "" : SEPARATOR).append(array[i]);
            }
        }
        return result.toString();
    }

    public static String[] convertStringToArray(String string) {
        if (string == null || string.equals("")) {
            return new String[0];
        }
        // The separator has no regex metacharacters, and split drops trailing empty elements.
        return string.split(SEPARATOR);
    }

    /**
     * Whether the firmware version current ("3.5.0.R001") is minVersion or later; numbers compare as
     * numbers, the build tag part by text.
     */
    public static boolean isValidAdmVersion(String minVersion, String current) {
        // Either version being null gives false.
        if (current == null || minVersion == null) {
            return false;
        }
        String[] min = minVersion.split("\\.");
        String[] cur = current.split("\\.");
        // Comparing "3.5.0.R001" against "3.4.2": 3 equals 3, then 5 beats 4, so the result is
        // true. A part that does not parse on either side is compared as text, ignoring case.
        for (int i = 0; i < Math.min(min.length, cur.length); i++) {
            int compare;
            try {
                compare = Integer.valueOf(Integer.parseInt(cur[i])).compareTo(Integer.parseInt(min[i]));
            } catch (NumberFormatException e) {
                compare = cur[i].compareToIgnoreCase(min[i]);
            }
            if (compare != 0) {
                return compare > 0;
            }
        }
        // When all shared parts are equal, current needs at least as many parts as minVersion, so
        // "3.5" against "3.5.0" is false.
        return cur.length >= min.length;
    }
}
