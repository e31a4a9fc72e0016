package com.dravobex.base.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 替代品：com.dravobex 基础库（base-util）的MD5摘要（小写十六进制）。
 */
public final class MD5Util {

    private MD5Util() {
    }

    public static String encode(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean validDigest(String content, String digest) {
        return encode(content).equalsIgnoreCase(digest);
    }
}
