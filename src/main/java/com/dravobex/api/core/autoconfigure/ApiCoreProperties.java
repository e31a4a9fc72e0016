/*
 * Binds settings under application.api-core; its nested security block carries the parameter
 * signature key.
 */
package com.dravobex.api.core.autoconfigure;

import com.dravobex.api.core.config.HttpServerConfig;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "application.api-core")
public class ApiCoreProperties {

    /**
     * Created eagerly so the binder fills security.signature-key into this instance.
     */
    private final Security security = new Security();

    public Security getSecurity() {
        return security;
    }

    /**
     * Until configured, the key equals HttpServerConfig.DEFAULT_SIGNATURE_KEY.
     */
    public static class Security {
        /**
         * 参数签名的key
         */
        private String signatureKey = HttpServerConfig.DEFAULT_SIGNATURE_KEY;

        public String getSignatureKey() {
            return signatureKey;
        }

        public void setSignatureKey(String signatureKey) {
            this.signatureKey = signatureKey;
        }
    }
}
