/*
 * Singleton wrapper around one OkHttp WebSocket. connect opens a socket to a URL, and the shared
 * listener turns socket callbacks into ConnectionStateBus states and routes text frames through
 * ReplyBus. send writes only while the open flag is set. The url field records the current target
 * and is cleared on close or failure, so a later connect to the same URL reopens a socket instead
 * of reporting ALREADY_CONNECTED.
 */
package com.torsalix.bbinstant.socket;

import com.torsalix.bbinstant.analytics2.Tracker;
import com.torsalix.bbinstant.analytics.events.DebugEvent;
import com.torsalix.bbinstant.connection.state.ConnectionState;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import java.io.EOFException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

public class SocketClient {
    private static SocketClient instance;
    private WebSocket webSocket;
    private String url;
    private boolean connected;

    private WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            // Callbacks from a socket that a later connect has replaced are ignored, so a stale
            // close cannot reset the state of the current socket.
            if (webSocket != SocketClient.this.webSocket) {
                return;
            }
            connected = false;
            // Clearing url lets the next connect to the same address open a fresh socket instead
            // of short-circuiting.
            url = null;
            ConnectionStateBus.getInstance().emit(ConnectionState.DISCONNECTED);
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            if (webSocket != SocketClient.this.webSocket) {
                return;
            }
            connected = true;
            ConnectionStateBus.getInstance().emit(ConnectionState.CONNECTED);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            // Binary frames are not dispatched; only text frames reach ReplyBus.
            super.onMessage(webSocket, bytes);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            if (webSocket != SocketClient.this.webSocket) {
                return;
            }
            ReplyBus.getInstance().dispatch(text);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            if (webSocket != SocketClient.this.webSocket) {
                return;
            }
            connected = false;
            url = null;
            ConnectionStateBus.getInstance().emit(ConnectionState.FAILED);
            // EOF and timeout failures also publish the text request_retry, which the parser chain
            // turns into a RequestRetryReply for subscribers.
            if(t instanceof EOFException || t instanceof SocketTimeoutException) {
                ReplyBus.getInstance().dispatch("request_retry");
            }
            Tracker.getInstance().track(new DebugEvent.LogEvent("Socket Exception: " + t.toString()));
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            if (webSocket != SocketClient.this.webSocket) {
                return;
            }
            // Emitted when the peer starts the close handshake, before onClosed reports
            // DISCONNECTED.
            ConnectionStateBus.getInstance().emit(ConnectionState.DISCONNECTING);
        }
    };

    private SocketClient() {

    }

    public static SocketClient getInstance() {
        if (instance == null) {
            instance = new SocketClient();
        }
        return instance;
    }

    public void close() {
        if (webSocket != null) {
            webSocket.close(1000, null);
            // Dropping the singleton makes the next getInstance build a new client; this happens
            // only when a socket exists.
            instance = null;
        }
    }

    public void connect(String url) {
        // url must not be null. It is recorded as soon as connect starts, so a repeat call made
        // while the handshake is still running also reports ALREADY_CONNECTED.
        if (url.equals(this.url)) {
            ConnectionStateBus.getInstance().emit(ConnectionState.ALREADY_CONNECTED);
            return;
        }
        // State is reset before the old socket is closed. That socket's later onClosed is then
        // filtered out by the identity check, because webSocket is reassigned below.
        this.url = null;
        this.connected = false;
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
        Request.Builder builder = new Request.Builder();
        this.url = url;
        builder.url(url);
        Request request = builder.build();
        // A new OkHttpClient is built for each connection, with a connect timeout of 3 seconds.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.retryOnConnectionFailure(true);
        clientBuilder.connectTimeout(3L, TimeUnit.SECONDS);
        webSocket = clientBuilder.build().newWebSocket(request, listener);
    }

    public boolean isConnectedTo(String url) {
        return url.equals(this.url);
    }

    /**
     * Returns false without touching the socket while it is not open; otherwise returns whatever
     * WebSocket.send reports.
     */
    public boolean send(String msg) {
        if (connected) {
            return webSocket.send(msg);
        }
        return false;
    }
}
