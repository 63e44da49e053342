/*
 * Covers RunAdaptiveTestsController from import to execution. importTestSuites turns the test sets
 * under an ALM folder into test suites. executeTestSuite runs one of those suites by name as a
 * task, and executeTestSuites runs a list of imported suites with one result each. Execution first
 * answers RUNNING and is then polled through AlmTestSupport, each poll sending the execution
 * context of the last answer. A "stop" sent with that context ends the list after the running
 * suite, and unknown actions are refused with a status.
 */
package com.ca.cdd.plugins.alm.controllers;

import static com.ca.cdd.plugins.alm.controllers.AlmTestSupport.SMOKE;
import static com.ca.cdd.plugins.alm.controllers.AlmTestSupport.endpoint;
import static com.ca.cdd.plugins.alm.controllers.AlmTestSupport.executeAndPoll;
import static com.ca.cdd.plugins.alm.controllers.AlmTestSupport.pollUntilDone;
import static com.ca.cdd.plugins.alm.controllers.AlmTestSupport.properties;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.ca.rp.plugins.dto.model.ExternalTestSourceInput;
import com.ca.rp.plugins.dto.model.PollableResult.ExecutionStatus;
import com.ca.rp.plugins.dto.model.TestCaseResult;
import com.ca.rp.plugins.dto.model.TestSuite;
import com.ca.rp.plugins.dto.model.TestSuiteResult;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuiteExecutionStatus;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionInputs;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionResult;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RunAdaptiveTestsControllerTest {

    private final RunAdaptiveTestsController controller = new RunAdaptiveTestsController();

    /**
     * Imports with the same endpoint and project that suitesInputs uses, so the suites returned
     * here can be handed to it.
     */
    private List<TestSuite> importSuites(String folder) {
        ExternalTestSourceInput input = new ExternalTestSourceInput();
        input.setEndPointProperties(endpoint("alm-pass-1"));
        input.setTestSourceProperties(properties("domain", "DEFAULT", "project", "WebShop", "folder", folder));
        return controller.importTestSuites(input, 0).getTestSuites();
    }

    /**
     * The execution context decides what the call does: an empty one starts a new run, while the
     * context of an earlier answer asks about that run.
     */
    private PluginTestSuitesExecutionInputs suitesInputs(Map<String, String> executionContext, List<TestSuite> suites) {
        PluginTestSuitesExecutionInputs inputs = new PluginTestSuitesExecutionInputs();
        inputs.setEndPointProperties(endpoint("alm-pass-1"));
        inputs.setTestSourceProperties(properties("domain", "DEFAULT", "project", "WebShop", "folder", SMOKE, "host", "lab-host-1"));
        inputs.setExecutionContext(executionContext);
        inputs.setTestSuites(suites);
        return inputs;
    }

    @Test
    void importsTheTestSetsUnderAFolderAsTestSuites() {
        List<TestSuite> suites = importSuites("Root\\Release 1");

        // Compared as a list, so the import order is checked as well as the names.
        assertEquals(Arrays.asList("Login Flow", "Checkout", "Account"),
                suites.stream().map(TestSuite::getName).collect(Collectors.toList()));
        // The modification date is the test set's local time turned into epoch milliseconds in the
        // JVM's zone, compared with a margin of 5 seconds rather than exactly.
        long loginFlowModified = LocalDateTime.of(2026, 11, 20, 9, 15).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertTrue(Math.abs(suites.get(0).getModificationDate() - loginFlowModified) < 5000);
    }

    @Test
    void runsOneImportedSuiteAsATask() throws InterruptedException {
        ExternalTaskResult result = executeAndPoll(context -> {
            ExternalTaskInputs inputs = new ExternalTaskInputs();
            inputs.setEndPointProperties(endpoint("alm-pass-1"));
            // The suite is picked by the name it had on import, through
            // test_source.test_suite_name, together with the folder that holds it.
            inputs.setTaskProperties(properties("domain", "DEFAULT", "project", "WebShop", "folder", SMOKE,
                    "host", "lab-host-1", "test_source.test_suite_name", "Login Flow"));
            inputs.setExecutionContext(context);
            return controller.executeTestSuite("execute", inputs);
        });

        assertEquals(ExecutionStatus.FINISHED, result.getExecutionStatus());
        List<TestCaseResult> cases = result.getTestSuiteResult().getTestCaseResults();
        // Test case names join the folder, the test set and the indexed test name with
        // backslashes.
        assertEquals(Arrays.asList("Root\\Release 1\\Smoke\\Login Flow\\[1]Login", "Root\\Release 1\\Smoke\\Login Flow\\[2]Search"),
                cases.stream().map(TestCaseResult::getName).collect(Collectors.toList()));
        assertEquals(TestCaseResult.TestCaseStatus.PASSED, cases.get(0).getExecutionStatus());
        // The duration must reach 1000, so a run reported with a zero or unset duration fails
        // here.
        assertTrue(cases.get(0).getExecutionDuration() >= 1000, "duration " + cases.get(0).getExecutionDuration());
    }

    @Test
    void runsAListOfSuitesWithAResultEach() throws InterruptedException {
        List<TestSuite> suites = importSuites(SMOKE);

        PluginTestSuitesExecutionResult result = executeAndPoll(
                context -> controller.executeTestSuites("execute", suitesInputs(context, suites)));

        assertEquals(ExecutionStatus.FINISHED, result.getExecutionStatus());
        List<TestSuiteResult> results = result.getTestSuiteResults();
        // Results come back in the order of the suites given, each keyed by the external id it got
        // on import.
        assertEquals(Arrays.asList(suites.get(0).getExternalId(), suites.get(1).getExternalId()),
                results.stream().map(TestSuiteResult::getTestSuiteId).collect(Collectors.toList()));
        assertEquals(PluginTestSuiteExecutionStatus.PASSED, results.get(0).getTestSuiteExecutionStatus());
        assertEquals(PluginTestSuiteExecutionStatus.FAILED, results.get(1).getTestSuiteExecutionStatus());
        // The second suite has one passing and one failing test, so it is FAILED and its
        // description counts both.
        assertEquals("Successes: 1; Failures: 1; Errors: 0", results.get(1).getExecutionStatusDescription());
    }

    @Test
    void aStopEndsTheListAfterTheRunningSuiteWithItsResult() throws InterruptedException {
        List<TestSuite> suites = importSuites(SMOKE);
        // Only the start answer is taken, without polling, so the stop is sent while the run has
        // only just begun.
        PluginTestSuitesExecutionResult started = controller.executeTestSuites("execute", suitesInputs(new HashMap<>(), suites));

        PluginTestSuitesExecutionResult stopped = controller.executeTestSuites("stop",
                suitesInputs(new HashMap<>(started.getExecutionContext()), suites));
        // The stop answer itself is STOPPED, yet the run goes on until the running suite ends.
        assertEquals(ExecutionStatus.STOPPED, stopped.getExecutionStatus());

        // Polls from the start answer, whose context still identifies the run after the stop.
        PluginTestSuitesExecutionResult result = pollUntilDone(started,
                poll -> controller.executeTestSuites("execute", suitesInputs(poll, suites)));
        assertEquals(ExecutionStatus.FINISHED, result.getExecutionStatus());
        // the running suite keeps its result; the next one never runs
        assertEquals(Arrays.asList(suites.get(0).getExternalId()),
                result.getTestSuiteResults().stream().map(TestSuiteResult::getTestSuiteId).collect(Collectors.toList()));
    }

    @Test
    void unknownActionsAreRefused() {
        // The empty inputs carry no endpoint or context, yet both calls return "Unknown action" as
        // their status rather than throw.
        assertEquals("Unknown action", controller.executeTestSuite("pause", new ExternalTaskInputs()).getStatus());
        PluginTestSuitesExecutionResult result = controller.executeTestSuites("pause", new PluginTestSuitesExecutionInputs());
        assertEquals(ExecutionStatus.FAILED, result.getExecutionStatus());
        assertEquals("Unknown action", result.getStatus());
    }
}
