package com.dravobex.api.core.interceptor.filter;

/**
 * 接口鉴权过滤器
 *
 */
public interface AuthFilter extends Filter {


}
