/*
 * Builds an OkHttp client whose TLS connections are judged by a given trust manager, by default
 * one backed by a key store holding a single embedded PEM certificate. createClient wires that
 * trust manager into an SSLContext socket factory and adds the platform hostname verifier. It
 * applies one timeout in seconds to connect, read and write, and adds an interceptor that repeats
 * a request once at the Location of a 307 response. The factory object only holds the finished
 * client for getClient.
 */
package com.cj.lib.app.http;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.cj.lib.app.util.Logger;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SecureClientFactory {
    /**
     * Set once in the constructor, so every getClient call returns the same configured client.
     */
    private final OkHttpClient client;

    private SecureClientFactory(OkHttpClient client) {
        this.client = client;
    }

    @SuppressWarnings("WeakerAccess")
    public OkHttpClient getClient() {
        return client;
    }

    @SuppressWarnings("WeakerAccess")
    public static SecureClientFactory createClient(long timeout) {
        // The default trust manager is rebuilt on every call, which parses the embedded
        // certificate each time.
        return createClient(timeout, createTrustManager());
    }

    public static SecureClientFactory createClient(long timeout, X509TrustManager trustManager) {
        // The same trustManager goes to the socket factory and to the builder, because OkHttp's
        // sslSocketFactory overload takes the trust manager beside the factory. A timeout of 30,
        // for example, gives 30-second connect, read and write limits.
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .sslSocketFactory(createSocketFactory(trustManager), trustManager)
                .hostnameVerifier(createHostnameVerifier())
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(new RedirectInterceptor())
                .build();
        return new SecureClientFactory(client);
    }

    /**
     * X509TrustManager that only trusts the embedded AlphaSSL CA certificate.
     * Returns null if it cannot be built.
     */
    private static X509TrustManager createTrustManager() {
        String ALPHA_SSL_ROOT =
                "-----BEGIN CERTIFICATE-----\n"
                        + "MIIETTCCAzWgAwIBAgILBAAAAAABRE7wNjEwDQYJKoZIhvcNAQELBQAwVzELMAkG\n"
                        + "A1UEBhMCQkUxGTAXBgNVBAoTEEdsb2JhbFNpZ24gbnYtc2ExEDAOBgNVBAsTB1Jv\n"
                        + "b3QgQ0ExGzAZBgNVBAMTEkdsb2JhbFNpZ24gUm9vdCBDQTAeFw0xNDAyMjAxMDAw\n"
                        + "MDBaFw0yNDAyMjAxMDAwMDBaMEwxCzAJBgNVBAYTAkJFMRkwFwYDVQQKExBHbG9i\n"
                        + "YWxTaWduIG52LXNhMSIwIAYDVQQDExlBbHBoYVNTTCBDQSAtIFNIQTI1NiAtIEcy\n"
                        + "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA2gHs5OxzYPt+j2q3xhfj\n"
                        + "kmQy1KwA2aIPue3ua4qGypJn2XTXXUcCPI9A1p5tFM3D2ik5pw8FCmiiZhoexLKL\n"
                        + "dljlq10dj0CzOYvvHoN9ItDjqQAu7FPPYhmFRChMwCfLew7sEGQAEKQFzKByvkFs\n"
                        + "MVtI5LHsuSPrVU3QfWJKpbSlpFmFxSWRpv6mCZ8GEG2PgQxkQF5zAJrgLmWYVBAA\n"
                        + "cJjI4e00X9icxw3A1iNZRfz+VXqG7pRgIvGu0eZVRvaZxRsIdF+ssGSEj4k4HKGn\n"
                        + "kCFPAm694GFn1PhChw8K98kEbSqpL+9Cpd/do1PbmB6B+Zpye1reTz5/olig4het\n"
                        + "ZwIDAQABo4IBIzCCAR8wDgYDVR0PAQH/BAQDAgEGMBIGA1UdEwEB/wQIMAYBAf8C\n"
                        + "AQAwHQYDVR0OBBYEFPXN1TwIUPlqTzq3l9pWg+Zp0mj3MEUGA1UdIAQ+MDwwOgYE\n"
                        + "VR0gADAyMDAGCCsGAQUFBwIBFiRodHRwczovL3d3dy5hbHBoYXNzbC5jb20vcmVw\n"
                        + "b3NpdG9yeS8wMwYDVR0fBCwwKjAooCagJIYiaHR0cDovL2NybC5nbG9iYWxzaWdu\n"
                        + "Lm5ldC9yb290LmNybDA9BggrBgEFBQcBAQQxMC8wLQYIKwYBBQUHMAGGIWh0dHA6\n"
                        + "Ly9vY3NwLmdsb2JhbHNpZ24uY29tL3Jvb3RyMTAfBgNVHSMEGDAWgBRge2YaRQ2X\n"
                        + "yolQL30EzTSo//z9SzANBgkqhkiG9w0BAQsFAAOCAQEAYEBoFkfnFo3bXKFWKsv0\n"
                        + "XJuwHqJL9csCP/gLofKnQtS3TOvjZoDzJUN4LhsXVgdSGMvRqOzm+3M+pGKMgLTS\n"
                        + "xRJzo9P6Aji+Yz2EuJnB8br3n8NA0VgYU8Fi3a8YQn80TsVD1XGwMADH45CuP1eG\n"
                        + "l87qDBKOInDjZqdUfy4oy9RU0LMeYmcI+Sfhy+NmuCQbiWqJRGXy2UzSWByMTsCV\n"
                        + "odTvZy84IOgu/5ZR8LrYPZJwR2UcnnNytGAMXOLRc3bgr07i5TelRS+KIz6HxzDm\n"
                        + "MTh89N1SyvNTBCVXVmaU6Avu5gMUTu79bZRknl7OedSyps9AsUSoPocZXun4IRZZ\n"
                        + "Uw==\n"
                        + "-----END CERTIFICATE-----";

        // Stays null if any step below throws, and that null is what the caller receives.
        X509TrustManager clientTrustManager = null;
        Logger.log("***", "common BuildConfig.RELEASE");
        try {
            // The PEM text is wrapped in an okio Buffer stream so CertificateFactory can parse it
            // as it would a file.
            InputStream[] certificates = {
                    new okio.Buffer().writeUtf8(ALPHA_SSL_ROOT).inputStream()
            };

            // Put the certificates in a key store.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) creates an empty in-memory key store, which must happen before any entry
            // can be set.
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                // Aliases are the array positions, here 0 for the single certificate, so they stay
                // unique if more streams are added.
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));

                // Each stream is closed once parsed, and a close failure is ignored because the
                // certificate is already in the store.
                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                }
            }

            // Use it to build an X509 trust manager.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // Because the factory is initialised with this key store alone, its trust anchors come
            // from the stored certificate and not from the device's system roots.
            trustManagerFactory.init(keyStore);
            // The first trust manager is cast to X509TrustManager and wrapped so that failed
            // server checks are printed before being rethrown.
            clientTrustManager = new LoggingTrustManager((X509TrustManager) trustManagerFactory.getTrustManagers()[0]);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return clientTrustManager;
    }

    /**
     * Forwards every check to the wrapped trust manager unchanged. Its only addition is printing
     * the stack trace of a rejected server chain.
     */
    private static class LoggingTrustManager implements X509TrustManager {
        private X509TrustManager delegate;

        public LoggingTrustManager(X509TrustManager delegate) {
            this.delegate = delegate;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            delegate.checkClientTrusted(x509Certificates, s);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            try {
                delegate.checkServerTrusted(x509Certificates, s);
            } catch (CertificateException e) {
                e.printStackTrace();
                // Rethrowing keeps the rejection in force, so the handshake still fails for a
                // chain the delegate refuses.
                throw e;
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }

    /**
     * Follows 307 redirects by sending the request again to the Location header.
     */
    static class RedirectInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // Only status 307 is acted on, and only one extra hop is made: a second 307 is
            // returned as it is, and any other code passes through untouched.
            Response response = chain.proceed(request);

            if (response.code() == 307) {
                // newBuilder keeps the original method, headers and body, so only the URL changes
                // for the repeated request.
                request = request.newBuilder()
                        .url(response.header("Location"))
                        .build();
                response = chain.proceed(request);
            }

            return response;
        }
    }

    /**
     * Uses the platform's default hostname verification.
     */
    private static HostnameVerifier createHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    private static SSLSocketFactory createSocketFactory(TrustManager trustManager) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null key-manager array means no client certificate is offered, so the given trust
            // manager alone decides whether the server is trusted.
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // A TLS setup failure becomes an unchecked AssertionError, so createClient declares no
            // checked exception.
            throw new AssertionError();
        }
    }


}
