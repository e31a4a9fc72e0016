package com.dravobex.base.util.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.springframework.util.StreamUtils;

/**
 * 替代品：com.dravobex 基础库（base-util）的RSA解密。
 * 服务的私钥（PKCS#8，Base64，可带PEM首尾行）放在classpath资源 rsa_private_key.pem 中。
 */
public final class RSAUtil {

    public static final String PRIVATE_KEY_RESOURCE = "rsa_private_key.pem";

    private static RSAPrivateKey privateKey;

    private RSAUtil() {
    }

    private static synchronized RSAPrivateKey getPrivateKey() {
        if (privateKey == null) {
            try (InputStream in = RSAUtil.class.getClassLoader().getResourceAsStream(PRIVATE_KEY_RESOURCE)) {
                if (in == null) {
                    throw new IllegalStateException("classpath resource not found: " + PRIVATE_KEY_RESOURCE);
                }
                String content = StreamUtils.copyToString(in, StandardCharsets.UTF_8)
                    .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
                PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.getDecoder().decode(content));
                privateKey = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(spec);
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return privateKey;
    }

    /**
     * 解密Base64密文，长于一个分组时逐组解密
     */
    public static String decrypt(String base64) throws BadPaddingException, IllegalBlockSizeException {
        RSAPrivateKey key = getPrivateKey();
        byte[] data = Base64.getDecoder().decode(base64);
        int blockSize = (key.getModulus().bitLength() + 7) / 8;
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            byte[] block = cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset));
            out.write(block, 0, block.length);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
