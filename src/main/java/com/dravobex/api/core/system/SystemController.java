/*
 * Maps /system/tagInfo, for any HTTP method since no method is restricted, and returns the tag
 * string from VersionConfig as the response body.
 */
package com.dravobex.api.core.system;

import com.dravobex.api.core.config.VersionConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/system")
public class SystemController {
    @Autowired
    private VersionConfig versionConfig;

    @RequestMapping("/tagInfo")
    public String getTagInfo() {
        return versionConfig.getTag();
    }
}
