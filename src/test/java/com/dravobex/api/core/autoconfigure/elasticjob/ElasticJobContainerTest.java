/*
 * Drives ElasticJobContainer against an in-process ZooKeeper test server. The test registers
 * CountingJob and triggers it once, then disables and re-enables it, changes its cron, reads the
 * settings back and removes it, checking the registry nodes at each step. Each step depends on the
 * job registered by the first, so the whole sequence is one test.
 */
package com.dravobex.api.core.autoconfigure.elasticjob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dangdang.ddframe.job.lite.lifecycle.internal.operate.JobOperateAPIImpl;
import com.dangdang.ddframe.job.lite.lifecycle.internal.settings.JobSettingsAPIImpl;
import com.dangdang.ddframe.job.lite.lifecycle.domain.JobSettings;
import com.dangdang.ddframe.job.reg.zookeeper.ZookeeperConfiguration;
import com.dangdang.ddframe.job.reg.zookeeper.ZookeeperRegistryCenter;
import com.dangdang.ddframe.job.util.env.IpUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;

import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.Test;

class ElasticJobContainerTest {

    @Test
    void simpleJobRunsAndIsOperated() throws Exception {
        try (TestingServer zookeeper = new TestingServer(true)) {
            ZookeeperRegistryCenter registryCenter = new ZookeeperRegistryCenter(
                new ZookeeperConfiguration(zookeeper.getConnectString(), "api-core-test"));
            registryCenter.init();
            ElasticJobContainer container = new ElasticJobContainer(registryCenter, new ElasticJobProperties(),
                new JobOperateAPIImpl(registryCenter), new JobSettingsAPIImpl(registryCenter), new ObjectMapper());

            // The cron fires only at midnight on 1 January 2099, so the one execution seen below
            // comes from triggerJob, not from the schedule; the map reaches the job as the JSON
            // text {"k":"v"}.
            container.addSimpleJob("countingJob", "0 0 0 1 1 ? 2099", CountingJob.class,
                Collections.singletonMap("k", "v"), "counts");
            container.triggerJob("countingJob");
            // Polls up to 100 times, 100 ms apart, because the triggered run happens on another
            // thread.
            for (int i = 0; i < 100 && CountingJob.EXECUTIONS.get() == 0; i++) {
                Thread.sleep(100);
            }
            assertEquals(1, CountingJob.EXECUTIONS.get());
            assertEquals("{\"k\":\"v\"}", CountingJob.parameter);

            // This job's server node for the local IP holds DISABLED while disabled and an empty
            // string once enabled again.
            String server = "/countingJob/servers/" + IpUtils.getIp();
            container.disableJob("countingJob");
            assertEquals("DISABLED", registryCenter.getDirectly(server));
            container.enableJob("countingJob");
            assertEquals("", registryCenter.getDirectly(server));

            container.updateCron("countingJob", "0 0 0 2 1 ? 2099");
            JobSettings settings = container.getJobSettings("countingJob");
            // 作业设置经注册中心的缓存读取
            for (int i = 0; i < 50 && !"0 0 0 2 1 ? 2099".equals(settings.getCron()); i++) {
                Thread.sleep(100);
                settings = container.getJobSettings("countingJob");
            }
            assertEquals("0 0 0 2 1 ? 2099", settings.getCron());
            assertEquals("counts", settings.getDescription());

            // Removal must leave no server entry under the job.
            container.removeJob("countingJob");
            assertTrue(registryCenter.getChildrenKeys("/countingJob/servers").isEmpty());
            registryCenter.close();
        }
    }
}
