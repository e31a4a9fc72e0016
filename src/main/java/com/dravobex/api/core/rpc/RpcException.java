/*
 * FeignException whose status carries the remote result code, as CustomerDecoder builds it.
 */
package com.dravobex.api.core.rpc;

import feign.FeignException;

public class RpcException extends FeignException {

	public RpcException(int status, String message) {
		super(status, message);
	}

}
