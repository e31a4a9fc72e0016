/*
 * Feign contract that sends one log record to the add-log endpoint as a request parameter.
 */
package com.dravobex.api.core.remote;

import com.dravobex.api.core.util.LogRecordWrapper;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

public interface LogRemoteService {

	@RequestMapping("/log/addLog")
	void sendLog(@RequestParam("logRecord") LogRecordWrapper logRecord);

}
