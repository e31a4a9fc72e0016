/*
 * Bean Validation helpers sharing one Validator built when the class loads. validate checks an
 * object against the given groups and reports all violations as a single ValidationException.
 */
package com.dravobex.api.core.validation;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

/**
 * 参数校验
 */
public final class ValidationUtils {

    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

    private ValidationUtils() {
    }

    public static Validator getValidator() {
        return VALIDATOR;
    }

    /**
     * 有违反约束时抛出 ValidationException，消息为各约束的消息
     */
    public static void operateValidateResult(Method method, Set<ConstraintViolation<Object>> violations) {
        // Messages are sorted before joining, so the text is stable, e.g. "must be positive, must
        // not be null".
        if (!violations.isEmpty()) {
            throw new ValidationException(violations.stream().map(ConstraintViolation::getMessage)
                .sorted().collect(Collectors.joining(", ")));
        }
    }

    /**
     * 按分组校验参数对象
     */
    public static void validate(Object object, Method method, Class<?>[] groups) {
        // An empty groups array validates the Default group.
        operateValidateResult(method, VALIDATOR.validate(object, groups));
    }
}
