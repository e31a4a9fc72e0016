/*
 * Registers elastic-job lite jobs at runtime and forwards control calls for existing jobs to the
 * lifecycle APIs. Each job kind (simple, script, dataflow) has three add overloads that funnel
 * down: the short form fills defaults, the long form builds a JobCoreConfiguration, the core form
 * wraps it in a type-specific configuration, and each of them ends in addJob, which applies the
 * shared properties and starts a JobScheduler against the registry center. Control methods such as
 * disableJob or updateCron reach the APIs only through the guarded accessors at the end, so a
 * missing API surfaces as UnsupportedOperationException at call time rather than at construction.
 */
package com.dravobex.api.core.autoconfigure.elasticjob;

import com.dangdang.ddframe.job.api.dataflow.DataflowJob;
import com.dangdang.ddframe.job.api.simple.SimpleJob;
import com.dangdang.ddframe.job.config.JobCoreConfiguration;
import com.dangdang.ddframe.job.config.JobTypeConfiguration;
import com.dangdang.ddframe.job.config.dataflow.DataflowJobConfiguration;
import com.dangdang.ddframe.job.config.script.ScriptJobConfiguration;
import com.dangdang.ddframe.job.config.simple.SimpleJobConfiguration;
import com.dangdang.ddframe.job.exception.JobSystemException;
import com.dangdang.ddframe.job.lite.api.JobScheduler;
import com.dangdang.ddframe.job.lite.config.LiteJobConfiguration;
import com.dangdang.ddframe.job.lite.lifecycle.api.JobOperateAPI;
import com.dangdang.ddframe.job.lite.lifecycle.api.JobSettingsAPI;
import com.dangdang.ddframe.job.lite.lifecycle.domain.JobSettings;
import com.dangdang.ddframe.job.reg.base.CoordinatorRegistryCenter;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;

import java.util.Objects;

import org.quartz.SchedulerException;

/**
 * ElasticJobContainer elastic-job container
 **/
public class ElasticJobContainer {

    /**
     * Turns the Object parameter given to the add methods into the JSON string stored as the job
     * parameter.
     */
    private final ObjectMapper objectMapper;

    private final ElasticJobProperties properties;

    private final CoordinatorRegistryCenter registryCenter;

    /**
     * May be null when the operate API bean was not created; the control methods read it through
     * jobOperateAPI().
     */
    private final JobOperateAPI jobOperateAPI;

    /**
     * May be null for the same reason; read through jobSettingsAPI().
     */
    private final JobSettingsAPI jobSettingsAPI;

    public ElasticJobContainer(CoordinatorRegistryCenter registryCenter, ElasticJobProperties properties,
                               JobOperateAPI jobOperateAPI, JobSettingsAPI jobSettingsAPI, ObjectMapper objectMapper) {
        // Registry center, properties and mapper are mandatory and fail fast here with
        // NullPointerException, while the two APIs may be null.
        this.registryCenter = Objects.requireNonNull(registryCenter);
        this.jobOperateAPI = jobOperateAPI;
        this.jobSettingsAPI = jobSettingsAPI;
        this.properties = Objects.requireNonNull(properties);
        this.objectMapper = Objects.requireNonNull(objectMapper);
    }

    public void addSimpleJob(String jobName, String cron,
                             Class<? extends SimpleJob> jobClass, Object parameter, String description)
            throws SchedulerException {
        // Defaults are no misfire, no failover, one shard and no per-shard parameters; the short
        // script and dataflow overloads use the same defaults.
        addSimpleJob(jobName, cron, jobClass, parameter, description, false, false, 1, null);
    }

    public void addSimpleJob(String jobName, String cron,
                             Class<? extends SimpleJob> jobClass, Object parameter, String description,
                             boolean misfire, boolean failover, int shardingTotalCount, String shardingItemParameters)
            throws SchedulerException {
        JobCoreConfiguration configuration = buildJobCoreConfiguration(
                jobName, cron, parameter, description, misfire, failover, shardingTotalCount, shardingItemParameters
        );
        addSimpleJob(configuration, jobClass);
    }

    public void addSimpleJob(JobCoreConfiguration jobCoreConfiguration,
                             Class<? extends SimpleJob> jobClass)
            throws SchedulerException {
        // Only the class's canonical name is stored, not an instance; for an anonymous or local
        // class getCanonicalName returns null.
        JobTypeConfiguration configuration = new SimpleJobConfiguration(jobCoreConfiguration,
                jobClass.getCanonicalName());
        addJob(configuration);
    }

    public void addJob(JobTypeConfiguration jobConfig) throws SchedulerException {
        // All jobs added through this container, whatever their kind, get the same global options
        // straight from the properties, read afresh on each call.
        LiteJobConfiguration.Builder builder = LiteJobConfiguration.newBuilder(jobConfig)
                .maxTimeDiffSeconds(properties.getMaxTimeDiffSeconds())
                .monitorExecution(properties.isMonitorExecution())
                .monitorPort(properties.getMonitorPort())
                .overwrite(properties.isOverwrite())
                .reconcileIntervalMinutes(properties.getReconcileIntervalMinutes());
        // The strategy class name is set only when configured, leaving the builder's own default
        // in place otherwise.
        if (properties.getJobShardingStrategyClass() != null) {
            builder.jobShardingStrategyClass(properties.getJobShardingStrategyClass());
        }
        LiteJobConfiguration liteJobConfiguration = builder.build();
        try {
            // The scheduler instance is not kept, so later control of the job goes through the
            // lifecycle API methods below rather than through this object.
            new JobScheduler(registryCenter, liteJobConfiguration).init();
        } catch (JobSystemException e) {
            // rethrow the wrapped Quartz exception as a checked SchedulerException
            if (e.getCause() instanceof SchedulerException) {
                throw (SchedulerException) e.getCause();
            } else {
                // Any other JobSystemException, including one whose cause is not a
                // SchedulerException, propagates unchanged as an unchecked exception.
                throw e;
            }
        }
    }

    public void addScriptJob(String jobName, String cron,
                             String scriptCommandLine, Object parameter, String description)
            throws SchedulerException {
        addScriptJob(jobName, cron, scriptCommandLine, parameter, description, false, false, 1, null);
    }

    public void addScriptJob(String jobName, String cron,
                             String scriptCommandLine, Object parameter, String description,
                             boolean misfire, boolean failover, int shardingTotalCount, String shardingItemParameters)
            throws SchedulerException {
        JobCoreConfiguration configuration = buildJobCoreConfiguration(jobName, cron, parameter, description,
                misfire, failover, shardingTotalCount, shardingItemParameters);
        addScriptJob(configuration, scriptCommandLine);
    }

    public void addScriptJob(JobCoreConfiguration jobCoreConfiguration,
                             String scriptCommandLine) throws SchedulerException {
        // The command line string is stored exactly as given; no class is involved for script
        // jobs.
        JobTypeConfiguration configuration = new ScriptJobConfiguration(jobCoreConfiguration, scriptCommandLine);
        addJob(configuration);
    }

    public void addDataflowJob(String jobName, String cron,
                               Class<? extends DataflowJob> jobClass, boolean streamingProcess,
                               Object parameter, String description) throws SchedulerException {
        // Defaults match the short addSimpleJob form; streamingProcess has no default and must
        // always be chosen by the caller.
        addDataflowJob(jobName, cron, jobClass, streamingProcess, parameter, description,
                false, false, 1, null);
    }

    public void addDataflowJob(String jobName, String cron,
                               Class<? extends DataflowJob> jobClass, boolean streamingProcess,
                               Object parameter, String description,
                               boolean misfire, boolean failover, int shardingTotalCount, String shardingItemParameters)
            throws SchedulerException {
        JobCoreConfiguration configuration = buildJobCoreConfiguration(jobName, cron, parameter, description,
                misfire, failover, shardingTotalCount, shardingItemParameters);
        addDataflowJob(configuration, jobClass, streamingProcess);
    }

    public void addDataflowJob(JobCoreConfiguration jobCoreConfiguration,
                               Class<? extends DataflowJob> jobClass, boolean streamingProcess)
            throws SchedulerException {
        JobTypeConfiguration configuration = new DataflowJobConfiguration(jobCoreConfiguration,
                jobClass.getCanonicalName(), streamingProcess);
        addJob(configuration);
    }

    private JobCoreConfiguration buildJobCoreConfiguration(String jobName, String cron,
                                                           Object parameter, String description,
                                                           boolean misfire, boolean failover, int shardingTotalCount,
                                                           String shardingItemParameters) {
        // Job name, cron and shard count are the builder's required arguments; the count is passed
        // through unchecked, and the short overloads always give 1.
        JobCoreConfiguration.Builder jobCoreConfigurationBuilder = JobCoreConfiguration
                .newBuilder(jobName, cron, shardingTotalCount)
                .description(description)
                .misfire(misfire)
                .failover(failover);
        // A null value skips the setter, so the builder keeps its own default instead of receiving
        // null.
        if (shardingItemParameters != null) {
            jobCoreConfigurationBuilder.shardingItemParameters(shardingItemParameters);
        }
        // The parameter is written as JSON, so a String argument becomes a quoted JSON string,
        // e.g. abc becomes "abc"; a null parameter leaves no job parameter set.
        if (parameter != null) {
            try {
                jobCoreConfigurationBuilder.jobParameter(objectMapper.writeValueAsString(parameter));
            } catch (JsonProcessingException e) {
                // A serialisation failure becomes an unchecked IllegalArgumentException with the
                // original as its cause, so the add methods still declare only SchedulerException.
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        if (description != null) {
            jobCoreConfigurationBuilder.description(description);
        }
        return jobCoreConfigurationBuilder.build();
    }

    public JobSettings getJobSettings(String jobName) {
        return jobSettingsAPI().getJobSettings(jobName);
    }

    public void updateCron(String jobName, String cron) {
        // Read-modify-write: the full current settings are fetched, only the cron is changed and
        // the whole object is written back, so the other stored settings keep their values.
        JobSettings jobSettings = getJobSettings(jobName);
        jobSettings.setCron(cron);
        jobSettingsAPI().updateJobSettings(jobSettings);
    }

    public void disableJob(String jobName) {
        // Only the job name is given and the server argument is left absent, the same shape used
        // by enableJob, removeJob, triggerJob and shutdownJob; Guava's Optional.of throws
        // NullPointerException for a null name.
        jobOperateAPI().disable(Optional.of(jobName), Optional.<String>absent());
    }

    public void enableJob(String jobName) {
        jobOperateAPI().enable(Optional.of(jobName), Optional.<String>absent());
    }

    public void removeJob(String jobName) {
        jobOperateAPI().remove(Optional.of(jobName), Optional.<String>absent());
    }

    public void triggerJob(String jobName) {
        jobOperateAPI().trigger(Optional.of(jobName), Optional.<String>absent());
    }

    public void shutdownJob(String jobName) {
        jobOperateAPI().shutdown(Optional.of(jobName), Optional.<String>absent());
    }

    public JobOperateAPI jobOperateAPI() {
        // The message names the property that gates the bean, since a null here means that bean
        // was never created.
        if (jobOperateAPI == null) {
            throw new UnsupportedOperationException(
                    "Property 'application.elastic-job.job-operate-api.enabled' may not be true"
            );
        }
        return jobOperateAPI;
    }

    public JobSettingsAPI jobSettingsAPI() {
        if (jobSettingsAPI == null) {
            throw new UnsupportedOperationException(
                    "Property 'application.elastic-job.job-settings-api.enabled' may not be true");
        }
        return jobSettingsAPI;
    }
}
