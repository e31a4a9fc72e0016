/*
 * Lists the parameter types that come from the servlet layer rather than from JSON parameters;
 * BeanCreator skips these when building argument beans.
 */
package com.dravobex.api.core.config;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.multipart.MultipartFile;

/**
 * 核心配置
 */
public final class CoreConfig {

    private static final Class<?>[] IGNORE_CLASSES = {ServletRequest.class, ServletResponse.class,
        HttpSession.class, MultipartFile.class};

    private CoreConfig() {
    }

    /**
     * 由 Spring MVC 提供、不从JSON参数中读取的参数类型
     */
    public static boolean isIgnoreClass(Class<?> clazz) {
        // isAssignableFrom also matches subtypes, so an HttpServletRequest or any MultipartFile
        // implementation counts as ignored.
        for (Class<?> ignoreClass : IGNORE_CLASSES) {
            if (ignoreClass.isAssignableFrom(clazz)) {
                return true;
            }
        }
        return false;
    }
}
