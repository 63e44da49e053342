/*
 * Single POST endpoint that starts or stops one functional test set run as a task, choosing the
 * TestsExecutionService call from the action query parameter. Matching ignores case. Any other
 * value, including a missing action, returns an "Unknown action" failure carrying the task's
 * execution context.
 */
package com.ca.cdd.plugins.alm.controllers;

import com.ca.cdd.plugins.alm.services.TestsExecutionService;
import com.ca.cdd.plugins.alm.services.impl.TestsExecutionServiceImpl;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("tasks/run-functional-test-set")
public class RunFunctionalTestSetsController {

    private TestsExecutionService testsService;

    public RunFunctionalTestSetsController() {
        testsService = new TestsExecutionServiceImpl();
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalTaskResult execute(@QueryParam("action") String action, ExternalTaskInputs taskInputs) {
        // The literal comes first so that a null action reaches the else branch instead of
        // throwing.
        if ("execute".equalsIgnoreCase(action)) {
            return testsService.executeFunctionalTestSet(taskInputs);
        } else if ("stop".equalsIgnoreCase(action)) {
            return testsService.stopFunctionalTestSet(taskInputs);
        } else {
            // A missing action appears in this message as [null].
            String detailedMessage = String.format("[%s] is not supported for this API as %s parameter", action, "action");
            return ExternalTaskResult.createResponseForFailure("Unknown action", detailedMessage, taskInputs.getExecutionContext());
        }
    }
}
