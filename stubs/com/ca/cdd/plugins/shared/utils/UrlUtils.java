// Stand-in for the shared library of CA Continuous Delivery Director's plugins (the maker's, served by no registry): see README.
package com.ca.cdd.plugins.shared.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.utils.URIBuilder;

public class UrlUtils {

    private UrlUtils() {
    }

    public static String trimUrl(String url) {
        return StringUtils.stripEnd(url, "/");
    }

    public static URI buildUri(String url, String relativePath) throws URISyntaxException {
        return buildUri(url, relativePath, null);
    }

    public static URI buildUri(String url, String relativePath, Map<String, String> queryParams) throws URISyntaxException {
        URIBuilder builder = new URIBuilder(trimUrl(url) + relativePath);
        if (queryParams != null) {
            queryParams.forEach(builder::addParameter);
        }
        return builder.build();
    }
}
