package com.dravobex.api.core.handler;

import com.dravobex.api.core.RequestHandler;
import com.dravobex.api.core.annotation.RequestMapper;
import com.dravobex.api.core.annotation.TransmissionEncryption;

import java.util.List;

@RequestMapper("/demo")
public class DemoHandler implements RequestHandler {

    @RequestMapper("/add")
    public int add(int a, Integer b) {
        return a + (b == null ? 0 : b);
    }

    @RequestMapper("/hello")
    public String hello(String name) {
        return name == null ? "nobody" : "hello " + name;
    }

    @RequestMapper("/echo")
    public Item echo(Item item) {
        return item;
    }

    @RequestMapper("/count")
    public int count(List<Item> items, String tag) {
        return items.size();
    }

    @RequestMapper("/nothing")
    public void nothing() {
    }

    @TransmissionEncryption
    @RequestMapper("/secret")
    public String secret(String name, int code) {
        return name + code;
    }

    public static class Item {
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
