/*
 * Callback base with empty defaults; onTextMessage forwards to onMessage, so a subclass may
 * override either one.
 */
package com.elretra.manager.commonmodule.websocket;

/**
 * WebSocket 事件, 在主线程回调。关闭码见 WebSocketClient.CLOSE_*
 */
public class WebSocketListener {

    public void onOpen() {
    }

    public void onTextMessage(String payload) {
        onMessage(payload);
    }

    public void onMessage(String payload) {
    }

    public void onClose(int code, String reason) {
    }
}
