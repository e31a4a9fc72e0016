/*
 * Builds the application's Curator ZooKeeper client when Curator is on the classpath.
 * curatorFramework fills a builder from ZookeeperProperties, the RetryPolicy bean (exponential
 * backoff by default) and the ACLProvider bean (creator-all ACLs by default). It then applies the
 * optional namespace, digest authorization and every registered customizer, starts the client, and
 * blocks until it connects or startup fails. The configuration runs before Kafka's
 * auto-configuration; it uses the JAAS initializer only to log whether a SASL login context is
 * present.
 */
package com.dravobex.api.core.autoconfigure.zookeeper;

import com.dravobex.api.core.autoconfigure.security.jaas.JaasLoginModuleInitializer;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.security.auth.login.AppConfigurationEntry;

import org.apache.curator.RetryPolicy;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.api.ACLProvider;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.data.ACL;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.kafka.KafkaAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties({ZookeeperProperties.class})
@ConditionalOnClass(name = "org.apache.curator.framework.CuratorFramework")
@AutoConfigureBefore({KafkaAutoConfiguration.class})
public class ZookeeperAutoConfiguration {

  // System property that names the JAAS login context for the ZooKeeper client; when it is unset,
  // the context named "Client" is looked up.
  private static final String ZK_LOGIN_CONTEXT_NAME_KEY = "zookeeper.sasl.clientconfig";
  private static final Logger logger = LoggerFactory.getLogger(ZookeeperAutoConfiguration.class);

  private final ZookeeperProperties properties;
  private final List<CuratorFrameworkFactoryCustomizer> curatorFrameworkFactoryCustomizers;
  private final JaasLoginModuleInitializer jaasLoginModuleInitializer;


  // The JAAS initializer is optional and is null when its configuration is inactive.
  // getIfAvailable returns null when no customizers exist, which is why curatorFramework checks
  // the list for null.
  public ZookeeperAutoConfiguration(ZookeeperProperties properties,
                                    @Autowired(required = false) JaasLoginModuleInitializer jaasLoginModuleInitializer,
                                    ObjectProvider<List<CuratorFrameworkFactoryCustomizer>> curatorFrameworkFactoryCustomizers) {
    this.properties = properties;
    this.jaasLoginModuleInitializer = jaasLoginModuleInitializer;
    this.curatorFrameworkFactoryCustomizers = curatorFrameworkFactoryCustomizers.getIfAvailable();
  }

  // Default provider that gives every node CREATOR_ALL_ACL, which grants all permissions to the
  // authenticated identity that created it, both by default and for each path.
  @Bean
  @ConditionalOnMissingBean
  public ACLProvider aclProvider() {
    return new ACLProvider() {
      @Override
      public List<ACL> getDefaultAcl() {
        return ZooDefs.Ids.CREATOR_ALL_ACL;
      }

      @Override
      public List<ACL> getAclForPath(String path) {
        return ZooDefs.Ids.CREATOR_ALL_ACL;
      }
    };
  }

  // Created unless application.zookeeper.enabled is set to a value other than true. Spring calls
  // close on the client at shutdown.
  @Bean(destroyMethod = "close")
  @ConditionalOnProperty(prefix = "application.zookeeper", name = "enabled", havingValue = "true", matchIfMissing = true)
  @ConditionalOnMissingBean
  public CuratorFramework curatorFramework(RetryPolicy retryPolicy, ACLProvider aclProvider) throws Exception {

    // This branch only logs; the SASL lookup never changes the builder or the connection settings.
    if (jaasLoginModuleInitializer == null || !jaasLoginModuleInitializer.getProperties().isEnabled()) {
      // no-op;
    } else {
      String contextName = System.getProperty(ZK_LOGIN_CONTEXT_NAME_KEY, "Client");
      AppConfigurationEntry[] clients = javax.security.auth.login.Configuration.getConfiguration()
          .getAppConfigurationEntry(contextName);
      if (clients != null) {
        logger.info("Zookeeper SASL ACLs enabled");
      }
    }

    CuratorFrameworkFactory.Builder builder = CuratorFrameworkFactory.builder()
        .connectString(properties.getConnectString())
        .retryPolicy(retryPolicy)
        .sessionTimeoutMs(properties.getSessionTimeoutMs())
        .connectionTimeoutMs(properties.getConnectionTimeoutMs())
        .aclProvider(aclProvider);

    if (properties.getNamespace() != null) {
      builder.namespace(properties.getNamespace());
    }
    if (properties.getDigest() != null) {
      logger.info("Zookeeper digest ACLs enabled");
      // The digest string is sent as UTF-8 bytes as the credential for the "digest" auth scheme.
      builder.authorization("digest", properties.getDigest().getBytes(StandardCharsets.UTF_8));
    }

    // Customizers run after every default is applied, in list order, so each one can override
    // settings made earlier.
    if (curatorFrameworkFactoryCustomizers != null && !curatorFrameworkFactoryCustomizers.isEmpty()) {
      for (CuratorFrameworkFactoryCustomizer curatorFrameworkFactoryCustomizer : curatorFrameworkFactoryCustomizers) {
        curatorFrameworkFactoryCustomizer.customize(builder);
      }
    }

    CuratorFramework curator = builder.build();

    curator.start();
    logger.debug("blocking until connected to zookeeper for {}{}", properties.getBlockUntilConnectedWait(), properties
        .getBlockUntilConnectedUnit());
    // blockUntilConnected returns false when the wait runs out. The started client is closed
    // before the exception so its connection attempts stop, and the exception then fails context
    // startup.
    if (!curator.blockUntilConnected(properties.getBlockUntilConnectedWait(), properties.getBlockUntilConnectedUnit())) {
      curator.close();
      throw new IllegalStateException("could not connect to zookeeper " + properties.getConnectString());
    }
    logger.debug("connected to zookeeper");
    return curator;
  }

  @Bean
  @ConditionalOnMissingBean
  public RetryPolicy exponentialBackoffRetry(ZookeeperProperties properties) {
    // The retry sleep starts from the base time and grows with each retry, is capped at
    // maxSleepMs, and retrying stops after maxRetries attempts.
    return new ExponentialBackoffRetry(properties.getBaseSleepTimeMs(), properties.getMaxRetries(), properties.getMaxSleepMs());
  }

}
