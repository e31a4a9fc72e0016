/*
 * Asks the license service whether total participants fit within the module's join limit, then
 * checks the returned server time against the local clock through Handshake. RPC refusals are
 * rethrown as BizException carrying the server's message, while skew failures come from
 * checkTimeDiff as LICENSE_INVALID.
 */
package com.dravobex.api.core.license;

import com.dravobex.api.core.remote.LicenseEncryptRemoteService;
import com.dravobex.api.core.rpc.RpcException;
import com.dravobex.base.util.config.BaseException;
import com.dravobex.base.util.config.BizException;

public class LicenceValidator {

    private LicenseEncryptRemoteService licenseEncryptRemoteService;

    private Handshake handshake;

    public LicenceValidator(LicenseEncryptRemoteService licenseEncryptRemoteService, Handshake handshake) {
        this.licenseEncryptRemoteService = licenseEncryptRemoteService;
        this.handshake = handshake;
    }

    public void validateJoinNum(int total) throws BaseException {
        try{
            long time = licenseEncryptRemoteService.joinMaxNumByModule(total, handshake.getAppModule());
            handshake.checkTimeDiff(time);
        } catch (RpcException e){
            throw new BizException(e.getMessage());
        }
    }
}
