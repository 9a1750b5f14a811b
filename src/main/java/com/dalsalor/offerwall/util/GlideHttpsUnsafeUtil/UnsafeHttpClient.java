/*
 * Builds an OkHttp client whose TLS uses the platform's default trust manager and hostname
 * verifier and speaks only HTTP/1.1; any setup failure surfaces as an unchecked RuntimeException.
 */
package com.dalsalor.offerwall.util.GlideHttpsUnsafeUtil;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class UnsafeHttpClient {

    public static OkHttpClient createClient() {
        try {
            // The platform's trust manager, which validates certificate chains against the system's CAs
            final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // Takes the first manager the factory returns and assumes it is an X509TrustManager;
            // OkHttp needs that same manager alongside the socket factory.
            final X509TrustManager platform = (X509TrustManager) factory.getTrustManagers()[0];
            final TrustManager[] trustCerts = new TrustManager[]{platform};

            // Install the validating trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // Null key managers mean no client certificate is presented.
            sslContext.init(null, trustCerts, new SecureRandom());
            // Create an ssl socket factory with that manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            return new OkHttpClient()
                    .newBuilder()
                    .sslSocketFactory(sslSocketFactory, platform)
                    .protocols(Arrays.asList(Protocol.HTTP_1_1))
                    .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                    .build();
        } catch (Exception e) {
            // Wrapping lets callers such as the lazy shared-client getter avoid handling checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }
}
