/*
 * Holds a process-wide namespace and hands it out with an underscore suffix, ready to prefix
 * names. Only the first non-null value set is kept.
 */
package com.dravobex.api.core.util;

import com.dravobex.base.util.StringUtil;

public class GlobalUtils {
    private static String namespace = null;

    public static void setNamespace(String value) {
        if (namespace == null) {
            namespace = value;
        }
    }

    public static String getNamespace() {
        // A namespace of "dev" yields "dev_", while an unset or empty namespace yields null.
        if (StringUtil.isNotEmpty(namespace)) {
            return namespace + "_" ;
        }
        return null;
    }
}
