/*
 * Guards handler methods marked with the login or license annotation by asking the remote license
 * service whether this machine's CPU serial is licensed for the module. check makes up to three
 * attempts: a KEY_INVALID reply resets and redoes the Handshake before retrying, a SYSTEM_ERROR
 * reply just retries, and any other RPC error becomes LICENSE_INVALID. The timestamp the server
 * returns is compared with the local clock through Handshake.checkTimeDiff.
 */
package com.dravobex.api.core.license;

import com.dravobex.api.core.annotation.LicenseRequired;
import com.dravobex.api.core.annotation.LoginRequired;
import com.dravobex.api.core.remote.LicenseEncryptRemoteService;
import com.dravobex.api.core.rpc.RpcException;
import com.dravobex.base.util.config.BaseException;
import com.dravobex.base.util.config.MessageCode;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;

public class DefaultLicenseFilter implements LicenseFilter {

    private static final Logger logger = LoggerFactory.getLogger(DefaultLicenseFilter.class);

    private LicenseEncryptRemoteService licenseEncryptRemoteService;

    private Handshake handshake;


    public DefaultLicenseFilter(LicenseEncryptRemoteService licenseEncryptRemoteService, Handshake handshake) {
        this.licenseEncryptRemoteService = licenseEncryptRemoteService;
        this.handshake = handshake;
    }

    @Override
    public void doFilter(HandlerMethod handlerMethod, HttpServletRequest request) throws BaseException {

        LoginRequired loginRequired = getAnnotation(handlerMethod, LoginRequired.class);
        LicenseRequired licenseRequired = getAnnotation(handlerMethod, LicenseRequired.class);

        // Methods carrying neither annotation pass through without any remote call.
        if (loginRequired != null || licenseRequired != null) {
            try {
                String cpuSerial = SystemCpuInfo.getInstance().getCpuSerial();
                //判断license是否有效
                check(cpuSerial, 3);
            } catch (BaseException e){
                // Rethrown unchanged so that license errors from check are not replaced by the
                // generic SYSTEM_ERROR produced by the catch below.
                throw e;
            } catch (Exception e) {
                logger.error("未知异常", e);
                throw new BaseException(MessageCode.SYSTEM_ERROR);
            }
        }
    }

    /**
     * 检查权限
     *
     * @param serial 序列号
     * @param retry  重试次数
     * @throws BaseException
     */
    private void check(String serial, int retry) throws BaseException {
        // retry counts the remaining attempts: starting at 3 gives calls with 3, 2 and 1, and the
        // call with 0 fails at once. It is reached only after retryable errors.
        if (retry == 0) throw new BaseException(MessageCode.LICENSE_INVALID, "license server error");

        try {
            long time = licenseEncryptRemoteService.checkLicense( serial, handshake.getAppModule());
            handshake.checkTimeDiff(time);
        } catch(RpcException e) {
            if (e.status() == MessageCode.KEY_INVALID.getMsgCode()) {
                // reset clears the keys and the initialized flag, which makes the following
                // handshake negotiate a new AES key instead of returning early.
                handshake.reset();
                handshake.handshake();
                check(serial, --retry);
            } else if (e.status() == MessageCode.SYSTEM_ERROR.getMsgCode()) {
                check(serial, --retry);
            } else  throw new BaseException(MessageCode.LICENSE_INVALID, e.getMessage());
        }
    }

    public int getOrder() {
        return -99990;
    }
}
