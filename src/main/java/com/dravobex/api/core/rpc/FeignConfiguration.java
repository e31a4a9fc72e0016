/*
 * Supplies Feign beans: the custom contract, the unwrapping decoder chain, a header-forwarding
 * interceptor and a builder that uses the custom invocation handler factory. It builds its own
 * InvokeContext from the container's ParamsSignature. The contract and handlers created here
 * therefore share a parameter-name cache that is separate from the one in
 * RemoteServiceConfiguration.
 */
package com.dravobex.api.core.rpc;

import com.dravobex.api.core.autoconfigure.GlobalProperties;

import feign.Contract;
import feign.Feign;
import feign.codec.Decoder;
import feign.optionals.OptionalDecoder;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.cloud.openfeign.support.ResponseEntityDecoder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Scope;

public class FeignConfiguration implements ApplicationContextAware {

	private ApplicationContext applicationContext;

	private InvokeContext invokeContext;

	/**
	 * Field-injected, so these two are unset inside the constructor and are only read from the
	 * bean methods.
	 */
	@Autowired
	private ObjectFactory<HttpMessageConverters> messageConverters;

	@Autowired
	private GlobalProperties globalProperties;

	public FeignConfiguration(ParamsSignature paramsSignature) {
		this.invokeContext = new InvokeContext(paramsSignature);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	@Bean
	public Contract contract() {
		return new CustomerContract(invokeContext);
	}

	@Bean
	public Decoder feignDecoder() {
		return new OptionalDecoder(new ResponseEntityDecoder(new CustomerDecoder(messageConverters)));
	}

	// FeignClientFactoryBean 以容器中的 RequestInterceptor 替换 builder 上的拦截器
	@Bean
	public LoginTokenTransmission loginTokenTransmission() {
		return new LoginTokenTransmission(globalProperties);
	}

	/**
	 * Prototype scope gives each client a fresh mutable builder, so settings applied for one
	 * client do not carry over to another.
	 */
	@Bean
	@Scope("prototype")
	public Feign.Builder builder(Contract contract, Decoder decoder) {
		return Feign.builder().contract(contract)
				.invocationHandlerFactory(new CustomerInvocationHandlerFactory(applicationContext, invokeContext))
				.decoder(decoder);
	}

}
