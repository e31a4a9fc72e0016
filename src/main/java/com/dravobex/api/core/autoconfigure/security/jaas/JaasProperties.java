/*
 * Binds application.jaas: an enabled flag that defaults to false, and a config file location,
 * either a file path or classpath:, which is null until set.
 */
package com.dravobex.api.core.autoconfigure.security.jaas;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "application.jaas")
public class JaasProperties {

    private boolean enabled;

    /**
     * jaas配置文件：文件路径或 classpath:
     */
    private String filePath;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
