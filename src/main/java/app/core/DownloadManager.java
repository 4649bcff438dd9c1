/*
 * Singleton that performs asynchronous HTTP downloads with OkHttp and streams each response body
 * to a file. The shared client uses three-minute connect, read and write timeouts and a logging
 * interceptor. Its TLS socket factory and hostname verifier both defer to the platform defaults
 * through SystemTrustManager. downloadFile deletes any existing target, enqueues the request and
 * reports through DownloadListener: onProgress for every chunk written, and onComplete posted to
 * the main looper one second after the file is flushed. If the request, the HTTP status or the
 * copy fails, it deletes the partial file and calls onError.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载管理类
 */

public class DownloadManager {

    private static DownloadManager instance;
    private Handler mainHandler=new Handler(Looper.getMainLooper());
    /**
     * Built in a field initializer, so it is created once when the singleton is constructed; the
     * instance method and inner class it uses already have their enclosing instance at that point.
     */
    private final OkHttpClient httpClient = new OkHttpClient().newBuilder()
            .addInterceptor(new LogInterceptor("TGSDK", false))
            .connectTimeout(3L, TimeUnit.MINUTES)
            .readTimeout(3L, TimeUnit.MINUTES)
            .sslSocketFactory(createSslSocketFactory(), new SystemTrustManager())
            .hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Hostnames are checked exactly as HttpsURLConnection would check them by
                    // default.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            })
            .writeTimeout(3L, TimeUnit.MINUTES)
            .build();

    private DownloadManager() {
    }

    /**
     * Builds a TLS context whose only trust manager is a SystemTrustManager, so server
     * certificates are judged against the device's default trust store.
     */
    private SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory socketFactory=null;
        try{
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new TrustManager[]{new SystemTrustManager()}, new SecureRandom());
            socketFactory=ssl.getSocketFactory();
        }catch (Exception e){
        }
        return socketFactory;
    }

    /**
     * 使用系统默认的证书校验
     */
     class SystemTrustManager implements X509TrustManager {
        private final X509TrustManager delegate;

        /**
         * Passing a null KeyStore makes the default factory load the platform's built-in trust
         * store; the first X509TrustManager it offers becomes the delegate.
         */
        private SystemTrustManager() {
            X509TrustManager found = null;
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        found = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (Exception e) {
            }
            delegate = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Without a delegate every check throws, so handshakes are rejected rather than
            // accepted unchecked.
            if (delegate == null) {
                throw new CertificateException("No system trust manager");
            }
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Same rule as for client chains: no delegate means no server certificate is ever
            // accepted.
            if (delegate == null) {
                throw new CertificateException("No system trust manager");
            }
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // 返回受信任的发行者（证书颁发机构）
            return delegate == null ? new X509Certificate[0] : delegate.getAcceptedIssuers();
        }
    }

    /**
     * Lazily creates the shared instance on first call and returns that same instance afterwards.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Returns as soon as the request is queued. All listener calls come later: onProgress and
     * onError on OkHttp's callback thread, and onComplete on the main thread.
     */
    public void downloadFile(String url, final String filePath, final DownloadListener listener) {
        // 构建请求
        Request request = new Request.Builder()
                .url(url)
                .build();
        final File f=new File(filePath);
        if(f.exists()){
            f.delete();
        }

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream inputStream = null;
                FileOutputStream fos=null;
                byte[] buffer=new byte[2048];
                int len;
                long total=0;
                long downloaded=0;
                try{
                    // A non-2xx status is turned into an exception so that it takes the same
                    // cleanup path as a read failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    inputStream = response.body().byteStream();
                    total = response.body().contentLength();
                    File file=new File(filePath);
                    fos = new FileOutputStream(file);
                    while ((len = inputStream.read(buffer)) != -1) {
                        downloaded += len;
                        fos.write(buffer, 0, len);
                        // Fraction of the body written so far, computed as downloaded bytes over
                        // the declared Content-Length; for example, 4096 of 8192 bytes gives 0.5.
                        float progress = downloaded * 1.0F / total;
                        if(listener!=null){
                            listener.onProgress(progress);
                        }
                    }
                    fos.flush();
                    // Success is reported only after the flush, and is delayed by 1000 ms on the
                    // main thread.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(listener!=null){
                                listener.onComplete();
                            }
                        }
                    },1000);
                }catch (Exception e){
                    e.printStackTrace();
                    // The partial file is removed before onError, so a failed download leaves
                    // nothing at filePath.
                    f.delete();
                    if (listener != null) {
                        listener.onError();
                    }
                }finally {
                    // The body, the stream and the file are closed on every path, and errors while
                    // closing are ignored.
                    try {
                        response.body().close();
                        if(inputStream!=null){
                            inputStream.close();
                        }
                    } catch (IOException e) {
                    }
                    if(fos!=null){
                        try{
                            fos.close();
                        }catch (IOException e){

                        }
                    }
                }

            }
        });
    }

    public interface DownloadListener {
        void onComplete();
        void onProgress(float progress);
        void onError();
    }
}
