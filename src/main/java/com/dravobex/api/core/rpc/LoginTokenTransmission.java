/*
 * Adds outgoing headers to each Feign request: the current thread's client token as snc-token, and
 * the configured access key as access-key.
 */
package com.dravobex.api.core.rpc;

import com.dravobex.api.core.ClientInfo;
import com.dravobex.api.core.ThreadContext;
import com.dravobex.api.core.autoconfigure.GlobalProperties;
import com.dravobex.base.util.StringUtil;

import feign.RequestInterceptor;
import feign.RequestTemplate;

public class LoginTokenTransmission implements RequestInterceptor {

    private final GlobalProperties globalProperties;

    /**
     * Protected: built by FeignConfiguration in this package or by subclasses.
     */
    protected LoginTokenTransmission(GlobalProperties globalProperties) {
        this.globalProperties = globalProperties;
    }

    @Override
    public void apply(RequestTemplate requestTemplate) {
        ClientInfo clientInfo = ThreadContext.getClientInfo();
        // Skipped when no ClientInfo is bound to the thread or it carries no token.
        if(clientInfo!=null &&  clientInfo.getToken() !=null){
            requestTemplate.header("snc-token",clientInfo.getToken());
        }
        String accessKey = globalProperties.getAccessKey();
        if (StringUtil.isNotEmpty(accessKey)) {
            requestTemplate.header("access-key", accessKey);
        }
    }
}
