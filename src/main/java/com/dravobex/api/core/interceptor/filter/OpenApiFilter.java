package com.dravobex.api.core.interceptor.filter;

/**
 * 开放接口过滤器
 *
 */
public interface OpenApiFilter extends Filter {


}
