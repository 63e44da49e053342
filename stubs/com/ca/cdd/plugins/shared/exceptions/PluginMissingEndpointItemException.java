// Stand-in for the shared library of CA Continuous Delivery Director's plugins (the maker's, served by no registry): see README.
package com.ca.cdd.plugins.shared.exceptions;

/**
 * An item (a domain, project or test set) that the server does not have.
 */
public class PluginMissingEndpointItemException extends GenericPluginException {
    private static final long serialVersionUID = 1L;

    public PluginMissingEndpointItemException(String itemType, String itemName) {
        super(String.format("The %s [%s] was not found on the server: please check its name", itemType, itemName));
    }
}
