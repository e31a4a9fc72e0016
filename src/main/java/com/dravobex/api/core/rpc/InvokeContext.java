package com.dravobex.api.core.rpc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pairs the shared ParamsSignature with a concurrent cache of parameter-name arrays; a later set
 * for the same key replaces the earlier array, and an unknown key returns null.
 */
public class InvokeContext {

	private ParamsSignature paramsSignature;

	public InvokeContext(ParamsSignature paramsSignature) {
		this.paramsSignature = paramsSignature;
	}

	private Map<String, String[]> parameterNamesContainer = new ConcurrentHashMap<>();

	public void setParameterNames(String key, String[] names) {
		parameterNamesContainer.put(key, names);
	}

	public String[] getParameterNames(String key) {
		return parameterNamesContainer.get(key);
	}

	public ParamsSignature getParamsSignature() {
		return paramsSignature;
	}
}
