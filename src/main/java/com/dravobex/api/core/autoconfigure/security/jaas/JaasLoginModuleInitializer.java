/*
 * After Spring sets its properties, resolves the configured JAAS file through a
 * ConfigResourceLoader. If the file exists, it points the JVM-wide java.security.auth.login.config
 * system property at the file's absolute path; otherwise it logs the resource description as an
 * error and leaves the property unchanged.
 */
package com.dravobex.api.core.autoconfigure.security.jaas;

import com.dravobex.api.core.autoconfigure.ConfigResourceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

/**
 * init JaasLoginModule.
 */
public class JaasLoginModuleInitializer implements InitializingBean {
  private static final Logger LOGGER = LoggerFactory.getLogger(JaasLoginModuleInitializer.class);
  private ResourceLoader resourceLoader = new ConfigResourceLoader();
  private JaasProperties properties;

  public JaasLoginModuleInitializer(JaasProperties properties) {
    this.properties = properties;
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    // A disabled instance does nothing, even if it was created outside the conditional
    // configuration.
    if (properties.isEnabled()) {
      Resource resource = resourceLoader.getResource(properties.getFilePath());
      if (resource.exists()) {
        // getFile needs the resource to resolve to a file on the file system; otherwise it throws,
        // and bean initialization fails.
        String path = resource.getFile().getAbsolutePath();
        System.setProperty("java.security.auth.login.config", path);
        LOGGER.info("Add jaas file : {}", path);
      } else {
        LOGGER.error(resource.getDescription());
      }
    }
  }

  /**
   * ZookeeperAutoConfiguration reads these properties to decide whether to look up a SASL login
   * context.
   */
  public JaasProperties getProperties() {
    return properties;
  }
}
