// Stand-in for the shared library of CA Continuous Delivery Director's plugins (the maker's, served by no registry): see README.
package com.ca.cdd.plugins.shared.validators;

import com.ca.cdd.plugins.shared.exceptions.GenericPluginException;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class PropertiesValidator {

    private PropertiesValidator() {
    }

    public static void validateMissingProperties(Map<String, String> properties, String[] names) {
        for (String name : names) {
            if (StringUtils.isBlank(properties.get(name))) {
                throw new PluginMissingInputException(name);
            }
        }
    }

    public static void validatePropertyIsNumber(Map<String, String> properties, String name, boolean mandatory) {
        String value = properties.get(name);
        if (StringUtils.isBlank(value)) {
            if (mandatory) {
                throw new PluginMissingInputException(name);
            }
        } else if (!NumberUtils.isCreatable(value.trim())) {
            throw new GenericPluginException(String.format("The input [%s] must be a number, not [%s]", name, value));
        }
    }
}
