package com.dravobex.api.core.autoconfigure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravobex.api.core.TestServer;
import com.dravobex.api.core.autoconfigure.redis.JsonRedisTemplate;
import com.dravobex.api.core.autoconfigure.redis.LongRedisTemplate;
import com.dravobex.api.core.util.ElasticsearchUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.locks.Lock;

import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.integration.redis.util.RedisLockRegistry;

/**
 * 自动配置按 Spring Boot 的方式加载（META-INF/spring.factories 中登记的类）
 */
class AutoConfigurationTest {

    private static Process redis;
    private static Process cluster;
    private static int redisPort;
    private static int clusterPort;

    /**
     * Every run starts from the empty Application class, so only auto-configuration registered for
     * Spring Boot contributes beans.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
        .withUserConfiguration(Application.class);

    @Configuration
    @EnableAutoConfiguration
    static class Application {
    }

    /**
     * Runs redis-server on the loopback address with snapshots off (--save with an empty value)
     * and its files under target; extra arguments are appended to the command.
     */
    static Process redis(int port, String... extra) throws Exception {
        ProcessBuilder builder = new ProcessBuilder("redis-server", "--port", String.valueOf(port), "--bind",
            "127.0.0.1", "--save", "", "--dir", new File("target").getAbsolutePath());
        Collections.addAll(builder.command(), extra);
        Process process = builder.redirectErrorStream(true)
            .redirectOutput(new File("target/redis-" + port + ".log")).start();
        // Polls redis-cli ping up to 100 times, 100 ms apart; exit code 0 means the server
        // answers.
        for (int i = 0; i < 100; i++) {
            if (new ProcessBuilder("redis-cli", "-p", String.valueOf(port), "ping").start().waitFor() == 0) {
                return process;
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("redis-server did not start");
    }

    @BeforeAll
    static void startRedis() throws Exception {
        redisPort = TestServer.freePort();
        redis = redis(redisPort);
        clusterPort = TestServer.freePort();
        // The cluster-mode server gets a node file named after its port, so it does not clash with
        // nodes on other ports.
        cluster = redis(clusterPort, "--cluster-enabled", "yes", "--cluster-config-file", "nodes-" + clusterPort + ".conf");
        // A fresh cluster node owns no hash slots and refuses keys; giving it all 16384 slots, 0
        // to 16383, makes it a working one-node cluster.
        new ProcessBuilder("redis-cli", "-p", String.valueOf(clusterPort), "cluster", "addslotsrange", "0", "16383")
            .start().waitFor();
    }

    @AfterAll
    static void stopRedis() {
        redis.destroy();
        cluster.destroy();
    }

    @Test
    void redisTemplatesAndLockRegistry() {
        // This run sets registry-key and the second run does not, and that run must have no
        // redisLockRegistry bean, so the registry exists only when the key is configured.
        runner.withPropertyValues("spring.redis.port=" + redisPort, "spring.redis.lock.registry-key=test-locks")
            .run(context -> {
                @SuppressWarnings("unchecked")
                RedisTemplate<String, Object> redisTemplate = context.getBean("redisTemplate", RedisTemplate.class);
                redisTemplate.opsForValue().set("a", Collections.singletonMap("k", 1));
                assertEquals(Collections.singletonMap("k", 1), redisTemplate.opsForValue().get("a"));
                StringRedisTemplate stringRedisTemplate = context.getBean(StringRedisTemplate.class);
                stringRedisTemplate.opsForValue().set("b", "text");
                assertEquals("text", stringRedisTemplate.opsForValue().get("b"));
                JsonRedisTemplate jsonRedisTemplate = context.getBean(JsonRedisTemplate.class);
                jsonRedisTemplate.opsForValue().set("c", Collections.singletonList("x"));
                assertEquals(Collections.singletonList("x"), jsonRedisTemplate.opsForValue().get("c"));
                LongRedisTemplate longRedisTemplate = context.getBean(LongRedisTemplate.class);
                longRedisTemplate.opsForValue().set("d", 41L);
                // 41 incremented gives 42 and get reads 42 back, so the long template stores
                // values in a form Redis INCR accepts as an integer.
                assertEquals(42L, longRedisTemplate.opsForValue().increment("d"));
                assertEquals(42L, longRedisTemplate.opsForValue().get("d"));

                Lock lock = context.getBean(RedisLockRegistry.class).obtain("job");
                assertTrue(lock.tryLock());
                lock.unlock();
            });
        runner.withPropertyValues("spring.redis.port=" + redisPort)
            .run(context -> assertFalse(context.containsBean("redisLockRegistry")));
    }

    @Test
    void clusterConnectionFactoryWhenNodesAreSet() {
        // Setting cluster nodes alone makes the Lettuce factory cluster-aware; the write and read
        // then go through the one-node cluster.
        runner.withPropertyValues("spring.redis.cluster.nodes=127.0.0.1:" + clusterPort).run(context -> {
            assertTrue(context.getBean(LettuceConnectionFactory.class).isClusterAware());
            StringRedisTemplate template = context.getBean(StringRedisTemplate.class);
            template.opsForValue().set("cluster-key", "v");
            assertEquals("v", template.opsForValue().get("cluster-key"));
        });
    }

    @Test
    void elasticsearchClientReadsNodeVersion() throws Exception {
        String standIn = TestServer.standIn();
        runner.withPropertyValues("spring.data.elasticsearch.cluster-nodes=" + standIn).run(context -> {
            RestHighLevelClient client = context.getBean(RestHighLevelClient.class);
            assertEquals("7.17.29", client.info(RequestOptions.DEFAULT).getVersion().getNumber());
            assertFalse(ElasticsearchUtils.isVersion6());
        });
        // Without cluster-nodes, no restHighLevelClient bean is created.
        runner.run(context -> assertFalse(context.containsBean("restHighLevelClient")));
        // a keystore that does not load, or is not there, stops the start
        for (String keyStore : new String[] {"jaas.conf", "missing.jks"}) {
            // SSL is enabled with a password so the keystore is actually opened; the failure is
            // read from getStartupFailure rather than thrown.
            runner.withPropertyValues("spring.data.elasticsearch.cluster-nodes=" + standIn,
                "spring.data.elasticsearch.properties.ssl-enabled=true",
                "spring.data.elasticsearch.properties.keystore-path=" + keyStore,
                "spring.data.elasticsearch.properties.keystore-password=secret")
                .run(context -> assertNotNull(context.getStartupFailure()));
        }
    }

    @Test
    void jaasConfigFileFromClasspathOrPath() throws Exception {
        // A classpath: prefix resolves to the copy on the test classpath, and its absolute path
        // under target/test-classes becomes the JVM login config property.
        runner.withPropertyValues("application.jaas.enabled=true", "application.jaas.file-path=classpath:jaas.conf")
            .run(context -> assertEquals(new File("target/test-classes/jaas.conf").getAbsolutePath(),
                System.getProperty("java.security.auth.login.config")));
        // A plain file path is used as given and made absolute; the file is written with one byte
        // so that it exists.
        File file = File.createTempFile("jaas", ".conf", new File("target"));
        Files.write(file.toPath(), "x".getBytes());
        runner.withPropertyValues("application.jaas.enabled=true", "application.jaas.file-path=" + file.getPath())
            .run(context -> assertEquals(file.getAbsolutePath(), System.getProperty("java.security.auth.login.config")));
    }
}
