/*
 * Starts the example HttpServer bound to the loopback address on port 8080 under /example, with
 * beans from example-beans.xml and test mode on. STAND_IN, or its default, gives the host and port
 * used for both service system properties and the login server URL.
 */
package com.dravobex.example;

import com.dravobex.api.core.HttpServer;

/**
 * 示例：在 127.0.0.1:8080/example 上启动 HttpServer。
 * 环境变量 STAND_IN（默认 127.0.0.1:9090）指向登录、用户中心和日志服务（stubs/stand_in.py）。
 */
public class ExampleServer {

    public static void main(String[] args) {
        String standIn = System.getenv().getOrDefault("STAND_IN", "127.0.0.1:9090");
        System.setProperty("service.base-service", standIn);
        System.setProperty("service.base-user-center", standIn);
        new HttpServer.HttpServerBuilder()
            .bindAddress("127.0.0.1")
            .listenPort(8080)
            .contextPath("/example")
            .configPath("classpath:example-beans.xml")
            .testMode(true)
            .loginServer("http://" + standIn + "/user/internal/authenticate")
            .build()
            .start();
    }
}
