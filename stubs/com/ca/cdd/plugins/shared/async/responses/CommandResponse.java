// Stand-in for the shared library of CA Continuous Delivery Director's plugins (the maker's, served by no registry): see README.
package com.ca.cdd.plugins.shared.async.responses;

import com.ca.cdd.plugins.shared.async.CommandStatus;

public class CommandResponse {
    private final CommandStatus commandStatus;
    private String commandId;

    public CommandResponse(CommandStatus commandStatus) {
        this.commandStatus = commandStatus;
    }

    public CommandStatus getCommandStatus() {
        return commandStatus;
    }

    public String getCommandId() {
        return commandId;
    }

    public void setCommandId(String commandId) {
        this.commandId = commandId;
    }
}
