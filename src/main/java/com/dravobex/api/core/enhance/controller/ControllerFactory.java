/*
 * Builds and registers the generated controllers once this bean's properties are set: for each
 * RequestHandler it recovers the handler's class name, has ControllerClassVisitor produce the
 * controller bytes, and defines that class in the bean class loader. It then defines one class per
 * mapped URI from BeanCreator and registers the controller as a bean definition carrying the
 * handler and the per-URI data. Spring's Aware callbacks run before afterPropertiesSet, so the
 * context and class loader are set by then.
 */
package com.dravobex.api.core.enhance.controller;

import com.dravobex.api.core.RequestHandler;
import com.dravobex.api.core.config.HttpServerConfig;
import com.dravobex.api.core.enhance.invoke.BeanCreator;
import com.dravobex.api.core.enhance.invoke.RequestHandlerFactory;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanClassLoaderAware;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.cglib.core.ReflectUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.util.ClassUtils;

@Service
public class ControllerFactory implements InitializingBean, ApplicationContextAware, BeanClassLoaderAware {
    private ApplicationContext applicationContext;
    /**
     * Default until Spring calls setBeanClassLoader; generated classes are defined in whichever
     * loader is set.
     */
    private ClassLoader beanClassLoader = ClassUtils.getDefaultClassLoader();
    @Autowired
    private RequestHandlerFactory requestHandlerFactory;

    @Autowired
    private HttpServerConfig httpServerConfig;

    @Override
    public void setBeanClassLoader(ClassLoader classLoader) {
        this.beanClassLoader = classLoader;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    /**
     * 注册一个bean定义
     *
     * @param beanName
     * @param beanDefinition
     */
    private void registerBean(String beanName, BeanDefinition beanDefinition) {
        // Requires a context whose bean factory is a BeanDefinitionRegistry; otherwise these casts
        // throw ClassCastException.
        ConfigurableApplicationContext configurableApplicationContext = (ConfigurableApplicationContext) applicationContext;
        BeanDefinitionRegistry beanDefinitionRegistry = (BeanDefinitionRegistry) configurableApplicationContext.getBeanFactory();
        beanDefinitionRegistry.registerBeanDefinition(beanName, beanDefinition);
    }

    /**
     * 注册控制器到spring容器
     *
     * @param controllerClass
     * @param handler
     * @param methodArgs
     * @param visitor
     */
    private void addController(Class<?> controllerClass, RequestHandler handler, Map<String, Class<?>> methodArgs, ControllerClassVisitor visitor) {
        // The four property values are applied when Spring instantiates the bean, so the generated
        // class must accept them as writable properties.
        BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder.genericBeanDefinition(controllerClass);
        beanDefinitionBuilder.addPropertyValue("handler", handler);
        beanDefinitionBuilder.addPropertyValue("methodArgs", methodArgs);
        beanDefinitionBuilder.addPropertyValue("methodArgNames", visitor.getMethodInfo());
        beanDefinitionBuilder.addPropertyValue("uriMethodMapping", visitor.getUriMethodMapping());
        // Bean name is the generated class's simple name, e.g. FooControllerEnhancedByAPICORE.
        registerBean(controllerClass.getSimpleName(), beanDefinitionBuilder.getRawBeanDefinition());
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        for (RequestHandler handler : requestHandlerFactory.getHandlers()) {
            // Keeps the part before the first "$$", e.g. "a.FooHandler$$X" becomes "a.FooHandler",
            // so the visitor reads that declared class's own bytecode.
            String handlerName = handler.getClass().getName().split("\\$\\$")[0];
            Class<?> handlerClass = Class.forName(handlerName);
            ControllerClassVisitor visitor = new ControllerClassVisitor(handlerClass);
            String className = visitor.getEnhanceClassName();
            // Must run before the maps are read, since the visit is what fills them.
            byte[] data = visitor.getClassBytes();
            Class<?> clazz = ReflectUtils.defineClass(className, data, beanClassLoader);
            Map<String, String[][]> methodArgNames = visitor.getMethodInfo();
            Map<String, Class<?>> methodArgs = new HashMap<>();
            Map<String, Method> uriMethodMapping = visitor.getUriMethodMapping();
            for (Map.Entry<String, String[][]> entry : methodArgNames.entrySet()) {
                // Pairs the URI's source Method with its {name, signature} rows; the class
                // BeanCreator builds is defined under its own name and stored by URI.
                BeanCreator beanCreator = new BeanCreator(handlerName, uriMethodMapping.get(entry.getKey()), entry.getValue());
                Class<?> methodArgClass = ReflectUtils.defineClass(beanCreator.getClassName(), beanCreator.createBeanClass(), beanClassLoader);
                methodArgs.put(entry.getKey(), methodArgClass);
            }

            addController(clazz, handler, methodArgs, visitor);
        }
    }
}
