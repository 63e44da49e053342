// Stand-in for CA Continuous Delivery Director's plugin DTO model (the maker's, served by no registry): see README.
package com.ca.rp.plugins.dto.model.test_source_execution;

import com.ca.rp.plugins.dto.model.PollableResult;
import com.ca.rp.plugins.dto.model.TestSuiteResult;

import java.util.List;
import java.util.Map;

public class PluginTestSuitesExecutionResult extends PollableResult {
    private List<TestSuiteResult> testSuiteResults;

    public List<TestSuiteResult> getTestSuiteResults() {
        return testSuiteResults;
    }

    private static PluginTestSuitesExecutionResult create(ExecutionStatus executionStatus, String shortMessage,
                                                          String detailedMessage, float progress, long delay,
                                                          Map<String, String> executionContext,
                                                          List<TestSuiteResult> testSuiteResults) {
        PluginTestSuitesExecutionResult result = new PluginTestSuitesExecutionResult();
        result.init(executionStatus, shortMessage, detailedMessage, progress, delay, executionContext);
        result.testSuiteResults = testSuiteResults;
        return result;
    }

    public static PluginTestSuitesExecutionResult createResponseForFailure(String shortMessage, String detailedMessage,
                                                                           Map<String, String> executionContext,
                                                                           List<TestSuiteResult> testSuiteResults) {
        return create(ExecutionStatus.FAILED, shortMessage, detailedMessage, 0, 0, executionContext, testSuiteResults);
    }

    public static PluginTestSuitesExecutionResult createResponseForRunning(String shortMessage, String detailedMessage,
                                                                           float progress, long delay,
                                                                           Map<String, String> executionContext) {
        return create(ExecutionStatus.RUNNING, shortMessage, detailedMessage, progress, delay, executionContext, null);
    }

    public static PluginTestSuitesExecutionResult createResponseForFinished(String shortMessage, String detailedMessage,
                                                                            Map<String, String> executionContext,
                                                                            List<TestSuiteResult> testSuiteResults) {
        return create(ExecutionStatus.FINISHED, shortMessage, detailedMessage, 100, 0, executionContext, testSuiteResults);
    }

    public static PluginTestSuitesExecutionResult createResponseForStopped(float progress, String shortMessage,
                                                                           String detailedMessage,
                                                                           Map<String, String> executionContext,
                                                                           List<TestSuiteResult> testSuiteResults) {
        return create(ExecutionStatus.STOPPED, shortMessage, detailedMessage, progress, 0, executionContext, testSuiteResults);
    }
}
