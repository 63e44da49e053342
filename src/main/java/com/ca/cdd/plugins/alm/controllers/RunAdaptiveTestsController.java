/*
 * Handles test-asset requests: importing test suites from ALM, and running or stopping them either
 * as one test set inside a task or as several suites at once. Imports go to ImportTestService. The
 * two action endpoints pick a RunAdaptiveTestsService method from a case-insensitive action query
 * value; any other value yields a failure result carrying the caller's execution context. Both
 * services are created once per controller instance in the constructor.
 */
package com.ca.cdd.plugins.alm.controllers;

import static com.ca.cdd.plugins.alm.Constants.MAX_RESULTS;

import com.ca.cdd.plugins.alm.services.ImportTestService;
import com.ca.cdd.plugins.alm.services.RunAdaptiveTestsService;
import com.ca.cdd.plugins.alm.services.impl.ImportTestServiceImpl;
import com.ca.cdd.plugins.alm.services.impl.RunAdaptiveTestsServiceImpl;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.ca.rp.plugins.dto.model.ExternalTestSourceInput;
import com.ca.rp.plugins.dto.model.ExternalTestSourceResponse;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionInputs;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("test-sources/test-assets")
public class RunAdaptiveTestsController {

	private static final Logger logger = LoggerFactory.getLogger(RunAdaptiveTestsController.class);
	
	private ImportTestService importTestsService;
	
	private RunAdaptiveTestsService runAdaptiveTestsService;

	public RunAdaptiveTestsController() {
		importTestsService = new ImportTestServiceImpl();
		runAdaptiveTestsService = new RunAdaptiveTestsServiceImpl();
	}

	/**
	 * Root of this resource path; maxResult is 0 when the query parameter is missing.
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ExternalTestSourceResponse importTestSuites(ExternalTestSourceInput testSourceInput,
			@QueryParam(MAX_RESULTS) int maxResult) {
		// Logged at trace level, so this line appears only when that level is enabled for this
		// class.
		logger.trace(
				"In importTestSuites. TestSourceInput = { endPoint={}, testSource={}, executionId={} }, maxResult={}",
				testSourceInput.getEndPointProperties(), testSourceInput.getTestSourceProperties(), testSourceInput.getExecutionId(), maxResult);
		return importTestsService.importTests(testSourceInput, maxResult);

	}
	
	@POST
	@Path("/task")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ExternalTaskResult executeTestSuite(@QueryParam("action") String action,
			ExternalTaskInputs taskInputs) {
		// Comparing on the literal lets a null action fall through to the unknown-action branch
		// without throwing; action=EXECUTE runs the test set, while action=pause fails.
		if ("execute".equalsIgnoreCase(action)) {
			return runAdaptiveTestsService.executeFunctionalTestSet(taskInputs);
		} else if ("stop".equalsIgnoreCase(action)) {
			return runAdaptiveTestsService.stopFunctionalTestSet(taskInputs); 
		}
		else {
			// Produces, for example, "[pause] is not supported for this API as action parameter";
			// a missing action shows as [null].
			String detailedMessage = String.format("[%s] is not supported for this API as %s parameter", action,
					"action");
			return ExternalTaskResult.createResponseForFailure("Unknown action",
					detailedMessage, taskInputs.getExecutionContext());
		}
	}

	@POST
	@Path("/test")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public PluginTestSuitesExecutionResult executeTestSuites(@QueryParam("action") String action,
			PluginTestSuitesExecutionInputs testSuitesExecInputs) {
		// Same dispatch rules as executeTestSuite, but for a batch of suites and with the suites
		// result type.
		if ("execute".equalsIgnoreCase(action)) {
			return runAdaptiveTestsService.executeFunctionalTestSets(testSuitesExecInputs);
		} else if ("stop".equalsIgnoreCase(action)) {
			return runAdaptiveTestsService.stopFunctionalTestSets(testSuitesExecInputs);
		}
		else {
			String detailedMessage = String.format("[%s] is not supported for this API as %s parameter", action,
					"action");
			return PluginTestSuitesExecutionResult.createResponseForFailure("Unknown action",
					detailedMessage, testSuitesExecInputs.getExecutionContext(), null);
		}
	}

}
