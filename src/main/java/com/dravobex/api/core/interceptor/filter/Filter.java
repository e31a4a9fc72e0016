/*
 * Common contract for request filters: doFilter inspects the matched handler and rejects by
 * throwing BaseException, ordering comes from Spring's Ordered, and two defaults provide
 * internal-URI detection and method-then-class annotation lookup.
 */
package com.dravobex.api.core.interceptor.filter;

import com.dravobex.base.util.config.BaseException;

import java.lang.annotation.Annotation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.web.method.HandlerMethod;

/**
 * 过滤器
 *
 */
public interface Filter extends Ordered{

	/**
	 * 执行逻辑
	 * @param handlerMethod
	 * @param request
	 */
	public void doFilter(HandlerMethod handlerMethod, HttpServletRequest request) throws BaseException;
	
	/**
	 * 是否为内部接口
	 * @param uri
	 * @return
	 */
	default boolean internalUrl(String uri) {
		/**
		 * uri格式  ：/ms-module/internal/v1/resource
		 */
		String[] terms = uri.split("/");
		// Example: "/ms-module/internal/v1/resource" splits into "", "ms-module", "internal", ...,
		// so terms[2] is checked; "/internal" gives only two terms and is false.
		if(terms.length < 3) {
			return false;
		}
		
		String internal = terms[2];
		
		return "internal".equals(internal);
	}
	
	/**
	 * get annotation
	 * @param <T>
	 * @param handlerMethod
	 * @param clazz
	 * @return
	 */
	default <T extends Annotation> T getAnnotation(HandlerMethod handlerMethod, Class<T> clazz) {
		T annotation = AnnotationUtils.findAnnotation(handlerMethod.getMethod(), clazz);
		if(annotation == null) {
			// The class fallback uses plain Class.getAnnotation, without the meta-annotation
			// search AnnotationUtils applies to the method.
			annotation = handlerMethod.getBeanType().getAnnotation(clazz);
		}
		return annotation;
	}
}
