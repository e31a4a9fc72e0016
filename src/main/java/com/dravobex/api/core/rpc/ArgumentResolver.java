/*
 * Maps an argument array to a resolved argument array.
 */
package com.dravobex.api.core.rpc;

public interface ArgumentResolver {

	Object[] resolve(Object[] args);
}
