/*
 * Replaces the first RPC argument, a Params object, with its JSON encrypted under the RSA public
 * key from Handshake and Base64-encoded. Key fetch errors keep their message code, and encryption
 * failures become LICENSE_INVALID, unlike the AES resolver, which reports SYSTEM_ERROR.
 */
package com.dravobex.api.core.license;

import com.dravobex.api.core.rpc.ArgumentResolver;
import com.dravobex.api.core.rpc.Params;
import com.dravobex.api.core.rpc.RpcException;
import com.dravobex.base.util.Base64Utils;
import com.dravobex.base.util.JsonUtil;
import com.dravobex.base.util.RSAUtils;
import com.dravobex.base.util.config.BaseException;
import com.dravobex.base.util.config.MessageCode;

import org.springframework.beans.factory.annotation.Autowired;

public class RsaEncryptResolver implements ArgumentResolver {

    @Autowired
    private Handshake handshake;


    @Override
    public Object[] resolve(Object[] args) {
        if (args != null) {
            Params obj = (Params) args[0];
            String value = JsonUtil.toJsonString(obj);
            String rsaKey;
            try {
                // getRsaKey fetches and verifies the key on first use, so this can make a remote
                // call and fail when the signature does not match.
                rsaKey = handshake.getRsaKey();
            } catch (BaseException e) {
                throw new RpcException(e.getMessageCode(), e.getMessage());
            }
            try {
                args[0] = encrypt(value, rsaKey);
            } catch (Exception e) {
                throw new RpcException(MessageCode.LICENSE_INVALID.getMsgCode(), "license解析异常");
            }
        }

        return args;
    }

    private String encrypt(String source, String publicKey) throws Exception {
        // getBytes uses the platform default charset, so the bytes of non-ASCII JSON depend on the
        // JVM's encoding.
        byte[] data = source.getBytes();
        byte[] encodedData = RSAUtils.encryptByPublicKey(data, publicKey);
        return Base64Utils.encode(encodedData);
    }

}
