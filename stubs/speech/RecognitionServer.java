/*
 * Stand-in for the speech-recognition server, which can't be had: a websocket server on a free
 * port of 127.0.0.1 that answers a session. The first text message of a session is its
 * parameters; each binary frame of audio is answered with a partial result, and "END" with the
 * final result; the text says what arrived (no recognition is done), and every answer carries
 * the session's id.
 */
package speech;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class RecognitionServer extends WebSocketServer {
    /** what a session has received */
    private static class Session {
        final String id = UUID.randomUUID().toString();
        String params;
        int frames;
        int bytes;
    }

    private final CountDownLatch started = new CountDownLatch(1);

    private RecognitionServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
    }

    /** Starts the server; its address is url(). */
    public static RecognitionServer launch() throws InterruptedException {
        RecognitionServer server = new RecognitionServer();
        server.setReuseAddr(true);
        server.start();
        server.started.await();
        return server;
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/speechtrans";
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(new Session());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Session session = conn.getAttachment();
        if (session.params == null) {
            session.params = message;
        } else if (message.equals("END")) {
            answer(conn, "final", "收到" + session.frames + "帧音频，共" + session.bytes + "字节");
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer audio) {
        Session session = conn.getAttachment();
        session.frames++;
        session.bytes += audio.remaining();
        answer(conn, "partial", "已收到" + session.frames + "帧");
    }

    private static void answer(WebSocket conn, String status, String text) {
        Session session = conn.getAttachment();
        try {
            conn.send(new JSONObject().put("status", status).put("text", text).put("id", session.id).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
