/*
 * Feign contract for the user center: resolve a token to its UserInfo, and ask whether a user
 * holds a given authorization code.
 */
package com.dravobex.api.core.remote;

import com.dravobex.api.core.UserInfo;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

public interface UserRemoteService {
	@RequestMapping("/user/internal/authenticate")
	UserInfo getUserInfo(@RequestParam("token") String token);

	@RequestMapping("/authorization/internal/user/have")
	boolean checkAuthCode(@RequestParam("userId") long userId, @RequestParam("authorizationCode") String authorizationCode);
}
