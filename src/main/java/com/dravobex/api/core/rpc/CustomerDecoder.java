/*
 * Reads every Feign response as a ResultModel envelope first, then maps its data field onto the
 * declared return type. Transport or parse failures and any non-OK result code become
 * RpcException, so callers see remote errors as exceptions rather than as return values.
 */
package com.dravobex.api.core.rpc;

import com.dravobex.api.core.ResultModel;
import com.dravobex.api.core.util.TypeUtils;
import com.dravobex.base.util.JsonUtil;
import com.dravobex.base.util.api.BooleanResult;
import com.dravobex.base.util.api.StringResult;
import com.dravobex.base.util.config.MessageCode;

import feign.FeignException;
import feign.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.cloud.openfeign.support.SpringDecoder;

public class CustomerDecoder extends SpringDecoder {

	private final Logger log = LoggerFactory.getLogger(CustomerDecoder.class);

	public CustomerDecoder(ObjectFactory<HttpMessageConverters> messageConverters) {
		super(messageConverters);
	}

	@SuppressWarnings("unchecked")
	protected <T> T decodeByType(Response response, Class<T> clz) throws IOException {
		return (T) super.decode(response, clz);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected Object parseResult(ResultModel resultModel, Type type) {
		// The code check runs before the void check, so even void methods throw on a non-OK
		// result.
		if (resultModel.getMsgCode() != MessageCode.RESP_OK.getMsgCode()) {
			throw new RpcException(resultModel.getMsgCode(), resultModel.getMessage());
		}

		Class clz = TypeUtils.getRawType(type);

		if (VoidReturnType.class == type)
			return null;

		Object data = resultModel.getData();

		if (data == null)
			return null;

		// Numbers arrive wrapped: data {"result": 7} with a long return type is converted to 7L.
		if (isNumber(clz)) {
			return JsonUtil.convert(((Map) data).get("result"), clz);
		}

		// Booleans and strings are read from the result property of BooleanResult and
		// StringResult.
		if (isBoolean(clz)) {
			return JsonUtil.convert(data, BooleanResult.class).isResult();
		}

		if (isString(clz)) {
			return JsonUtil.convert(data, StringResult.class).getResult();
		}

		// Any other type, including generic collections, is converted from the whole data value
		// using the full Type.
		return JsonUtil.convert(data, type);
	}

	@Override
	public Object decode(Response response, Type type) throws FeignException {
		ResultModel resultModel = null;
		try {
			resultModel = decodeByType(response, ResultModel.class);
		} catch (IOException | FeignException e) {
			log.error("rpc exception", e);
			throw new RpcException(MessageCode.SYSTEM_ERROR.getMsgCode(), MessageCode.SYSTEM_ERROR.getMessage());
		}

		return parseResult(resultModel, type);
	}

	/**
	 * Covers boxed Number subtypes plus primitive int, long, short, float and double.
	 */
	private boolean isNumber(Class<?> clz) {
		return Number.class.isAssignableFrom(clz) ||
				int.class == clz ||
				long.class == clz ||
				short.class == clz ||
				float.class == clz ||
				double.class == clz;
	}

	private boolean isBoolean(Class<?> clz) {
		return Boolean.class == clz || boolean.class == clz;
	}

	private boolean isString(Class<?> clz) {
		return String.class == clz;
	}
}
