package com.dravobex.api.core.license;

import com.dravobex.api.core.interceptor.filter.Filter;

/**
 * license拦截器
 */
public interface LicenseFilter extends Filter {

}
