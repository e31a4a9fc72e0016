/*
 * Resolves config locations. Prefixed ones such as classpath: are handled by DefaultResourceLoader
 * as usual, while bare paths reach getResourceByPath.
 */
package com.dravobex.api.core.autoconfigure;

import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * 读取配置文件：文件路径或 classpath:
 */
public class ConfigResourceLoader extends DefaultResourceLoader {

    @Override
    protected Resource getResourceByPath(String path) {
        // A bare path is read from the file system, relative to the working directory, rather than
        // from the class path.
        return new FileSystemResource(path);
    }
}
