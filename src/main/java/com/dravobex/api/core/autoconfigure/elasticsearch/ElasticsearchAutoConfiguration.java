/*
 * Builds the Elasticsearch RestHighLevelClient bean from Spring Boot's Elasticsearch properties,
 * and is active only when spring.data.elasticsearch.cluster-nodes is set. The comma-separated node
 * list becomes HttpHosts. A client config callback adds basic auth and a trust store from the
 * free-form properties map when those entries are present. After the client is built, one info
 * request reads the server version and records in ElasticsearchUtils whether the cluster is older
 * than 7.
 */
package com.dravobex.api.core.autoconfigure.elasticsearch;

import com.dravobex.api.core.util.ElasticsearchUtils;
import com.dravobex.base.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.core.MainResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.data.elasticsearch.ElasticsearchProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.Assert;

@Configuration
@ConditionalOnProperty(
		prefix = "spring.data.elasticsearch",
        name = "cluster-nodes",
        matchIfMissing = false
)
@EnableConfigurationProperties({ElasticsearchProperties.class})
public class ElasticsearchAutoConfiguration {

  private static final Logger LOGGER = LoggerFactory.getLogger(ElasticsearchAutoConfiguration.class);

  // Bound from spring.data.elasticsearch.*; its cluster-nodes string and properties map drive
  // every client setting below.
  private final ElasticsearchProperties properties;

  public ElasticsearchAutoConfiguration(ElasticsearchProperties properties) {
    this.properties = properties;
  }

  // If a bean named restHighLevelClient is defined elsewhere, that bean is used and this method
  // never runs.
  @Bean
  @ConditionalOnMissingBean(name="restHighLevelClient")
  public RestHighLevelClient restHighLevelClient() throws IOException {
    String clusterNodes = properties.getClusterNodes();
    // Splitting "es1:9200,es2:9200" yields two hosts; HttpHost.create parses each entry and uses
    // http when no scheme is given.
    HttpHost[] hosts = Arrays.stream(clusterNodes.split(",")).map(this::createHttpHost)
        .filter(Objects::nonNull).toArray(HttpHost[]::new);
    RestClientBuilder builder = RestClient.builder(hosts);
    // This local map shadows the field and is the map the callback below reads.
    Map<String, String> properties = this.properties.getProperties();
    // The builder runs this callback when the client is created. Checked exceptions cannot escape
    // a lambda, so they are wrapped in IllegalStateException, which then fails bean creation.
    builder.setHttpClientConfigCallback(httpClientConfigCallback -> {
      //认证，如果没有配置的话，那就不配认证
      String userName = properties.get("username");
      String password = properties.get("password");
      // Auth is added only when both values are non-empty; a username without a password adds no
      // credentials.
      if (StringUtil.isNotEmpty(userName) && StringUtil.isNotEmpty(password)) {
        final CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        credentialsProvider.setCredentials(AuthScope.ANY,
                new UsernamePasswordCredentials(userName, password));

        httpClientConfigCallback.setDefaultCredentialsProvider(credentialsProvider);
      }
      //https,如果没有配置的话，那就不配https
      boolean sslEnabled = Boolean.parseBoolean(properties.get("ssl-enabled"));
      if (sslEnabled) {
        String keyStorePath = properties.get("keystore-path");
        String keyStorePassword = properties.get("keystore-password");

        Assert.notNull(keyStorePath, "'keystore-path' cannot be null");
        Assert.notNull(keyStorePassword, "'keystore-password' cannot be null");

          KeyStore truststore = null;
          try {
            truststore = KeyStore.getInstance(KeyStore.getDefaultType());
            // The keystore path is resolved on the classpath through the context class loader, not
            // on the file system, and the stream is closed once loaded.
            try (InputStream is = Thread.currentThread().getContextClassLoader()
                    .getResourceAsStream(keyStorePath)) {
              Assert.notNull(is, "keystore '" + keyStorePath + "' not found");
              truststore.load(is, keyStorePassword.toCharArray());
            }
            // The keystore serves only as trust material, with no trust strategy, so server
            // certificates must chain to its entries; no client key is presented.
            SSLContextBuilder sslBuilder = SSLContexts.custom()
                    .loadTrustMaterial(truststore, null);
            SSLContext sslContext = sslBuilder.build();
            httpClientConfigCallback.setSSLContext(sslContext);
          } catch (KeyStoreException | NoSuchAlgorithmException |
                  KeyManagementException | IOException | CertificateException e) {
            throw new IllegalStateException("build RestHighLevelClient error", e);
          }
        }
        return httpClientConfigCallback;
      });


      // Creating the client here is what runs the callback above.
      RestHighLevelClient restHighLevelClient = new RestHighLevelClient(builder);
      try {
      //判断ES版本
        MainResponse response = restHighLevelClient.info(RequestOptions.DEFAULT);
        MainResponse.Version version = response.getVersion();
        String number = version.getNumber();
        LOGGER.info("current elasticsearch version is {}", number);
        // For "7.10.2" the text before the first dot is "7", so the version-6 flag is cleared;
        // "6.8.0" gives 6 and sets it.
        Integer num = Integer.parseInt(number.substring(0, number.indexOf(".")));
        if (num >= 7) {
          ElasticsearchUtils.setIsVersion6(false);
        } else {
          ElasticsearchUtils.setIsVersion6(true);
        }
      } catch (IOException e) {
        LOGGER.error("get elasticsearch info fail.", e);
      }
    return restHighLevelClient;
  }

    private HttpHost createHttpHost(String clusterNode) {
        return HttpHost.create(clusterNode);
    }

}
