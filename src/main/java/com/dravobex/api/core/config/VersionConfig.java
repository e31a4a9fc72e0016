/*
 * Reads the tag property from every api-core-version.properties on the class path, merged into one
 * set; tag is null if none of them define it.
 */
package com.dravobex.api.core.config;

import java.io.IOException;

import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.stereotype.Component;

/**
 * 版本信息：构建时写入 api-core-version.properties
 */
@Component
public class VersionConfig {

    private final String tag;

    /**
     * An I/O error while reading fails bean creation.
     */
    public VersionConfig() throws IOException {
        this.tag = PropertiesLoaderUtils.loadAllProperties("api-core-version.properties").getProperty("tag");
    }

    public String getTag() {
        return tag;
    }
}
