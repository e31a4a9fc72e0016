/*
 * Registers a JaasLoginModuleInitializer built from the bound JaasProperties only when
 * application.jaas.enabled is present and not false. It is ordered before Kafka's
 * auto-configuration so the JVM-wide JAAS login config property is already set when Kafka is
 * configured.
 */
package com.dravobex.api.core.autoconfigure.security.jaas;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.kafka.KafkaAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties({JaasProperties.class})
@ConditionalOnProperty(prefix = "application.jaas", name = "enabled")
@AutoConfigureBefore({KafkaAutoConfiguration.class})
public class JaasAutoConfiguration {
  private final JaasProperties properties;

  public JaasAutoConfiguration(JaasProperties properties) {
    this.properties = properties;
  }

  // Backs off when the application defines its own initializer bean.
  @Bean
  @ConditionalOnMissingBean
  public JaasLoginModuleInitializer jaasLoginModuleInitializer() {
    return new JaasLoginModuleInitializer(properties);
  }

}
