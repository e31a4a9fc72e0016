/*
 * Feign client for DemoHandler and UserHandler; RemoteServiceTest points demo.url at the server
 * root without "/api", so each path spells that prefix out.
 */
package com.dravobex.client;

import com.dravobex.api.core.handler.DemoHandler;
import com.dravobex.api.core.rpc.FeignConfiguration;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 应用的 Feign 客户端：调用测试 HttpServer 的 DemoHandler
 */
@FeignClient(name = "demo", url = "${demo.url}", configuration = FeignConfiguration.class)
public interface DemoClient {

    @RequestMapping("/api/demo/add")
    int add(@RequestParam("a") int a, @RequestParam("b") Integer b);

    @RequestMapping("/api/demo/even")
    boolean even(@RequestParam("value") long value);

    /**
     * RemoteServiceTest reads back "key-1", the configured application.access-key, as the
     * access-key header, so calls carry it even when extra is null.
     */
    @RequestMapping("/api/demo/header")
    String header(@RequestParam("name") String name, @RequestHeader("x-extra") String extra);

    @RequestMapping("/api/demo/echo")
    DemoHandler.Item echo(@RequestParam("item") DemoHandler.Item item);

    /**
     * Takes no token; the test expects the alias for the token held in ThreadContext.
     */
    @RequestMapping("/api/user/me")
    String me();

    @RequestMapping("/api/demo/log")
    void log(@RequestParam("description") String description);
}
