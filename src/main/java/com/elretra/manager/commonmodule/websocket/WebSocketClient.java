/*
 * Wraps one OkHttp WebSocket at a time and relays its callbacks, which arrive on OkHttp threads,
 * to the main thread through a Handler. connect builds a fresh OkHttpClient for each call and
 * starts the handshake. The callbacks update the connected flag, clear the stored socket through
 * release, and use the closing and connected flags to turn the way the connection ended into one
 * of the CLOSE_* codes. disconnect sets closing before it asks OkHttp to close, and connect
 * refuses to start again until the previous socket has been released.
 */
package com.elretra.manager.commonmodule.websocket;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;

/**
 * 基于 OkHttp 的 WebSocket 客户端, 事件在主线程交给 WebSocketListener
 */
public class WebSocketClient {
    /** 本端主动关闭 */
    public static final int CLOSE_NORMAL = 1;
    /** 连接没有建立 */
    public static final int CLOSE_CANNOT_CONNECT = 2;
    /** 已建立的连接断开(服务器关闭或网络中断) */
    public static final int CLOSE_CONNECTION_LOST = 3;

    /**
     * Bound to the main looper, so every listener call runs on the UI thread whichever OkHttp
     * thread received the event.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by connect and cleared by release. It is both the "already connected" guard and the send
     * target, and it is volatile because it is read outside the synchronized methods.
     */
    private volatile WebSocket webSocket;
    private WebSocketListener listener;
    /**
     * Set in onOpen and cleared by closed and disconnect. Before onOpen it stays false, which is
     * how onFailure tells "never connected" from "lost".
     */
    private volatile boolean connected;
    /**
     * Set only by disconnect and reset by connect, so it marks the current connection's close as
     * local.
     */
    private volatile boolean closing;

    /**
     * The call returns once the handshake has been started. The result arrives later as onOpen or
     * onClose on the listener, never as an exception from here.
     */
    public synchronized void connect(String url, WebSocketListener listener, SocketOptions options) throws WebSocketException {
        if (url == null || !(url.startsWith("ws://") || url.startsWith("wss://"))) {
            throw new WebSocketException("unsupported WebSocket url: " + url);
        }
        if (webSocket != null) {
            throw new WebSocketException("already connected");
        }
        // Without this reset, a disconnect on an earlier connection would make this connection's
        // failures report CLOSE_NORMAL.
        closing = false;
        this.listener = listener;
        // A read timeout of zero means no timeout, so an open but quiet socket is not dropped
        // while it waits for messages.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(options.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .pingInterval(options.getPingInterval(), TimeUnit.MILLISECONDS)
                .build();
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new okhttp3.WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                connected = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        WebSocketClient.this.listener.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(WebSocket socket, final String text) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        WebSocketClient.this.listener.onTextMessage(text);
                    }
                });
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                // Answers the peer's close frame with a normal close (1000) so the closing
                // handshake completes and onClosed follows.
                socket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                // Example: after disconnect, closing is true and the listener gets CLOSE_NORMAL. A
                // close started by the server leaves closing false and gives
                // CLOSE_CONNECTION_LOST.
                int closeCode = closing ? CLOSE_NORMAL : CLOSE_CONNECTION_LOST;
                // Runs before onClose is posted, so by the time the listener sees onClose the
                // field is null and a reconnect from inside onClose is not refused.
                release(socket);
                closed(closeCode, reason);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                // Precedence: a local disconnect wins. Otherwise a failure after onOpen is a lost
                // connection, and a failure before onOpen means the connection never came up.
                int closeCode = closing ? CLOSE_NORMAL : connected ? CLOSE_CONNECTION_LOST : CLOSE_CANNOT_CONNECT;
                release(socket);
                // String.valueOf turns a null message into the text "null" instead of passing
                // null.
                closed(closeCode, String.valueOf(t.getMessage()));
            }
        });
        // After shutdown the executor accepts no new tasks but still runs those already submitted,
        // so the connection just started keeps running.
        client.dispatcher().executorService().shutdown();
    }

    /**
     * Clears connected at once on the calling thread, so isConnected is already false before the
     * posted onClose reaches the listener.
     */
    private void closed(final int code, final String reason) {
        connected = false;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onClose(code, reason);
            }
        });
    }

    /**
     * Clears the field only if it still refers to this socket, so a late callback from an earlier
     * connection cannot drop a newer one.
     */
    private synchronized void release(WebSocket socket) {
        if (webSocket == socket) {
            webSocket = null;
        }
    }

    private void post(Runnable task) {
        handler.post(task);
    }

    public boolean isConnected() {
        return connected;
    }

    public void sendTextMessage(String message) {
        // The message is dropped without notice when no socket is held, which covers both before
        // connect and after release.
        if (webSocket != null) {
            webSocket.send(message);
        }
    }

    public void send(String message) {
        sendTextMessage(message);
    }

    /**
     * The field stays set until onClosed or onFailure releases it, so a connect right after
     * disconnect still throws "already connected".
     */
    public void disconnect() {
        if (webSocket != null) {
            closing = true;
            connected = false;
            webSocket.close(1000, "disconnect");
        }
    }

    public void close() {
        disconnect();
    }
}
