/*
 * Unchecked exception that carries the name and raw text of a JSON request parameter whose value
 * could not be read. GlobalExceptionHandler turns it into a BAD_REQUEST result.
 */
package com.dravobex.api.core.interceptor;

public class IllegalJsonRequestParameterException extends IllegalArgumentException {
  private String parameterName;
  private String textValue;

  /**
   * This constructor sets no message and no cause, so getMessage returns null.
   */
  public IllegalJsonRequestParameterException(String parameterName, String textValue) {
    this.parameterName = parameterName;
    this.textValue = textValue;
  }

  public IllegalJsonRequestParameterException(String parameterName, String textValue, String message, Throwable cause) {
    super(message, cause);
    this.parameterName = parameterName;
    this.textValue = textValue;
  }

  public String getParameterName() {
    return parameterName;
  }

  public String getTextValue() {
    return textValue;
  }
}
