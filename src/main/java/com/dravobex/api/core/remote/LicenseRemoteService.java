/*
 * Declares a no-argument call to the keyFirstStep path that returns a String array.
 */
package com.dravobex.api.core.remote;

import org.springframework.web.bind.annotation.RequestMapping;

public interface LicenseRemoteService {

    @RequestMapping("/license-center/internal/keyFirstStep")
    String[] getRSAPublicKey();

}
