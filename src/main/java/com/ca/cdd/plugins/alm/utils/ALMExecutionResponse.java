/*
 * Carries a command status plus one payload, chosen by constructor: a short and detailed message
 * pair, suite execution results, or a single task result. Fields the chosen constructor does not
 * set stay null. For example, a response built with results returns null from both message
 * getters.
 */
package com.ca.cdd.plugins.alm.utils;

import com.ca.cdd.plugins.shared.async.CommandStatus;
import com.ca.cdd.plugins.shared.async.responses.CommandResponse;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionResult;

public class ALMExecutionResponse extends CommandResponse {
    private String detailedMessage;
    private String shortMessage;

    private ExternalTaskResult result;

    private PluginTestSuitesExecutionResult results;

    /**
     * The only constructor that sets the messages that TestsExecutionServiceImpl reads and logs.
     */
    public ALMExecutionResponse(CommandStatus commandStatus, String shortMessage,String detailedMessage) {
        super(commandStatus);
        this.shortMessage = shortMessage;
        this.detailedMessage = detailedMessage;

    }

    /**
     * For test-suite execution; both messages and result are left null.
     */
    public ALMExecutionResponse(CommandStatus commandStatus, PluginTestSuitesExecutionResult results) {
        super(commandStatus);
        this.results = results;
    }

    /**
     * Wraps a finished task result; both messages and results are left null.
     */
    public ALMExecutionResponse(CommandStatus commandStatus, ExternalTaskResult result) {
        super(commandStatus);
        this.result = result;
    }

    public String getDetailedMessage() {
        return detailedMessage;
    }

    public String getShortMessage() {
        return shortMessage;
    }

    public ExternalTaskResult getResult() {
        return result;
    }

    public PluginTestSuitesExecutionResult getResults() {
        return results;
    }
}
