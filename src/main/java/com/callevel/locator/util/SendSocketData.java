package com.callevel.locator.util;

import android.util.Log;

import com.callevel.locator.state.AppState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * 与平台指令网关的长连接：用当前账号（AppState.phone / AppState.password）登录，
 * 之后发送设备指令、心跳和退出。每条消息一行，字段以 Tab 分隔，网关对每行回复一行：
 * LOGIN 账号 密码 → LOGIN OK|FAIL；ORDER 终端号 车名 指令号 指令 → ORDER OK|FAIL；
 * HEARTBEAT → HEARTBEAT OK；LOGOUT → LOGOUT OK。网络操作都在连接自己的线程里进行。
 */
public class SendSocketData {
    private static final String TAG = "Socket";
    private static final String GATEWAY = "tcp://203.0.113.10:8001";
    private static final int TIMEOUT = 10000;

    /** 网关是否已接受当前连接的登录 */
    public static volatile boolean isLogin = false;
    private static SendSocketData instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Socket socket;
    private BufferedReader reader;
    private Writer writer;

    private SendSocketData() {
        worker.execute(this::connect);
    }

    public static synchronized SendSocketData getInstance() {
        if (instance == null) {
            instance = new SendSocketData();
        }
        return instance;
    }

    /**
     * 发送一条设备指令
     */
    public void SendOrder(final String terminalId, final String carName, final String cmdId, final String xml) {
        run(() -> {
            if (socket == null) {
                connect();
            }
            send("ORDER\t" + terminalId + "\t" + carName + "\t" + cmdId + "\t" + xml);
        });
    }

    public void sendHeartbeat() {
        run(() -> send("HEARTBEAT"));
    }

    public void SendLogoutOrder() {
        run(() -> send("LOGOUT"));
    }

    /**
     * 关闭连接并丢弃实例，下次 getInstance() 时重新连接登录
     */
    public void clearSendSocketData() {
        synchronized (SendSocketData.class) {
            if (instance == this) {
                instance = null;
                isLogin = false;
            }
        }
        worker.shutdownNow();
        close();
    }

    // 已关闭的连接不再接受任务
    private void run(Runnable task) {
        try {
            worker.execute(task);
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "connection already closed");
        }
    }

    private void connect() {
        try {
            URI gateway = URI.create(CommonUtils.buildUrl(GATEWAY));
            Socket s = new Socket();
            s.connect(new InetSocketAddress(gateway.getHost(), gateway.getPort()), TIMEOUT);
            s.setSoTimeout(TIMEOUT);
            socket = s;
            reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            boolean accepted = "LOGIN\tOK".equals(send("LOGIN\t" + AppState.phone + "\t" + AppState.password));
            synchronized (SendSocketData.class) {
                if (instance == this) {
                    isLogin = accepted;
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "connect failed: " + e);
            close();
        }
    }

    // 发送一行并读取网关的回复，连接断开时返回 null
    private String send(String line) {
        // 另一线程关闭连接时会清空字段，这里只用取到的引用
        Writer w = writer;
        BufferedReader r = reader;
        if (w == null || r == null) {
            return null;
        }
        try {
            w.write(line + "\n");
            w.flush();
            String reply = r.readLine();
            Log.i(TAG, line + " -> " + reply);
            return reply;
        } catch (IOException e) {
            Log.e(TAG, "send failed: " + e);
            close();
            return null;
        }
    }

    private void close() {
        Socket s = socket;
        socket = null;
        writer = null;
        reader = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        synchronized (SendSocketData.class) {
            if (instance == this) {
                isLogin = false;
            }
        }
    }
}
