// Stand-in for the shared library of CA Continuous Delivery Director's plugins (the maker's, served by no registry): see README.
package com.ca.cdd.plugins.shared.exceptions;

/**
 * A required input is missing.
 */
public class PluginMissingInputException extends GenericPluginException {
    private static final long serialVersionUID = 1L;

    public PluginMissingInputException(String input) {
        super(String.format("The input [%s] is missing: please fill it in", input));
    }
}
