// Stand-in for the shared library of CA Continuous Delivery Director's plugins (the maker's, served by no registry): see README.
package com.ca.cdd.plugins.shared.utils;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class DynamicValueUtils {

    private DynamicValueUtils() {
    }

    /**
     * A regex that matches a whole name: every name for a blank filter, else the names that contain the filter,
     * case ignored, its characters taken literally.
     */
    public static String getRegexFilter(String filter) {
        if (StringUtils.isBlank(filter)) {
            return "(?s).*";
        }
        return "(?is).*" + Pattern.quote(filter) + ".*";
    }
}
