/*
 * Holds a download: a file name, its bytes, and headers that present the bytes as an attachment.
 */
package com.dravobex.api.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载响应：以文件形式写出的字节
 */
public class StreamResponse {

    private final Map<String, String> headers = new HashMap<>();
    private final byte[] content;
    private final String filename;

    public StreamResponse(String filename, byte[] content) {
        this.filename = filename;
        this.content = content;
        headers.put("Content-Type", "application/octet-stream");
        // For filename "a.txt" this header is: attachment; filename="a.txt".
        headers.put("Content-Disposition", "attachment; filename=\"" + filename + "\"");
    }

    /**
     * Returns the live map, so callers can add or replace headers.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getContent() {
        return content;
    }

    public String getFilename() {
        return filename;
    }
}
