/*
 * Spring MVC controller for testing @Validate on request bodies and BaseException replies outside
 * the handler protocol; one Form class carries constraints in the default and Update groups so
 * each endpoint checks a different set.
 */
package com.dravobex.app;

import com.dravobex.api.core.validation.Validate;
import com.dravobex.api.core.validation.ValidationType;
import com.dravobex.base.util.config.BaseException;
import com.dravobex.base.util.config.MessageCode;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 应用XML中声明的 Spring MVC 控制器
 */
@RestController
public class FormController {

    @Validate
    @PostMapping("/app/add")
    public String add(@RequestBody Form form) {
        return "added " + form.getName();
    }

    /**
     * Validates only the Update group, so name may be blank here.
     */
    @Validate(groups = ValidationType.Update.class)
    @PostMapping("/app/update")
    public String update(@RequestBody Form form) {
        return "updated " + form.getId();
    }

    @PostMapping("/app/fail")
    public String fail() throws BaseException {
        // ValidationTest expects BIZ_ERROR, "bad thing" and the request path in the JSON reply.
        throw new BaseException(MessageCode.BIZ_ERROR, "bad thing");
    }

    public static class Form {
        @NotBlank(message = "name is required")
        private String name;

        /**
         * Absent from JSON, the primitive stays 0 and fails this check under update.
         */
        @Min(value = 1, groups = ValidationType.Update.class, message = "id must be positive")
        private long id;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }
    }
}
