package com.dravobex.api.core.interceptor.filter;

/**
 * 登录过滤器
 *
 */
public interface LoginFilter extends Filter {

}
