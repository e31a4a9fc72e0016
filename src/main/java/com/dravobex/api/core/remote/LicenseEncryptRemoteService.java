/*
 * Declares three license-center internal endpoints, each returning a long and each sending the
 * caller's module as a "module" request header. checkLicense and joinMaxNumByModule name
 * aesEncryptResolver, while setModuleKey names rsaEncryptResolver.
 */
package com.dravobex.api.core.remote;

import com.dravobex.api.core.annotation.ResolveArgument;

import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

public interface LicenseEncryptRemoteService {

    @RequestMapping("/license-center/internal/validate")
    @ResolveArgument(name = "aesEncryptResolver")
    long checkLicense(@RequestParam("cpuSerial") String cpuSerial, @RequestHeader("module") String module);

    /**
     * The module is sent twice: once in the header shared by every call here, and once as a
     * request parameter next to the key.
     */
    @RequestMapping("/license-center/internal/keySecondStep")
    @ResolveArgument(name = "rsaEncryptResolver")
    long setModuleKey(@RequestHeader("module") String moduleHeader, @RequestParam("module") String module, @RequestParam("key") String publicKey);

    @RequestMapping("/license-center/internal/validate/joinMaxNumByModule")
    @ResolveArgument(name = "aesEncryptResolver")
    long joinMaxNumByModule(@RequestParam("total") int number, @RequestHeader("module") String module);

}
