/*
 * Sample request handler showing the method shapes the framework maps: primitive and String
 * arguments, a JSON bean and a list of beans, a void result, a multipart upload, a byte download,
 * and calls that read the thread's user or write a log record. Each method is reached through its
 * @RequestMapper path under the class path "/order". Two methods also carry @Get, and one carries
 * @LoginRequired.
 */
package com.dravobex.example;

import com.dravobex.api.core.RequestHandler;
import com.dravobex.api.core.StreamResponse;
import com.dravobex.api.core.ThreadContext;
import com.dravobex.api.core.annotation.Get;
import com.dravobex.api.core.annotation.LoginRequired;
import com.dravobex.api.core.annotation.RequestMapper;
import com.dravobex.api.core.util.LogRecord;
import com.dravobex.api.core.util.LogWriter;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

@RequestMapper("/order")
public class ExampleHandler implements RequestHandler {

    @RequestMapper("/price")
    public long price(int amount, long unitPrice) {
        // The int is widened to long before multiplying, so amount 3 times unitPrice 4000000000
        // gives 12000000000 with no int overflow.
        return amount * unitPrice;
    }

    @RequestMapper("/hello")
    public String hello(String name) {
        return "hello " + name;
    }

    @RequestMapper("/echo")
    public Order echo(Order order) {
        return order;
    }

    @RequestMapper("/total")
    public int total(List<Order> orders) {
        // An empty list sums to 0, and the sum stays an int.
        return orders.stream().mapToInt(Order::getAmount).sum();
    }

    @RequestMapper("/ping")
    public void ping() {
    }

    @RequestMapper("/upload")
    public Order upload(MultipartFile file, String name) {
        Order order = new Order();
        // For name "a" and an uploaded "x.txt" of 12 bytes, the result has name "a:x.txt" and
        // amount 12.
        order.setName(name + ":" + file.getOriginalFilename());
        order.setAmount((int) file.getSize());
        return order;
    }

    @Get
    @RequestMapper("/download")
    public StreamResponse download(String name) {
        // For name "a" the download is named "a.txt" and holds the UTF-8 bytes of "order a".
        return new StreamResponse(name + ".txt", ("order " + name).getBytes(StandardCharsets.UTF_8));
    }

    @Get
    @RequestMapper("/find")
    public Order find(String name) {
        Order order = new Order();
        order.setName(name);
        return order;
    }

    @LoginRequired
    @RequestMapper("/mine")
    public String mine() {
        // Reads the user stored in the current thread's context; getUserInfo returns null if none
        // was stored on this thread.
        return ThreadContext.getUserInfo().getAlias();
    }

    @RequestMapper("/cancel")
    public void cancel(String name) {
        LogWriter.writeLog(new LogRecord(1, 2).setDescription("cancel " + name));
    }

    public static class Order {
        private String name;
        private int amount;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }
    }
}
