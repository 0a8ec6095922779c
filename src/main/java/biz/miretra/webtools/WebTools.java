/*
 * Wraps one HTTP target (host plus path) and sends GET and POST requests to it over HTTP or HTTPS,
 * keeping the last response body and status for the caller to read afterwards. A caller first sets
 * the target with setUrl, then calls one of the act methods, then reads getResponse or
 * getResponseStatus, and may call close to release the response entity. The POST paths share one
 * HttpContext holding a cookie store, so cookies set by one POST are sent with later POSTs on the
 * same instance; actGet builds its client without that context. Static helpers check whether a URL
 * opens an HTTP connection and fetch a raw stream.
 */
package biz.miretra.webtools;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import biz.miretra.webtools.WebUtils.ContentType;
import biz.miretra.webtools.WebUtils.WebStatus;

import com.velveza.library.login.VelvezaX509TrustManager;

public class WebTools {
    public static String TAG = "Acme's Web Tool";
    public Context mContext;
    private String mResponse;
    private HttpResponse mHttpResponse;
    private HttpContext mHttpContext;
    private HttpParams mHttpParams;
    /**
     * Starts empty so that any request made before setUrl fails in checkHostNameNotNull.
     */
    private String mHostName = "";

    /**
     * Each instance gets its own cookie store, RFC 2109 cookie parsing, and the default connect
     * and socket timeouts from WebUtils.
     */
    public WebTools(Context context) {
        mContext = context;
        mHttpContext = new BasicHttpContext();
        mHttpContext.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());
        mHttpParams = new BasicHttpParams();
        mHttpParams.setParameter(ClientPNames.COOKIE_POLICY, "rfc2109");
        HttpConnectionParams.setConnectionTimeout(mHttpParams, WebUtils.CONNECT_TIME);
        HttpConnectionParams.setSoTimeout(mHttpParams, WebUtils.SOCKET_TIME);
    }

    /**
     * Uses the one timeout value for both the connect timeout and the socket read timeout.
     */
    public WebTools(Context context, int timeout) {
        mContext = context;
        mHttpContext = new BasicHttpContext();
        mHttpContext.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());
        mHttpParams = new BasicHttpParams();
        mHttpParams.setParameter(ClientPNames.COOKIE_POLICY, "rfc2109");
        HttpConnectionParams.setConnectionTimeout(mHttpParams, timeout);
        HttpConnectionParams.setSoTimeout(mHttpParams, timeout);
    }

    /**
     * Joins the host and each path piece with no separator, so setUrl("host", "/a", "/b") gives
     * "host/a/b"; the scheme is added later by the request method, so the host must not include
     * one.
     */
    public WebTools setUrl(String _hostname, String... path) {
        mHostName = _hostname;
        // A call with no path arguments passes an empty array, so this check only matters when
        // null is passed explicitly.
        if (path != null) {
            for (String _path : path) {
                mHostName += _path;
            }
        }
        return this;
    }


    public String getResponse() {
        return mResponse;
    }

    /**
     * Throws until a request has stored a response, including after a request that failed, because
     * every request method clears mHttpResponse first.
     */
    public int getResponseStatus() {
        if (mHttpResponse == null) {
            throw new ExceptionInInitializerError(mContext.getString(R.string.exce_after_connect));
        }
        return mHttpResponse.getStatusLine().getStatusCode();
    }

    private void checkHostNameNotNull() {
        if (mHostName == null || mHostName.equals("")) {
            throw new ExceptionInInitializerError(mContext.getString(R.string.exce_init_set_url));
        }
    }

    /**
     * Sends a plain HTTP GET and returns GetSuccess, GetFail or ConnectFail; queryString must not
     * be null, since it is compared with equals.
     */
    public WebStatus actGet(String queryString) {
        checkHostNameNotNull();
        // Clearing both results first means a failed call never leaves the previous response
        // visible.
        mResponse = null;
        mHttpResponse = null;
        Log.i(TAG, "mHostName : " + mHostName);
        Log.i(TAG, "queryString : " + queryString);
        String targetUrl = "http://" + mHostName;
        if (!queryString.equals("")) {
            // Only spaces are encoded, so "a=b c" becomes "?a=b%20c"; any other reserved
            // characters are passed through as given.
            targetUrl += "?" + queryString.replace(" ", "%20");
        }
        WebStatus status = checkConnection(targetUrl);
        if (status.equals(WebStatus.ConnectFail)) {
            Log.i(TAG, "WebStatus ConnectFail");
        } else {
            Log.i(TAG, targetUrl);
            HttpGet httpGet = new HttpGet(targetUrl);
            // This client runs without mHttpContext, so the stored cookies are neither sent nor
            // updated by GET requests.
            DefaultHttpClient httpClient = new DefaultHttpClient(mHttpParams);
            try {
                mHttpResponse = httpClient.execute(httpGet);
                if (mHttpResponse != null) {
                    Log.i(TAG, "getEntity : " + mHttpResponse.getEntity());
                    mResponse = EntityUtils.toString(mHttpResponse.getEntity(), "UTF-8");
                    Log.i(TAG, "mResponse : " + mResponse);
                    status = WebStatus.GetSuccess;
                }
            } catch (ClientProtocolException e) {
                status = WebStatus.GetFail;
            } catch (IOException e) {
                status = WebStatus.GetFail;
            }
        }
        return status;
    }

    public WebStatus actPost(String postData) {
        return actPost(ContentType.Json, postData);
    }

    /**
     * Posts to the bare target with no query string.
     */
    public WebStatus actPost(ContentType type, String json) {
        return actHttp(type, json, "");
    }

    /**
     * The first argument is sent as the request body with the Encode content type.
     */
    public WebStatus actHttp(String urlEncodeString, String queryString) {
        return webInvoke(false, ContentType.Encode, urlEncodeString, queryString);
    }

    public WebStatus actHttpExtract(String urlEncodeString, String queryString) {
        return webInvokeExtract(false, ContentType.Encode, urlEncodeString, queryString);
    }

    public WebStatus actHttp(ContentType type, String postData, String queryString) {
        return webInvoke(false, type, postData, queryString);
    }

    public WebStatus actHttps(String postData) {
        return actHttps(postData, "");
    }

    public WebStatus actHttps(String postData, String queryString) {
        return webInvoke(true, ContentType.Encode, postData, queryString);
    }

    public WebStatus actHttpsExtract(String postData, String queryString) {
        return webInvokeExtract(true, ContentType.Encode, postData, queryString);
    }

    /**
     * Shared POST path: builds the URL with the chosen scheme, checks it, posts postData as a
     * UTF-8 body and stores the body of the reply; the result is ConnectFail, GetFail or
     * GetSuccess.
     */
    private WebStatus webInvoke(boolean isSSL, ContentType type, String postData, String queryString) {
        checkHostNameNotNull();
        mResponse = null;
        mHttpResponse = null;
        // Starts as GetFail so that an exception thrown before checkConnection runs still reports
        // a failure.
        WebStatus status = WebStatus.GetFail;
        try {
            String targetUrl = (isSSL ? "https://" : "http://") + mHostName;
            if (!queryString.equals("")) {
                targetUrl += "?" + queryString.replace(" ", "%20");
            }
            status = checkConnection(targetUrl);
            if (!status.equals(WebStatus.ConnectFail)) {
                HttpPost httpPost = new HttpPost(targetUrl);
                httpPost.setHeader("Accept", WebUtils.HEADER_ACCEPT);
                httpPost.setHeader("Content-Type", type.toString());
                StringEntity entity;
                try {
                    entity = new StringEntity(postData, "UTF-8");
                } catch (java.nio.charset.UnsupportedCharsetException e) {
                    // An unsupported charset is rethrown unchecked instead of being reported as
                    // GetFail.
                    throw new RuntimeException("" + e.toString());
                }
                httpPost.setEntity(entity);
                // Both clients run with mHttpContext, so cookies received here are stored and sent
                // on later POST calls.
                mHttpResponse = isSSL ? WebSSLFactory.getHttpClient(mHttpParams).execute(httpPost, mHttpContext) : new DefaultHttpClient(mHttpParams).execute(httpPost, mHttpContext);
                if (mHttpResponse != null) {
                    mResponse = EntityUtils.toString(mHttpResponse.getEntity(), "UTF-8");
                    status = WebStatus.GetSuccess;
                }
            }
        } catch (ClientProtocolException e) {
            status = WebStatus.GetFail;
        } catch (IOException e) {
            status = WebStatus.GetFail;
        }
        return status;
    }

    /**
     * Like webInvoke, but the body is a form-encoded single field named "file" holding the given
     * text, rather than the raw string.
     */
    private WebStatus webInvokeExtract(boolean isSSL, ContentType type, String file, String queryString) {
        checkHostNameNotNull();
        mResponse = null;
        mHttpResponse = null;
        WebStatus status = WebStatus.GetFail;
        try {
            String targetUrl = (isSSL ? "https://" : "http://") + mHostName;
            if (!queryString.equals("")) {
                targetUrl += "?" + queryString.replace(" ", "%20");
            }
            status = checkConnection(targetUrl);
            if (!status.equals(WebStatus.ConnectFail)) {
                HttpPost httpPost = new HttpPost(targetUrl);
                httpPost.setHeader("Accept", WebUtils.HEADER_ACCEPT);
                httpPost.setHeader("Content-Type", type.toString());
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("file", file));
                // UrlEncodedFormEntity can throw UnsupportedEncodingException, which is an
                // IOException and so ends as GetFail below.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                mHttpResponse = isSSL ? WebSSLFactory.getHttpClient(mHttpParams).execute(httpPost, mHttpContext) : new DefaultHttpClient(mHttpParams).execute(httpPost, mHttpContext);
                if (mHttpResponse != null) {
                    mResponse = EntityUtils.toString(mHttpResponse.getEntity(), "UTF-8");
                    status = WebStatus.GetSuccess;
                }
            }
        } catch (ClientProtocolException e) {
            status = WebStatus.GetFail;
        } catch (IOException e) {
            status = WebStatus.GetFail;
        }
        return status;
    }

    /**
     * 如果網址 URL 開啟的不是 HTTP 連線，則返回 WebStatus.ConnectFail
     *
     * @param urlString
     * @return WebStatus
     */
    public static WebStatus checkConnection(String urlString) {
        // Only a connection object that is not an HttpURLConnection turns this into ConnectFail;
        // HttpsURLConnection is a subclass, so https URLs pass as well.
        WebStatus status = WebStatus.ConnectSuccess;
        try {
            URL url = new URL(urlString);
            // openConnection only creates the connection object and sends nothing, so reachability
            // of the server is not checked here.
            URLConnection conn = url.openConnection();
            if (!(conn instanceof HttpURLConnection)) {
                status = WebStatus.ConnectFail;
            }
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } catch (Throwable e) {
        }
        return status;
    }

    /**
     * 由網址取得輸入資料流
     *
     * @param urlPath
     */
    public final static InputStream getInputStream(String urlPath) {
        InputStream result = null;
        try {
            URL url = new URL(urlPath);
            URLConnection conn = url.openConnection();
            if (!(conn instanceof HttpURLConnection)) {
                throw new IOException("This URL Can't Connect!");
            }

            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            // Redirects are followed, so a 200 reached after a redirect also yields a stream.
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result = httpConn.getInputStream();
            }
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Puts a socket factory built on the given trust manager onto this one connection; on failure
     * the exception is printed and the connection keeps its existing factory.
     */
    public void trustAllHosts(HttpsURLConnection https) {
        final TrustManager[] trustAllCerts = new TrustManager[]{new VelvezaX509TrustManager(null)};

        // Give the trust manager to this connection only, not as the default for HttpsURLConnection
        final SSLContext sc;
        try {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new java.security.SecureRandom());
            https.setSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the cookie store for later POST calls, which lets two instances share one session.
     */
    public WebTools setCookie(BasicCookieStore cookie) {
        mHttpContext.setAttribute(ClientContext.COOKIE_STORE, cookie);
        return this;
    }

    public BasicCookieStore getCookie() {
        return (BasicCookieStore) mHttpContext.getAttribute(ClientContext.COOKIE_STORE);
    }

    /**
     * Empties the current store in place, so any other instance sharing this store loses its
     * cookies too.
     */
    public void clearCookie() {
        BasicCookieStore cookieStore = (BasicCookieStore) mHttpContext.getAttribute(ClientContext.COOKIE_STORE);
        cookieStore.clear();
    }

    /**
     * Does nothing when no response is stored; otherwise it consumes whatever remains of the
     * entity so the underlying connection can be released.
     */
    public void close() {
        if (mHttpResponse == null) {
            return;
        } else {
            HttpEntity httpEntity = mHttpResponse.getEntity();
            if (null != httpEntity) {
                try {
                    httpEntity.consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
