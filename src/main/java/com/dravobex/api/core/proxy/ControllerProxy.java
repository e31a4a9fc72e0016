/*
 * Runs before request-mapped methods on AbstractController beans and passes each request to a
 * protocol executor chosen from the method's annotations. The advice strips the trailing request
 * and response from the arguments, stores the URI, controller and client details in ThreadContext,
 * and calls the executor with what remains. Failures are logged, not rethrown.
 */
package com.dravobex.api.core.proxy;

import com.dravobex.api.core.ClientInfo;
import com.dravobex.api.core.ThreadContext;
import com.dravobex.api.core.annotation.Get;
import com.dravobex.api.core.annotation.Upload;
import com.dravobex.api.core.enhance.controller.AbstractController;
import com.dravobex.api.core.protocol.ProtocolExecutor;
import com.dravobex.api.core.protocol.ProtocolExecutorFactory;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class ControllerProxy {
	@Autowired
	private ProtocolExecutorFactory protocolFactory;
	
	private static final Logger logger = LoggerFactory.getLogger(ControllerProxy.class);
	
	/**
	 * The pointcut matches only RequestMapping methods whose target is an AbstractController; as
	 * before-advice, the target method still runs after this returns normally.
	 */
	@Before("target(com.dravobex.api.core.enhance.controller.AbstractController) && @annotation(org.springframework.web.bind.annotation.RequestMapping)")
	public void protocol(JoinPoint point) {
		try {
			Object[] args = point.getArgs();
			int argsNum = args.length;
			// Assumes the request and response are the last two parameters; with fewer than two
			// arguments the index goes negative and the catch below logs the exception.
			HttpServletRequest request = (HttpServletRequest)args[(argsNum - 2)];
			HttpServletResponse response = (HttpServletResponse)args[(argsNum - 1)];
			// For a method (String id, Dto body, request, response), argsProxy holds only id and
			// body.
			Object[] argsProxy = new Object[(argsNum - 2)];
			System.arraycopy(args, 0, argsProxy, 0, argsProxy.length);
			
			MethodSignature methodSignature = (MethodSignature)point.getSignature();
			Method method = methodSignature.getMethod();
			int protocolExecutorType = getProtocolExecutorType(method);
			ProtocolExecutor protocolExecutor = protocolFactory.createProtocolExecutor(protocolExecutorType);
			String uri = request.getRequestURI();
			ThreadContext.setCurrentUri(uri);
			AbstractController controller = (AbstractController)point.getTarget();
			ThreadContext.setCurrentController(controller);
			ThreadContext.setClientInfo(new ClientInfo(request.getRemoteAddr(), request.getServletPath(), request.getHeader("snc-token")));
			protocolExecutor.handleRequest(uri, argsProxy, controller, request, response);
		} catch (Exception e) {
			logger.error("protocol process failed", e);
		} finally {
			// Runs after success and after a logged failure, so the thread-bound values are
			// removed either way.
			ThreadContext.clear();
		}
	}
	
	private int getProtocolExecutorType(Method method) {
		// request data stream
		Upload upload = method.getAnnotation(Upload.class);
		// JSON_BODY is the fallback; Upload is checked first, and either Upload or Get selects
		// JSON_FORM.
		int protocolExecutorType = ProtocolExecutorFactory.JSON_BODY;
		if(upload != null) {
			protocolExecutorType = ProtocolExecutorFactory.JSON_FORM;
		} else {
			// response data stream
			Get get = method.getDeclaredAnnotation(Get.class);
			if(get != null) {
				protocolExecutorType = ProtocolExecutorFactory.JSON_FORM;
			}
		}
		return protocolExecutorType;
	}
}
