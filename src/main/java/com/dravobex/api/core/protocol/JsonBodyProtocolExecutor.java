/*
 * Handles requests whose arguments arrive as a JSON body. After an optional access-token gate and
 * a URI lookup, it reads the body and takes its "params" member, decrypting it for
 * TransmissionEncryption methods. It then checks the "signature" member, binds each handler
 * argument from a deserialized argument object through cached getters, and calls the shared
 * execute step. Any failure after the lookup is written back as a ResultModel built from the
 * unwrapped BaseException or SYSTEM_ERROR.
 */
package com.dravobex.api.core.protocol;

import com.dravobex.api.core.ResultModel;
import com.fasterxml.jackson.databind.JsonNode;
import com.dravobex.api.core.ThreadContext;
import com.dravobex.api.core.annotation.TransmissionEncryption;
import com.dravobex.api.core.client.ApiClientPlus;
import com.dravobex.api.core.config.CoreConfig;
import com.dravobex.api.core.config.HttpServerConfig;
import com.dravobex.api.core.enhance.controller.AbstractController;
import com.dravobex.api.core.util.RequestInfo;
import com.dravobex.api.core.util.WriteUtil;
import com.dravobex.base.util.JsonUtil;
import com.dravobex.base.util.config.BaseException;
import com.dravobex.base.util.config.MessageCode;
import com.dravobex.base.util.crypto.MD5Util;

import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class JsonBodyProtocolExecutor extends AbstractProtocolExecutor {

    /**
     * Getter cache keyed by the argument class name followed by the property name, shared by all
     * instances.
     */
    private static final Map<String, Method> METHOD_CACHE = new ConcurrentHashMap<>();

    private static final Logger logger = LoggerFactory.getLogger(JsonBodyProtocolExecutor.class);

    private static final String INTERNAL_PREFIX = "internal";

    @Override
    public void handleRequest(String uri, Object[] args, AbstractController controller,
        HttpServletRequest request, HttpServletResponse response) {
        // When repeated access is disallowed, a request without a fresh, unused access token gets
        // 403, except internal URLs and /common/system/time.
        if (!HttpServerConfig.getRepeatedAccess()) {
            boolean access = checkAccessToken(request);
            if (!access) {
                if ((!internalUrl(uri)) && (!"/common/system/time".equals(uri))) {
                    try {
                        response.sendError(HttpServletResponse.SC_FORBIDDEN);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }
        Method method = controller.getUriMethodMapping().get(uri);
        // A URI with no mapped method is answered with 404 before the body is read.
        if (method == null) {
            try {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            String requestString = getRequestString(request);
            logger.debug("请求参数：{}", requestString);
            JsonNode node = null;
            // An empty or unreadable body leaves node null, so params default to {} and no
            // signature is found; a non-empty body that fails to parse is BAD_REQUEST.
            if (StringUtils.hasText(requestString)) {
                node = JsonUtil.parseJson(requestString);
                if (node == null) {
                    throw new BaseException(MessageCode.BAD_REQUEST);
                }
            }
            String params = parseParams(node);
            TransmissionEncryption annotation = method.getAnnotation(TransmissionEncryption.class);
            if (annotation != null) {
                logger.debug("解密前的请求参数：{}", params);
                // Decryption precedes the signature check, so the digest is computed over the
                // decrypted params text.
                params = ApiClientPlus.validateDecrypt(params);
                logger.debug("解密后的请求参数：{}", params);
            }

            RequestInfo requestInfo = new RequestInfo();
            // The access log later records this raw body, not the decoded params.
            requestInfo.setRequestParam(requestString);
            ThreadContext.setRequestInfo(requestInfo);
            String signature = parseSignature(node);
            checkSignature(signature, params, uri);
            args = argInit(args, uri, controller, params);
            super.execute(uri, args, controller, response);
        } catch (Exception e) {
            BaseException baseException = super.handleException(e);
            if (baseException == null) {
                logger.error("系统内部错误", e);
                baseException = new BaseException(MessageCode.SYSTEM_ERROR);
            }
            logger.error("method: " + uri + " " + baseException.getErrorMessage());
            WriteUtil.write(response, new ResultModel(baseException));
        }
    }

    /**
     * Serializes the "params" member back to JSON text; a missing node, a missing member or a JSON
     * null all give "{}".
     */
    private String parseParams(final JsonNode node) {
        String params = "{}";
        if (node != null && node.has("params")) {
            JsonNode paramsNode = node.path("params");
            if (!paramsNode.isNull()) {
                params = JsonUtil.toJsonString(paramsNode);
            }
        }
        return params;
    }

    private String parseSignature(final JsonNode node) {
        if (node != null && node.has("signature")) {
            return node.path("signature").asText();
        }
        return null;
    }

    /**
     * True when the second path segment is "internal": "/x/internal/y" splits into "", "x",
     * "internal", "y" and matches, while "/internal/y" puts "y" at index 2 and doesn't.
     */
    private boolean internalUrl(String uri) {
        String[] terms = uri.split("/");
        if (terms.length < 3) {
            return false;
        }
        String internal = terms[2];
        return INTERNAL_PREFIX.equals(internal);
    }

    private void checkSignature(String signature, String params, String uri) throws BaseException {
        // The signature is checked on every URI when enabled globally, and always on internal
        // ones. The digest input is the signature key followed by the params text; a blank or
        // mismatching signature is SIGN_ERROR.
        if (HttpServerConfig.isCheckSignature() || internalUrl(uri)) {
            if (!StringUtils.hasText(signature)) {
                throw new BaseException(MessageCode.SIGN_ERROR);
            }
            boolean pass = MD5Util.validDigest(HttpServerConfig.getSignatureKey().concat(params), signature);
            if (!pass) {
                throw new BaseException(MessageCode.SIGN_ERROR);
            }
        }
    }


    /**
     * Works only when the method has an argument CoreConfig doesn't ignore: params are
     * deserialized into the per-URI argument class, and each argument is read from the property
     * named by the first entry of its name array. Ignored argument types keep the value args
     * already held.
     */
    private Object[] argInit(Object[] args, String uri, AbstractController controller, String params)
        throws InvocationTargetException, IllegalAccessException, BaseException {
        Method method = controller.getUriMethodMapping().get(uri);
        if (args.length > 0 && !allIgnoreParameter(method)) {
            Class<?> methodArgClass = controller.getMethodArgs().get(uri);
            Object argObject = JsonUtil.jsonToObject(params, methodArgClass);
            if (argObject == null) {
                throw new BaseException(MessageCode.BAD_REQUEST);
            }
            String[][] methodArgNames = controller.getMethodArgNames().get(uri);
            Annotation[][] parameterAnnotations = method.getParameterAnnotations();
            Class<?>[] parameterTypes = method.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                if (CoreConfig.isIgnoreClass(parameterTypes[i])) {
                    continue;
                }
                Object parameterValue = getArgMethod(methodArgClass, methodArgNames[i][0]).invoke(argObject);
                Annotation[] annotations = parameterAnnotations[i];
                // Only unannotated, non-primitive arguments get a default for null; a primitive or
                // annotated argument stays null.
                if (annotations.length == 0 && parameterValue == null) {
                    Class<?> clazz = parameterTypes[i];
                    if (!clazz.isPrimitive()) {
                        parameterValue = nullParamHandle(clazz);
                    }
                }
                args[i] = parameterValue;
            }
        }
        return args;
    }

    /**
     * Strings, arrays, Number subclasses, Character and Boolean stay null; List, Map and Set
     * become empty mutable collections; other interfaces stay null; any other class is built with
     * its no-argument constructor, or null if that throws.
     */
    private Object nullParamHandle(Class<?> clazz) {
        if (clazz == String.class || clazz.isArray() || Number.class.isAssignableFrom(clazz)
            || clazz == Character.class || clazz == Boolean.class || clazz == Byte.class) {
            return null;
        } else if (clazz == List.class) {
            return new ArrayList<>();
        } else if (clazz == Map.class) {
            return new HashMap<>();
        } else if (clazz == Set.class) {
            return new HashSet<>();
        }
        if (clazz.isInterface()) {
            return null;
        }
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts parameter types CoreConfig doesn't ignore; a method with no parameters also counts as
     * all ignored.
     */
    private boolean allIgnoreParameter(Method method) {
        Class<?>[] parameterTypes = method.getParameterTypes();
        int i = 0;
        for (Class<?> parameterType : parameterTypes) {
            if (!CoreConfig.isIgnoreClass(parameterType)) {
                i++;
            }
        }
        return i == 0;
    }

    /**
     * Resolves the property's read method through Spring BeanUtils once per key; concurrent misses
     * may both compute it and store the same getter.
     */
    private Method getArgMethod(Class<?> methodArgClass, String argName) {
        String key = methodArgClass.getName().concat(argName);
        Method method = METHOD_CACHE.get(key);
        if (method == null) {
            PropertyDescriptor propertyDescriptor = BeanUtils.getPropertyDescriptor(methodArgClass, argName);
            method = propertyDescriptor.getReadMethod();
            METHOD_CACHE.put(key, method);
        }
        return method;
    }

    /**
     * readLine drops line breaks, so a body with the lines { and "a":1} becomes {"a":1}. An
     * IOException is printed and yields null, which handleRequest treats like an empty body.
     */
    private String getRequestString(final HttpServletRequest request) {
        BufferedReader br = null;
        try {
            br = request.getReader();
            String tmp;
            StringBuilder sb = new StringBuilder();
            while ((tmp = br.readLine()) != null) {
                sb.append(tmp);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
