/*
 * Encrypts text the way a client would, using the public half of the server's RSA test key, which
 * it rebuilds from the private key file. encrypt feeds the text to the cipher in blocks and
 * Base64-encodes the joined output. accessToken builds such a string from a timestamp and a random
 * UUID.
 */
package com.dravobex.api.core;

import com.dravobex.base.util.crypto.RSAUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;

import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StreamUtils;

/**
 * 测试共用：用测试私钥（src/test/resources/rsa_private_key.pem）对应的公钥加密，如同客户端
 */
public final class TestKeys {

    private TestKeys() {
    }

    static PublicKey publicKey() throws Exception {
        // Strips the PEM header and footer lines and all whitespace, leaving the Base64 body of
        // the PKCS#8 key.
        String pem = StreamUtils.copyToString(new ClassPathResource(RSAUtil.PRIVATE_KEY_RESOURCE).getInputStream(),
            StandardCharsets.UTF_8).replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        KeyFactory factory = KeyFactory.getInstance("RSA");
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) factory.generatePrivate(
            new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        // An RSA CRT private key carries the modulus and public exponent, which together are the
        // public key.
        return factory.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
    }

    /**
     * 按分组（245字节）加密，Base64
     */
    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey());
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 245 is 256 minus the 11 bytes of PKCS#1 v1.5 padding, the one-block limit for a 2048-bit
        // key. Each slice is encrypted on its own and the outputs are concatenated; for example,
        // 400 bytes become slices of 245 and 155.
        for (int offset = 0; offset < data.length; offset += 245) {
            out.write(cipher.doFinal(data, offset, Math.min(245, data.length - offset)));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * 一次性 accessToken：加密的 "毫秒_随机串"
     */
    public static String accessToken(long millis) throws Exception {
        return encrypt(millis + "_" + UUID.randomUUID());
    }
}
