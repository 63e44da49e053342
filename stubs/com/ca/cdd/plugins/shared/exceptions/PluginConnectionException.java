// Stand-in for the shared library of CA Continuous Delivery Director's plugins (the maker's, served by no registry): see README.
package com.ca.cdd.plugins.shared.exceptions;

public class PluginConnectionException extends GenericPluginException {
    private static final long serialVersionUID = 1L;

    public enum ConnectionErrorReason {
        UNAUTHORIZED("the user name or password is wrong"),
        UNKNOWN_HOST("the host is unknown");

        private final String description;

        ConnectionErrorReason(String description) {
            this.description = description;
        }
    }

    public PluginConnectionException(String url, ConnectionErrorReason reason) {
        super(String.format("Failed to connect to [%s]: %s", url, reason.description));
    }
}
