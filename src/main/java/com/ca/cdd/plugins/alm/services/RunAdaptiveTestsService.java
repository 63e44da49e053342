/*
 * Contract for running and stopping ALM functional tests, either as one test set inside a task or
 * as several test suites in one request.
 */
package com.ca.cdd.plugins.alm.services;

import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionInputs;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionResult;

public interface RunAdaptiveTestsService {

	ExternalTaskResult executeFunctionalTestSet(ExternalTaskInputs taskInputs);

	ExternalTaskResult stopFunctionalTestSet(ExternalTaskInputs taskInputs);

	/**
	 * The batch variants take and return the test-suite execution types instead of the task types.
	 */
	PluginTestSuitesExecutionResult executeFunctionalTestSets(PluginTestSuitesExecutionInputs testSuitesExecInputs);

	PluginTestSuitesExecutionResult stopFunctionalTestSets(PluginTestSuitesExecutionInputs testSuitesExecInputs);
}
