package biz.miretra.webtools;

import com.velveza.library.login.VelvezaX509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * An HttpClient for the NAS's https port, which trusts its self-signed certificate.
 */
public class WebSSLFactory {

	public static HttpClient getHttpClient(HttpParams params) {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[]{new VelvezaX509TrustManager(null)}, new SecureRandom());
			SSLSocketFactory sslFactory = new SSLSocketFactory(context, SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", WebUtils.HTTP_PORT, PlainSocketFactory.getSocketFactory()));
			registry.register(new Scheme("https", WebUtils.SSL_PORT, sslFactory));
			ClientConnectionManager manager = new ThreadSafeClientConnManager(registry);
			return new DefaultHttpClient(manager, params);
		} catch (Exception e) {
			return new DefaultHttpClient(params);
		}
	}
}
