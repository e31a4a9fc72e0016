/*
 * Holds the settings bound from the application.elastic-job prefix: the registry namespace, the
 * global options copied onto each job configuration, and one enabled flag per lifecycle API. The
 * namespace is read once, when the registry center bean is built, while the other scalar fields
 * are read each time a job is added.
 */
package com.dravobex.api.core.autoconfigure.elasticjob;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * ElasticJobProperties
 **/
@ConfigurationProperties("application.elastic-job")
public class ElasticJobProperties {

    /**
     * Has no default and is passed as-is to the registry center, so an unset namespace arrives
     * there as null.
     */
    private String namespace;

    /**
     * This and the following defaults apply to every job added through the container unless
     * overridden in configuration.
     */
    private boolean overwrite = true;

    private boolean monitorExecution = true;

    /**
     * This default and the one below are handed to the job builder unchanged.
     */
    private int monitorPort = -1;

    private int maxTimeDiffSeconds = -1;

    /**
     * Optional; when null, addJob leaves the builder's sharding strategy untouched.
     */
    private String jobShardingStrategyClass;

    private int reconcileIntervalMinutes = 10;

    /**
     * The bean conditions check application.elastic-job.<name>.enabled in the environment
     * directly, so these objects only bind the same keys and each starts with enabled false.
     */
    private Enabled jobOperateApi = new Enabled();

    private Enabled jobSettingsApi = new Enabled();

    private Enabled jobStatisticsApi = new Enabled();

    private Enabled serverStatisticsApi = new Enabled();

    private Enabled shardingOperateApi = new Enabled();

    private Enabled shardingStatisticsApi = new Enabled();

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public int getMonitorPort() {
        return monitorPort;
    }

    public void setMonitorPort(int monitorPort) {
        this.monitorPort = monitorPort;
    }

    public boolean isMonitorExecution() {
        return monitorExecution;
    }

    public void setMonitorExecution(boolean monitorExecution) {
        this.monitorExecution = monitorExecution;
    }

    public int getMaxTimeDiffSeconds() {
        return maxTimeDiffSeconds;
    }

    public void setMaxTimeDiffSeconds(int maxTimeDiffSeconds) {
        this.maxTimeDiffSeconds = maxTimeDiffSeconds;
    }

    public String getJobShardingStrategyClass() {
        return jobShardingStrategyClass;
    }

    public void setJobShardingStrategyClass(String jobShardingStrategyClass) {
        this.jobShardingStrategyClass = jobShardingStrategyClass;
    }

    public int getReconcileIntervalMinutes() {
        return reconcileIntervalMinutes;
    }

    public void setReconcileIntervalMinutes(int reconcileIntervalMinutes) {
        this.reconcileIntervalMinutes = reconcileIntervalMinutes;
    }

    public Enabled getJobOperateApi() {
        return jobOperateApi;
    }

    public void setJobOperateApi(Enabled jobOperateApi) {
        this.jobOperateApi = jobOperateApi;
    }

    public Enabled getJobSettingsApi() {
        return jobSettingsApi;
    }

    public void setJobSettingsApi(Enabled jobSettingsApi) {
        this.jobSettingsApi = jobSettingsApi;
    }

    public Enabled getJobStatisticsApi() {
        return jobStatisticsApi;
    }

    public void setJobStatisticsApi(Enabled jobStatisticsApi) {
        this.jobStatisticsApi = jobStatisticsApi;
    }

    public Enabled getServerStatisticsApi() {
        return serverStatisticsApi;
    }

    public void setServerStatisticsApi(Enabled serverStatisticsApi) {
        this.serverStatisticsApi = serverStatisticsApi;
    }

    public Enabled getShardingOperateApi() {
        return shardingOperateApi;
    }

    public void setShardingOperateApi(Enabled shardingOperateApi) {
        this.shardingOperateApi = shardingOperateApi;
    }

    public Enabled getShardingStatisticsApi() {
        return shardingStatisticsApi;
    }

    public void setShardingStatisticsApi(Enabled shardingStatisticsApi) {
        this.shardingStatisticsApi = shardingStatisticsApi;
    }

    /**
     * Holds a single boolean, false by default, matching the conditions that create a bean only
     * when the property is exactly true.
     */
    private static class Enabled {

        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
