// Stand-in for the shared library of CA Continuous Delivery Director's plugins (the maker's, served by no registry): see README.
package com.ca.cdd.plugins.shared.exceptions;

public class GenericPluginException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public GenericPluginException(String message) {
        super(message);
    }
}
