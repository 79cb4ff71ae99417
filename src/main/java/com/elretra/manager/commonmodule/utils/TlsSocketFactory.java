package com.elretra.manager.commonmodule.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps another SSLSocketFactory and limits every SSL socket it creates to TLSv1.1 and TLSv1.2.
 * Non-SSL sockets pass through unchanged.
 */
public class TlsSocketFactory extends SSLSocketFactory {
    private static final String[] enabledProtocols = {"TLSv1.1", "TLSv1.2"};
    final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory base) {
        this.delegate = base;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String s, int i, boolean flag) throws IOException {
        return enableTls(delegate.createSocket(socket, s, i, flag));
    }

    @Override
    public Socket createSocket(String s, int i) throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(s, i));
    }

    @Override
    public Socket createSocket(String s, int i, InetAddress inetaddress,
                               int j) throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(s, i, inetaddress, j));
    }

    @Override
    public Socket createSocket(InetAddress inetaddress, int i) throws IOException {
        return enableTls(delegate.createSocket(inetaddress, i));
    }

    @Override
    public Socket createSocket(InetAddress inetaddress, int i, InetAddress inetaddress1,
                               int j) throws IOException {
        return enableTls(delegate.createSocket(inetaddress, i, inetaddress1, j));
    }

    /**
     * Only the protocol list is overridden. Cipher suites are left to the delegate.
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(enabledProtocols);
        }
        return socket;
    }
}
