/*
 * Spring AOP aspect that runs before each method annotated with Validate. It first checks the
 * method's parameter constraints and hands the violations to
 * ValidationUtils.operateValidateResult. Then it validates each non-null argument object under the
 * annotation's groups through ValidationUtils.validate. Both validators are obtained once, at
 * class load, and shared by all calls.
 */
package com.dravobex.api.core.validation;

import java.lang.reflect.Method;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;
import javax.validation.executable.ExecutableValidator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.context.annotation.Configuration;

@Aspect
@Configuration
public class ValidationInterceptor {
	private static final Validator validator = ValidationUtils.getValidator();
	private static final ExecutableValidator executableValidator = validator.forExecutables();

    @Before("@annotation(com.dravobex.api.core.validation.Validate)")
	public void doValid(JoinPoint point) {
		Method method = this.getValidationMethod(point);
		Validate validate = method.getAnnotation(Validate.class);
		if (validate == null) {
			return;
		}
		Object[] args = point.getArgs();
		// A method with no arguments has nothing to check, so neither validation step runs.
		if (args != null && args.length > 0) {
			Class<? extends ValidationType>[] groups = validate.groups();
			// No groups are passed here, so Bean Validation checks parameter constraints in its
			// default group only. The annotation's groups apply only in the per-argument loop
			// below.
			Set<ConstraintViolation<Object>> validateResults = executableValidator.validateParameters(point.getTarget(), method, args);
			ValidationUtils.operateValidateResult(method, validateResults);

			for (Object objectToValidate : args) {
				// Null arguments are skipped because there is no object to validate.
				if (objectToValidate != null) {
					ValidationUtils.validate(objectToValidate, method, groups);
				}
			}
		}
	}

	private Method getValidationMethod(JoinPoint point) {
		MethodSignature signature = (MethodSignature) point.getSignature();
		return signature.getMethod();
	}
}
