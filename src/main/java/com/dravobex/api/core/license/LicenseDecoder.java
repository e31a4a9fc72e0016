/*
 * Decodes Feign responses from the license service. The body is read as a string, passed through
 * Handshake.decrypt, parsed as a ResultModel, then handed to the parent's parseResult for the
 * target type. IO and Feign errors become SYSTEM_ERROR RpcExceptions, and BaseExceptions from
 * decrypt keep their code, so a KEY_INVALID reply reaches DefaultLicenseFilter as an RpcException
 * it can retry on.
 */
package com.dravobex.api.core.license;

import com.dravobex.api.core.ResultModel;
import com.dravobex.api.core.rpc.CustomerDecoder;
import com.dravobex.api.core.rpc.RpcException;
import com.dravobex.base.util.JsonUtil;
import com.dravobex.base.util.config.BaseException;
import com.dravobex.base.util.config.MessageCode;

import feign.FeignException;
import feign.Response;

import java.io.IOException;
import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;

public class LicenseDecoder extends CustomerDecoder {

    private static final Logger log = LoggerFactory.getLogger(LicenseDecoder.class);

    private Handshake handshake;


    public LicenseDecoder(ObjectFactory<HttpMessageConverters> messageConverters, Handshake handshake) {
        super(messageConverters);
        this.handshake = handshake;
    }

    @Override
    public Object decode(Response response, Type type) throws FeignException {
        ResultModel resultModel;
        try {
            // The body is read as a String first because it may be encrypted text rather than
            // JSON.
            String result = super.decodeByType(response, String.class);
            resultModel = JsonUtil.jsonToObject(handshake.decrypt(result), ResultModel.class);
        } catch (IOException | FeignException e) {
            log.error("rpc exception", e);
            // The cause is only logged; callers see a generic system error, which
            // DefaultLicenseFilter.check treats as retryable.
            throw new RpcException(MessageCode.SYSTEM_ERROR.getMsgCode(), MessageCode.SYSTEM_ERROR.getMessage());
        } catch (BaseException e) {
            throw new RpcException(e.getMessageCode(), e.getMessage());
        }
        return super.parseResult(resultModel, type);
    }
}
