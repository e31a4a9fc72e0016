/*
 * Holds the per-process license session: a random app id joined to the module name, an RSA public
 * key fetched from the license service and kept only if its signature matches, and a locally
 * generated AES key registered with the encrypted service. handshake must succeed, directly or
 * through getAesKey, before AES traffic, and reset clears the state so the next handshake
 * renegotiates. It also decrypts responses and checks server timestamps against the local clock.
 */
package com.dravobex.api.core.license;

import com.dravobex.api.core.remote.LicenseEncryptRemoteService;
import com.dravobex.api.core.remote.LicenseRemoteService;
import com.dravobex.api.core.rpc.RpcException;
import com.dravobex.base.util.Base64Utils;
import com.dravobex.base.util.config.BaseException;
import com.dravobex.base.util.config.MessageCode;
import com.dravobex.base.util.crypto.AESUtil;
import com.dravobex.base.util.crypto.SHAMaker;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Handshake {

    private final String moduleName;
    /**
     * Volatile so that readers outside the locks, such as getAesKey and getRsaKey, see values
     * written inside them.
     */
    private volatile String AES_KEY;
    private volatile String RSA_KEY;
    private volatile String APP_ID;

    private volatile boolean initialized = false;
    private final Object lock = new Object();

    /**
     * Absolute clock skew in ms measured at the last successful handshake; it widens the tolerance
     * later applied in checkTimeDiff.
     */
    private volatile long timeDifference;

    /**
     * One hour in milliseconds.
     */
    private static final long MAX_TIME_DIFFERENCE = 3600000;

    private LicenseRemoteService licenseRemoteService;

    public Handshake(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setLicenseRemoteService(LicenseRemoteService licenseRemoteService) {
        this.licenseRemoteService = licenseRemoteService;
    }

    public void setLicenseEncryptRemoteService(LicenseEncryptRemoteService licenseEncryptRemoteService) {
        this.licenseEncryptRemoteService = licenseEncryptRemoteService;
    }

    private LicenseEncryptRemoteService licenseEncryptRemoteService;

    private static final Logger log = LoggerFactory.getLogger(Handshake.class);


    public synchronized void handshake() throws BaseException {

        try {
            // An initialized session returns at once; only reset or a failed attempt clears the
            // flag.
            if (!initialized) {
                Objects.requireNonNull(licenseEncryptRemoteService, "licenseEncryptRemoteService 未初始化...");

                getRsaKey();

                AES_KEY = generateAesKey();

                // The app module string is passed as both first arguments, and the returned value
                // is the server's time in ms.
                long time =  licenseEncryptRemoteService.setModuleKey(getAppModule(), getAppModule(), AES_KEY);

                long diff  = Math.abs(System.currentTimeMillis() - time);

                // Example: a server clock two hours ahead gives diff 7200000, which exceeds
                // 3600000, so the handshake fails and the key state is cleared.
                if (diff > MAX_TIME_DIFFERENCE) throw new BaseException(MessageCode.LICENSE_INVALID, "license服务器时间未同步");
                else {
                    timeDifference = diff;
                }

                initialized = true;
            }
        } catch(RpcException e) {
            // On any failure all key state is cleared, so a later call starts from scratch.
            log.warn("握手失败：{}", e.getMessage());
            initialized = false;
            AES_KEY = null;
            RSA_KEY = null;
            throw new BaseException(MessageCode.LICENSE_INVALID, e.getMessage());
        } catch(BaseException e) {
            initialized = false;
            AES_KEY = null;
            RSA_KEY = null;
            throw e;
        }
    }

    /**
     * 生成aes密钥
     */
    private String generateAesKey() {
        try {
            return AESUtil.generateKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getAesKey() throws BaseException {
        // Each pass calls handshake, which throws on failure and so exits the loop; the count only
        // limits passes that return without setting a key.
        int count = 3;
        while (AES_KEY == null && count > 0) {
            handshake();
            count--;
        }
        if (AES_KEY == null) throw new BaseException(MessageCode.LICENSE_INVALID, "license服务异常");
        else return AES_KEY;
    }

    public String getRsaKey() throws BaseException {

        // Double-checked locking on lock: the outer check skips locking once the key is known, and
        // the inner check stops two threads from fetching it twice.
        if (RSA_KEY == null) {
            synchronized (lock) {
                if (RSA_KEY == null) {
                    Objects.requireNonNull(licenseRemoteService, "licenseRemoteService 未初始化...");

                    String[] key = licenseRemoteService.getRSAPublicKey();
                    String sign = rsaKeySignature(key[1]);
                    // key[0] is the signature sent by the server and key[1] the key itself; the
                    // key is stored only when the locally computed signature matches.
                    if (key[0].equals(sign)) RSA_KEY = key[1];
                    else {
                        throw new BaseException(MessageCode.LICENSE_INVALID, "非法的license服务");
                    }
                }
            }
        }
        return RSA_KEY;
    }

    private String getAppId() {
        if (APP_ID == null) {
            synchronized (lock) {
                if (APP_ID == null) {
                    // A random UUID per instance, so each process registers under its own module
                    // name.
                    APP_ID = UUID.randomUUID().toString();
                }
            }

        }
        return APP_ID;
    }

    public String getAppModule() {
        return moduleName + "_" + getAppId();
    }

    public synchronized void reset() {
        if (initialized) {
            AES_KEY = null;
            RSA_KEY = null;
            initialized = false;
        }
    }

    private String rsaKeySignature(String key) {
        // The signature input interleaves the original characters with the sorted ones: for "ba",
        // the sorted form is "ab", and the loop yields "baab". That string is salted, hashed with
        // SHA-256 and Base64-encoded.
        char[] chars = key.toCharArray();
        char[] ca = chars.clone();
        Arrays.sort(chars);
        char[] c = new char[chars.length * 2];
        for (int i = 0; i < c.length; i++) {
            if (i % 2 == 0) {
                c[i] = ca[i / 2];
            } else {
                c[i] = chars[(i + 1) / 2 - 1];
            }
        }
        try {
            return Base64Utils.encode(SHAMaker.sha256("<RSA_KEY_SIGNATURE_SALT>".concat(new String(c))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String decrypt(String content) throws BaseException {

        //aes密钥错误
        if ("g7LkTQEnyWoTbz8c2gWNjA==".equals(content)) {
            throw new BaseException(MessageCode.KEY_INVALID);
        }

        //未加密
        if (StringUtils.startsWith(content, "{") && StringUtils.endsWith(content, "}")) {
            return content;
        }

        try {
            // Any exception here, including a failed getAesKey or a wrong key, becomes
            // LICENSE_INVALID.
            return AESUtil.decrypt(content, getAesKey());
        } catch (Exception e) {
            throw new BaseException(MessageCode.LICENSE_INVALID, "非法的license服务");
        }
    }

    public void checkTimeDiff(long time) throws BaseException {
        long diff = Math.abs(System.currentTimeMillis() - time);
        // Example: with a handshake skew of 1000 ms, a timestamp up to 3601000 ms away from local
        // time still passes.
        if (diff > MAX_TIME_DIFFERENCE + timeDifference) {
            throw new BaseException(MessageCode.LICENSE_INVALID, "license服务器时间未同步");
        }
    }

}
