/*
 * Handler under /demo that tests reach over HTTP and through a Feign client, one method per
 * binding case: primitive and boxed numbers, a bean, lists, a map of lists, a multipart file, the
 * servlet request, @Get and @TransmissionEncryption, and void and property-less results.
 */
package com.dravobex.api.core.handler;

import com.dravobex.api.core.RequestHandler;
import com.dravobex.api.core.StreamResponse;
import com.dravobex.api.core.annotation.Get;
import com.dravobex.api.core.annotation.RequestMapper;
import com.dravobex.api.core.annotation.TransmissionEncryption;
import com.dravobex.api.core.util.LogRecord;
import com.dravobex.api.core.util.LogWriter;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartFile;

@RequestMapper("/demo")
public class DemoHandler implements RequestHandler {

    @RequestMapper("/add")
    public int add(int a, Integer b) {
        // A missing b counts as 0, so a=2 alone gives 2; the int sum wraps past Integer.MAX_VALUE.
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

    @RequestMapper("/broken")
    public Object broken() {
        return new Object();
    }

    @RequestMapper("/nothing")
    public void nothing() {
    }

    @TransmissionEncryption
    @RequestMapper("/secret")
    public String secret(String name, int code) {
        // Name "x" with code 7 gives "x7"; a null name gives "null7".
        return name + code;
    }

    @RequestMapper("/upload")
    public Item upload(MultipartFile file, String note) throws IOException {
        Item item = new Item();
        // Bytes are decoded with the platform default charset: note "n" and file "a.txt" holding
        // "hi" give "n:a.txt:hi".
        item.setName(note + ":" + file.getOriginalFilename() + ":" + new String(file.getBytes()));
        item.setAmount((int) file.getSize());
        return item;
    }

    @Get
    @RequestMapper("/download")
    public StreamResponse download(String name) {
        return new StreamResponse(name + ".txt", ("content of " + name).getBytes());
    }

    @Get
    @RequestMapper("/find")
    public Item find(String name, int amount) {
        Item item = new Item();
        item.setName(name);
        item.setAmount(amount);
        return item;
    }

    @RequestMapper("/log")
    public void log(String description) {
        // RemoteServiceTest later finds this record at the log service with module 3 and the given
        // description.
        LogWriter.writeLog(new LogRecord(3, 4).setDescription(description));
    }

    @RequestMapper("/even")
    public boolean even(long value) {
        // Java's % keeps the dividend's sign, so -3 % 2 is -1 and negatives still come out right:
        // -4 gives true, -3 false.
        return value % 2 == 0;
    }

    @RequestMapper("/header")
    public String header(HttpServletRequest request, String name) {
        return request.getHeader(name);
    }

    @Get
    @RequestMapper("/sum")
    public long sum(List<Long> first, List<Long> second, List<Long> third) {
        // Flattens the three lists in order: [1, 2], [3] and [4] give 10.
        return Stream.of(first, second, third).flatMap(List::stream).mapToLong(Long::longValue).sum();
    }

    @RequestMapper("/tally")
    public long tally(Map<Integer, List<Long>> groups, int extra) {
        // Reads only the first element of group 1: {1: [5, 6]} with extra 2 gives 7.
        return groups.get(1).get(0) + extra;
    }

    /**
     * JSON bean; RemoteServiceTest sends one to echo and expects its amount back.
     */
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
