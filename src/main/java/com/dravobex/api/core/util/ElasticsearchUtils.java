/*
 * Records once per JVM whether the Elasticsearch in use is a 6.x version. setIsVersion6 must run
 * before isVersion6 is read.
 */
package com.dravobex.api.core.util;

/**
 * elasticsearch相关工具类
 */
public class ElasticsearchUtils {
	/**
	 * 是否为elasticsearch 6.x版本，只允许设置一次
	 */
	private static Boolean isVersion6 = null;

	public static void setIsVersion6(boolean value) {
		// The first call wins and any later call is ignored.
		if (isVersion6 == null) {
			isVersion6 = value;
		}
	}

	/**
	 * @return 返回是否为6.x版本
	 */
	public static boolean isVersion6() {
		// Unboxing throws NullPointerException if setIsVersion6 has not been called yet.
		return isVersion6;
	}
}
