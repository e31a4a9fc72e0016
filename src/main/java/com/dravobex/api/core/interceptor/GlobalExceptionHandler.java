package com.dravobex.api.core.interceptor;

import com.dravobex.api.core.ResultModel;
import com.dravobex.api.core.rpc.RpcException;
import com.dravobex.api.core.validation.ValidationException;
import com.dravobex.base.util.api.ApiMessageException;
import com.dravobex.base.util.config.BaseException;
import com.dravobex.base.util.config.MessageCode;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.multipart.MaxUploadSizeExceededException;

/**
 * 全局异常处理器
 */
@Configuration
@RestControllerAdvice
public class GlobalExceptionHandler {

  /**
   * Codes for routine authentication failures. BaseExceptions carrying these codes are logged at
   * debug without a stack trace.
   */
  private final static Set<Integer> IGNORE_LOG_EXCEPTION_CODE = new HashSet<Integer>();

  static {
    IGNORE_LOG_EXCEPTION_CODE.add(MessageCode.TOKEN_INVALID.getMsgCode());
    IGNORE_LOG_EXCEPTION_CODE.add(MessageCode.NOT_LOGGED_IN.getMsgCode());
    IGNORE_LOG_EXCEPTION_CODE.add(MessageCode.SIGN_ERROR.getMsgCode());
  }

  private static final Logger logger = LoggerFactory.getLogger(GlobalExceptionHandler.class);

  /**
   * Handle generic exception like RuntimeException
   *
   * @param e       未知异常
   * @param request http servlet request
   * @return ResultModel
   */
  @ExceptionHandler(value = Exception.class)
  public ResultModel handleException(Exception e, HttpServletRequest request) {
    // Fallback for any exception without a closer handler, since Spring picks the most specific
    // type. The client gets only SYSTEM_ERROR, while the full exception is logged.
    String servletPath = request.getServletPath();
    logger.error("Unknown exception, you should check your code，path = {}", servletPath, e);
    return ResultModel.builder().messageCode(MessageCode.SYSTEM_ERROR).path(servletPath).build();
  }

  /**
   * Handle api message exception
   *
   * @param e       api message exception
   * @param request http servlet request
   * @return ResultModel
   */
  @ExceptionHandler(value = ApiMessageException.class)
  public ResultModel apiException(ApiMessageException e, HttpServletRequest request) {
    String servletPath = request.getServletPath();
    // The exception's own code and message go back to the client unchanged.
    logger.warn("Api Message Exception, path = {}", servletPath, e);
    return ResultModel.builder().msgCode(e.getMessageCode()).message(e.getMessage())
        .path(servletPath).build();
  }

  /**
   * Handle illegal argument exception
   *
   * @param e       IllegalArgumentException
   * @param request http servlet request
   * @return ResultModel
   */
  @ExceptionHandler(value = IllegalArgumentException.class)
  public ResultModel illegalArgumentException(IllegalArgumentException e, HttpServletRequest request) {
    // IllegalJsonRequestParameterException extends this type but goes to its own handler as the
    // closer match.
    String servletPath = request.getServletPath();
    logger.warn("Illegal Argument Exception, path = {}", servletPath, e);
    return ResultModel.builder().msgCode(MessageCode.BIZ_ERROR.getMsgCode()).message(e.getMessage())
        .path(servletPath).build();
  }

  /**
   * Handle illegal state exception
   *
   * @param e       IllegalStateException
   * @param request http servlet request
   * @return ResultModel
   */
  @ExceptionHandler(value = IllegalStateException.class)
  public ResultModel illegalStateException(IllegalStateException e, HttpServletRequest request) {
    // Treated like IllegalArgumentException: BIZ_ERROR with the raw exception message.
    String servletPath = request.getServletPath();
    logger.warn("Illegal State Exception, path = {}", servletPath, e);
    return ResultModel.builder().msgCode(MessageCode.BIZ_ERROR.getMsgCode()).message(e.getMessage())
        .path(servletPath).build();
  }

  /**
   * Handle common exception
   *
   * @param e       common exception
   * @param request http servlet request
   * @return ResultModel
   */
  @ExceptionHandler(value = BaseException.class)
  public ResultModel handleBaseException(BaseException e, HttpServletRequest request) {
    String servletPath = request.getServletPath();
    // Codes outside the ignore set are logged at warn with the stack trace.
    if (!IGNORE_LOG_EXCEPTION_CODE.contains(e.getMessageCode())) {
      logger.warn("Base Exception, path = {}", servletPath, e);
    } else {
      logger.debug("Base Exception, path = {}", servletPath);
    }
    return ResultModel.builder().msgCode(e.getMessageCode()).message(e.getMessage())
        .path(servletPath).build();

  }

  /**
   * Handle validation exception
   *
   * @param e       validation exception
   * @param request http servlet request
   * @return ResultModel
   */
  @ExceptionHandler(value = ValidationException.class)
  public ResultModel handleValidationException(ValidationException e, HttpServletRequest request) {
    // Not logged at all. The validation code and message are returned as they are.
    return ResultModel.builder().msgCode(e.getMessageCode()).message(e.getMessage())
        .path(request.getServletPath()).build();
  }

  /**
   * Handle rpc exception
   *
   * @param e       rpc exception
   * @param request http servlet request
   * @return ResultModel
   */
  @ExceptionHandler(value = RpcException.class)
  public ResultModel handleRpcException(RpcException e, HttpServletRequest request) {
    String servletPath = request.getServletPath();
    logger.warn("RPC Exception, path = {}", servletPath, e);
    // The RPC status is used as the message code in the response.
    return ResultModel.builder().msgCode(e.status()).message(e.getMessage()).path(servletPath)
        .build();
  }

  /**
   * Handle upload exception
   *
   * @param e e
   * @return ResultModel
   */
  @ExceptionHandler({MaxUploadSizeExceededException.class})
  public ResultModel handleUpload(MaxUploadSizeExceededException e) {
    // Converts the byte limit to MB, e.g. 5242880 / 1048576 = 5.0, giving "上传文件大小超过5.0MB". No path
    // is set and nothing is logged.
    return new ResultModel(MessageCode.SYSTEM_ERROR,
        "上传文件大小超过" + (e.getMaxUploadSize() / (1024.0 * 1024.0)) + "MB");
  }

  /**
   * Json格式请求参数格式错误
   * @param e       IllegalJsonRequestParameterException
   * @param request http servlet request
   * @return ResultModel
   */
  @ExceptionHandler({IllegalJsonRequestParameterException.class})
  public ResultModel handleIllegalJsonRequestParameter(IllegalJsonRequestParameterException e, HttpServletRequest request) {
    String servletPath = request.getServletPath();
    logger.warn("Json请求参数格式错误，path = {}", servletPath, e);
    // The client sees only BAD_REQUEST. The parameter name and text value are not returned.
    return ResultModel.builder().messageCode(MessageCode.BAD_REQUEST).path(servletPath).build();
  }

}
