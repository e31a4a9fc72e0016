/*
 * Builds the log and user service Feign proxies by hand with Feign.builder(). The constructor
 * creates one ParamsSignature from the configured signature key and wraps it in one InvokeContext.
 * Both client beans share that context through CustomerContract and
 * CustomerInvocationHandlerFactory, and the signature object is also published as a bean. Each
 * client decodes through Optional and ResponseEntity unwrapping before CustomerDecoder sees the
 * body. Each targets a base URL built from a placeholder that falls back to a default host name.
 */
package com.dravobex.api.core.remote;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dravobex.api.core.autoconfigure.ApiCoreProperties;
import com.dravobex.api.core.autoconfigure.GlobalProperties;
import com.dravobex.api.core.rpc.CustomerContract;
import com.dravobex.api.core.rpc.CustomerDecoder;
import com.dravobex.api.core.rpc.CustomerInvocationHandlerFactory;
import com.dravobex.api.core.rpc.InvokeContext;
import com.dravobex.api.core.rpc.ParamsSignature;

import feign.Client;
import feign.Contract;
import feign.Feign;
import feign.codec.Decoder;
import feign.codec.Encoder;
import feign.optionals.OptionalDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.openfeign.FeignClientsConfiguration;
import org.springframework.cloud.openfeign.support.ResponseEntityDecoder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.util.StringUtils;

@Configuration
@EnableConfigurationProperties({ApiCoreProperties.class, GlobalProperties.class})
@Import(FeignClientsConfiguration.class)
public class RemoteServiceConfiguration implements ApplicationContextAware {

	private static final Logger logger = LoggerFactory.getLogger(RemoteServiceConfiguration.class);

	private ObjectFactory<HttpMessageConverters> messageConverters;

	private ApplicationContext applicationContext;

	private ParamsSignature paramsSignature;

	private InvokeContext invokeContext;

	public RemoteServiceConfiguration(ObjectMapper objectMapper, ApiCoreProperties apiCoreProperties, ObjectFactory<HttpMessageConverters> messageConverters) {
		this.messageConverters = messageConverters;
		// A null signature key makes ParamsSignature's requireNonNull throw here, so the context
		// fails to start.
		paramsSignature = new ParamsSignature(objectMapper, apiCoreProperties.getSecurity().getSignatureKey());
		invokeContext = new InvokeContext(paramsSignature);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Must have run before the client bean methods, since resolve and the invocation handler
		// factory both read this field.
		this.applicationContext = applicationContext;
	}

	@Bean
	public ParamsSignature paramsSignature() {
		return paramsSignature;
	}

	private Contract feignContract() {
		return new CustomerContract(invokeContext);
	}

	private Decoder feignDecoder() {
		return new OptionalDecoder(new ResponseEntityDecoder(new CustomerDecoder(messageConverters)));
	}

	// ConditionalOnMissingBean lets an application supply its own LogRemoteService, in which case
	// this proxy is not built.
	@Bean
	@ConditionalOnMissingBean
	public LogRemoteService logFeignClientProxy(Encoder encoder, Client client) {
		return Feign.builder().contract(feignContract()).encoder(encoder).client(client).decoder(feignDecoder())
				.invocationHandlerFactory(new CustomerInvocationHandlerFactory(applicationContext, invokeContext))
				.target(LogRemoteService.class, getUrl("${service.base-service:base-service}"));
	}

	// Same wiring as the log client, aimed at the user center host.
	@Bean
	@ConditionalOnMissingBean
	public UserRemoteService userFeignClientProxy(Encoder encoder, Client client) {
		return Feign.builder().contract(feignContract()).encoder(encoder).client(client).decoder(feignDecoder())
				.invocationHandlerFactory(new CustomerInvocationHandlerFactory(applicationContext, invokeContext))
				.target(UserRemoteService.class, getUrl("${service.base-user-center:base-user-center}"));
	}


	private String getUrl(String serviceName) {
		return "http://".concat(resolve(serviceName));
	}

	private String resolve(String value) {
		// Both callers pass non-blank literals, so the placeholder branch is the one taken for
		// them.
		if (StringUtils.hasText(value)) {
			return this.applicationContext.getEnvironment().resolvePlaceholders(value);
		}
		return value;
	}
}
