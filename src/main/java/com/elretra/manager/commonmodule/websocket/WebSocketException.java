/*
 * Checked exception that connect throws for a bad url or an existing socket.
 */
package com.elretra.manager.commonmodule.websocket;

/**
 * 无法建立 WebSocket 连接
 */
public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
