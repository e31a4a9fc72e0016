package com.dravobex.api.core.interceptor.filter;

/**
 * 防CSRF攻击过滤器
 *
 */
public interface CsrfFilter extends Filter {


}
