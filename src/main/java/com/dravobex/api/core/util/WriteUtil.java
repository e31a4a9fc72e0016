/*
 * Static helpers write a result to the servlet response, either as a JSON document or as raw bytes
 * with caller-supplied headers, and record a text summary of what was sent in ThreadContext.
 */
package com.dravobex.api.core.util;

import com.dravobex.api.core.StreamResponse;
import com.dravobex.api.core.ThreadContext;
import com.dravobex.api.core.ResultModel;
import com.dravobex.base.util.JsonUtil;
import com.dravobex.base.util.config.MessageCode;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * 写入工具类
 *
 */
public final class WriteUtil {

	private WriteUtil() {
	}
	
	/**
	 * 写入 response
	 * @param response
	 * @param responseModel
	 */
	public static void write(HttpServletResponse response, ResultModel responseModel) {
		response.setCharacterEncoding("UTF-8");  
        response.setContentType("application/json; charset=utf-8");  
        try {
        	// If serializing or writing throws, a SYSTEM_ERROR ResultModel is written instead; an
        	// error inside that fallback is only printed.
        	String responseString = JsonUtil.toJsonString(responseModel);
        	ThreadContext.setResponse(responseString);
            response.getWriter().write(responseString);
        } catch (Exception e) {  
            e.printStackTrace();
            try {
				response.getWriter().write(JsonUtil.toJsonString(new ResultModel(MessageCode.SYSTEM_ERROR)));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
        }  
	}

	public static void write(HttpServletResponse response, StreamResponse stream) {
		Map<String, String> headers = stream.getHeaders();
		for (Map.Entry<String, String> entry : headers.entrySet()){
			response.setHeader(entry.getKey(), entry.getValue());
		}
		try {
			response.getOutputStream().write(stream.getContent());
			response.getOutputStream().flush();
			// Only the filename is recorded, not the bytes, and only after the content has been
			// flushed.
			ThreadContext.setResponse("download file: " + stream.getFilename());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
