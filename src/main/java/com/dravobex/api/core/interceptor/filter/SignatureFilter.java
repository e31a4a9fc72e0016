package com.dravobex.api.core.interceptor.filter;

/**
 * 签名过滤器
 *
 */
public interface SignatureFilter extends Filter {


}
