/*
 * Combines the platform's default X509 trust with trust anchored in a local key store, so a
 * certificate chain passes if either one accepts it. convertBKSToKeyStore loads a BKS store from a
 * raw Android resource, and that store can be passed to the constructor, which builds both
 * delegates through getTrustManager. Each check tries the default manager first and asks the local
 * one only when the default throws CertificateException. When both reject, the caller sees the
 * local manager's exception.
 */
package com.torbezo.virginusagemeter.webservice.internal;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class LocalTrustManager implements X509TrustManager {

    private X509TrustManager mDefaultTrustManager;
    private X509TrustManager mLocalTrustManager;

    /**
     * A null KeyStore makes TrustManagerFactory.init use the system's default trust anchors. That
     * gives the default delegate, while the second call gives the one backed by localKeyStore.
     */
    public LocalTrustManager(KeyStore localKeyStore) {
        mDefaultTrustManager = getTrustManager(null);
        mLocalTrustManager = getTrustManager(localKeyStore);
    }

    /**
     * Opens rFileName as a raw resource and loads it as a BKS store unlocked with password, which
     * must be non-null because toCharArray is called on it. The stream is closed in finally
     * whether or not loading succeeds.
     */
    public static KeyStore convertBKSToKeyStore(Context context, int rFileName, String password)
            throws KeyStoreException, CertificateException, NoSuchAlgorithmException,
            IOException {
        KeyStore keystore = KeyStore.getInstance("BKS");
        InputStream in = context.getResources().openRawResource(rFileName);
        try {
            keystore.load(in, password.toCharArray());
        } finally {
            in.close();
        }
        return keystore;
    }

    /**
     * Returns the first X509TrustManager the factory offers for ks. It returns null if none is
     * offered or if any step throws, because the catch block discards the exception.
     */
    X509TrustManager getTrustManager(KeyStore ks) {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init(ks);
            for (TrustManager t : tmf.getTrustManagers()) {
                if (t instanceof X509TrustManager) {
                    return (X509TrustManager) t;
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Local trust is tried only after the default manager rejects the chain, so chains the system
     * already trusts never reach the local store.
     */
    public void checkServerLocallyTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        try {
            mDefaultTrustManager.checkServerTrusted(x509Certificates, s);
        } catch (CertificateException ce) {
            mLocalTrustManager.checkServerTrusted(x509Certificates, s);
        }
    }

    public void checkClientLocallyTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        try {
            mDefaultTrustManager.checkClientTrusted(x509Certificates, s);
        } catch (CertificateException ce) {
            mLocalTrustManager.checkClientTrusted(x509Certificates, s);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        this.checkClientLocallyTrusted(x509Certificates, s);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        this.checkServerLocallyTrusted(x509Certificates, s);
    }

    /**
     * Lists only the default manager's issuers, so anchors trusted solely through the local key
     * store are not reported here.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return this.mDefaultTrustManager.getAcceptedIssuers();
    }
}
