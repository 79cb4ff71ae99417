/*
 * Holds two timing values, in milliseconds, that WebSocketClient.connect reads once when it builds
 * its OkHttp client, so changing them afterwards does not affect a connection already opened.
 */
package com.elretra.manager.commonmodule.websocket;

/**
 * WebSocket 连接参数
 */
public class SocketOptions {
    /**
     * Six seconds unless a caller sets another value.
     */
    private int connectTimeout = 6000;
    private int pingInterval = 0;

    /**
     * 建立连接的超时, 毫秒
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * 协议层 ping 间隔, 毫秒; 0 不发送(应用自己发心跳)
     */
    public int getPingInterval() {
        return pingInterval;
    }

    public void setPingInterval(int pingInterval) {
        this.pingInterval = pingInterval;
    }
}
