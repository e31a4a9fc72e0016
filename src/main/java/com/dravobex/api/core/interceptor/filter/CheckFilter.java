package com.dravobex.api.core.interceptor.filter;

/**
 * 参数校验过滤器
 *
 */
public interface CheckFilter extends Filter {


}
