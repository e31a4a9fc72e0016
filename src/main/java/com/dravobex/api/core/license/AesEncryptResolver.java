/*
 * Turns the first RPC argument, a Params object, into its JSON string encrypted with the session
 * AES key held by the injected Handshake, so outgoing license calls carry ciphertext instead of
 * plain JSON. Key lookup failures keep their message code, while encryption failures become a
 * system error.
 */
package com.dravobex.api.core.license;

import com.dravobex.api.core.rpc.ArgumentResolver;
import com.dravobex.api.core.rpc.Params;
import com.dravobex.api.core.rpc.RpcException;
import com.dravobex.base.util.JsonUtil;
import com.dravobex.base.util.config.BaseException;
import com.dravobex.base.util.config.MessageCode;
import com.dravobex.base.util.crypto.AESUtil;

import org.springframework.beans.factory.annotation.Autowired;

public class AesEncryptResolver implements ArgumentResolver {


    @Autowired
    private Handshake handshake;

    @Override
    public Object[] resolve(Object[] args) {
        if (args != null) {
            Params obj = (Params) args[0];
            String value = JsonUtil.toJsonString(obj);
            String aesKey;
            try {
                // getAesKey may run handshakes before returning, so the first call here can block
                // on remote calls or fail with LICENSE_INVALID.
                aesKey = handshake.getAesKey();
            } catch (BaseException e) {
                throw new RpcException(e.getMessageCode(), e.getMessage());
            }
            try {
                args[0] =  AESUtil.encrypt(value, aesKey);
            } catch (Exception e) {
                throw new RpcException(MessageCode.SYSTEM_ERROR.getMsgCode(), "license解析异常");
            }
        }
        return args;
    }
}
