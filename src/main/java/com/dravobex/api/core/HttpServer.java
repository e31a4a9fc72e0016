/*
 * Builds and runs an embedded Jetty HTTP server that sends every request to a Spring MVC
 * DispatcherServlet. HttpServerBuilder collects the settings. build() copies the address, port,
 * config path and context path into a new HttpServer, and writes the signature, login, log, auth
 * and test-mode settings into static HttpServerConfig setters, which makes them process-wide.
 * start() then wires the connector, servlet context and XML application context and blocks while
 * the server runs.
 */
package com.dravobex.api.core;

import com.dravobex.api.core.config.HttpServerConfig;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.util.StringUtils;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Http服务器
 *
 */
public class HttpServer {

    private String bindAddress;
    private int listenPort;
    private String configPath;
    private String contextPath;

    /**
     * Private, so instances only come from HttpServerBuilder.build().
     */
    private HttpServer() {
    }

    /**
     * Blocks the calling thread in join() until the server stops; any exception during setup or
     * serving prints the stack trace and ends the JVM with status -1.
     */
    public void start() {
        try {
            // Only null is replaced, so a null address binds to loopback only; an empty string
            // passes through unchanged. A port of 0 or below falls back to 8080, e.g.
            // listenPort(-1) listens on 8080.
            String bindAddress = null == this.bindAddress ? "127.0.0.1" : this.bindAddress;
            int listenPort = 0 < this.listenPort ? this.listenPort : 8080;
            Server server = new Server();
            HttpConfiguration httpConfiguration = new HttpConfiguration();
            // Keeps the Jetty version out of response headers.
            httpConfiguration.setSendServerVersion(false);
            ServerConnector connector = new ServerConnector(server, new HttpConnectionFactory(httpConfiguration));
            connector.setHost(bindAddress);
            connector.setPort(listenPort);
            server.setConnectors(new Connector[] {connector});
            ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
            // Never null here: build() sets "/" when the builder's context path has no text.
            context.setContextPath(this.contextPath);
            DispatcherServlet servlet = new DispatcherServlet();
            XmlWebApplicationContext applicationContext = new XmlWebApplicationContext();
            // The core beans file is always loaded; a config path with text is added after it as a
            // second location.
            if (StringUtils.hasText(this.configPath)) {
                applicationContext.setConfigLocations(new String[] {"classpath:api-core-beans.xml",
                                this.configPath});
            } else {
                applicationContext.setConfigLocation("classpath:api-core-beans.xml");
            }
            // The servlet is handed a context that has not been refreshed; it is configured and
            // refreshed when the servlet initializes inside server.start().
            servlet.setApplicationContext(applicationContext);
            // Mapped to "/" as the default servlet, so every request under the context path
            // reaches Spring.
            context.addServlet(new ServletHolder(servlet), "/");
            server.setHandler(context);
            server.start();
            server.join();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }
    }

    /**
     * Http服务器的构建器
     *
     */
    public static class HttpServerBuilder {

        private String bindAddress;
        private int listenPort;
        private String configPath;
        /**
         * checkSignature and testMode default to false and, like the server addresses and key, are
         * never stored on HttpServer; build() pushes them into HttpServerConfig.
         */
        private boolean checkSignature;
        private String signatureKey;
        private String contextPath;
        private String loginServer;
        private boolean testMode;
        private String authServer;
        private String logServer;

        public HttpServerBuilder() {
        }

        public HttpServerBuilder bindAddress(String bindAddress) {
            this.bindAddress = bindAddress;
            return this;
        }

        public HttpServerBuilder listenPort(int listenPort) {
            this.listenPort = listenPort;
            return this;
        }

        public HttpServerBuilder configPath(String configPath) {
            this.configPath = configPath;
            return this;
        }

        public HttpServerBuilder checkSignature(boolean checkSignature) {
            this.checkSignature = checkSignature;
            return this;
        }

        public HttpServerBuilder signatureKey(String signatureKey) {
            this.signatureKey = signatureKey;
            return this;
        }

        public HttpServerBuilder contextPath(String contextPath) {
            this.contextPath = contextPath;
            return this;
        }

        public HttpServerBuilder loginServer(String loginServer) {
            this.loginServer = loginServer;
            return this;
        }

        public HttpServerBuilder testMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public HttpServerBuilder authServer(String authServer) {
            this.authServer = authServer;
            return this;
        }

        public HttpServerBuilder logServer(String logServer) {
            this.logServer = logServer;
            return this;
        }

        /**
         * Each call creates a new HttpServer but rewrites shared static HttpServerConfig state, so
         * the last build() wins for those values.
         */
        public HttpServer build() {
            HttpServer httpServer = new HttpServer();
            httpServer.bindAddress = this.bindAddress;
            httpServer.configPath = this.configPath;
            httpServer.listenPort = this.listenPort;
            HttpServerConfig.setCheckSignature(this.checkSignature);
            // A blank key leaves any earlier static signature key in place; the same holds for the
            // login and log servers below.
            if (StringUtils.hasText(this.signatureKey)) {
                HttpServerConfig.setSignatureKey(this.signatureKey);
            }
            if (StringUtils.hasText(this.contextPath)) {
                httpServer.contextPath = this.contextPath;
                HttpServerConfig.setContextPath(this.contextPath);
            } else {
                httpServer.contextPath = "/";
            }
            if (StringUtils.hasText(this.loginServer)) {
                HttpServerConfig.setLoginServer(this.loginServer);
            }
            if (StringUtils.hasText(this.logServer)) {
                HttpServerConfig.setLogServer(this.logServer);
            }
            HttpServerConfig.setTestMode(this.testMode);
            // Unlike the login and log servers, the auth server is set even when null or blank.
            HttpServerConfig.setAuthServer(this.authServer);
            return httpServer;
        }
    }

}
