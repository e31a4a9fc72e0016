/*
 * Registers Redis beans: a Lettuce cluster connection factory, a lock registry, and several
 * RedisTemplate variants that all share whichever RedisConnectionFactory is in the context. The
 * factory is created only when spring.redis.cluster.nodes is set, and the lock registry only when
 * spring.redis.lock.registry-key is set. Without the cluster property, the factory must come from
 * another definition. The generic template stores keys as strings and values as Jackson JSON,
 * while the string, JSON and long templates receive only the connection factory.
 */
package com.dravobex.api.core.autoconfigure.redis;

import io.lettuce.core.TimeoutOptions;
import io.lettuce.core.cluster.ClusterClientOptions;
import io.lettuce.core.cluster.ClusterTopologyRefreshOptions;

import java.time.Duration;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.data.redis.RedisProperties;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisClusterConfiguration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.lettuce.LettuceClientConfiguration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.connection.lettuce.LettucePoolingClientConfiguration;
import org.springframework.data.redis.core.RedisOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.integration.redis.util.RedisLockRegistry;

@Configuration
@ConditionalOnClass(RedisOperations.class)
@EnableConfigurationProperties({RedisLockProperties.class, RedisProperties.class})
@AutoConfigureAfter({
    JacksonAutoConfiguration.class
})
public class RedisAutoConfiguration {
  // Bound from the lock properties class enabled above, and read only when the lock registry bean
  // is created.
  private final RedisLockProperties lockProperties;

  public RedisAutoConfiguration(RedisLockProperties lockProperties) {
    this.lockProperties = lockProperties;
  }

  @Bean
  @ConditionalOnProperty(
          prefix = "spring.redis.lock",
          name = "registry-key",
          matchIfMissing = false
  )
  public RedisLockRegistry redisLockRegistry(RedisConnectionFactory redisConnectionFactory) {
    // Locks are kept under the configured registry key and expire after the configured time, so a
    // lock left by a stopped process frees itself eventually.
    return new RedisLockRegistry(redisConnectionFactory, lockProperties.getRegistryKey(),
            lockProperties.getExpireAfter());
  }

  @Bean
  @ConditionalOnProperty(
          prefix = "spring.redis.cluster",
          name = "nodes",
          matchIfMissing = false
  )
  public LettuceConnectionFactory redisConnectionFactory(RedisProperties redisProperties) {
    // The seed nodes come from spring.redis.cluster.nodes; Lettuce discovers the rest of the
    // cluster topology from them.
    RedisClusterConfiguration redisClusterConfiguration = new RedisClusterConfiguration(
            redisProperties.getCluster().getNodes());

    // The topology is re-read every 10 seconds and also on adaptive triggers such as redirects or
    // reconnects, so slot moves and failovers are picked up without a restart.
    ClusterTopologyRefreshOptions clusterTopologyRefreshOptions = ClusterTopologyRefreshOptions
            .builder()
            .enablePeriodicRefresh() //开启周期刷新
            .enableAllAdaptiveRefreshTriggers() //开启自适应刷新
            .refreshPeriod(Duration.ofSeconds(10))  //按照周期刷新拓扑
            .build();

    // Commands still pending after 10 seconds are timed out by the client.
    ClusterClientOptions clusterClientOptions = ClusterClientOptions.builder()
            .timeoutOptions(TimeoutOptions.enabled(Duration.ofSeconds(10)))
            .topologyRefreshOptions(clusterTopologyRefreshOptions)
            .build();

    LettucePoolingClientConfiguration.LettucePoolingClientConfigurationBuilder builder = LettucePoolingClientConfiguration
            .builder()
            .commandTimeout(Duration.ofSeconds(5))
            .clientOptions(clusterClientOptions);

    // When no pool settings are present this is null, and the builder's default pool configuration
    // is kept.
    RedisProperties.Pool pool = redisProperties.getLettuce().getPool();

    if (pool != null) {
      GenericObjectPoolConfig genericObjectPoolConfig = new GenericObjectPoolConfig();
      genericObjectPoolConfig.setMaxIdle(pool.getMaxIdle());
      genericObjectPoolConfig.setMinIdle(pool.getMinIdle());
      genericObjectPoolConfig.setMaxTotal(pool.getMaxActive());
      // Boot's default max-wait of -1 ms becomes -1 here, which commons-pool treats as blocking
      // until an object is free.
      genericObjectPoolConfig.setMaxWaitMillis(pool.getMaxWait().toMillis());

      builder.poolConfig(genericObjectPoolConfig);
    }
    LettuceClientConfiguration lettuceClientConfiguration = builder.build();
    // Spring initializes the returned factory after this method returns.
    return new LettuceConnectionFactory(redisClusterConfiguration, lettuceClientConfiguration);
  }

  // This bean is skipped when another bean named redisTemplate exists, so an application can
  // supply its own.
  @Bean(name = "redisTemplate")
  @ConditionalOnMissingBean(name = "redisTemplate")
  public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory redisConnectionFactory) {
    RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
    redisTemplate.setConnectionFactory(redisConnectionFactory);
    // 使用StringRedisSerializer来序列化和反序列化redis的KEY值
    redisTemplate.setStringSerializer(stringSerializer());
    redisTemplate.setKeySerializer(stringSerializer());
    redisTemplate.setHashKeySerializer(stringSerializer());
    // Values and hash values go through GenericJackson2JsonRedisSerializer, which writes type info
    // into the JSON so a read returns the original class rather than a map.
    redisTemplate.setHashValueSerializer(valueSerializer());
    redisTemplate.setValueSerializer(valueSerializer());

    redisTemplate.afterPropertiesSet();

    return redisTemplate;
  }

  // The same override rule applies here; StringRedisTemplate already uses string serializers for
  // keys, values and hashes.
  @Bean(name = "stringRedisTemplate")
  @ConditionalOnMissingBean(name = "stringRedisTemplate")
  public StringRedisTemplate stringRedisTemplate(RedisConnectionFactory redisConnectionFactory) {
    StringRedisTemplate redisTemplate = new StringRedisTemplate();
    redisTemplate.setConnectionFactory(redisConnectionFactory);
    return redisTemplate;
  }



  // Unlike the two templates above, this template and the long template are always registered when
  // this configuration loads, with no missing-bean check.
  @Bean(name = "jsonRedisTemplate")
  public JsonRedisTemplate jsonRedisTemplate (RedisConnectionFactory redisConnectionFactory) {
    JsonRedisTemplate redisTemplate = new JsonRedisTemplate();
    redisTemplate.setConnectionFactory(redisConnectionFactory);
    return redisTemplate;
  }
  @Bean(name = "longRedisTemplate")
  public LongRedisTemplate longRedisTemplate (RedisConnectionFactory redisConnectionFactory) {
    LongRedisTemplate redisTemplate = new LongRedisTemplate();
    redisTemplate.setConnectionFactory(redisConnectionFactory);
    return redisTemplate;
  }

  // Each call returns a new serializer, so every template slot gets its own instance.
  private RedisSerializer<String> stringSerializer() {
    return new StringRedisSerializer();
  }

  private RedisSerializer<Object> valueSerializer() {
    return new GenericJackson2JsonRedisSerializer();
  }

}
