/*
 * Binds settings under application; access-key is the only one here and stays null until
 * configured.
 */
package com.dravobex.api.core.autoconfigure;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "application")
public class GlobalProperties {

    /**
     * 远程调用时携带的 access-key
     */
    private String accessKey;

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }
}
