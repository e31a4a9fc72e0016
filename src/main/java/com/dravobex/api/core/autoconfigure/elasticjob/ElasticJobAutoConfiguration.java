/*
 * Registers the elastic-job beans once a CuratorFramework bean exists and the JobCoreConfiguration
 * class is on the classpath. A CoordinatorRegistryCenter is built first from the bound namespace
 * and that Curator client, and every other bean here takes it as a dependency. Each of the six
 * lifecycle API beans is created only when its own enabled property equals true and no bean of
 * that type is already defined. The ElasticJobContainer bean wraps the registry center, the
 * properties, an ObjectMapper and whichever of the operate and settings APIs were created, with
 * null for any that were not.
 */
package com.dravobex.api.core.autoconfigure.elasticjob;

import com.dangdang.ddframe.job.lite.lifecycle.api.JobOperateAPI;
import com.dangdang.ddframe.job.lite.lifecycle.api.JobSettingsAPI;
import com.dangdang.ddframe.job.lite.lifecycle.api.JobStatisticsAPI;
import com.dangdang.ddframe.job.lite.lifecycle.api.ServerStatisticsAPI;
import com.dangdang.ddframe.job.lite.lifecycle.api.ShardingOperateAPI;
import com.dangdang.ddframe.job.lite.lifecycle.api.ShardingStatisticsAPI;
import com.dangdang.ddframe.job.lite.lifecycle.internal.operate.JobOperateAPIImpl;
import com.dangdang.ddframe.job.lite.lifecycle.internal.operate.ShardingOperateAPIImpl;
import com.dangdang.ddframe.job.lite.lifecycle.internal.settings.JobSettingsAPIImpl;
import com.dangdang.ddframe.job.lite.lifecycle.internal.statistics.JobStatisticsAPIImpl;
import com.dangdang.ddframe.job.lite.lifecycle.internal.statistics.ServerStatisticsAPIImpl;
import com.dangdang.ddframe.job.lite.lifecycle.internal.statistics.ShardingStatisticsAPIImpl;
import com.dangdang.ddframe.job.reg.base.CoordinatorRegistryCenter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dravobex.api.core.autoconfigure.zookeeper.ZookeeperAutoConfiguration;

import org.apache.curator.framework.CuratorFramework;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Auto-configuration for elastic-job.
 **/
@Configuration
@ConditionalOnBean(CuratorFramework.class)
@ConditionalOnClass(name = "com.dangdang.ddframe.job.config.JobCoreConfiguration")
@AutoConfigureAfter({
        // Ordering after these auto-configurations lets the CuratorFramework and ObjectMapper
        // beans they define be seen by the ConditionalOnBean checks, which only see beans
        // registered before them.
        ZookeeperAutoConfiguration.class,
        JacksonAutoConfiguration.class})
@EnableConfigurationProperties(ElasticJobProperties.class)
public class ElasticJobAutoConfiguration {

    // Bound from the application.elastic-job prefix; only the namespace is read here, and the
    // whole object is handed to the container.
    private final ElasticJobProperties properties;

    public ElasticJobAutoConfiguration(ElasticJobProperties properties) {
        this.properties = properties;
    }

    // Backs off when the application defines its own registry center, so a custom one is then
    // injected into every API bean and into the container below.
    @Bean
    @ConditionalOnMissingBean
    public CoordinatorRegistryCenter coordinatorRegistryCenter(CuratorFramework client) {
        return new DefaultZookeeperRegistryCenter(properties.getNamespace(), client);
    }

    // Created only when application.elastic-job.job-operate-api.enabled equals true; a missing
    // property does not match, so by default there is no bean and the container's operate methods
    // throw.
    @Bean
    @ConditionalOnProperty(prefix = "application.elastic-job.job-operate-api", name = "enabled", havingValue = "true")
    @ConditionalOnMissingBean
    public JobOperateAPI jobOperateAPI(CoordinatorRegistryCenter coordinatorRegistryCenter) {
        return new JobOperateAPIImpl(coordinatorRegistryCenter);
    }

    // Same rule for the settings API: without job-settings-api.enabled set to true there is no
    // bean, and getJobSettings and updateCron on the container fail at call time.
    @Bean
    @ConditionalOnProperty(prefix = "application.elastic-job.job-settings-api", name = "enabled", havingValue = "true")
    @ConditionalOnMissingBean
    public JobSettingsAPI jobSettingsAPI(CoordinatorRegistryCenter coordinatorRegistryCenter) {
        return new JobSettingsAPIImpl(coordinatorRegistryCenter);
    }

    // The statistics and sharding API beans follow the same property-gated pattern but are not
    // passed to the container, so they are reachable only as beans in their own right.
    @Bean
    @ConditionalOnProperty(prefix = "application.elastic-job.job-statistics-api", name = "enabled", havingValue = "true")
    @ConditionalOnMissingBean
    public JobStatisticsAPI jobStatisticsAPI(CoordinatorRegistryCenter coordinatorRegistryCenter) {
        return new JobStatisticsAPIImpl(coordinatorRegistryCenter);
    }

    @Bean
    @ConditionalOnProperty(prefix = "application.elastic-job.server-statistics-api", name = "enabled", havingValue = "true")
    @ConditionalOnMissingBean
    public ServerStatisticsAPI serverStatisticsAPI(CoordinatorRegistryCenter coordinatorRegistryCenter) {
        return new ServerStatisticsAPIImpl(coordinatorRegistryCenter);
    }

    @Bean
    @ConditionalOnProperty(prefix = "application.elastic-job.sharding-operate-api", name = "enabled", havingValue = "true")
    @ConditionalOnMissingBean
    public ShardingOperateAPI shardingOperateAPI(CoordinatorRegistryCenter coordinatorRegistryCenter) {
        return new ShardingOperateAPIImpl(coordinatorRegistryCenter);
    }

    @Bean
    @ConditionalOnProperty(prefix = "application.elastic-job.sharding-statistics-api", name = "enabled", havingValue = "true")
    @ConditionalOnMissingBean
    public ShardingStatisticsAPI shardingStatisticsAPI(CoordinatorRegistryCenter coordinatorRegistryCenter) {
        return new ShardingStatisticsAPIImpl(coordinatorRegistryCenter);
    }

    // Needs an ObjectMapper bean, which the container uses to turn job parameters into JSON;
    // ObjectProvider lets the two optional APIs be absent without failing startup.
    @Bean
    @ConditionalOnBean(ObjectMapper.class)
    public ElasticJobContainer elasticJobContainer(CoordinatorRegistryCenter registryCenter,
                                                   ObjectProvider<JobOperateAPI> jobOperateAPI,
                                                   ObjectProvider<JobSettingsAPI> jobSettingsAPI,
                                                   ObjectMapper objectMapper) {
        // getIfAvailable yields null when a property-gated bean was not created; the container
        // accepts that and throws only when a matching operation is later called.
        return new ElasticJobContainer(registryCenter, properties,
                jobOperateAPI.getIfAvailable(), jobSettingsAPI.getIfAvailable(), objectMapper);
    }
}
