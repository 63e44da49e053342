// Stand-in for the shared library of CA Continuous Delivery Director's plugins (the maker's, served by no registry): see README.
package com.ca.cdd.plugins.shared.async;

import com.ca.cdd.plugins.shared.async.responses.CommandResponse;

/**
 * Holds the latest response of one command.
 */
public class CommandNotifier {
    private final String commandId;
    private volatile CommandResponse response;

    CommandNotifier(String commandId, CommandResponse response) {
        this.commandId = commandId;
        this.response = response;
    }

    public String getCommandId() {
        return commandId;
    }

    public void updateResponse(CommandResponse response) {
        this.response = response;
    }

    CommandResponse getResponse() {
        return response;
    }
}
