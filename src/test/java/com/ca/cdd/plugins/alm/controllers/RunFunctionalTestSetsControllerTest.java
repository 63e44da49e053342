/*
 * Runs ALM test sets through RunFunctionalTestSetsController.execute, polled by AlmTestSupport
 * until the task ends, and checks how the outcome is summed up. A whole test set that passes
 * finishes with its counts as detail. A single failing test fails, with the counts as status and
 * its failure message as detail. An unknown action fails at once.
 */
package com.ca.cdd.plugins.alm.controllers;

import static com.ca.cdd.plugins.alm.controllers.AlmTestSupport.SMOKE;
import static com.ca.cdd.plugins.alm.controllers.AlmTestSupport.endpoint;
import static com.ca.cdd.plugins.alm.controllers.AlmTestSupport.executeAndPoll;
import static com.ca.cdd.plugins.alm.controllers.AlmTestSupport.properties;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.ca.rp.plugins.dto.model.PollableResult.ExecutionStatus;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RunFunctionalTestSetsControllerTest {

    private final RunFunctionalTestSetsController controller = new RunFunctionalTestSetsController();

    /**
     * Task properties always point at the Smoke folder of DEFAULT/WebShop on lab-host-1. The extra
     * pairs pick the test set and, optionally, one test by its indexed name.
     */
    private static ExternalTaskInputs inputs(Map<String, String> executionContext, String... testSetAndTest) {
        ExternalTaskInputs inputs = new ExternalTaskInputs();
        inputs.setEndPointProperties(endpoint("alm-pass-1"));
        Map<String, String> task = properties("domain", "DEFAULT", "project", "WebShop", "folder", SMOKE, "host", "lab-host-1");
        task.putAll(properties(testSetAndTest));
        inputs.setTaskProperties(task);
        inputs.setExecutionContext(executionContext);
        return inputs;
    }

    @Test
    void runsATestSetUntilItFinishes() throws InterruptedException {
        ExternalTaskResult result = executeAndPoll(
                context -> controller.execute("execute", inputs(context, "testset", "Login Flow")));

        assertEquals(ExecutionStatus.FINISHED, result.getExecutionStatus());
        // Login Flow has two tests, both passing, so the detail holds only the counts.
        assertEquals("Successes: 2; Failures: 0; Errors: 0", result.getDetailedInfo().asText());
    }

    @Test
    void aFailingTestRunAloneFailsWithItsMessage() throws InterruptedException {
        ExternalTaskResult result = executeAndPoll(context -> controller.execute("execute",
                inputs(context, "testset", "Checkout", "test", "[2]Pay By Card")));

        assertEquals(ExecutionStatus.FAILED, result.getExecutionStatus());
        assertEquals("Successes: 0; Failures: 1; Errors: 0", result.getStatus());
        // The detail names the failing test by its full path, followed by its failure message
        // after a colon.
        assertEquals("Root\\Release 1\\Smoke\\Checkout\\[2]Pay By Card: Card declined: expected order status 'Paid', got 'Rejected'",
                result.getDetailedInfo().asText());
    }

    @Test
    void anUnknownActionIsRefused() {
        ExternalTaskResult result = controller.execute("pause", inputs(new HashMap<>(), "testset", "Login Flow"));

        assertEquals(ExecutionStatus.FAILED, result.getExecutionStatus());
        assertEquals("Unknown action", result.getStatus());
    }
}
