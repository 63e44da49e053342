// Stand-in for the shared library of CA Continuous Delivery Director's plugins (the maker's, served by no registry): see README.
package com.ca.cdd.plugins.shared.validators;

import com.ca.cdd.plugins.shared.exceptions.GenericPluginException;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public class URLValidator {

    private URLValidator() {
    }

    public static void validateURL(String name, String url) {
        try {
            URL parsed = new URL(url);
            if (StringUtils.equalsAny(parsed.getProtocol(), "http", "https") && StringUtils.isNotBlank(parsed.getHost())) {
                return;
            }
        } catch (MalformedURLException e) {
            // reported below
        }
        throw new GenericPluginException(String.format("The input [%s] must be an http or https URL, not [%s]", name, url));
    }
}
