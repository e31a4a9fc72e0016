package com.dravobex.api.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.springframework.util.StreamUtils;

/**
 * 测试共用：启动一次 HttpServer（回环地址、空闲端口），发送HTTP请求
 */
public final class TestServer {

    public static final String CONTEXT = "/api";

    /**
     * Set before the server thread starts; any non-zero value makes later start calls return at
     * once.
     */
    private static int port;

    private static String standIn;

    private TestServer() {
    }

    /**
     * Binding to port 0 makes the OS pick an unused port, which is read and then released when the
     * socket closes.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * 启动 stubs/stand_in.py（登录、用户中心、日志服务），返回 "127.0.0.1:端口"
     */
    public static synchronized String standIn() throws Exception {
        // Launched only once; later calls return the cached host:port.
        if (standIn == null) {
            int standInPort = freePort();
            Process process = new ProcessBuilder("python3", "stubs/stand_in.py", "--port", String.valueOf(standInPort))
                .redirectErrorStream(true).redirectOutput(new File("target/stand-in.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Tries a TCP connect up to 100 times, 100 ms apart (about 10 seconds); if none
            // succeeds, standIn stays null and null is returned.
            for (int i = 0; standIn == null && i < 100; i++) {
                try (Socket ignored = new Socket("127.0.0.1", standInPort)) {
                    standIn = "127.0.0.1:" + standInPort;
                } catch (IOException e) {
                    Thread.sleep(100);
                }
            }
        }
        return standIn;
    }

    public static synchronized void start() throws Exception {
        if (port != 0) {
            return;
        }
        String standIn = standIn();
        System.setProperty("service.base-service", standIn);
        System.setProperty("service.base-user-center", standIn);
        port = freePort();
        HttpServer server = new HttpServer.HttpServerBuilder().bindAddress("127.0.0.1").listenPort(port)
            .contextPath(CONTEXT).configPath("classpath:test-beans.xml").testMode(true)
            .loginServer("http://" + standIn + "/user/internal/authenticate").build();
        // A daemon thread cannot keep the JVM alive after the tests, and start does not wait on
        // server.start itself.
        Thread thread = new Thread(server::start, "test-http-server");
        thread.setDaemon(true);
        thread.start();
        // Up to 300 tries: a connection error sleeps 100 ms, while a non-200 answer retries at
        // once.
        for (int i = 0; i < 300; i++) {
            try {
                if (request("GET", "/system/tagInfo", null, null).status == 200) {
                    return;
                }
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("HttpServer did not start");
    }

    public static String url(String path) {
        return "http://127.0.0.1:" + port + CONTEXT + path;
    }

    public static String httpGet(String url) throws IOException {
        return StreamUtils.copyToString(new URL(url).openStream(), StandardCharsets.UTF_8);
    }

    public static Response post(String path, String body) throws IOException {
        return request("POST", path, body, null);
    }

    public static Response request(String method, String path, String body, Map<String, String> headers)
        throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url(path)).openConnection();
        connection.setRequestMethod(method);
        // Every request, GET included, declares a JSON content type; passed headers are set
        // afterwards and may replace it.
        connection.setRequestProperty("Content-Type", "application/json");
        if (headers != null) {
            headers.forEach(connection::setRequestProperty);
        }
        // Output is enabled only when there is a body to write.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // HttpURLConnection throws from getInputStream on 4xx and 5xx, so those statuses are read
        // from the error stream, which is null when there is no body.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        String text = in == null ? "" : StreamUtils.copyToString(in, StandardCharsets.UTF_8);
        return new Response(status, text, connection);
    }

    /**
     * Keeps the connection so tests can read response headers such as Content-Disposition.
     */
    public static class Response {
        public final int status;
        public final String body;
        public final HttpURLConnection connection;

        Response(int status, String body, HttpURLConnection connection) {
            this.status = status;
            this.body = body;
            this.connection = connection;
        }
    }
}
