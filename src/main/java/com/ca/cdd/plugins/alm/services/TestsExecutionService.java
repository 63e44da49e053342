/*
 * Contract for starting and stopping one ALM functional test set within a task, with each call
 * returning that task's result.
 */
package com.ca.cdd.plugins.alm.services;

import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

public interface TestsExecutionService {

	ExternalTaskResult executeFunctionalTestSet(ExternalTaskInputs taskInputs);

	ExternalTaskResult stopFunctionalTestSet(ExternalTaskInputs taskInputs);
	
}
