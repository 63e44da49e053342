/*
 * Bundles an Apache HttpClient, its own HttpContext and the endpoint property map, so requests
 * made through it share one cookie store. Credentials come from the "username" and "password"
 * properties, scoped to the host parsed from "url". Using the same context on every request is
 * what keeps the session cookies between calls.
 */
package com.ca.cdd.plugins.alm.utils;

import com.ca.cdd.plugins.shared.utils.UrlUtils;

import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ALMContextClient {
    private static final Logger logger = LoggerFactory.getLogger(ALMContextClient.class);

    private HttpClient client;
    private HttpContext context;
    private Map<String, String> endpointProperties;

    /**
     * HttpHost.create parses the scheme, host and port from the trimmed url. If parsing fails, the
     * error is logged and the scope falls back to AuthScope.ANY, which offers the credentials to
     * any host.
     */
    private CredentialsProvider buildCredentialsProvider(Map<String, String> endpointProperties) {
        String url = UrlUtils.trimUrl(endpointProperties.get("url"));
        AuthScope authenticationScope;

        try {
            authenticationScope = new AuthScope(HttpHost.create(url));
        } catch (Exception e) {
            logger.error("Failed setting authentication scope.", e);
            authenticationScope = AuthScope.ANY;
        }

        CredentialsProvider credProvider = new BasicCredentialsProvider();
        credProvider.setCredentials(
                authenticationScope,
                new UsernamePasswordCredentials(endpointProperties.get("username"), endpointProperties.get("password")));

        return credProvider;
    }

    /**
     * The credentials provider is built from the map when the client is created. The map itself is
     * kept as given, not copied, so later changes to it show up through the getters.
     */
    public ALMContextClient(Map<String, String> endpointProperties) {
        client = HttpClientBuilder.create()
                .setDefaultCredentialsProvider(buildCredentialsProvider(endpointProperties))
                .build();
        this.context = new BasicHttpContext();
        // A fresh cookie store for each instance means two clients never share a session.
        context.setAttribute(HttpClientContext.COOKIE_STORE, new BasicCookieStore());
        this.endpointProperties = endpointProperties;
    }

    HttpClient getClient() {
        return client;
    }

    HttpContext getContext() {
        return context;
    }

    public Map<String, String> getEndpointProperties()
    {
        return endpointProperties;
    }
    /**
     * Returns the raw "url" value, without the trimming applied when the credential scope was
     * built.
     */
    String getUrl() { return endpointProperties.get("url"); }
}
