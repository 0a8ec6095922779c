/*
 * Builds Retrofit service proxies over one shared OkHttpClient whose TLS setup uses
 * VelvezaX509TrustManager, with Gson conversion and callbacks posted to the main looper.
 * defineProgressDownloadClient derives a variant of that shared client whose responses report
 * download progress, and the variant can be passed to the three-argument createRetrofit.
 */
package com.velveza.aidata.phone.ezsync.cgis;

import com.velveza.library.login.VelvezaX509TrustManager;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services on the NAS at baseUrl ("http(s)://host:port"), trusting its self-signed certificate;
 * callbacks run on the main thread, as Retrofit's Android platform runs them.
 */
public class RetrofitFactory {
    /**
     * Each command is posted through a fresh Handler on the main looper, so Retrofit callbacks run
     * on the main thread.
     */
    private static final Executor MAIN = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * Created once when the class loads; clients made from newBuilder share its connection pool,
     * timeouts and TLS settings.
     */
    private static final OkHttpClient CLIENT = builder().build();

    public static <T> T createRetrofit(String baseUrl, Class<T> service) {
        return createRetrofit(baseUrl, service, CLIENT);
    }

    /**
     * Retrofit needs a base URL that ends in "/", hence the appended slash; a baseUrl that already
     * ends in one yields "//".
     */
    public static <T> T createRetrofit(String baseUrl, Class<T> service, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN)
                .build()
                .create(service);
    }

    public static OkHttpClient defineProgressDownloadClient(final ProgressResponseBodyDownload.OnProgressListener listener) {
        // As a network interceptor it wraps each body fetched from the network, so every download
        // through this client reports to the same listener.
        return CLIENT.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                return response.newBuilder()
                        .body(new ProgressResponseBodyDownload(response.body(), listener))
                        .build();
            }
        }).build();
    }

    private static OkHttpClient.Builder builder() {
        // Connecting gives up after 10 s; the 300 s read timeout applies to each wait for data,
        // not to the whole transfer.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS);
        try {
            X509TrustManager trustManager = new VelvezaX509TrustManager(null);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            builder.sslSocketFactory(context.getSocketFactory(), trustManager);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } catch (Exception e) {
            // If TLS setup throws, the builder is returned with whatever was set before the
            // failure, which includes at least the timeouts.
            e.printStackTrace();
        }
        return builder;
    }
}
