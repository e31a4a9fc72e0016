/*
 * Runtime-visible method annotation naming a module, plus a validation method name that defaults
 * to defaultValid.
 */
package com.dravobex.api.core.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Inherited
public @interface LicenseValid {

    String moduleName();

    String method() default "defaultValid";
}
