/*
 * Unchecked exception for validation failures that carries a numeric message code. The code
 * defaults to BAD_REQUEST's code, and setMessageCode can replace it after construction.
 */
package com.dravobex.api.core.validation;

import com.dravobex.base.util.config.MessageCode;

public class ValidationException extends RuntimeException {
	private int messageCode;

	public ValidationException(String message) {
		super(message);
		this.messageCode = MessageCode.BAD_REQUEST.getMsgCode();
	}

	public int getMessageCode() {
		return messageCode;
	}

	public void setMessageCode(int messageCode) {
		this.messageCode = messageCode;
	}
}
