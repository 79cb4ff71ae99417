/*
 * Builds a TLS socket factory together with its trust manager for HTTP clients. createSslConfig
 * loads trust from the given certificate streams and optional client keys from a BKS keystore.
 * Supplied certificates are wrapped in CombinedTrustManager, which falls back to the system store;
 * with no usable certificates the system store is used alone. Both results are returned in
 * SslSettings, with the socket factory wrapped in TlsSocketFactory.
 */
package com.elretra.manager.commonmodule.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtils {

    public static SslSettings createSslConfig(InputStream[] certificates, InputStream bksFile, String password) {
        SslSettings ssl = new SslSettings();
        try {
            TrustManager[] trustManagers = loadTrustManagers(certificates);
            KeyManager[] keyManagers = loadKeyManagers(bksFile, password);
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            X509TrustManager trustManager;
            // A null here means no certificates were given or loading them failed, and either way
            // trust falls back to the system store alone.
            if (trustManagers != null) {
                trustManager = new CombinedTrustManager(findX509TrustManager(trustManagers));
            } else {
                // No certificates given: fall back to the system trust store
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                trustManager = findX509TrustManager(trustManagerFactory.getTrustManagers());
            }
            // Null key managers from loadKeyManagers go straight into init, and the null third
            // argument leaves randomness to the default source.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            ssl.socketFactory = new TlsSocketFactory(sslContext.getSocketFactory());
            ssl.trustManager = trustManager;
            return ssl;
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Keeps the socket factory and the exact trust manager inside it together, so a client can be
     * configured with a matching pair.
     */
    public static class SslSettings {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * Stores each certificate under its position as an alias ("0", "1", …) in an empty in-memory
     * keystore and closes every stream after reading it. Any failure returns null.
     */
    private static TrustManager[] loadTrustManagers(InputStream... certificates) {
        if (certificates == null || certificates.length <= 0) {
            return null;
        }
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                keyStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(certificate));
                if (certificate != null) {
                    try {
                        certificate.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            return trustManagerFactory.getTrustManagers();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both the keystore and the private keys are opened with the same password; a missing stream
     * or password, or any load failure, returns null.
     */
    private static KeyManager[] loadKeyManagers(InputStream bksFile, String password) {
        if (bksFile == null || password == null) {
            return null;
        }
        try {
            KeyStore clientKeyStore = KeyStore.getInstance("BKS");
            clientKeyStore.load(bksFile, password.toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(clientKeyStore, password.toCharArray());
            return keyManagerFactory.getKeyManagers();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first X509TrustManager in the array, or null if none is present.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    /**
     * Holds two X509 trust managers, one built from the supplied certificates and one from the
     * system default store.
     */
    private static class CombinedTrustManager implements X509TrustManager {
        private X509TrustManager customTrustManager;
        private X509TrustManager defaultTrustManager;

        public CombinedTrustManager(X509TrustManager customTrustManager) throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            this.defaultTrustManager = findX509TrustManager(trustManagerFactory.getTrustManagers());
            this.customTrustManager = customTrustManager;
        }

        @Override public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        /**
         * The supplied certificates are tried first; only a CertificateException from them sends
         * the chain to the system store, whose own exception is then thrown to the caller.
         */
        @Override public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                customTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                defaultTrustManager.checkServerTrusted(chain, authType);
            }
        }

        @Override public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
