package com.dravobex.api.core;

/**
 * 请求处理器标记接口：实现类中带 @RequestMapper 的方法对外提供接口
 */
public interface RequestHandler {
}
