/*
 * A minimal simple job that records its runs: it counts executions in a static counter and stores
 * the job parameter of the last run, so a test can read both after triggering the job.
 */
package com.dravobex.api.core.autoconfigure.elasticjob;

import com.dangdang.ddframe.job.api.ShardingContext;
import com.dangdang.ddframe.job.api.simple.SimpleJob;

import java.util.concurrent.atomic.AtomicInteger;

public class CountingJob implements SimpleJob {

    static final AtomicInteger EXECUTIONS = new AtomicInteger();

    static volatile String parameter;

    @Override
    public void execute(ShardingContext shardingContext) {
        parameter = shardingContext.getJobParameter();
        EXECUTIONS.incrementAndGet();
    }
}
