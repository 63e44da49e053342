/*
 * Merges the endpoint properties with either the task properties or the test-source properties
 * into one map, and may add an "execType" entry. On each create call it builds an
 * ALMExecutionInstance from that map, the optional test suites and the notifier. The instance
 * created last is kept for later retrieval.
 */
package com.ca.cdd.plugins.alm.utils;

import com.ca.cdd.plugins.shared.async.Command;
import com.ca.cdd.plugins.shared.async.CommandCreator;
import com.ca.cdd.plugins.shared.async.CommandNotifier;
import com.ca.cdd.plugins.shared.async.CommandStatus;
import com.ca.cdd.plugins.shared.async.responses.CommandResponse;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.TestSuite;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionInputs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ALMExecutionInstanceCreator implements CommandCreator {

    /**
     * Later putAll calls overwrite earlier keys, so a task or test-source property wins over an
     * endpoint property with the same name.
     */
    private Map<String, String> properties = new HashMap<>();
    /**
     * Stays null when built from ExternalTaskInputs, because only the other constructor sets it.
     */
    private List<TestSuite> testSuites;

    private ALMExecutionInstance almExecutionInstance;

    public ALMExecutionInstanceCreator(ExternalTaskInputs taskInputs, String taskType) {
        properties.putAll(taskInputs.getEndPointProperties());
        properties.putAll(taskInputs.getTaskProperties());

        // isNoneEmpty with a single argument is true only for a non-null, non-empty string, so a
        // null type adds nothing. Because it is put last, it overrides any "execType" key copied
        // from the properties.
        if (StringUtils.isNoneEmpty(taskType)) {
            properties.put("execType", taskType);
        }
    }

    public ALMExecutionInstanceCreator(PluginTestSuitesExecutionInputs pluginTestSuitesExecutionInputs, String taskType) {
        properties.putAll(pluginTestSuitesExecutionInputs.getEndPointProperties());
        properties.putAll(pluginTestSuitesExecutionInputs.getTestSourceProperties());

        testSuites = pluginTestSuitesExecutionInputs.getTestSuites();
        if (StringUtils.isNoneEmpty(taskType)) {
            properties.put("execType", taskType);
        }
    }


    /**
     * Each call makes a new instance and replaces the stored one. The same properties map is
     * passed in, not a copy.
     */
    @Override
    public Command create(CommandNotifier commandNotifier) {
        almExecutionInstance = new ALMExecutionInstance(properties, testSuites, commandNotifier);
        return almExecutionInstance;
    }

    /**
     * A fixed RUNNING response with "Started" messages, built without consulting any instance.
     */
    public CommandResponse createResponseForRunning() {
        return new ALMExecutionResponse(
                CommandStatus.RUNNING,
                "Started",
                "Started running");
    }

    public ALMExecutionInstance getAlmExecutionInstance() {
        return almExecutionInstance;
    }
}
